package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

/**
 * Stand-in for Google sign-in's calls (sign-in service, not rebuilt). The sign-in intent ({@link
 * #ACTION_SIGN_IN}) carries what the client asks for: the account name, the server client id the ID
 * token is for, and the scopes. Whoever answers it (the sign-in screen, or a test) puts the
 * signed-in GoogleSignInAccount into the result under {@link #EXTRA_SIGN_IN_ACCOUNT}; a result
 * without one is a failed sign-in.
 */
public class GoogleSignInApi {

    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    public static final String EXTRA_ACCOUNT_NAME = "accountName";
    public static final String EXTRA_SERVER_CLIENT_ID = "serverClientId";
    public static final String EXTRA_SCOPES = "scopes";
    public static final String EXTRA_SIGN_IN_ACCOUNT = "signInAccount";

    /** Status code of a sign-in that gave no account. */
    public static final int SIGN_IN_FAILED = 12500;

    public Intent getSignInIntent(GoogleApiClient client) {
        GoogleSignInOptions options = client.getApiOptions(Auth.GOOGLE_SIGN_IN_API);
        return new Intent(ACTION_SIGN_IN)
                .putExtra(EXTRA_ACCOUNT_NAME, options.accountName)
                .putExtra(EXTRA_SERVER_CLIENT_ID, options.serverClientId)
                .putStringArrayListExtra(EXTRA_SCOPES, options.scopes);
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        GoogleSignInAccount account = data == null ? null
                : (GoogleSignInAccount) data.getSerializableExtra(EXTRA_SIGN_IN_ACCOUNT);
        return new GoogleSignInResult(account, new Status(account != null ? Status.SUCCESS : SIGN_IN_FAILED));
    }
}
