/*
 * Runs the change-password screen: the user enters the old password, a new one and a confirmation,
 * and then either submits a change or asks for a password reset. onCreateView inflates the layout,
 * binds the fields and attaches the listeners. The submit listener checks the fields in a fixed
 * order and only then calls the user manager. A forced mode, read from the fragment arguments in
 * onCreate, blocks going back and sends the user to the main fragment after a successful change.
 * The reset path chains three user-manager calls and then reopens this screen in forced mode.
 */
package com.torvifen.norlarel.fragments.user;

import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.torvifen.norlarel.App;
import com.torvifen.norlarel.R;
import com.torvifen.norlarel.activity.MainActivity;
import com.torvifen.norlarel.fragments.common.PopupFragment;
import com.torvifen.norlarel.fragments.common.TFFragment;
import com.torvifen.norlarel.utility.Utils;

import it.norlarel.sdk.managers.TFUserManager;
import it.norlarel.sdk.model.common.ServiceRequestMode;
import it.norlarel.sdk.model.network.TFCallback;
import it.norlarel.sdk.model.network.TFError;
import it.norlarel.sdk.model.user.TFUpdatePassword;
import it.norlarel.sdk.model.user.TFUser;

public class ModificaPasswordFragment extends TFFragment {

	/**
	 * Set only in onCreate. When true, the menu item is not selected, the toolbar back button does
	 * nothing, and a successful change refreshes the user and shows the main fragment instead of
	 * going back.
	 */
	boolean isForced;

	private final static String ARG_PARAM_USER = "user";
	private final static String ARG_FORCED = "forced";

	EditText mEditTextOldPassword;
	EditText mEditTextNewPasssword;
	EditText mEditTextConfirmPassword;

	TextInputLayout mTextInputLayoutOld;
	TextInputLayout mTextInputLayoutNew;
	TextInputLayout mTextInputLayoutConf;

	LinearLayout ll_psw_dimenticata;

	Button btn_confirm_modification;

	TFUserManager userManager;

	/**
	 * The flag goes in the arguments bundle rather than a field so that it is still there if the
	 * system recreates the fragment. onCreate reads it back.
	 */
	public static ModificaPasswordFragment newInstance(boolean forced) {
		ModificaPasswordFragment fragment = new ModificaPasswordFragment();
		Bundle args = new Bundle();
		args.putBoolean(ARG_FORCED, forced);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Android needs a public no-argument constructor to recreate fragments. Callers should use
	 * newInstance so the forced flag is set.
	 */
	public ModificaPasswordFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no arguments, for example when the fragment is built with the bare constructor, the
		// screen opens in normal mode.
		if (getArguments() != null) {
			isForced = getArguments().getBoolean(ARG_FORCED);
		} else {
			isForced = false;
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// In forced mode the profile menu item is left unselected, because the user has not come
		// here from the profile menu.
		if(!isForced) getMainActivity().setCurrentSelectedItem(MainActivity.MENU_PROFILO);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_modifica_password, container, false);

        // The last argument is false in forced mode, so the toolbar is set up differently when the
        // user must not leave.
        setToolbar(rootView, R.string.view_update_password_title, !isForced);

        /*
        * Inizializzo vari elementi
        *
        *
        * */

        mEditTextOldPassword = (EditText) rootView.findViewById(R.id.edit_vecchia_psw);
        mEditTextNewPasssword = (EditText) rootView.findViewById(R.id.edit_nuova_psw);
        mEditTextConfirmPassword = (EditText) rootView.findViewById(R.id.edit_nuova_psw_2);

        mTextInputLayoutOld = (TextInputLayout) rootView.findViewById(R.id.layout_vecchia_psw);
        mTextInputLayoutNew = (TextInputLayout) rootView.findViewById(R.id.layout_nuova_psw);
        mTextInputLayoutConf = (TextInputLayout) rootView.findViewById(R.id.layout_nuova_psw_2);

     	ll_psw_dimenticata = (LinearLayout) rootView.findViewById(R.id.ll_psw_dimenticata);
		ImageView imgInfoPass = (ImageView) rootView.findViewById(R.id.img_info_pass);

		btn_confirm_modification = (Button) rootView.findViewById(R.id.btn_confirm_modification);


		// All three watchers call changeIconTextViews on every keystroke. Any edit therefore
		// clears the errors that a failed submit set on all fields.
		mEditTextOldPassword.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				//noop
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				changeIconTextViews();
			}

