/* Stand-in for Google Play services' GoogleSignInClient (com.google.android.gms.auth.api.signin), see GoogleSignIn. */
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.tasks.Task;

public final class GoogleSignInClient {
    GoogleSignInClient() {
    }

    public Task<Void> signOut() {
        return Task.succeeded(null);
    }
}
