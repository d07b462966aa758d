/*
 * Shows a configurable popup with title, subtitle, positive and negative buttons, a close icon and
 * an optional forgot-password label. Builder turns its settings into an argument Bundle, onCreate
 * reads that Bundle back into fields, and onCreateView binds those fields to views and wires the
 * click handlers. Each click either calls the listener straight away or, when forceBackNavigation
 * is set, goes through doBack, which pops the back stack on the UI thread and then runs the
 * callback. While resumed, the fragment is MainActivity's back-press listener, so the back key
 * dismisses it like the close icon. The shared progress dialog is hidden from onCreate until
 * onDestroy.
 */
package com.torvifen.norlarel.fragments.common;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatButton;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvifen.norlarel.R;
import com.torvifen.norlarel.activity.MainActivity;
import com.torvifen.norlarel.utility.ProgressDialogManager;

public class PopupFragment extends Fragment implements MainActivity.OnBackPressedListener{

    /**
     * The Builder writes these keys and onCreate reads them, so both sides must use the same
     * constants.
     */
    private static final String ARG_PARAM_LAYOUT = "param1";
    private static final String ARG_PARAM_TITLE = "param2";
    private static final String ARG_PARAM_SUB_TITLE = "param3";
    private static final String ARG_PARAM_NEG_BUTTON = "param4";
    private static final String ARG_PARAM_POS_BUTTON = "param5";
    private static final String ARG_PARAM_ONLY_POSITIVE = "param6";
    private static final String ARG_PARAM_SHOW_PASSWORD_FORGOT = "param7";
    private static final String ARG_PARAM_FORCE_BACK_NAVIGATION = "param8";
    private static final String ARG_PARAM_SHOULD_LOAD_MAIN = "param9";
    private static final String ARG_PARAM_SUB_TITLE_HTML = "param10";

    /**
     * These defaults are kept only when the fragment has no arguments; otherwise onCreate
     * overwrites every field.
     */
    private int layoutId = 0;
    private String title,subtitle,negativeButton,positiveButton;
    private boolean onlyPositive = false;
    private boolean showPasswordForgot = false;
    private boolean forceBackNavigation = true;
    private boolean shouldLoadMainFragment = true;
    private boolean isSubtitleHtml = false;

    /**
     * Unlike the fragment's own field, layoutId starts at R.layout.fragment_popup here, so a popup
     * built without setLayout still has a real layout to inflate.
     */
    public static class Builder {
        private int layoutId = R.layout.fragment_popup;
        private String title,subtitle,negativeButton,positiveButton;
        private boolean onlyPositive = false;
        private boolean showPasswordForgot = false;
        private boolean forceBackNavigation = true;
        private boolean shouldLoadMainFragment = true;
        private boolean isSubtitleHtml = false;