			@Override
			public void afterTextChanged(Editable s) {
				//noop
			}
		});

		mEditTextNewPasssword.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				//noop
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				changeIconTextViews();
			}

			@Override
			public void afterTextChanged(Editable s) {
				//noop
			}
		});

		mEditTextConfirmPassword.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				//noop
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				changeIconTextViews();
			}

			@Override
			public void afterTextChanged(Editable s) {
				//noop
			}
		});

        // The activity is captured once and used by the network callbacks below. The toasts that
        // use getActivity() instead are skipped if the fragment is no longer added.
        final MainActivity activity = getMainActivity();

		/*
		* Click del bottone per la conferma dei dati per la modifica della password
		*
		*
		* */
		btn_confirm_modification.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

                String new_psw = mEditTextNewPasssword.getText().toString();
                String conf_psw = mEditTextConfirmPassword.getText().toString();
				String vecchia_psw = mEditTextOldPassword.getText().toString();

				// The checks run in this order: old password empty, new equals old, new password
				// valid, confirmation matches. Only the empty-old case returns early; each other
				// case ends the if/else chain, so at most one outcome happens per click.
				if(vecchia_psw.isEmpty()){
					if (getActivity() != null && isAdded())
						Toast.makeText(getActivity(), getString(R.string.dialog_update_password_old_password_empty), Toast.LENGTH_SHORT).show();
					mTextInputLayoutOld.setPasswordVisibilityToggleEnabled(false);
					mEditTextOldPassword.setError(getString(R.string.dialog_update_password_old_password_empty));
					mEditTextOldPassword.requestFocus();
					return;
				}

				// Example: with old "abc1" and new "abc1", all three fields get the same error and
				// no request is sent, even if "abc1" would also fail the validity check.
				if(new_psw.equals(vecchia_psw)){
					if (getActivity() != null && isAdded())
						Toast.makeText(getActivity(), getString(R.string.dialog_update_password_no_the_same), Toast.LENGTH_SHORT).show();
					mEditTextOldPassword.setError(getString(R.string.dialog_update_password_no_the_same));
					mTextInputLayoutOld.setPasswordVisibilityToggleEnabled(false);
					mEditTextNewPasssword.setError(getString(R.string.dialog_update_password_no_the_same));
					mEditTextNewPasssword.requestFocus();
					mTextInputLayoutNew.setPasswordVisibilityToggleEnabled(false);
					mEditTextConfirmPassword.setError(getString(R.string.dialog_update_password_no_the_same));
					mTextInputLayoutConf.setPasswordVisibilityToggleEnabled(false);

				} else if(Utils.isPasswordValid(new_psw)) {
                	// The new password has already passed Utils.isPasswordValid here, so only the
                	// match with the confirmation is left to check.
                	if(new_psw.equals(conf_psw)){

						TFUpdatePassword updatePassword = new TFUpdatePassword(vecchia_psw, new_psw);
						userManager.updatePassword(updatePassword, new TFCallback<Void>() {
							@Override
							public void onSuccess(Void result) {
								Toast.makeText(activity, activity.getString(R.string.dialog_update_password_success), Toast.LENGTH_SHORT).show();
								// In normal mode, going back returns to the previous screen. In
								// forced mode there is nothing to return to, so the user is
								// refreshed first.
								if(!isForced){
									activity.onBackPressed();
								}else{
									// Both outcomes clear the flag and show the main fragment. A
									// failed refresh still lets the user leave, because the
									// password change itself already succeeded.
									userManager.getUser(ServiceRequestMode.FetchNewData, new TFCallback<TFUser>() {
										@Override
										public void onSuccess(TFUser userGetNew) {
											activity.runOnUiThread(() -> {
												activity.setUserNeedsPasswordUpdate(false);
												activity.showMainFragment();
											});
										}

										@Override
										public void onFail(TFError error) {
											activity.runOnUiThread(() -> {
												activity.setUserNeedsPasswordUpdate(false);
												activity.showMainFragment();
											});
										}
									});
								}
							}

							@Override
							public void onFail(TFError error) {
								// For error code 4057, the server message is shown inline on the
								// old-password field. Every other error becomes a toast that
								// includes the message.
								if (error.errorCode == 4057){
									mEditTextOldPassword.setError(error.errorMessage);
									mTextInputLayoutOld.setPasswordVisibilityToggleEnabled(false);
									mEditTextOldPassword.requestFocus();
								} else if (getActivity() != null && isAdded())
									Toast.makeText(getActivity(), String.format(getString(R.string.dialog_general_error_extra), error.errorMessage), Toast.LENGTH_SHORT).show();
							}
						});

					}else {
                    	if (getActivity() != null && isAdded())
							Toast.makeText(getActivity(), getString(R.string.dialog_update_password_confirm_password_error), Toast.LENGTH_SHORT).show();
						mEditTextNewPasssword.setError(getString(R.string.dialog_update_password_confirm_password_error));
						mTextInputLayoutNew.setPasswordVisibilityToggleEnabled(false);
						mEditTextNewPasssword.requestFocus();
						mEditTextConfirmPassword.setError(getString(R.string.dialog_update_password_confirm_password_error));
						mTextInputLayoutConf.setPasswordVisibilityToggleEnabled(false);
                }
				}else{
                        // Reached when Utils.isPasswordValid rejects the new password. The long
                        // toast shows the requirements text, while the fields show the shorter
                        // error.
                        if (getActivity() != null && isAdded())
                        	Toast.makeText(getActivity(), getString(R.string.dialog_reg_validation_password_requirements_dialog), Toast.LENGTH_LONG).show();
						mEditTextNewPasssword.setError(getString(R.string.dialog_reg_validation_password_error));
						mTextInputLayoutNew.setPasswordVisibilityToggleEnabled(false);
						mEditTextNewPasssword.requestFocus();
						mEditTextConfirmPassword.setError(getString(R.string.dialog_reg_validation_password_error));
						mTextInputLayoutConf.setPasswordVisibilityToggleEnabled(false);
                	}
			}
		});

        /*
        * Click per la password dimenticata
        *
        *
        * */
		ll_psw_dimenticata.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// The reset only starts after the user confirms in this popup. The negative and
				// dismiss callbacks below are empty, so cancelling just closes the popup.
				PopupFragment popupFragment = new PopupFragment.Builder()
						.setTitle(getString(R.string.dialog_update_password_reset_confirm_title))
						.setSubtitle(getString(R.string.dialog_update_password_reset_text))
						.setNegativeButtonString(getString(R.string.dialog_general_cancel))
						.setPositiveButtonString(getString(R.string.dialog_general_confirm))
						.build();
				popupFragment.setDialogPopupClickListener(new PopupFragment.DialogPopupListener() {
					@Override
					public void positiveButtonPressed() {
						// The user is fetched first because resetPassword needs the user id. A
						// failure at either step ends the chain with an error toast.
						userManager.getUser(ServiceRequestMode.Normal, new TFCallback<TFUser>() {
							@Override
							public void onSuccess(TFUser user) {

								userManager.resetPassword(user.getId(), new TFCallback<Void>() {
									@Override
									public void onSuccess(Void result) {
										Toast.makeText(activity,activity.getString(R.string.dialog_update_password_reset_success), Toast.LENGTH_LONG).show();
										// The flag is set before the fresh user is fetched.
										// Whatever the fetch returns, this screen is then reopened
										// in forced mode, so the user must choose a new password.
										activity.setUserNeedsPasswordUpdate(true);

										userManager.getUser(ServiceRequestMode.FetchNewData, new TFCallback<TFUser>() {
											@Override
											public void onSuccess(TFUser userGetNew) {
												activity.runOnUiThread(() -> activity.showModificaPasswordFragment(true));
											}

											@Override
											public void onFail(TFError error) {
												activity.runOnUiThread(() -> activity.showModificaPasswordFragment(true));
											}
										});
									}

									@Override
									public void onFail(TFError error) {
										Toast.makeText(activity, activity.getString(R.string.dialog_general_error_extra, error.errorMessage), Toast.LENGTH_SHORT).show();
									}
								});
							}

							@Override
							public void onFail(TFError error) {
								Toast.makeText(activity, activity.getString(R.string.dialog_general_error_extra, error.errorMessage), Toast.LENGTH_SHORT).show();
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

				// The popup is shown through the captured activity. Its listener was attached
				// before this call, so it is in place as soon as the popup appears.
				activity.showPopupFragment(popupFragment);
			}
		});

        /*
        * Click per le info password
        *
        *
        * */
        imgInfoPass.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               // This popup only displays the password requirements and has a single OK button.
               // The activity is cast to MainActivity at click time.
               PopupFragment popupFragment = new PopupFragment.Builder()
                       .setTitle(getString(R.string.dialog_general_warning))
                       .setSubtitle(getString(R.string.dialog_reg_validation_password_requirements_dialog))
                       .setPositiveButtonString(getString(R.string.dialog_general_ok))
                       .setShouldLoadMainFragment(false)
                       .build();
               ((MainActivity) getActivity()).showPopupFragment(popupFragment);
           }
        });

		// The user manager is fetched last. The listeners above only read it when clicked, which
		// cannot happen before onCreateView returns. Reading it during view creation would find it
		// still null.
		userManager = ((App) getActivity().getApplication()).getTFUserManager();

		return rootView;
	}


	/**
	 * Undoes what a failed submit does: the errors are cleared and the visibility toggles turned
	 * off by the error branches are turned back on, for all three fields at once.
	 */
	private void changeIconTextViews() {

		mEditTextOldPassword.setError(null);
		mEditTextNewPasssword.setError(null);
		mEditTextConfirmPassword.setError(null);

		mTextInputLayoutOld.setPasswordVisibilityToggleEnabled(true);
		mTextInputLayoutNew.setPasswordVisibilityToggleEnabled(true);
		mTextInputLayoutConf.setPasswordVisibilityToggleEnabled(true);
	}

	/**
	 * In forced mode the back button is ignored, so the user cannot leave before the password has
	 * been changed.
	 */
	@Override
	public void toolbarBackButtonPressed() {
		if(!isForced){
			getFragmentManager().popBackStack();
		}
	}
}
