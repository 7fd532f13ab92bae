/* Stand-in for Google Play services' GoogleSignInClient (com.google.android.gms.auth.api.signin), see GoogleSignIn. */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public final class GoogleSignInClient {
    GoogleSignInClient() {
    }

    /** An intent that no sign-in screen here answers. */
    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
    }

    public Task<Void> signOut() {
        return Task.succeeded(null);
    }
}
