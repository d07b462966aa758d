package com.facebook;

import java.io.Serializable;

/**
 * Stand-in for a Facebook access token (sign-in service, not rebuilt): built by whoever answers the
 * login (see LoginManager), it travels in the login result intent.
 */
public class AccessToken implements Serializable {

    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
