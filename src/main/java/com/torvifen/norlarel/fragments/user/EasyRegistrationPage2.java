/*
 * Second registration step: it collects the email, password, password confirmation, consent
 * checkboxes and an optional member code, then sends a registration request through the user
 * manager and opens EasyRegistrationPage3 when the request succeeds. onCreateView binds the views
 * and restores their values from the shared EasyRegistrationContext singleton. Its back handler
 * writes the current values back into that context while no user is logged in, so the fields
 * survive leaving and reopening the page. The forward button runs tryRegister, which validates
 * with checkMailAndPassword, may ask for confirmation through popups, and then calls doRegister
 * and registerUser. The button stays disabled while a request is pending and is enabled again only
 * when the request fails.
 */
package com.torvifen.norlarel.fragments.user;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.SignUpEvent;
import com.torvifen.norlarel.App;
import com.torvifen.norlarel.R;
import com.torvifen.norlarel.activity.LoginActivity;
import com.torvifen.norlarel.dialogs.MessageDialog;
import com.torvifen.norlarel.fragments.common.PopupFragment;
import com.torvifen.norlarel.interfaces.BackListenerHandler;
import com.torvifen.norlarel.utility.ProfileUtils;
import com.torvifen.norlarel.utility.UserPreferenceManager;
import com.torvifen.norlarel.utility.Utils;

import it.norlarel.sdk.managers.TFUserManager;
import it.norlarel.sdk.model.network.TFCallback;
import it.norlarel.sdk.model.network.TFError;
import it.norlarel.sdk.model.user.TFAgeRange;
import it.norlarel.sdk.model.user.TFChannelType;
import it.norlarel.sdk.model.user.TFGender;
import it.norlarel.sdk.model.user.TFRegistration;

/**
 * Registration Page 2 of 3.<br /><br />
 *
 * Use the {@link EasyRegistrationPage2#newInstance} factory method to
 * create an instance of this fragment.
 */
public class EasyRegistrationPage2 extends EasyRegistrationPageBase {

    private TextInputEditText editEMail;
    private TextInputEditText editPassword;
    private TextInputEditText editConfirmPassword;
    /**
     * Optional code sent as the promo code; when it is non-empty and the collection box is
     * unchecked, tryRegister shows an extra popup before registering.
     */
    private TextInputEditText memberCodeEditText;
    private TextInputLayout inputLayoutEMail;
    private TextInputLayout inputLayoutPassword;
    private ImageView imageInfoPassword;
    private CheckBox checkAgree;
    private CheckBox checkMarketing;
    private CheckBox checkProfiling;
    private CheckBox checkCollection;
    /**
     * Its enabled state is recomputed from isForwardEnabled on every text or agree-box change, and
     * tryRegister clears it while a request is in flight.
     */
    private Button forwardButton;
    private TextView textAgreeConditionsLink;
    private TextView textAgreeCollectionLink;

    /**
     * Set in onCreateView from the App instance, so registerUser works only after the view has
     * been created.
     */
    private TFUserManager userManager;

