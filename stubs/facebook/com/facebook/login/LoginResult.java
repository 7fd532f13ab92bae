/* Stand-in for the Facebook SDK's LoginResult (com.facebook.login), see LoginManager: never made, since no one logs in. */
package com.facebook.login;

import com.facebook.AccessToken;

public final class LoginResult {
    private AccessToken accessToken;

    private LoginResult() {
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
