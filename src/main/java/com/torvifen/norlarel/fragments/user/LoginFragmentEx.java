/*
 * Login screen offering email/password, Facebook and Google sign-in, plus entry points to
 * registration and password reset. Each path ends in userManager.authentication with its own
 * channel type (TFT, FAC or GOO). Success goes through onLoginSuccess, which registers any stored
 * GCM token, marks the user logged in and finishes the activity with RESULT_OK. userManager and
 * mCallbackManager are set in onCreateView and read by later callbacks. Facebook and Google
 * results return through onActivityResult; Google takes two round trips, an account picker and
 * then the sign-in intent, told apart by two request codes.
 */
package com.torvifen.norlarel.fragments.user;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.AccountPicker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.orhanobut.logger.Logger;
import com.torvifen.norlarel.App;
import com.torvifen.norlarel.R;
import com.torvifen.norlarel.activity.LoginActivity;
import com.torvifen.norlarel.fragments.common.PopupFragment;
import com.torvifen.norlarel.fragments.common.TFFragment;
import com.torvifen.norlarel.utility.ProfileUtils;
import com.torvifen.norlarel.utility.ProgressDialogManager;
import com.torvifen.norlarel.utility.UserPreferenceManager;

import it.norlarel.sdk.managers.TFUserManager;
import it.norlarel.sdk.model.network.TFCallback;
import it.norlarel.sdk.model.network.TFError;
import it.norlarel.sdk.model.user.TFChannelType;

import java.util.Arrays;

public class LoginFragmentEx extends TFFragment {

  private EditText mPasswordView;
  private ImageView mImageFacebookLogin;
  private ImageView mImageGPlusLogin;
  private GoogleApiClient mGoogleApiClient;
  /**
   * Request codes for the two Google steps; onActivityResult tells the steps apart by these
   * values, so they must stay distinct.
   */
  private final int RC_SIGN_IN = 1234;
  private final int PICK_ACCOUNT_REQUEST = 33245;
  /**
   * Created in onCreateView; onActivityResult forwards results to it, which is how
   * FacebookLoginCallback gets invoked.
   */
  private CallbackManager mCallbackManager;

  AutoCompleteTextView mEmailView;
  /**
   * Package-private so FacebookLoginCallback can call authentication on it; null until
   * onCreateView reaches its end.
   */
  TFUserManager userManager;

  public LoginFragmentEx() {
    // Built in the constructor so it exists before the Facebook image's click handler registers
    // it.
    facebookCallback = new FacebookLoginCallback(this);
  }

