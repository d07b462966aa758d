/*
 * Receives the Facebook SDK login outcome and, on success, asks the Graph API for the signed-in
 * user's profile. When that request completes, it shows the progress dialog and sends the email
 * plus the Facebook access token to the back end's authentication with channel FAC.
 * FacebookAuthCallback handles that reply and dismisses the dialog. A null profile produces an
 * error popup instead, while cancel and SDK errors are only logged, leaving the user on the login
 * form.
 */
package com.torvifen.norlarel.fragments.user;

import android.os.Bundle;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.orhanobut.logger.Logger;
import com.torvifen.norlarel.R;
import com.torvifen.norlarel.activity.LoginActivity;
import com.torvifen.norlarel.fragments.common.PopupFragment;
import com.torvifen.norlarel.utility.ProgressDialogManager;

import it.norlarel.sdk.model.user.TFChannelType;

import org.json.JSONException;
import org.json.JSONObject;

class FacebookLoginCallback implements FacebookCallback<LoginResult> {
    FacebookLoginCallback(LoginFragmentEx loginFragment) {
      this.loginFragment = loginFragment;
    }

    /**
     * Supplies userManager and the host activity here, and FacebookAuthCallback reads it to reach
     * onLoginSuccess.
     */
    final LoginFragmentEx loginFragment;
    @Override
    public void onSuccess(final LoginResult result) {
      Logger.d("loginButton onSuccess");

      GraphRequest request = GraphRequest.newMeRequest(
          result.getAccessToken(),
          new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject user, GraphResponse response) {
              if (user != null) {
                // Fields default to empty strings and each is read in its own try. A missing key,
                // such as email, then leaves only that value empty instead of stopping the login.
                String email = "";
                String firstName = "";
                String lastName = "";
                String id = "";
                Logger.d("LoginActivity " + response.toString());
                // Get facebook data from login
                try {
                  email = user.getString("email");
                } catch (JSONException e) {
                  e.printStackTrace();
                }
                try {
                  firstName = user.getString("first_name");
                } catch (JSONException e) {
                  e.printStackTrace();
                }

                try {
                  lastName = user.getString("last_name");
                } catch (JSONException e) {
                  e.printStackTrace();
                }

                try {
                  id = user.getString("id");
                } catch (JSONException e) {
                  e.printStackTrace();
                }

                ProgressDialogManager.getInstance().showProgressDialog(FacebookLoginCallback.this.loginFragment.getActivity());
                // Authentication goes ahead even when email is still empty; the access token is
                // what is sent as the credential.
                FacebookLoginCallback.this.loginFragment.userManager
                    .authentication(email, result.getAccessToken().getToken(), TFChannelType.FAC,
                        new FacebookAuthCallback(FacebookLoginCallback.this, email, firstName, lastName, id, result));
              }
              else {
                LoginActivity activity = (LoginActivity)FacebookLoginCallback.this.loginFragment.getActivity();
                // Detached fragment: nothing is shown, and no progress dialog was opened on this
                // path.
                if ( activity == null ) {
                  return;
                }
                PopupFragment popupFragment =
                    new PopupFragment.Builder().setTitle(activity.getString(R.string.annulla))
                        .setSubtitle(activity.getString(R.string.errore))
                        .setPositiveButtonString(activity.getString(R.string.ok))
                        .build();
                activity.showPopupFragment(popupFragment);
              }
            }
          });
      Bundle parameters = new Bundle();
      // Only id, email, first_name and last_name are read in onCompleted; the other requested
      // fields are not used here.
      parameters.putString("fields", "id,name,email,gender,birthday,last_name,first_name");
      request.setParameters(parameters);
      // Runs asynchronously, so onSuccess returns before onCompleted fires.
      request.executeAsync();
    }

    @Override public void onCancel() {
      Logger.d("loginButton onCancel");
    }

    @Override public void onError(FacebookException exception) {
      Logger.d("loginButton onError");
    }
  }
