/*
 * Lets the user edit their profile (first name, last name, fiscal code and three consent
 * checkboxes) and send the changes through the user manager; the email is shown read-only. The
 * user arrives serialized in the fragment arguments, and onCreateView fills the form from it. The
 * confirm button compares the form with that user, validates it, may ask for confirmation, and
 * then calls updateUserData, which may show a consent alert before sendDataToServer calls
 * updateUser. Back presses from the activity and from the toolbar both go through
 * doAskConfirmOnBack, which offers to save or discard when anything differs. The fragment receives
 * activity back presses only between onResume and onPause.
 */
package com.torvifen.norlarel.fragments.user;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TextInputEditText;
import android.support.v4.widget.CompoundButtonCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.orhanobut.logger.Logger;
import com.torvifen.norlarel.App;
import com.torvifen.norlarel.R;
import com.torvifen.norlarel.activity.MainActivity;
import com.torvifen.norlarel.fragments.common.PopupFragment;
import com.torvifen.norlarel.fragments.common.TFFragment;
import com.torvifen.norlarel.utility.ProfileUtils;
import com.torvifen.norlarel.utility.UCheckDigit;

import it.norlarel.sdk.managers.TFUserManager;
import it.norlarel.sdk.model.network.TFCallback;
import it.norlarel.sdk.model.network.TFError;
import it.norlarel.sdk.model.user.TFUpdateUser;
import it.norlarel.sdk.model.user.TFUser;

/**
 * Back presses arrive through doBack, but only while this fragment is registered with MainActivity
 * as its OnBackPressedListener.
 */
public class ModificaDatiFragment extends TFFragment implements MainActivity.OnBackPressedListener{

    private static final String ARG_PARAM_USER = "user";

    /**
     * Baseline copy of the user from the arguments; the confirm button and doAskConfirmOnBack
     * compare the form against it to decide whether anything changed.
     */
    private TFUser tfUser;
    private TFUserManager userManager;

    TextInputEditText mEditTextFirstName;
    TextInputEditText mEditTextLastName;
    TextInputEditText mEditTextEmail;
    TextInputEditText mEditTextFiscalCode;
    AppCompatCheckBox mCheckBoxMarketing;
    AppCompatCheckBox mCheckBoxProfiling;
    AppCompatCheckBox mCheckBoxCollection;
    Button btnConfirmChanges;

