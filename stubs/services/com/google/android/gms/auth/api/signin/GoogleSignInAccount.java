package com.google.android.gms.auth.api.signin;

import java.io.Serializable;

/**
 * Stand-in for a signed-in Google account (sign-in service, not rebuilt): built by whoever answers
 * the sign-in intent (see GoogleSignInApi), it travels in the result intent.
 */
public class GoogleSignInAccount implements Serializable {

    private final String id;
    private final String email;
    private final String givenName;
    private final String familyName;
    private final String idToken;

    public GoogleSignInAccount(String id, String email, String givenName, String familyName, String idToken) {
        this.id = id;
        this.email = email;
        this.givenName = givenName;
        this.familyName = familyName;
        this.idToken = idToken;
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

    public String getIdToken() {
        return idToken;
    }
}
