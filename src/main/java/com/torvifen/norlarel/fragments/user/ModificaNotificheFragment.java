/*
 * Lets the user turn on or off the receipt, support and advertise notification settings held on
 * the server through the user manager. On the first view creation it fetches the current settings
 * behind a progress dialog and fills three switches. After that, each switch click sends all three
 * switch states back through updateNotification. Turning off the receipt or the support switch
 * first asks for confirmation in a popup, and cancelling flips the switch back. If a save fails,
 * the switches are reloaded from the server so they match the stored state.
 */
package com.torvifen.norlarel.fragments.user;

import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.torvifen.norlarel.App;
import com.torvifen.norlarel.R;
import com.torvifen.norlarel.activity.MainActivity;
import com.torvifen.norlarel.fragments.common.PopupFragment;
import com.torvifen.norlarel.fragments.common.TFFragment;
import com.torvifen.norlarel.helpers.TFAction;
import com.torvifen.norlarel.utility.ProgressDialogManager;

import it.norlarel.sdk.managers.TFUserManager;
import it.norlarel.sdk.model.network.TFCallback;
import it.norlarel.sdk.model.network.TFError;
import it.norlarel.sdk.model.user.TFPushNotificationConfig;

public class ModificaNotificheFragment extends TFFragment {

    RelativeLayout rl_caricamento_scontrini, rl_info_servizio, rl_news;
    /**
     * The checked states of these switches are the only local copy of the settings, and
     * updateNotification reads all three on every save.
     */
    SwitchCompat switch_caricamento_scontrini, switch_info_servizio, switch_news;

    /**
     * Assigned from the App instance in onCreateView, so it stays null until the view has been
     * created.
     */
    private TFUserManager userManager;

    /**
     * While this is true, onCreateView fetches from the server. Once it is false, onCreateView
     * only enables the switches and shows the content.
     */
    boolean new_intent = true;


    public static ModificaNotificheFragment newInstance() {
        return new ModificaNotificheFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reset on every creation, so a new instance always fetches; the flag can stay false only
        // while the same instance recreates its view.
        new_intent = true;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Marks the profile menu entry as selected each time this screen returns to the
        // foreground.
        getMainActivity().setCurrentSelectedItem(MainActivity.MENU_PROFILO);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_modifica_notifiche, container, false);

        setToolbar(view, R.string.view_config_notification_title, true);

        userManager = ((App) getActivity().getApplication()).getTFUserManager();

        rl_caricamento_scontrini = (RelativeLayout) view.findViewById(R.id.rl_caricamento_scontrini);
        rl_info_servizio = (RelativeLayout) view.findViewById(R.id.rl_info_servizio);
        rl_news = (RelativeLayout) view.findViewById(R.id.rl_news);

        switch_caricamento_scontrini = (SwitchCompat) view.findViewById(R.id.switch_caricamento_scontrini);
        switch_info_servizio = (SwitchCompat) view.findViewById(R.id.switch_info_servizio);
        switch_news = (SwitchCompat) view.findViewById(R.id.switch_news);

        final ScrollView scrollView = (ScrollView) view.findViewById(R.id.config_nodification_scroll_view);

        // The switches keep their layout defaults until the server answers, and the scroll view is
        // made visible only inside the callback, whichever way it ends.
        if (new_intent) {

            ProgressDialogManager.getInstance().showProgressDialog(getActivity());
            userManager.getNotificationSettings(new TFCallback<TFPushNotificationConfig>() {
                @Override
                public void onSuccess(TFPushNotificationConfig settings) {

                    // setChecked does not fire the click listeners set below, so filling the
                    // switches from the server sends no update back.
                    setSwitchEnabled(true);

                    switch_caricamento_scontrini.setChecked(settings.isEnableReceiptNotification());
                    switch_info_servizio.setChecked(settings.isEnableSupportNotification());
                    switch_news.setChecked(settings.isEnableAdvertiseNotification());

                    // Only a success clears the flag, so after a failure the next view creation
                    // tries the fetch again.
                    new_intent = false;

                    scrollView.setVisibility(View.VISIBLE);

                    ProgressDialogManager.getInstance().dismissProgressDialog();
                }

                @Override
                public void onFail(TFError error) {

                    ProgressDialogManager.getInstance().dismissProgressDialog();

                    // The callback can arrive after the fragment has been detached, so the toast
                    // is shown only while an activity is still attached.
                    if (getActivity() != null && isAdded()) {
                        Toast.makeText(getActivity(), "Errore: " + error.errorMessage, Toast.LENGTH_SHORT).show();
                    }

                    // After a failed load the switches stay disabled, so values that were never
                    // loaded are not sent. The content is still shown.
                    setSwitchEnabled(false);

                    scrollView.setVisibility(View.VISIBLE);
                }
            });
        }
        else {

            setSwitchEnabled(true);

            scrollView.setVisibility(View.VISIBLE);
        }

        switch_caricamento_scontrini.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Input is ignored while the switches are disabled after a failed load.
                if (!switch_caricamento_scontrini.isEnabled()) {
                    return;
                }

                // A click listener runs after the switch has already flipped, so isChecked gives
                // the new state. Unchecked here means the user has just turned the switch off.
                if (!switch_caricamento_scontrini.isChecked()) {
                    PopupFragment popupFragment = new PopupFragment.Builder()
                            .setTitle(getString(R.string.dialog_general_warning))
                            .setSubtitle(getString(R.string.dialog_config_notification_warning_receipt))
                            .setNegativeButtonString(getString(R.string.dialog_general_cancel))
                            .setPositiveButtonString(getString(R.string.dialog_general_confirm))
                            .build();

                    popupFragment.setDialogPopupClickListener(new PopupFragment.DialogPopupListener() {
                        @Override
                        public void negativeButtonPressed() {
                            // Cancelling flips the switch back on with a posted toggle delayed by
                            // 50 ms. toggle does not fire the click listener, so no save is sent.
                            switch_caricamento_scontrini.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    switch_caricamento_scontrini.toggle();
                                }
                            }, 50);
                        }

