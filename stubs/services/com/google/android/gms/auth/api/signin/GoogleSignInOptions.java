package com.google.android.gms.auth.api.signin;

import java.util.ArrayList;

/**
 * Stand-in for Google sign-in's options (sign-in service, not rebuilt): what a sign-in asks for.
 */
public class GoogleSignInOptions {

    final String serverClientId;
    final String accountName;
    final ArrayList<String> scopes;

    GoogleSignInOptions(String serverClientId, String accountName, ArrayList<String> scopes) {
        this.serverClientId = serverClientId;
        this.accountName = accountName;
        this.scopes = scopes;
    }

    public static final class Builder {

        private String serverClientId;
        private String accountName;
        private final ArrayList<String> scopes = new ArrayList<>();

        public Builder requestIdToken(String serverClientId) {
            // Unlike Google Play services, an empty id is not rejected.
            this.serverClientId = serverClientId;
            return this;
        }

        public Builder requestEmail() {
            // Repeated calls add duplicates; Google Play services keeps scopes in a set.
            scopes.add("email");
            return this;
        }

        public Builder requestProfile() {
            scopes.add("profile");
            return this;
        }

        public Builder setAccountName(String accountName) {
            this.accountName = accountName;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(serverClientId, accountName, new ArrayList<>(scopes));
        }
    }
}
