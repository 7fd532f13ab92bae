/*
 * Stand-in for the Facebook SDK's LoginManager (com.facebook.login), a sign-in service that is
 * not rebuilt here: no one is ever logged in with Facebook, so logging out has nothing to clear.
 */
package com.facebook.login;

public final class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void logOut() {
    }
}
