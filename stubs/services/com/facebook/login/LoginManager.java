package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Stand-in for the Facebook SDK's LoginManager (sign-in service, not rebuilt). A login starts the
 * login dialog ({@link #ACTION_LOGIN}, request code {@link #REQUEST_CODE}, the permissions asked
 * for in {@link #EXTRA_PERMISSIONS}). Whoever answers it (the dialog, or a test) returns RESULT_OK
 * with the user's AccessToken under {@link #EXTRA_ACCESS_TOKEN}; the CallbackManager that the
 * result is handed to then calls the registered callback: onSuccess with a LoginResult, onCancel
 * for RESULT_CANCELED, onError for a result without a token.
 */
public class LoginManager {

    public static final String ACTION_LOGIN = "com.facebook.login.LOGIN";
    public static final int REQUEST_CODE = 0xface;
    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final String EXTRA_LOGIN_BEHAVIOR = "loginBehavior";
    public static final String EXTRA_ACCESS_TOKEN = "accessToken";

    private static LoginManager instance;

    private LoginBehavior loginBehavior = LoginBehavior.NATIVE_WITH_FALLBACK;

    public static synchronized LoginManager getInstance() {
        if (instance == null)
            instance = new LoginManager();
        return instance;
    }

    public void setLoginBehavior(LoginBehavior loginBehavior) {
        this.loginBehavior = loginBehavior;
    }

    public void logOut() {
        Log.d("LoginManager", "logOut");
    }

    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        fragment.startActivityForResult(new Intent(ACTION_LOGIN)
                .putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<>(permissions))
                .putExtra(EXTRA_LOGIN_BEHAVIOR, loginBehavior.name()), REQUEST_CODE);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(REQUEST_CODE, new CallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                AccessToken token = data == null ? null : (AccessToken) data.getSerializableExtra(EXTRA_ACCESS_TOKEN);
                if (resultCode == Activity.RESULT_CANCELED)
                    callback.onCancel();
                else if (token == null)
                    callback.onError(new FacebookException("Login gave no access token"));
                else
                    callback.onSuccess(new LoginResult(token));
                return true;
            }
        });
    }
}