        public Builder setLayout(int layoutId) {
            this.layoutId = layoutId;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setSubtitle(String subtitle) {
            this.subtitle = subtitle;
            return this;
        }

        public Builder setSubtitleHtml(boolean subtitleHtml) {
            isSubtitleHtml = subtitleHtml;
            return this;
        }

        public Builder setNegativeButtonString(String negativeButton) {
            this.negativeButton = negativeButton;
            return this;
        }

        public Builder setPositiveButtonString(String positiveButton) {
            this.positiveButton = positiveButton;
            return this;
        }

        public Builder setOnlyPositive(boolean onlyPositive) {
            this.onlyPositive = onlyPositive;
            return this;
        }

        public Builder setShowPasswordForgot(boolean showPasswordForgot) {
            this.showPasswordForgot = showPasswordForgot;
            return this;
        }

        public Builder setForceBackNavigation(boolean forceBackNavigation) {
            this.forceBackNavigation = forceBackNavigation;
            return this;
        }

        public Builder setShouldLoadMainFragment(boolean shouldLoadMainFragment) {
            this.shouldLoadMainFragment = shouldLoadMainFragment;
            return this;
        }

        /**
         * Null texts are replaced with fixed fallback strings before they go into the Bundle, so
         * the defaults in onCreate only take effect if a key is absent.
         */
        public PopupFragment build() {
            Bundle args = new Bundle();
            args.putInt(ARG_PARAM_LAYOUT, layoutId);
            args.putString(ARG_PARAM_TITLE,title!=null?title:"Titolo");
            args.putString(ARG_PARAM_SUB_TITLE,subtitle!=null?subtitle:"Sottotitolo");
            args.putString(ARG_PARAM_POS_BUTTON,positiveButton!=null?positiveButton:"Conferma");
            args.putString(ARG_PARAM_NEG_BUTTON,negativeButton!=null?negativeButton:"Annulla");
            args.putBoolean(ARG_PARAM_ONLY_POSITIVE,onlyPositive);
            args.putBoolean(ARG_PARAM_SHOW_PASSWORD_FORGOT,showPasswordForgot);
            args.putBoolean(ARG_PARAM_FORCE_BACK_NAVIGATION,forceBackNavigation);
            args.putBoolean(ARG_PARAM_SHOULD_LOAD_MAIN,shouldLoadMainFragment);
            args.putBoolean(ARG_PARAM_SUB_TITLE_HTML,isSubtitleHtml);

            PopupFragment popupFragment = new PopupFragment();
            popupFragment.setArguments(args);
            return popupFragment;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The progress dialog stays hidden while the popup exists; onDestroy turns it back on.
        ProgressDialogManager.getInstance().setVisible(false);
        if (getArguments() != null) {
            layoutId = getArguments().getInt(ARG_PARAM_LAYOUT);
            title = getArguments().getString(ARG_PARAM_TITLE, "Titolo");
            subtitle = getArguments().getString(ARG_PARAM_SUB_TITLE, "Sottotitolo");
            negativeButton = getArguments().getString(ARG_PARAM_NEG_BUTTON, "Annulla");
            positiveButton = getArguments().getString(ARG_PARAM_POS_BUTTON, "Conferma");
            // getBoolean without a default yields false for a missing key, even though
            // forceBackNavigation and shouldLoadMainFragment start as true. Builder always writes
            // these keys, so this only matters for a Bundle built some other way.
            onlyPositive = getArguments().getBoolean(ARG_PARAM_ONLY_POSITIVE);
            showPasswordForgot = getArguments().getBoolean(ARG_PARAM_SHOW_PASSWORD_FORGOT, false);
            forceBackNavigation = getArguments().getBoolean(ARG_PARAM_FORCE_BACK_NAVIGATION);
            shouldLoadMainFragment = getArguments().getBoolean(ARG_PARAM_SHOULD_LOAD_MAIN);
            isSubtitleHtml = getArguments().getBoolean(ARG_PARAM_SUB_TITLE_HTML);
        }
    }

    public interface DialogPopupListener {
        void negativeButtonPressed();
        void positiveButtonPressed();
        void dismissButtonPressed();
    }

    public interface DialogPopupPwdForgotListener {
        void passwordForgotPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ProgressDialogManager.getInstance().setVisible(true);
    }

    @Override
    public boolean doBack() {
        // The back key is handled like the close icon and reports dismissButtonPressed.
        return doBack(() -> dialogPopupListener.dismissButtonPressed());
    }

    /**
     * Set by the first doBack call and never set back to false in this class, so later calls
     * return true without popping again or running their callback. For example, a button tap
     * followed by a back press pops only once.
     */
    private boolean dismissed;
    /**
     * synchronized makes the check and set of dismissed atomic. It always returns true, so the
     * activity treats the back press as consumed even when nothing was popped.
     */
    private synchronized boolean doBack(Runnable onClose){
        if(dismissed){
            return true;
        }
        dismissed = true;
        getActivity().runOnUiThread(() -> {
            // Both branches pop once and then run the callback. Only when at most one entry is on
            // the back stack does it also ask MainActivity to show the main fragment, if
            // shouldLoadMainFragment is set. For example, with 3 entries it pops and runs the
            // callback; with 1 entry it pops, runs the callback and loads the main fragment.
            if(getFragmentManager().getBackStackEntryCount() > 1) {
                getFragmentManager().popBackStackImmediate();
                if(onClose != null)
                    onClose.run();
            } else {
                getFragmentManager().popBackStackImmediate();
                if(onClose != null)
                    onClose.run();

                if(getActivity() instanceof MainActivity && shouldLoadMainFragment)
                    ((MainActivity) getActivity()).showMainFragment();
            }

        });

        return true;
    }

    /**
     * No-op defaults let clicks work before any listener is set. The setters below ignore null, so
     * these defaults are never replaced by null.
     */
    DialogPopupListener dialogPopupListener = new DialogPopupListener() {
        @Override
        public void negativeButtonPressed() {

        }

        @Override
        public void positiveButtonPressed() {

        }

        @Override
        public void dismissButtonPressed() {

        }
    };

    DialogPopupPwdForgotListener dialogPopupPwdForgotListener = () -> {

    };



    public void setDialogPopupClickListener(DialogPopupListener listener){
        if(listener!=null){
            this.dialogPopupListener = listener;
        }
    }

    public void setDialogPopupPwdForgotClickListener(DialogPopupPwdForgotListener listener){
        if(listener!=null){
            this.dialogPopupPwdForgotListener = listener;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View v = inflater.inflate(layoutId, container, false);

        // btn_negative, btn_positive, lbl_title, lbl_subtitle and imgClose are used without null
        // checks, so the layout must contain all of them. lbl_pw_forgot is checked and may be
        // absent.
        AppCompatButton btn_negative = (AppCompatButton)v.findViewById(R.id.btn_negative);
        if(onlyPositive){
            btn_negative.setVisibility(View.GONE);
        }else{
            btn_negative.setVisibility(View.VISIBLE);
        }
        AppCompatButton btn_positive = (AppCompatButton)v.findViewById(R.id.btn_positive);
        TextView lbl_title = (TextView) v.findViewById(R.id.lbl_title);
        TextView lbl_subtitle = (TextView) v.findViewById(R.id.lbl_subtitle);
        TextView lbl_pw_forgot = (TextView) v.findViewById(R.id.lbl_pw_forgot);

        if(lbl_pw_forgot!=null){
           if(showPasswordForgot){
               lbl_pw_forgot.setVisibility(View.VISIBLE);
           }else{
               lbl_pw_forgot.setVisibility(View.GONE);
           }

            // Like the buttons, this closes the popup before the callback only when
            // forceBackNavigation is set.
            lbl_pw_forgot.setOnClickListener(view -> {
                if(forceBackNavigation) {
                    doBack(() -> dialogPopupPwdForgotListener.passwordForgotPressed());
                } else {
                    dialogPopupPwdForgotListener.passwordForgotPressed();
                }
            });
        }

        lbl_title.setText(title);
        // Html.fromHtml turns the subtitle into styled spans, and LinkMovementMethod makes any
        // links in it respond to taps.
        if(isSubtitleHtml){
            lbl_subtitle.setText(Html.fromHtml(subtitle));
            lbl_subtitle.setMovementMethod(LinkMovementMethod.getInstance());
        }else{
            lbl_subtitle.setText(subtitle);
        }

        btn_negative.setText(negativeButton);
        btn_positive.setText(positiveButton);

        // When forceBackNavigation is false the popup stays on screen, and the listener has to
        // close it itself, for example through DismissPopup.
        btn_negative.setOnClickListener(view -> {
            if(forceBackNavigation) {
                doBack(() -> dialogPopupListener.negativeButtonPressed());
            } else {
                dialogPopupListener.negativeButtonPressed();
            }
        });

        btn_positive.setOnClickListener(view -> {
            if(forceBackNavigation) {
                doBack(() -> dialogPopupListener.positiveButtonPressed());
            } else {
                dialogPopupListener.positiveButtonPressed();
            }
        });

        View imgClose = v.findViewById(R.id.imgClose);
        imgClose.setOnClickListener(v1 -> {
            if(forceBackNavigation) {
                doBack(() -> dialogPopupListener.dismissButtonPressed());
            } else {
                dialogPopupListener.dismissButtonPressed();
            }
        });

        return v;
    }

    /**
     * Goes through the same path as the back key, so it reports dismissButtonPressed and obeys the
     * dismissed guard.
     */
    public void DismissPopup(){
        doBack();
    }

    @Override
    public void onResume() {
        // The listener is registered on resume and removed on pause, so the popup handles back
        // presses only while it is in the foreground.
        if(getActivity() instanceof MainActivity)
            ((MainActivity)getActivity()).setOnBackPressedListener(this);
        super.onResume();
    }

    @Override
    public void onPause() {

        super.onPause();
        if(getActivity() instanceof MainActivity)
            ((MainActivity)getActivity()).removeOnBackPressedListener(this);
    }
}
