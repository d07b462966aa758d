/*
 * Shared base for the registration pages. newInstance packs email, names, external ID, token,
 * channel type and an optional collection flag into the argument Bundle. onCreate unpacks them
 * into protected fields and copies the email and channel type into the EasyRegistrationContext
 * singleton. closePage finishes the hosting activity, optionally after a yes/no popup, and
 * setupMargins moves the root view below the status bar. The subclasses shown pass the same fields
 * on when they open the next page.
 */
package com.torvifen.norlarel.fragments.user;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.torvifen.norlarel.R;
import com.torvifen.norlarel.activity.LoginActivity;
import com.torvifen.norlarel.fragments.common.PopupFragment;
import com.torvifen.norlarel.fragments.common.TFFragment;
import com.torvifen.norlarel.utility.Utils;

import it.norlarel.sdk.model.user.TFChannelType;

public class EasyRegistrationPageBase extends TFFragment {

    /**
     * Bundle keys that are shared by newInstance and onCreate and must stay identical in both.
     */
    protected static final String ARG_PARAM_EMAIL = "email";
    protected static final String ARG_PARAM_FIRST_NAME = "firstName";
    protected static final String ARG_PARAM_LAST_NAME = "lastName";
    protected static final String ARG_PARAM_EXT_ID = "extId";
    protected static final String ARG_PARAM_EXT_TOKEN = "extToken";
    protected static final String ARG_PARAM_REG_TYPE = "regType";
    protected static final String ARG_PARAM_FOR_COLLECTION = "forCollection";

    protected String email;
    protected String firstName;
    protected String lastName;
    protected String extId;
    protected String token;
    protected TFChannelType tfChannelType;
    /**
     * Stays null unless the arguments contain the flag, so null means not given, which differs
     * from false.
     */
    protected Boolean forCollection = null;

    /**
     * Passes null so that no collection key is stored at all.
     */
    public static <T extends EasyRegistrationPageBase> T newInstance(Class<T> cls, String email, String firstName, String lastName, String extId, String extToken, TFChannelType regType) {
        return newInstance(cls, email, firstName, lastName, extId, extToken, regType, null);
    }

    public static <T extends EasyRegistrationPageBase> T newInstance(Class<T> cls, String email, String firstName, String lastName, String extId, String extToken, TFChannelType regType, Boolean forCollection) {
        T fragment = null;

        try {
            // Requires a public no-argument constructor, which each page declares. If
            // instantiation fails, the exception is ignored and null is returned.
            fragment = cls.newInstance();
            Bundle args = new Bundle();
            args.putString(ARG_PARAM_EMAIL, email);
            args.putString(ARG_PARAM_FIRST_NAME, firstName);
            args.putString(ARG_PARAM_LAST_NAME, lastName);
            // Stored as a Serializable but read back with getString; this works because a String
            // value is still found under that key.
            args.putSerializable(ARG_PARAM_EXT_ID, extId);
            args.putString(ARG_PARAM_EXT_TOKEN, extToken);
            args.putSerializable(ARG_PARAM_REG_TYPE, regType);
            // Writing the key only for non-null values lets onCreate use containsKey to tell an
            // absent flag from false.
            if (forCollection != null) {
                args.putBoolean(ARG_PARAM_FOR_COLLECTION, forCollection);
            }
            fragment.setArguments(args);
        } catch (java.lang.InstantiationException | IllegalAccessException ignored) {
        }

        return fragment;
    }

    public EasyRegistrationPageBase() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // getString with a default returns "" both when the key is missing and when null was
            // stored, so a null email argument becomes "".
            email = getArguments().getString(ARG_PARAM_EMAIL, "");
            firstName = getArguments().getString(ARG_PARAM_FIRST_NAME, "");
            lastName = getArguments().getString(ARG_PARAM_LAST_NAME, "");
            extId = getArguments().getString(ARG_PARAM_EXT_ID, "");
            token = getArguments().getString(ARG_PARAM_EXT_TOKEN, "");
            // Can be null when newInstance received a null channel type.
            tfChannelType = (TFChannelType)getArguments().getSerializable((ARG_PARAM_REG_TYPE));
            if (getArguments().containsKey(ARG_PARAM_FOR_COLLECTION)) {
                forCollection = getArguments().getBoolean(ARG_PARAM_FOR_COLLECTION);
            }

            // Runs before onCreateView, so every page creation overwrites the context email and
            // registration type with the argument values.
            EasyRegistrationContext context = EasyRegistrationContext.get();
            context.email = email;
            context.registrationType = tfChannelType;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void toolbarBackButtonPressed() {
    }

    @Override
    public boolean isTracking() {
        return false;
    }

    /**
     * With confirmation, the activity is finished only by the popup's positive button; "no" or
     * dismissing leaves the page open. Without confirmation, it finishes immediately. Either way
     * the activity must be a LoginActivity when a popup is needed.
     */
    protected void closePage(boolean askForConfirmation) {
        if (askForConfirmation) {
            PopupFragment popup = new PopupFragment.Builder()
                    .setTitle(getString(R.string.dialog_reg_title))
                    .setSubtitle(getString(R.string.dialog_reg_exit))
                    .setNegativeButtonString(getString(R.string.dialog_general_no))
                    .setPositiveButtonString(getString(R.string.dialog_general_yes))
                    .build();

            popup.setDialogPopupClickListener(new PopupFragment.DialogPopupListener() {
                @Override
                public void negativeButtonPressed() {
                }

                @Override
                public void positiveButtonPressed() {
                    getActivity().finish();
                }

                @Override
                public void dismissButtonPressed() {
                }
            });

            ((LoginActivity) getActivity()).showPopupFragment(popup);
        } else {
            getActivity().finish();
        }
    }

    protected void setupMargins(View parent) {
        // The cast needs the root's layout params to come from a FrameLayout container passed to
        // inflate; with a null container the params are null and setMargins fails.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)parent.getLayoutParams();
        // The top margin equals the status bar height, so content starts below the status bar
        // while the other margins are reset to zero.
        params.setMargins(0, Utils.statusBarHeight(getActivity().getResources()), 0, 0);
        parent.setLayoutParams(params);
    }
}
