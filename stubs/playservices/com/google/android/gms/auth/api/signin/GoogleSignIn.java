/*
 * Stand-in for Google Play services' GoogleSignIn (com.google.android.gms.auth.api.signin):
 * Google sign-in, a service that is not rebuilt here. No one is ever signed in, so a client's
 * sign-out succeeds at once.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {
    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    /** No one signs in, so no account comes back. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        return Task.failed(new ApiException("no Google sign-in here"));
    }
}