    public EasyRegistrationPage2() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_easy_registration_page2, container, false);

        // Assumes the hosting activity's Application is the App subclass; any other type makes
        // this cast throw.
        userManager = ((App) getActivity().getApplication()).getTFUserManager();

        // Pushes the root view down by the status bar height; see
        // EasyRegistrationPageBase.setupMargins for the layout parameters it expects.
        setupMargins(view);

        editEMail = view.findViewById(R.id.edit_email);
        editPassword = view.findViewById(R.id.edit_password);
        editConfirmPassword = view.findViewById(R.id.edit_confirm_password);
        memberCodeEditText = view.findViewById(R.id.edit_membercode);
        inputLayoutEMail = view.findViewById(R.id.input_layout_email);
        inputLayoutPassword = view.findViewById(R.id.input_layout_password);
        imageInfoPassword = view.findViewById(R.id.img_info_pass);
        checkAgree = view.findViewById(R.id.cb_flag_agree_conditions);
        checkMarketing = view.findViewById(R.id.cb_flag_marketing);
        checkProfiling = view.findViewById(R.id.cb_flag_profiling);
        checkCollection = view.findViewById(R.id.cb_flag_collection);
        textAgreeConditionsLink = view.findViewById(R.id.text_agree_conditions);
        textAgreeCollectionLink = view.findViewById(R.id.text_agree_collection_conditions);

        ImageView imageClose = view.findViewById(R.id.imgClose);

        forwardButton = view.findViewById(R.id.button_forward);
        // Starts disabled; the watchers and the agree-box listener below enable it once
        // isForwardEnabled holds.
        forwardButton.setEnabled(false);

        // Prefills from the argument email, but the context values applied further down replace
        // this text.
        editEMail.setText(email != null ? email : "");

        imageClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks before closing only if the user has entered something: for example, with
                // the fields empty and only the marketing box checked this is true and a yes/no
                // popup appears, while an untouched form closes at once.
                boolean askForConfirm = (editEMail.getText().length() > 0) || (editPassword.getText().length() > 0) || (editConfirmPassword.getText().length() > 0) || checkAgree.isChecked() || checkMarketing.isChecked() || checkProfiling.isChecked();

                closePage(askForConfirm);
            }
        });

        // Only the agree box takes part in isForwardEnabled, so none of the other checkboxes has a
        // listener that updates the button.
        checkAgree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                forwardButton.setEnabled(isForwardEnabled());
            }
        });

        // One watcher instance is shared by the three text fields, so an edit in any of them
        // recomputes the button state.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                forwardButton.setEnabled(isForwardEnabled());
            }
        };

        editEMail.addTextChangedListener(textWatcher);
        editPassword.addTextChangedListener(textWatcher);
        editConfirmPassword.addTextChangedListener(textWatcher);

        imageInfoPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.closeSoftKeyboard(getActivity(), v);

                MessageDialog.show(getContext(), null, getString(R.string.dialog_reg_password_rules), getString(R.string.dialog_reg_validation_password_requirements_dialog), null, getString(R.string.dialog_general_ok));
            }
        });

        // Looks up the same view ID as the forwardButton field, so this listener sits on the very
        // button whose enabled state the field controls.
        Button forwardButton = view.findViewById(R.id.button_forward);
        forwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tryRegister();
            }
        });

        // Characters 10 through 35 of this string (end index 36 exclusive) become the link; a
        // string shorter than 36 characters makes setSpan throw IndexOutOfBoundsException.
        SpannableString conditionText = new SpannableString(getString(R.string.consenso_tratt_dati_no_newline));
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                // Opens the web view page with the current arguments and forCollection set to
                // false; the collection link below passes true.
                LoginActivity.showEasyRegistrationPageFragment(EasyRegistrationPageWebView.class, EasyRegistrationPage2.this, email, firstName, lastName, extId, token, tfChannelType, false);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Keeps the default link colour from the superclass, then forces an underline and
                // bold type.
                super.updateDrawState(ds);
                ds.setUnderlineText(true);
                ds.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
            }
        };
        conditionText.setSpan(clickableSpan, 10, 36, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textAgreeConditionsLink.setText(conditionText);
        // LinkMovementMethod is what routes taps on the TextView to the ClickableSpan; without it
        // the span draws but never fires.
        textAgreeConditionsLink.setMovementMethod(LinkMovementMethod.getInstance());
        // Hides the background highlight that LinkMovementMethod draws on the tapped link.
        textAgreeConditionsLink.setHighlightColor(Color.TRANSPARENT);

        SpannableString collectionText = new SpannableString(getString(R.string.consenso_dati_coll));
        ClickableSpan collectionClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                LoginActivity.showEasyRegistrationPageFragment(EasyRegistrationPageWebView.class, EasyRegistrationPage2.this, email, firstName, lastName, extId, token, tfChannelType, true);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(true);
                ds.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
            }
        };
        collectionText.setSpan(collectionClickableSpan, 10, 36, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textAgreeCollectionLink.setText(collectionText);
        textAgreeCollectionLink.setMovementMethod(LinkMovementMethod.getInstance());
        textAgreeCollectionLink.setHighlightColor(Color.TRANSPARENT);

        // Restores the values saved by the back handler. Email and registration type were just
        // written by EasyRegistrationPageBase.onCreate, so the email shown here is the argument
        // email.
        EasyRegistrationContext context = EasyRegistrationContext.get();
        editEMail.setText(context.email);
        editPassword.setText(context.password);
        editConfirmPassword.setText(context.confirmPassword);
        checkAgree.setChecked(context.checkAgree);
        checkMarketing.setChecked(context.checkMarketing);
        checkProfiling.setChecked(context.checkProfiling);
        checkCollection.setChecked(context.checkCollection);

        // The email can only be edited for TFT registrations.
        editEMail.setEnabled(context.registrationType.getValue() == TFChannelType.TFT.getValue());

        ((LoginActivity)getActivity()).setOnBackPressedListener(new BackListenerHandler.OnBackPressedListener() {
            // Saves the form into the shared context only while nobody is logged in, so that
            // reopening the page can restore it.
            @Override
            public boolean doBack() {
                //in questo punto del codice decido cosa fare quando viene premuto back
                //return true significa che l'activity assorbe l'evento e non lo processa oltre
                //return false significa che l'evento viene processato oltre, generando la chiusura della pagina corrente

                if(!UserPreferenceManager.getInstance().hasUserLoggedIn()) {
                    // Shadows the outer local variable but returns the same singleton.
                    EasyRegistrationContext context = EasyRegistrationContext.get();
                    context.email = editEMail.getText().toString();
                    context.password = editPassword.getText().toString();
                    context.confirmPassword = editConfirmPassword.getText().toString();
                    context.checkAgree = checkAgree.isChecked();
                    context.checkMarketing = checkMarketing.isChecked();
                    context.checkProfiling = checkProfiling.isChecked();
                    context.checkCollection = checkCollection.isChecked();
                }
                return false;
            }
        });

        return view;
    }

    /**
     * Checks only that the fields are non-empty and the agree box is checked, without trimming, so
     * a lone space counts as filled. Format checks run later in checkMailAndPassword.
     */
    private boolean isForwardEnabled() {
        String email = editEMail.getText().toString();
        String pass = editPassword.getText().toString();
        String confirmPass = editConfirmPassword.getText().toString();

        if (email.isEmpty()) return false;
        if (pass.isEmpty()) return false;
        if (confirmPass.isEmpty()) return false;

        return checkAgree.isChecked();
    }

    /**
     * Tests the email format, then the password rules, then the match, and stops at the first
     * failure, showing one warning dialog and one field error per attempt. The email is trimmed
     * but the passwords are compared as typed; a mismatch error is placed on the password layout.
     */
    private boolean checkMailAndPassword(TextInputEditText edtEmail, TextInputEditText edtPassword, TextInputEditText edtConfirmPassword) {
        String email = edtEmail.getText().toString().trim();
        String password = edtPassword.getText().toString();
        String confirmPassword = edtConfirmPassword.getText().toString();

        if (!ProfileUtils.checkEmail(email) ) {
            MessageDialog.show(getContext(), null, getString(R.string.dialog_general_warning), getString(R.string.dialog_reg_validation_email_error), null, getString(R.string.dialog_general_ok));
            inputLayoutEMail.setError(getString(R.string.dialog_reg_validation_email_error));
        } else if (!Utils.isPasswordValid(password)) {
            MessageDialog.show(getContext(), null, getString(R.string.dialog_general_warning), getString(R.string.dialog_reg_validation_password_requirements_dialog), null, getString(R.string.dialog_general_ok));
            inputLayoutPassword.setError(getString(R.string.dialog_reg_validation_password_error));
        } else if (!password.equals(confirmPassword)) {
            MessageDialog.show(getContext(), null, getString(R.string.dialog_general_warning), getString(R.string.dialog_reg_validation_confirm_pwd_error_detail), null, getString(R.string.dialog_general_ok));
            inputLayoutPassword.setError(getString(R.string.dialog_reg_validation_confirm_pwd_error));
        } else
            if (Utils.isPasswordValid(password) && ProfileUtils.checkEmail(email) && password.equals(confirmPassword)) {
                return true;
        }

        return false;
    }

    /**
     * Builds the registration request from the form. Names and fiscal code are sent empty, while
     * the first and last names from the arguments go into the description. The checkbox values are
     * passed in by doRegister.
     */
    private void registerUser(String password, boolean checkAgree, boolean checkMarketing, boolean checkProfiling, boolean checkCollection) {
        final String username = editEMail.getText().toString().trim();

        final TFRegistration tfRegistration = new TFRegistration();
        tfRegistration.setFirstName("");
        tfRegistration.setLastName("");
        tfRegistration.setFiscalCode("");
        tfRegistration.setUsername(username);
        tfRegistration.setPassword(password);
        // For example, firstName "Ann" and lastName "Lee" give the description "Ann Lee".
        tfRegistration.setUserDescription(String.format("%1$s %2$s", firstName, lastName));
        tfRegistration.setCheckPrivacy1(checkAgree);
        tfRegistration.setCheckPrivacy2(checkMarketing);
        tfRegistration.setCheckPrivacy3(checkProfiling);
        tfRegistration.setCheckCollection(checkCollection);
        tfRegistration.setPromoCode(memberCodeEditText.getText().toString());
        tfRegistration.setRegistrationType(tfChannelType);

        // The external channel is set only for the GOO and FAC channel types; other types leave it
        // unset.
        if(tfChannelType == TFChannelType.GOO || tfChannelType == TFChannelType.FAC){
            tfRegistration.setExtChannel(tfChannelType.getValue());
        }

        tfRegistration.setExtId(extId);
        tfRegistration.setExtTempAccessToken(token);
        // Age range, province and gender are fixed values that do not depend on anything the user
        // entered.
        tfRegistration.setAgeRange(TFAgeRange.AGE_RANGE_18_24);
        tfRegistration.setProvince("");
        tfRegistration.setGender(TFGender.M);

        // The callback may arrive after the fragment has been detached, when getString and
        // getContext-based calls can throw IllegalStateException; both handlers therefore swallow
        // exceptions.
        userManager.registration(tfRegistration, new TFCallback<Void>() {
            @Override
            public void onSuccess(Void response) {
                try {
                    Answers.getInstance().logSignUp(new SignUpEvent()
                            .putMethod("Registration")
                            .putSuccess(true)
                            .putCustomAttribute("UserMail", tfRegistration.getUsername()));

                    // Moves to page 3 with the same arguments and no forCollection value.
                    LoginActivity.showEasyRegistrationPageFragment(EasyRegistrationPage3.class, EasyRegistrationPage2.this, email, firstName, lastName, extId, token, tfChannelType);
                } catch (Exception ex) { }
            }

            @Override
            public void onFail(@NonNull TFError tfError) {
                try {
                    MessageDialog.show(getContext(), null, getString(R.string.dialog_general_warning), tfError.errorMessage, null, getString(R.string.dialog_general_ok));
                    // Re-enables the button that tryRegister disabled, so the user can correct the
                    // form and retry.
                    forwardButton.setEnabled(true);
                } catch (Exception ex) { }
            }
        });
    }

    /**
     * Runs the registration flow. Case 1: a member code such as "ABC" with the collection box
     * unchecked shows the invite popup, and a positive answer checks the box and calls this method
     * again, which validates again and then reaches the else branch. Case 2: marketing and
     * profiling both checked registers at once. Case 3: otherwise a confirm popup appears first.
     * Cancelling or dismissing any popup leaves the form unchanged.
     */
    private void tryRegister() {
        if (!checkMailAndPassword(editEMail, editPassword, editConfirmPassword))
            return;

        if (!checkCollection.isChecked() && !memberCodeEditText.getText().toString().isEmpty()) {
            PopupFragment popup = new PopupFragment.Builder()
                    .setLayout(R.layout.fragment_popup_collection_registration)
                    .setTitle(getString(R.string.dialog_invite_and_win_title))
                    .setPositiveButtonString(getString(R.string.dialog_invite_and_win_button))
                    .build();

            popup.setDialogPopupClickListener(new PopupFragment.DialogPopupListener() {
                @Override
                public void negativeButtonPressed() {}

                @Override
                public void positiveButtonPressed() {
                    // Checking the box before retrying is what keeps the recursive call from
                    // showing this popup a second time.
                    checkCollection.setChecked(true);
                    tryRegister();
                }

                @Override
                public void dismissButtonPressed() {}
            });

            ((LoginActivity)getActivity()).showPopupFragment(popup);
        } else {
            if (checkMarketing.isChecked() && checkProfiling.isChecked()) {
                // Disabled before the request so a second tap cannot send a duplicate
                // registration; only onFail enables it again.
                forwardButton.setEnabled(false);
                doRegister();
            } else {
                PopupFragment popup = new PopupFragment.Builder()
                        .setTitle(getString(R.string.dialog_reg_title))
                        .setSubtitle(getString(R.string.dialog_reg_profiling_marketing))
                        .setNegativeButtonString(getString(R.string.dialog_general_cancel))
                        .setPositiveButtonString(getString(R.string.dialog_general_confirm))
                        .build();

                popup.setDialogPopupClickListener(new PopupFragment.DialogPopupListener() {
                    @Override
                    public void negativeButtonPressed() {
                    }

                    @Override
                    public void positiveButtonPressed() {
                        forwardButton.setEnabled(false);
                        doRegister();
                    }

                    @Override
                    public void dismissButtonPressed() {
                    }
                });

                ((LoginActivity) getActivity()).showPopupFragment(popup);
            }
        }
    }

    /**
     * Reads the checkbox states at the moment of the call, so a box ticked from a popup is
     * included in the request.
     */
    private void doRegister() {
        registerUser(editPassword.getText().toString(), checkAgree.isChecked(), checkMarketing.isChecked(), checkProfiling.isChecked(), checkCollection.isChecked());
    }

    @Override
    public boolean isTracking() {
        return true;
    }
}
