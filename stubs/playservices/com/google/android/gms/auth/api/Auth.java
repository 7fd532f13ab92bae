/*
 * Stand-in for Google Play services' Auth (com.google.android.gms.auth.api): Google sign-in, a
 * service that is not rebuilt here. No one is ever signed in, so signing out always succeeds and
 * has nothing to clear.
 */
package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public final class Auth {
    public static final Api<GoogleSignInOptions> GOOGLE_SIGN_IN_API = new Api<>();
    public static final SignInApi GoogleSignInApi = new SignInApi();

    private Auth() {
    }

    public static final class SignInApi {
        public void signOut(GoogleApiClient client) {
        }
    }
}
