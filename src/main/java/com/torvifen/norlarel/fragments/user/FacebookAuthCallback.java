/*
 * Handles the back end's reply to a Facebook-token authentication started by
 * FacebookLoginCallback. Success dismisses the shared progress dialog and passes control to the
 * login fragment's onLoginSuccess. A failure with code 4043 opens the first easy-registration
 * page, pre-filled with the profile fields and access token captured at construction; any other
 * failure shows an error popup.
 */
package com.torvifen.norlarel.fragments.user;

import com.facebook.login.LoginResult;
import com.orhanobut.logger.Logger;
import com.torvifen.norlarel.R;
import com.torvifen.norlarel.activity.LoginActivity;
import com.torvifen.norlarel.fragments.common.PopupFragment;
import com.torvifen.norlarel.utility.ProgressDialogManager;

import it.norlarel.sdk.model.network.TFCallback;
import it.norlarel.sdk.model.network.TFError;
import it.norlarel.sdk.model.user.TFChannelType;

class FacebookAuthCallback implements TFCallback<Boolean> {
    /**
     * Gives access to the owning LoginFragmentEx through its loginFragment field.
     */
    final FacebookLoginCallback callback;
    final String email;
    final String firstName;
    final String lastName;
    final String id;
    final LoginResult loginResult;

    FacebookAuthCallback(FacebookLoginCallback callback, String email, String firstName, String lastName, String id, LoginResult loginResult) {
      this.callback = callback;
      this.email = email;
      this.firstName = firstName;
      this.lastName = lastName;
      this.id = id;
      this.loginResult = loginResult;
    }

    @Override public void onSuccess(Boolean data) {
      Logger.d("login onSuccess");
      ProgressDialogManager.getInstance().dismissProgressDialog();
      this.callback.loginFragment.onLoginSuccess();
    }

    @Override public void onFail(TFError error) {
      // Dismissed before branching, so neither outcome leaves the dialog opened by
      // FacebookLoginCallback on screen.
      ProgressDialogManager.getInstance().dismissProgressDialog();
      Logger.d("login error: " + error.errorMessage);
      // The Facebook access token from loginResult is passed on as the credential, together with
      // channel FAC.
      if (error.errorCode == 4043) {
        // Authentication failed: facebook user not registered on Back End
        LoginActivity.showEasyRegistrationPageFragment(EasyRegistrationPage1.class, this.callback.loginFragment, this.email, this.firstName, this.lastName,
            this.id, this.loginResult.getAccessToken().getToken(), TFChannelType.FAC);
      }
      else {
        LoginActivity activity = (LoginActivity) this.callback.loginFragment.getActivity();
        // Null when the fragment is detached by the time the reply arrives; the error is then
        // dropped without any message.
        if (activity != null) {
          PopupFragment popupFragment =
              new PopupFragment.Builder().setTitle(activity.getString(R.string.errore))
                  .setSubtitle(error.errorMessage)
                  .setPositiveButtonString(activity.getString(R.string.ok))
                  .build();
          activity.showPopupFragment(popupFragment);
        }
      }
    }
  }
