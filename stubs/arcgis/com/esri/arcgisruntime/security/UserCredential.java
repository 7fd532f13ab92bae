/* Stand-in for ArcGIS Runtime's UserCredential (com.esri.arcgisruntime.security): user and password, or a token and its referer; it is kept, not sent. */
package com.esri.arcgisruntime.security;

public class UserCredential {
    private final String username;
    private final String password;
    private final String token;
    private final String referer;

    public UserCredential(String username, String password) {
        this(username, password, null, null);
    }

    private UserCredential(String username, String password, String token, String referer) {
        this.username = username;
        this.password = password;
        this.token = token;
        this.referer = referer;
    }

    public static UserCredential createFromToken(String token, String referer) {
        return new UserCredential(null, null, token, referer);
    }
}
