/*
 * Stand-in for Google Play services' GoogleSignIn (com.google.android.gms.auth.api.signin):
 * Google sign-in, a service that is not rebuilt here. No one is ever signed in, so a client's
 * sign-out succeeds at once.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;

public final class GoogleSignIn {
    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }
}