                        @Override
                        public void positiveButtonPressed() {
                            // Confirming saves the new off state together with the current states
                            // of the other two switches.
                            updateNotification(null);
                        }

                        @Override
                        public void dismissButtonPressed() {
                            // Dismissing the popup without choosing is handled like cancel and
                            // restores the switch.
                            switch_caricamento_scontrini.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    switch_caricamento_scontrini.toggle();
                                }
                            }, 50);
                        }
                    });

                    // The cast requires this fragment to be hosted by MainActivity, which is the
                    // class that shows the popup.
                    MainActivity activity = (MainActivity) getActivity();
                    activity.showPopupFragment(popupFragment);
                }
                else {
                    // Turning the switch back on saves at once, with no confirmation.
                    updateNotification(null);
                }

            }
        });

        switch_info_servizio.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (!switch_info_servizio.isEnabled()) {
                    return;
                }

                // Same confirm-before-disable flow as the receipt switch, but with the support
                // warning text.
                if (!switch_info_servizio.isChecked()) {
                    PopupFragment popupFragment = new PopupFragment.Builder()
                            .setTitle(getString(R.string.dialog_general_warning))
                            .setSubtitle(getString(R.string.dialog_config_notification_warning_support))
                            .setNegativeButtonString(getString(R.string.dialog_general_cancel))
                            .setPositiveButtonString(getString(R.string.dialog_general_confirm))
                            .build();

                    popupFragment.setDialogPopupClickListener(new PopupFragment.DialogPopupListener() {
                        @Override
                        public void negativeButtonPressed() {
                            switch_info_servizio.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    switch_info_servizio.toggle();
                                }
                            }, 50);
                        }

                        @Override
                        public void positiveButtonPressed() {
                            updateNotification(null);
                        }

                        @Override
                        public void dismissButtonPressed() {
                            switch_info_servizio.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    switch_info_servizio.toggle();
                                }
                            }, 50);
                        }
                    });

                    MainActivity activity = (MainActivity) getActivity();
                    activity.showPopupFragment(popupFragment);
                }
                else {
                    updateNotification(null);
                }

            }
        });

        switch_news.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!switch_news.isEnabled()) {
                    return;
                }
                // The news switch saves directly in both directions, with no confirmation.
                updateNotification(null);
            }
        });

        return view;
    }

    /**
     * Sends all three switch states as one config, so each save replaces the server copy with what
     * the screen shows. If completionAction is given, it receives true after a successful save and
     * false after any failure. Every caller in this class passes null.
     */
    private void updateNotification(final TFAction<Boolean> completionAction) {

        ProgressDialogManager.getInstance().showProgressDialog(getActivity());
        // The second constructor argument is fixed at false, and the other three come straight
        // from the current switch states.
        final TFPushNotificationConfig newSettings = new TFPushNotificationConfig(
                switch_news.isChecked(),
                false,
                switch_caricamento_scontrini.isChecked(),
                switch_info_servizio.isChecked()
        );

        userManager.setNotificationSettings(newSettings, new TFCallback<Void>() {

            @Override
            public void onSuccess(Void value) {

                ProgressDialogManager.getInstance().dismissProgressDialog();

                if (completionAction != null) {
                    completionAction.invoke(true);
                }
            }

            // When a save fails, the progress dialog stays up through a second fetch and is
            // dismissed only when that fetch finishes.
            @Override
            public void onFail(TFError error) {

                // Restore the switches to the settings stored on the server
                userManager.getNotificationSettings(new TFCallback<TFPushNotificationConfig>() {
                    @Override
                    public void onSuccess(TFPushNotificationConfig settings) {

                        // Setting the server values undoes the user's flip without firing the
                        // click listeners, so the restore cannot start another save.
                        switch_caricamento_scontrini.setChecked(settings.isEnableReceiptNotification());
                        switch_info_servizio.setChecked(settings.isEnableSupportNotification());
                        switch_news.setChecked(settings.isEnableAdvertiseNotification());

                        ProgressDialogManager.getInstance().dismissProgressDialog();

                        if (completionAction != null) {
                            completionAction.invoke(false);
                        }
                    }

                    @Override
                    public void onFail(TFError error) {

                        // If the restore fetch also fails, the switches keep the unsaved values
                        // the user chose, and only the toast reports the error.
                        ProgressDialogManager.getInstance().dismissProgressDialog();

                        if (getActivity() != null && isAdded()) {
                            Toast.makeText(getActivity(), "Errore: " + error.errorMessage, Toast.LENGTH_SHORT).show();
                        }

                        if (completionAction != null) {
                            completionAction.invoke(false);
                        }
                    }
                });
            }
        });
    }

    /**
     * Applies one enabled state to all three switches, and each click listener checks that state
     * before it does anything.
     */
    void setSwitchEnabled(boolean enabled) {
        switch_caricamento_scontrini.setEnabled(enabled);
        switch_info_servizio.setEnabled(enabled);
        switch_news.setEnabled(enabled);
    }

    @Override
    public void toolbarBackButtonPressed() {
        // The toolbar back button pops only this fragment and returns to the previous screen.
        getFragmentManager().popBackStack();
    }
}
