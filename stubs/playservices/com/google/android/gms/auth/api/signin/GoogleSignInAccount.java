/* Stand-in for Google Play services' GoogleSignInAccount (com.google.android.gms.auth.api.signin), see GoogleSignIn: never made, since no one signs in. */
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInAccount {
    private String id, email, givenName, familyName;

    private GoogleSignInAccount() {
    }

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getGivenName() {
        return givenName;
    }

    public String getFamilyName() {
        return familyName;
    }
}