  /**
   * Validates the email field and, if it is non-empty and well formed, asks for confirmation in a
   * popup. Only the positive button calls resetPassword; cancel and dismiss do nothing.
   */
  private void sendForgotPassword() {
    String login = this.mEmailView.getText().toString();
    if (TextUtils.isEmpty(login)) {
      mEmailView.setError(
          getString(R.string.dialog_forgot_auth_no_empty_email));
    } else if (!isEmailValid(login)) {
      mEmailView.setError(getString(R.string.dialog_reg_validation_email_error));
    }
    else {
      // chiedere conferma
      PopupFragment popupFragment = new PopupFragment.Builder()
          .setTitle(getString(R.string.dialog_reset_pwd_title))
          .setSubtitle(getString(R.string.dialog_reset_pwd_text))
          .setNegativeButtonString(getString(R.string.dialog_general_cancel))
          .setPositiveButtonString(getString(R.string.dialog_general_confirm))
          .build();
      popupFragment.setDialogPopupClickListener(
          new PopupFragment.DialogPopupListener() {
            @Override
            public void positiveButtonPressed() {
              // Re-read at press time, so an edit made while the popup was open is what gets sent.
              String login = LoginFragmentEx.this.mEmailView.getText().toString();
              LoginFragmentEx.this.userManager.resetPassword(login, new TFCallback<Void>() {
                @Override public void onSuccess(Void data) {
                  // The reply can arrive after the fragment has left its activity; isAdded guards
                  // getString, which fails on a detached fragment.
                  if (LoginFragmentEx.this.getActivity() != null &&
                      LoginFragmentEx.this.isAdded()) {
                    Toast.makeText(LoginFragmentEx.this.getActivity(),
                        LoginFragmentEx.this.getString(R.string.dialog_reset_pwd_success),
                        Toast.LENGTH_LONG).show();

                    if (LoginFragmentEx.this.getActivity() != null) {
                      // After a successful reset the screen backs out through the activity's back
                      // handling.
                      LoginFragmentEx.this.getActivity().onBackPressed();
                    }
                  }
                }

                @Override public void onFail(TFError error) {
                  if (LoginFragmentEx.this.getActivity() != null && LoginFragmentEx.this.isAdded()) {
                    PopupFragment popupFragment = new PopupFragment.Builder()
                        .setTitle(LoginFragmentEx.this.getString(R.string.errore))
                        .setSubtitle(error.errorMessage)
                        .setPositiveButtonString(LoginFragmentEx.this.getString(R.string.ok))
                        .build();
                    LoginActivity activity = (LoginActivity)LoginFragmentEx.this.getActivity();
                    activity.showPopupFragment(popupFragment);
                  }
                }
              });
            }

            @Override
            public void negativeButtonPressed() {

            }

            @Override
            public void dismissButtonPressed() {

            }
          });
      // The cast assumes the host is LoginActivity, which provides showPopupFragment.
      LoginActivity activity = (LoginActivity)LoginFragmentEx.this.getActivity();
      activity.showPopupFragment(popupFragment);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {

    View rootView = inflater.inflate(R.layout.fragment_login_ex, container, false);

    // Set up the login form.
    mEmailView = (AutoCompleteTextView) rootView.findViewById(R.id.email);

    mPasswordView = (EditText) rootView.findViewById(R.id.password);
    mImageFacebookLogin = (ImageView) rootView.findViewById(R.id.img_fb_login);
    mImageGPlusLogin = (ImageView) rootView.findViewById(R.id.img_gplus_login);
    mPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {

      @Override
      public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
        // IME_NULL covers an Enter key press and R.id.login the custom IME action. The keyboard is
        // hidden before the login attempt, and returning true consumes the action; any other
        // action id falls through to default handling.
        if (id == R.id.login || id == EditorInfo.IME_NULL) {
          if (getActivity().getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
          }
          attemptLogin();
          return true;
        }
        return false;
      }
    });

    TextView textForgot = (TextView) rootView.findViewById(R.id.txt_pw_forgot);
    textForgot.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        sendForgotPassword();
      }
    });
    Button buttonLogin = (Button) rootView.findViewById(R.id.button_login);
    buttonLogin.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        attemptLogin();
      }
    });

    Button buttonRegister = (Button) rootView.findViewById(R.id.button_register);
    buttonRegister.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // A user already marked logged in skips to the second registration page; otherwise
        // registration starts at page one. There is no social data here, so every pre-fill
        // argument is null and the channel is TFT.
        if (UserPreferenceManager.getInstance().hasUserLoggedIn()) {
          LoginActivity.showEasyRegistrationPageFragment(EasyRegistrationPage2.class, LoginFragmentEx.this, null, null, null, null, null, TFChannelType.TFT);
        }
        else {
          LoginActivity.showEasyRegistrationPageFragment(EasyRegistrationPage1.class, LoginFragmentEx.this, null, null, null, null, null, TFChannelType.TFT);
        }
      }
    });
    ImageView imgClose = (ImageView) rootView.findViewById(R.id.imgClose);
    imgClose.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Closing ends the activity without setting a result.
        getActivity().finish();
      }
    });

    // Forces the web-view dialog for Facebook login, and logOut clears any earlier Facebook
    // session so each visit starts a fresh login.
    LoginManager.getInstance().setLoginBehavior(LoginBehavior.WEB_VIEW_ONLY);

    LoginManager.getInstance().logOut();

    // FACEBOOK LOGIN
    LoginButton loginButton = (LoginButton) rootView.findViewById(R.id.facebook_login_button);
    loginButton.setReadPermissions("user_friends");
    loginButton.setFragment(this);

    mCallbackManager = CallbackManager.Factory.create();
    // This later call sets the LoginButton's permission list; the image click handler below uses
    // LoginManager directly with only public_profile and email.
    loginButton.setReadPermissions(Arrays.asList("public_profile", "email", "user_birthday", "user_friends"));

    mImageFacebookLogin.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // The callback is registered right after login starts, on each click. This works because
        // the result only arrives later, through onActivityResult and mCallbackManager.
        LoginManager.getInstance().logInWithReadPermissions(LoginFragmentEx.this,
            Arrays.asList("public_profile", "email"));
        LoginManager.getInstance()
            .registerCallback(LoginFragmentEx.this.mCallbackManager, LoginFragmentEx.this.facebookCallback);
      }
    });

    mImageGPlusLogin.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // Opens the account picker limited to Google accounts, with the prompt always shown; the
        // chosen account comes back under PICK_ACCOUNT_REQUEST.
        LoginFragmentEx.this.startActivityForResult(
            AccountPicker.newChooseAccountIntent(null, null, new String[] { "com.google" }, true, null, null, null,
                null), PICK_ACCOUNT_REQUEST);
      }
    });

    // Fetched last; every listener above only runs after onCreateView returns, so they all see it
    // set.
    this.userManager = ((App) (App) this.getActivity().getApplication()).getTFUserManager();

    return rootView;
  }

  /**
   * Chooses the popup by error code. Code 4030 gets a warning with a forgot-password link that
   * opens the same reset confirmation as sendForgotPassword; any other code gets a plain warning.
   * Both are skipped when the fragment is detached, but the failure is logged either way.
   */
  private void showLoginFailed(TFError error) {
    if (error.errorCode == 4030 && isAdded()) {
      PopupFragment popupFragment = new PopupFragment.Builder()
          .setTitle(getString(R.string.warning))
          .setSubtitle(error.errorMessage)
          .setPositiveButtonString(getString(R.string.ok))
          .setShowPasswordForgot(true)
          .build();

      popupFragment.setDialogPopupPwdForgotClickListener(new PopupFragment.DialogPopupPwdForgotListener() {
        @Override public void passwordForgotPressed() {
          PopupFragment popupFragment = new PopupFragment.Builder()
              .setTitle(getString(R.string.dialog_reset_pwd_title))
              .setSubtitle(getString(R.string.dialog_reset_pwd_text))
              .setNegativeButtonString(getString(R.string.dialog_general_cancel))
              .setPositiveButtonString(getString(R.string.dialog_general_confirm))
              .build();

          popupFragment.setDialogPopupClickListener(
              new PopupFragment.DialogPopupListener() {
                @Override
                public void positiveButtonPressed() {
                  // Sends the email field's text at press time as the login to reset.
                  String login = LoginFragmentEx.this.mEmailView.getText().toString();
                  LoginFragmentEx.this.userManager.resetPassword(login, new TFCallback<Void>() {
                    @Override
                    public void onSuccess(Void data) {
                      if (LoginFragmentEx.this.getActivity() != null &&
                          LoginFragmentEx.this.isAdded()) {
                        Toast.makeText(LoginFragmentEx.this.getActivity(),
                            LoginFragmentEx.this.getString(R.string.dialog_reset_pwd_success),
                            Toast.LENGTH_LONG).show();

                        LoginFragmentEx.this.getActivity().onBackPressed();
                      }
                    }

                    @Override
                    public void onFail(TFError error) {
                      if (LoginFragmentEx.this.getActivity() != null
                          && LoginFragmentEx.this.isAdded()) {
                        PopupFragment popupFragment = new PopupFragment.Builder()
                            .setTitle(LoginFragmentEx.this.getString(R.string.errore))
                            .setSubtitle(error.errorMessage)
                            .setPositiveButtonString(LoginFragmentEx.this.getString(R.string.ok))
                            .build();

                        LoginActivity activity = (LoginActivity)LoginFragmentEx.this.getActivity();
                        activity.showPopupFragment(popupFragment);
                      }
                    }
                  });
                }

                @Override
                public void negativeButtonPressed() {

                }

                @Override
                public void dismissButtonPressed() {

                }
              });
          ((LoginActivity)LoginFragmentEx.this.getActivity()).showPopupFragment(popupFragment);
        }
      });

      ((LoginActivity)getActivity()).showPopupFragment(popupFragment);
    }
    else if (isAdded()){
      PopupFragment popupFragment = new PopupFragment.Builder()
          .setTitle(getString(R.string.warning))
          .setSubtitle(error.errorMessage)
          .setPositiveButtonString(getString(R.string.ok))
          .build();

      ((LoginActivity)getActivity()).showPopupFragment(popupFragment);

    }
    Logger.d("LOGIN-FAIL " + error.toString());
  }

  /**
   * Validates both fields, marking each error on its view, and calls authentication only when
   * neither fails. Password is checked before email, so when both fail the email field ends up
   * focused.
   */
  private void attemptLogin() {

    mEmailView.setError(null);
    // Clears errors from a previous attempt so only current problems show.
    mPasswordView.setError(null);

    // Store values at the time of the login attempt.
    String email = mEmailView.getText().toString().trim();
    // Trimmed only for validation. The value actually sent is re-read untrimmed, so " abcde "
    // passes the length check as "abcde" but reaches the server with its spaces.
    String password = mPasswordView.getText().toString().trim();

    View focusView = null;
    boolean cancel = false;

    // password error
    if (TextUtils.isEmpty(password)) {
      mPasswordView.setError(getString(R.string.dialog_login_no_empty_pwd));
      focusView = mPasswordView;
      cancel = true;
    } else if (!TextUtils.isEmpty(password) && !isPasswordValid(password)) {
      mPasswordView.setError(getString(R.string.dialog_login_pwd_not_valid));
      focusView = mPasswordView;
      cancel = true;
    }

    // email error
    if (TextUtils.isEmpty(email)) {
      mEmailView.setError(
          getString(R.string.dialog_forgot_auth_no_empty_email));
      focusView = mEmailView;
      cancel = true;
    } else if (!isEmailValid(email)) {
      mEmailView.setError(getString(R.string.dialog_reg_validation_email_error));
      focusView = mEmailView;
      cancel = true;
    }

    // Every branch that sets cancel also sets focusView, so it is non-null here.
    if (cancel) {
      focusView.requestFocus();
    } else {
      // Both callbacks dismiss this dialog before handing off to onLoginSuccess or
      // showLoginFailed.
      ProgressDialogManager.getInstance().showProgressDialog(this.getActivity());
      String login = this.mEmailView.getText().toString().trim();
      String password2 = this.mPasswordView.getText().toString();

      userManager.authentication(login, password2, TFChannelType.TFT, new TFCallback<Boolean>() {
        @Override
        public void onSuccess(Boolean data) {
          ProgressDialogManager.getInstance().dismissProgressDialog();
          LoginFragmentEx.this.onLoginSuccess();
        }

        @Override
        public void onFail(TFError error) {
          ProgressDialogManager.getInstance().dismissProgressDialog();
          LoginFragmentEx.this.showLoginFailed(error);
        }
      });
    }
  }

  /**
   * Registration is attempted only when a token is stored, and its outcome is only logged, so
   * login completes either way.
   */
  private void trySendGCMTokenToBackend() {
    String gcmToken = UserPreferenceManager.getInstance().getGCMToken();
    if (gcmToken != null) {
      userManager.registerNotification(gcmToken, new TFCallback<Void>() {
        @Override
        public void onSuccess(Void data) {
          Logger.d("registerNotification success");
        }

        @Override
        public void onFail(TFError error) {
          Logger.d("registerNotification error: " + error.errorMessage);
        }
      });

    }
  }

  /**
   * Shared end of every login path, including Facebook through FacebookAuthCallback. The GCM
   * registration is started first but not awaited. The logged-in flag is set even if the activity
   * is already gone, and the caller receives RESULT_OK with extra "result" = "ok" before the
   * activity finishes.
   */
  public void onLoginSuccess() {
    this.trySendGCMTokenToBackend();
    UserPreferenceManager.getInstance().setUserLoggedIn();
    if (this.getActivity() != null) {
      Intent intent = new Intent();
      intent.putExtra("result", "ok");
      getActivity().setResult(Activity.RESULT_OK, intent);
      this.getActivity().finish();
    }
  }

  /**
   * Releases the Google client built in onActivityResult. It is called from both onPause and
   * onStop, and the field is kept rather than cleared.
   */
  private void stopGoogleApiClient() {
    if(mGoogleApiClient != null) {
      mGoogleApiClient.stopAutoManage(getActivity());
      mGoogleApiClient.disconnect();
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    this.stopGoogleApiClient();
  }

  @Override
  public void onStop() {
    super.onStop();
    this.stopGoogleApiClient();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    final FragmentActivity activity = getActivity();
    // Without an activity the result is dropped, including any Facebook result meant for
    // mCallbackManager.
    if ( activity == null ) {

      return;
    }

    Logger.d("onActivityResult", "onActivityResult");

    mCallbackManager.onActivityResult(requestCode, resultCode, data);

    // Step one of Google sign-in builds options for the picked account that request an ID token
    // for the web client id, plus email and profile. It then launches the sign-in intent under
    // RC_SIGN_IN, and enableAutoManage ties the client to the activity's lifecycle.
    if (requestCode == PICK_ACCOUNT_REQUEST && resultCode == Activity.RESULT_OK) {
      try {
        // The account name from the picker selects which Google account the sign-in targets.
        String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder()
            .requestIdToken(getString(R.string.default_web_client_id))
            .requestEmail()
            .requestProfile()
            .setAccountName(accountName)
            .build();

        mGoogleApiClient = new GoogleApiClient.Builder(activity)
            .enableAutoManage(getActivity() /* FragmentActivity */,
                new GoogleApiClient.OnConnectionFailedListener() {
                  @Override
                  public void onConnectionFailed(ConnectionResult result) {
                    // The connection-failure listener can fire after detach, hence the isAdded
                    // check before getString.
                    if ( getActivity() != null && isAdded() ) {

                      Toast.makeText(getActivity(), String.format(getString(R.string.dialog_general_error_extra),
                          result.getErrorMessage()), Toast.LENGTH_SHORT).show();
                    }
                  }
                })
            .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
            .build();

        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        startActivityForResult(signInIntent, RC_SIGN_IN);

      } catch (Exception e) {
        // Any failure while building the client or launching sign-in is only logged; the user gets
        // no message.
        Logger.e("LoginFragmentEx.onActivityResult: exception "+e.getMessage());
      }
    }
    else if (requestCode == RC_SIGN_IN && resultCode == Activity.RESULT_OK) {
      // Step two; results whose code is not RESULT_OK, for either request, are ignored without
      // feedback.
      GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
      handleSignInResult(result);
    }
  }

  private boolean isEmailValid(String email) {
    return ProfileUtils.checkEmail(email);
  }

  /**
   * At least five characters: "abcd" fails, "abcde" passes.
   */
  private boolean isPasswordValid(String password) {
    return password.length() > 4;
  }

  /**
   * Raw-typed; set in the constructor to a FacebookLoginCallback bound to this fragment.
   */
  FacebookCallback facebookCallback;


  /**
   * On success, the Google ID token is the credential, sent with the email and channel GOO. Code
   * 4043 opens registration page one, pre-filled with the Google name, email, id and token,
   * mirroring the Facebook path; other errors show a warning popup. A failed sign-in only shows a
   * toast and logs the status.
   */
  private void handleSignInResult(GoogleSignInResult result) {
    Logger.d("handleSignInResult: " + result.isSuccess());
    if (result.isSuccess()) {
      GoogleSignInAccount acct = result.getSignInAccount();
      final String firstName = acct.getGivenName();
      final String lastName = acct.getFamilyName();
      final String email = acct.getEmail();
      final String idToken = acct.getIdToken();
      final String personId = acct.getId();
      Logger.d("handleSignInResult", firstName + " " + lastName + " " + email);

      ProgressDialogManager.getInstance().showProgressDialog(this.getActivity());
      // The dialog is dismissed in both callbacks before branching.
      userManager.authentication(email, idToken, TFChannelType.GOO, new TFCallback<Boolean>() {
        @Override
        public void onSuccess(Boolean data) {
          ProgressDialogManager.getInstance().dismissProgressDialog();
          LoginFragmentEx.this.onLoginSuccess();
        }

        @Override
        public void onFail(TFError error) {
          ProgressDialogManager.getInstance().dismissProgressDialog();
          if (error.errorCode == 4043) {
            LoginActivity.showEasyRegistrationPageFragment(EasyRegistrationPage1.class, LoginFragmentEx.this, email, firstName, lastName,
                personId, idToken, TFChannelType.GOO);
          }
          else if (LoginFragmentEx.this.getActivity() != null) {
            PopupFragment popupFragment =
                new PopupFragment.Builder().setTitle(getString(R.string.warning))
                    .setSubtitle(error.errorMessage)
                    .setPositiveButtonString(getString(R.string.ok))
                    .build();

            LoginActivity activity = (LoginActivity)LoginFragmentEx.this.getActivity();
            activity.showPopupFragment(popupFragment);
          }
        }
      });
    } else {
      // The toast needs an attached fragment for getString; the status is logged regardless.
      if (isAdded() && getActivity() != null) {
        Toast.makeText(getActivity(), getString(R.string.dialog_login_social_error),
            Toast.LENGTH_SHORT).show();
      }
      Logger.d("handleSignInResult: " + result.getStatus());
    }
  }

  /**
   * Overridden with no body, so this fragment adds no action for the toolbar back button.
   */
  @Override public void toolbarBackButtonPressed() {
  }
}