    /**
     * A null user is replaced with an empty TFUser so that onCreate always finds a user in the
     * arguments. The user is stored with putSerializable, so it can be restored with the
     * fragment's arguments.
     */
    public static ModificaDatiFragment newInstance(TFUser user) {

        if(user==null) user = new TFUser();

        ModificaDatiFragment fragment = new ModificaDatiFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM_USER, user);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Registers as the back listener so that MainActivity routes back presses to doBack, and marks
     * the profile entry as the selected menu item.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).setOnBackPressedListener(this);
        getMainActivity().setCurrentSelectedItem(MainActivity.MENU_PROFILO);
    }

    /**
     * Unregisters as the back listener so that a paused fragment no longer intercepts back
     * presses.
     */
    @Override
    public void onPause() {
        super.onPause();
        ((MainActivity) getActivity()).removeOnBackPressedListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments are set only by newInstance, which stores a non-null user under
        // ARG_PARAM_USER.
        if (getArguments() != null) {
            tfUser= (TFUser) getArguments().getSerializable(ARG_PARAM_USER);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_modifica_dati, container, false);
        setToolbar(view, R.string.view_update_profile_title, true);

        // The user manager comes from the App instance and is used only by sendDataToServer.
        userManager = ((App) getActivity().getApplication()).getTFUserManager();

        mEditTextFirstName = (TextInputEditText) view.findViewById(R.id.edit_nome);
        mEditTextLastName = (TextInputEditText) view.findViewById(R.id.edit_cognome);
        mEditTextEmail = (TextInputEditText) view.findViewById(R.id.edit_email);
        mEditTextFiscalCode = (TextInputEditText) view.findViewById(R.id.edit_cf);

        // The email field is made read-only: it is disabled, cannot take focus and has no touch
        // listener.
        mEditTextEmail.setEnabled(false);
        mEditTextEmail.setFocusableInTouchMode(false);
        mEditTextEmail.setFocusable(false);
        mEditTextEmail.setOnTouchListener(null);

        mCheckBoxMarketing = (AppCompatCheckBox) view.findViewById(R.id.cb_dati_marketing);
        mCheckBoxProfiling = (AppCompatCheckBox) view.findViewById(R.id.cb_dati_profilazione);
        // A click listener runs after the checkbox has already toggled, so an unchecked state here
        // means the user has just removed the profiling consent. Checking the box again shows no
        // prompt.
        mCheckBoxProfiling.setOnClickListener(v -> {
            if(!mCheckBoxProfiling.isChecked()){
                PopupFragment popupFragment = new PopupFragment.Builder()
                        .setTitle(getString(R.string.dialog_general_warning))
                        .setSubtitle(getString(R.string.dialog_config_update_profiling))
                        .setNegativeButtonString(getString(R.string.dialog_general_cancel))
                        .setPositiveButtonString(getString(R.string.dialog_general_confirm))
                        .build();
                // Cancel and dismiss both re-check the box, which undoes the removal. Only confirm
                // leaves the consent unchecked.
                popupFragment.setDialogPopupClickListener(new PopupFragment.DialogPopupListener() {
                    @Override
                    public void negativeButtonPressed() {
                        mCheckBoxProfiling.setChecked(true);
                    }

                    @Override
                    public void positiveButtonPressed() {
                        // Unchecked Checkbox
                        mCheckBoxProfiling.setChecked(false);
                    }

                    @Override
                    public void dismissButtonPressed() {
                        // Abort changes
                        mCheckBoxProfiling.setChecked(true);
                    }
                });

                ((MainActivity) getActivity()).showPopupFragment(popupFragment);
            }
        });


        btnConfirmChanges = (Button) view.findViewById(R.id.btn_confirm_modification);

        // When the form matches the stored user, only a toast is shown. Otherwise first name, last
        // name and email are validated, and then one branch is taken: a changed email asks for
        // confirmation, an empty fiscal code updates directly, a fiscal code that passes
        // UCheckDigit asks for confirmation, and anything else gets a toast.
        btnConfirmChanges.setOnClickListener(v -> {
            // Text fields are compared with equalsIgnoreCase, so an edit that changes only letter
            // case counts as no change here. The collection checkbox treats a null stored value as
            // false.
            if (
                    mEditTextFiscalCode.getText().toString().equalsIgnoreCase(tfUser.getFiscalCode())
                    && (mEditTextFirstName.getText().toString().equalsIgnoreCase(tfUser.getFirstName()))
                    && (mEditTextLastName.getText().toString().equalsIgnoreCase(tfUser.getLastName()))
                    && (mEditTextEmail.getText().toString().equalsIgnoreCase(tfUser.getUsername()))
                    && (mCheckBoxMarketing.isChecked()== tfUser.getCheckPrivacy2())
                    && (mCheckBoxProfiling.isChecked()== tfUser.getCheckPrivacy3())
                    && (mCheckBoxCollection.isChecked()==(tfUser.getCheckCollection()!=null && tfUser.getCheckCollection()))
                    ){

                Logger.d("Tutti I CAMPI UGUALI A PRIMA");
                if ((getActivity() != null && isAdded())) {
                    Toast.makeText(getActivity(), getString(R.string.dialog_update_profile_cancel_msg), Toast.LENGTH_SHORT).show();
                }
            } else {
                // Names are trimmed only for this emptiness check. For example, "  " is rejected
                // here, but " Anna " is sent untrimmed.
                if(mEditTextFirstName.getText().toString().trim().isEmpty()) {
                    mEditTextFirstName.setError(getString(R.string.dialog_update_profile_first_name_not_empty));
                    mEditTextFirstName.requestFocus();
                    return;
                }

                if(mEditTextLastName.getText().toString().trim().isEmpty()) {
                    mEditTextLastName.setError(getString(R.string.dialog_update_profile_last_name_not_empty));
                    mEditTextLastName.requestFocus();
                    return;
                }

                // Email errors are shown on the field without requesting focus, because the field
                // cannot take focus.
                if(!ProfileUtils.checkEmail(mEditTextEmail.getText().toString())) {
                    mEditTextEmail.setError(getString(R.string.dialog_reg_validation_email_error));
                    return;
                }

                // The email branch comes first, so the fiscal-code branches below run only when
                // the email is unchanged.
                if(!mEditTextEmail.getText().toString().equalsIgnoreCase(tfUser.getUsername())){
                    PopupFragment popupFragment = new PopupFragment.Builder()
                            .setTitle(getString(R.string.dialog_update_profile_title))
                            .setSubtitle(getString(R.string.dialog_update_profile_email_changed_msg))
                            .setNegativeButtonString(getString(R.string.dialog_general_cancel))
                            .setPositiveButtonString(getString(R.string.dialog_general_confirm))
                            .build();
                    popupFragment.setDialogPopupClickListener(new PopupFragment.DialogPopupListener() {
                        @Override
                        public void positiveButtonPressed() {
                            updateUserData();
                        }

                        @Override
                        public void dismissButtonPressed() {
                        }

                        @Override
                        public void negativeButtonPressed() {
                        }
                    });

                    ((MainActivity) getActivity()).showPopupFragment(popupFragment);

                } else if(mEditTextFiscalCode.getText().toString().length()==0){
                    // An empty fiscal code skips the check-digit validation; updateUserData then
                    // leaves the fiscal code unset on the request.
                    updateUserData();
                } else if ((new UCheckDigit(mEditTextFiscalCode.getText().toString().toUpperCase()).controllaCorrettezza())) {
                    // This popup is reached only after the upper-cased fiscal code passes
                    // UCheckDigit.controllaCorrettezza. Confirming calls updateUserData, and
                    // cancel or dismiss do nothing.
                    PopupFragment popupFragment = new PopupFragment.Builder()
                            .setTitle(getString(R.string.dialog_update_profile_title))
                            .setSubtitle(getString(R.string.dialog_update_profile_cf_names_no_more_change))
                            .setNegativeButtonString(getString(R.string.dialog_general_cancel))
                            .setPositiveButtonString(getString(R.string.dialog_general_confirm))
                            .build();
                    popupFragment.setDialogPopupClickListener(new PopupFragment.DialogPopupListener() {
                        @Override
                        public void positiveButtonPressed() {
                            updateUserData();
                        }

                        @Override
                        public void dismissButtonPressed() {
                        }

                        @Override
                        public void negativeButtonPressed() {
                        }
                    });

                    ((MainActivity) getActivity()).showPopupFragment(popupFragment);
                } else {

                    // The guard keeps the toast from being shown when the fragment is no longer
                    // attached to an activity.
                    if ((getActivity() != null && isAdded())) {
                        Toast.makeText(getActivity(), getString(R.string.dialog_reg_fiscal_code_not_conforme), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });



        // Typed fiscal-code input is upper-cased, and the field holds at most 16 characters.
        mEditTextFiscalCode.setFilters(new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(16)});

        Drawable dUser = getResources().getDrawable(R.drawable.ico_user);
        Drawable dMatita = getResources().getDrawable(R.drawable.ico_matita);
        Drawable dCodFiscale = getResources().getDrawable(R.drawable.ico_cf);

        mEditTextFirstName.setText(""+tfUser.getFirstName());
        mEditTextLastName.setText(""+tfUser.getLastName());
        mEditTextEmail.setText(""+tfUser.getUsername());
        mEditTextFiscalCode.setText(""+tfUser.getFiscalCode());

        // Once the stored user has a fiscal code, first name, last name and fiscal code are
        // disabled and shown with icons, so only the consents stay editable.
        if(tfUser.getFiscalCode().length()>0) {
            mEditTextFirstName.setEnabled(false);
            mEditTextLastName.setEnabled(false);
            mEditTextFiscalCode.setEnabled(false);

            mEditTextFirstName.setCompoundDrawablesWithIntrinsicBounds(dUser,null,null,null);
            mEditTextLastName.setCompoundDrawablesWithIntrinsicBounds(dUser,null,null,null);
            mEditTextFiscalCode.setCompoundDrawablesWithIntrinsicBounds(dCodFiscale,null,null,null);

        }

        mCheckBoxMarketing.setChecked(tfUser.getCheckPrivacy2());
        mCheckBoxProfiling.setChecked(tfUser.getCheckPrivacy3());

        // This checkbox is looked up after the confirm listener is created, but before the view is
        // returned, so it is set before any click can reach that listener.
        mCheckBoxCollection = (AppCompatCheckBox) view.findViewById(R.id.cb_dati_collection);
        mCheckBoxCollection.setChecked(tfUser.getCheckCollection()!=null && tfUser.getCheckCollection());

        // A collection consent that was already given is greyed out and disabled, so it cannot be
        // withdrawn from this screen. API 21 and later tint the view directly; older versions go
        // through CompoundButtonCompat.
        if(tfUser.getCheckCollection()!=null && tfUser.getCheckCollection()){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mCheckBoxCollection.setButtonTintList(ColorStateList.valueOf(getResources().getColor(R.color.lightGray)));
            } else {
                CompoundButtonCompat
                        .setButtonTintList(mCheckBoxCollection, ColorStateList
                                .valueOf(getResources().getColor(R.color.lightGray)));
            }

            mCheckBoxCollection.setEnabled(false);

        }else{
            mCheckBoxCollection.setEnabled(true);
        }

        return view;
    }

    /**
     * Reachable from the confirm-button branches after validation. It builds the update request
     * from the current form state and forwards it to sendDataToServer, immediately or through an
     * alert.
     */
    public void updateUserData() {
        TFUpdateUser user = new TFUpdateUser();

        // An empty fiscal code is left unset on the request rather than sent as an empty string. A
        // non-empty one is upper-cased again before it is sent.
        if(mEditTextFiscalCode.getText().toString().length()!=0){
            user.setFiscalCode(mEditTextFiscalCode.getText().toString().toUpperCase());
        }

        user.setUsername(mEditTextEmail.getText().toString());
        user.setFirstName(mEditTextFirstName.getText().toString());
        user.setLastName(mEditTextLastName.getText().toString());
        user.setCheckPrivacy2(mCheckBoxMarketing.isChecked());
        user.setCheckPrivacy3(mCheckBoxProfiling.isChecked());
        user.setCheckCollection(mCheckBoxCollection.isChecked());

        // Only the marketing and profiling consents decide whether the alert is shown; the
        // collection checkbox does not. If either consent is unchecked, "continue" sends the
        // request and "review" just closes the alert, leaving the form open.
        if(mCheckBoxMarketing.isChecked() && mCheckBoxProfiling.isChecked()) {
            sendDataToServer(user);
        }else{
            AlertDialog dialog = new AlertDialog.Builder(getMainActivity()).create();
            dialog.setTitle(getString(R.string.dialog_update_privacy_checks_alert_title));
            dialog.setMessage(getString(R.string.dialog_update_privacy_checks_alert_text));
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.dialog_general_continue),
                    (di, i) -> {
                        di.dismiss();
                        sendDataToServer(user);
                    });
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.dialog_update_privacy_checks_alert_review_button),
                    (di, i) -> {
                        di.dismiss();
                    });
            dialog.show();
        }
    }

    /**
     * Shows a non-cancelable progress dialog during the network call, so the form cannot be edited
     * or left while the request is pending.
     */
    private void sendDataToServer(TFUpdateUser user){
        // The activity is captured once so that the callbacks use the same instance even if the
        // fragment detaches before they run.
        MainActivity mainActivity = getMainActivity();
        ProgressDialog dialog = new ProgressDialog(mainActivity);
        dialog.setTitle(R.string.generic_loader_title);
        dialog.setMessage(getString(R.string.dialog_update_profile_sending_data));
        dialog.setCancelable(false);
        dialog.show();

        // Whichever callback runs closes the progress dialog. The stored tfUser is not updated on
        // either path.
        userManager.updateUser(user, new TFCallback<Void>() {
            @Override
            public void onSuccess(Void success) {
                // On success, the dialog is closed and the screen is left after a delay of 3*1000
                // = 3000 ms.
                new Handler().postDelayed(() -> {
                    try {
                        dialog.dismiss();
                        mainActivity.runWhenResumed(() -> {
                            // runWhenResumed holds this work until the activity is resumed, and
                            // isAdded skips it once the fragment has been removed. Inside, the
                            // name and fiscal-code fields are locked, the drawer name is refreshed
                            // and the back stack is popped.
                            if (isAdded()) {
                                Toast.makeText(mainActivity, getString(R.string.dialog_update_profile_success), Toast.LENGTH_SHORT).show();
                                mEditTextFirstName.setEnabled(false);
                                mEditTextLastName.setEnabled(false);
                                mEditTextFiscalCode.setEnabled(false);
                                mainActivity.updateUserNameOnDrawer();
                                mainActivity.getSupportFragmentManager().popBackStack();
                            }
                        });
                    } catch (Exception e) {
                    }
                },3*1000);
            }

            // On failure the dialog closes and the message from TFError is toasted if the fragment
            // is still attached; the form stays as it is so the user can retry.
            @Override
            public void onFail(TFError error) {
                dialog.dismiss();
                if ((getActivity() != null && isAdded()))
                    Toast.makeText(getActivity(), error.errorMessage, Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Returns true only when it has shown the save/discard popup; false tells the caller to pop
     * the back stack itself.
     */
    private boolean doAskConfirmOnBack(){

        // Before onCreateView has run the fields are null, so there is nothing to compare and no
        // prompt is shown.
        if(!(mEditTextFirstName!=null & mEditTextLastName!=null & mEditTextFiscalCode!=null & mEditTextFiscalCode!=null))
            return false;

        String firstName = mEditTextFirstName.getText().toString();
        String lastName = mEditTextLastName.getText().toString();
        String fiscalCode = mEditTextFiscalCode.getText().toString();
        String userEmail = mEditTextEmail.getText().toString();

        PopupFragment popupFragment = new PopupFragment.Builder()
                .setTitle(getString(R.string.dialog_general_warning))
                .setSubtitle(getString(R.string.dialog_update_profile_exit_no_send))
                .setNegativeButtonString(getString(R.string.dialog_update_profile_exit_no_save))
                .setPositiveButtonString(getString(R.string.dialog_update_profile_exit_save))
                .build();
        // Discarding pops the back stack at once. Saving simulates a confirm click, so the full
        // validation and confirmation flow runs and the screen stays open if validation fails.
        // Dismissing does nothing.
        popupFragment.setDialogPopupClickListener(new PopupFragment.DialogPopupListener() {
            @Override
            public void negativeButtonPressed() {
                // leave without saving
                getActivity().getSupportFragmentManager().popBackStack();
            }

            @Override
            public void positiveButtonPressed() {
                // save the changes
                btnConfirmChanges.performClick();
            }

            @Override
            public void dismissButtonPressed() {

            }
        });

        // The four text fields are compared case-sensitively, along with the consent checkboxes.
        // The single | evaluates every comparison.
        if (!firstName.equals(tfUser.getFirstName()) |
                !lastName.equals(tfUser.getLastName()) |
                !fiscalCode.equals(tfUser.getFiscalCode()) |
                !userEmail.equals(tfUser.getUsername()) |
                mCheckBoxMarketing.isChecked() != tfUser.getCheckPrivacy2() |
                mCheckBoxProfiling.isChecked() != tfUser.getCheckPrivacy3() |
                mCheckBoxCollection.isChecked() != (tfUser.getCheckCollection()!=null && tfUser.getCheckCollection())) {

            ((MainActivity) getActivity()).showPopupFragment(popupFragment);
            // Unlike the confirm button, these comparisons are case-sensitive. For example,
            // changing "anna" to "Anna" prompts here, but confirming then reports that nothing
            // changed.
            return true;
        }else{
            return false;
        }
    }

    /**
     * Always returns true, meaning the fragment has handled the back press: it either shows the
     * popup or pops the back stack.
     */
    @Override
    public boolean doBack() {
        if (doAskConfirmOnBack())
            return true;

        getActivity().getSupportFragmentManager().popBackStack();
        return true;
    }

    /**
     * Follows the same rule as doBack for the toolbar arrow, but pops through getFragmentManager
     * instead of the activity's support fragment manager.
     */
    @Override
    public void toolbarBackButtonPressed() {
        if (doAskConfirmOnBack())
            return;

        getFragmentManager().popBackStack();
    }
}
