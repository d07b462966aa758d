/*
 * Runs the whole sign-in flow in the single container R.id.loginFrame. The login fragment is
 * placed on first creation, and each later screen, registration page or popup, replaces the
 * current one and is pushed on the back stack under its class name, so back returns step by step.
 * A fragment can claim the back key by registering a listener through BackListenerHandler;
 * onBackPressed asks that listener first and otherwise falls back to the default back-stack
 * handling.
 */
package com.torvifen.norlarel.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;

import com.torvifen.norlarel.R;
import com.torvifen.norlarel.fragments.common.PopupFragment;
import com.torvifen.norlarel.fragments.user.EasyRegistrationPageBase;
import com.torvifen.norlarel.fragments.user.LoginFragmentEx;
import com.torvifen.norlarel.interfaces.BackListenerHandler;

import it.norlarel.sdk.model.user.TFChannelType;

/**
 * Sign-in screen started by MainActivity for REQUEST_CODE_LOGIN. Shows LoginFragmentEx, then the
 * easy registration pages and the popups in one container; a successful login finishes it with
 * RESULT_OK.
 */
public class LoginActivity extends AppCompatActivity implements BackListenerHandler {

    /**
     * At most one listener is held; a new registration replaces the previous one.
     */
    private OnBackPressedListener onBackPressedListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Only on first creation: after recreation the fragment manager restores the existing
        // fragments, and adding again would put a second login screen in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.loginFrame, new LoginFragmentEx()).commit();
        }
    }

    /**
     * Convenience overload that passes null for forCollection.
     */
    public static void showEasyRegistrationPageFragment(Class<? extends EasyRegistrationPageBase> page, Fragment from, String email, String firstName, String lastName, String extId, String token, TFChannelType regType) {
        showEasyRegistrationPageFragment(page, from, email, firstName, lastName, extId, token, regType, null);
    }

    /**
     * Opens a registration page over the one that asks for it; back returns to that one.
     */
    public static void showEasyRegistrationPageFragment(Class<? extends EasyRegistrationPageBase> page, Fragment from, String email, String firstName, String lastName, String extId, String token, TFChannelType regType, Boolean forCollection) {
        FragmentActivity activity = from.getActivity();
        // The calling fragment may already be detached or its activity closing; in that case
        // nothing is shown.
        if (activity == null || activity.isFinishing()) return;
        Fragment fragment = EasyRegistrationPageBase.newInstance(page, email, firstName, lastName, extId, token, regType, forCollection);
        // commitAllowingStateLoss lets this run after onSaveInstanceState, for example from an
        // asynchronous callback, at the cost of losing the transaction if the activity state is
        // later restored.
        activity.getSupportFragmentManager().beginTransaction()
                .addToBackStack(page.getName())
                .replace(R.id.loginFrame, fragment)
                .commitAllowingStateLoss();
    }

    public void showPopupFragment(PopupFragment popupFragment) {
        // Same guard as for registration pages, checked on this activity directly because popups
        // are shown through it.
        if (!isDestroyed() && !isFinishing()) {
            getSupportFragmentManager().beginTransaction()
                    .addToBackStack(popupFragment.getClass().getName())
                    .replace(R.id.loginFrame, popupFragment)
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public void setOnBackPressedListener(OnBackPressedListener listener) {
        this.onBackPressedListener = listener;
    }

    @Override
    public void removeOnBackPressedListener(OnBackPressedListener listener) {
        // Clears only when the caller is the current listener, so a fragment leaving after another
        // one has registered does not remove the newer listener.
        if (onBackPressedListener == listener) onBackPressedListener = null;
    }

    @Override
    public void onBackPressed() {
        // A listener returning true consumes the key; otherwise the default behaviour pops the
        // back stack or finishes the activity.
        if (onBackPressedListener != null && onBackPressedListener.doBack()) return;
        super.onBackPressed();
    }
}
