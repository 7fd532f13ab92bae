/* Stand-in for the Facebook SDK's AccessToken (com.facebook), see LoginManager: never made, since no one logs in. */
package com.facebook;

public final class AccessToken {
    private String userId;

    private AccessToken() {
    }

    public String getUserId() {
        return userId;
    }
}
