package com.torvifen.norlarel.utility;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;

import com.torvifen.norlarel.R;
import com.torvifen.norlarel.interfaces.ProgressDialogListener;

import it.norlarel.sdk.utils.TFLogger;

/**
 * Use to show and dismiss only one activity progress dialog
 */
// DO NOT access progressDialog directly, always use synchronized code that uses it
public class ProgressDialogManager {

    private static final String TAG = "ProgressDialogManager";

    // A delay between creating and showing a progress dialog, so that the dialog is not shown if
    // dismissProgressDialog is called quickly after showProgressDialog
    private static final int DEFAULT_DELAY_MILLIS = 300;

    /**
     * Single shared instance, so only one progress dialog exists across activities.
     */
    private static ProgressDialogManager instance = new ProgressDialogManager();
    private ProgressDialog progressDialog;
    // Counts the number of times showProgressDialog is called, to make sure that a progress dialog
    // remains visible if multiple show and dismiss calls overlap, and are not perfectly nested
    private int showCount = 0;
    // If false then dialogs will be created but not shown
    private boolean visible = true;

    public static ProgressDialogManager getInstance() {
        return instance;
    }

    /**
     * Show a progress dialog on a given activity, with a default delay
     *
     * @param activity the activity on which to show the progress dialog
     */
    public void showProgressDialog(final Activity activity) {
        showProgressDialog(activity, DEFAULT_DELAY_MILLIS);
    }

    /**
     * Show a progress dialog on a given activity
     *
     * @param activity    the activity on which to show the progress dialog
     * @param delayMillis a delay in milliseconds between when showProgressDialog is called and
     *                    when the dialog is actually shown. If dismissProgressDialog is called in
     *                    that delay, the dialog is never shown.
     */
    public synchronized void showProgressDialog(final Activity activity, int delayMillis) {
        if (activity == null) {
            TFLogger.e(TAG, "showProgressDialog with null activity", null);
            return;
        }

        // Counted before the null check, so every show needs a matching dismiss.
        showCount++;
        if (progressDialog != null) {
            // A progress dialog has already been shown for the current group of show and dismiss
            return;
        }

        activity.runOnUiThread(() -> {
            synchronized (this) {
                if (showCount == 0 || progressDialog != null) {
                    // Already dismissed before creation, or created by an earlier show
                    return;
                }
                progressDialog = new ProgressDialog(activity);

                // We use setOwnerActivity() simply to tie the dialog to its creator activity
                progressDialog.setOwnerActivity(activity);
                progressDialog.setTitle(R.string.generic_loader_title);
                progressDialog.setMessage(activity.getString(R.string.generic_loader_message));
                progressDialog.setCancelable(false);
            }
        });

        // Show the dialog on the main thread after the delay, unless it was dismissed meanwhile
        Handler handler = new Handler(Looper.getMainLooper());
        // Nothing is shown if a dismiss inside the delay has already nulled progressDialog.
        handler.postDelayed(() -> {
            synchronized (this) {
                if (activity.isFinishing() || activity.isDestroyed()) {
                    // You can't show a dialog on an activity that's being destroyed
                    return;
                }

                // While setVisible(false) is in effect, the dialog is created but not shown.
                if (progressDialog != null && visible) {
                    progressDialog.show();
                }
            }
        }, delayMillis);
    }

    /**
     * Dismiss the progress dialog
     */
    public synchronized void dismissProgressDialog() {
        dismissProgressDialog(null);
    }

    /**
     * Closes the dialog only when the last outstanding show is matched.
     */
    public synchronized void dismissProgressDialog(ProgressDialogListener progressDialogListener) {
        // An unmatched dismiss is logged and ignored, leaving showCount unchanged.
        if (showCount <= 0) {
            TFLogger.e(TAG, "No progress dialog to dismiss", null);
            return;
        }

        --showCount;
        // For example, show, show, dismiss keeps the dialog up with showCount at 1.
        if (showCount > 0) {
            return;
        }

        // The listener runs on the caller's thread, before the UI-thread dismiss.
        if (progressDialogListener != null) {
            progressDialogListener.onDismissSuccess();
        }

        if (progressDialog == null) {
            // Not created yet; the pending creation sees showCount at 0 and skips it
            return;
        }

        // The owner was set on creation, so the dismiss runs on the activity that created the
        // dialog.
        final Activity activity = progressDialog.getOwnerActivity();
        activity.runOnUiThread(() -> {
            synchronized (this) {
                if (activity.isFinishing() || activity.isDestroyed()) {
                    // You can't dismiss a dialog on an activity that's being destroyed
                    progressDialog = null;
                    return;
                }

                progressDialog.dismiss();
                // Clearing ends the current show group, so the next show builds a new dialog.
                progressDialog = null;
            }
        });
    }

    /**
     * Enable or disable progress (ie showing or hiding it) without interrupting any ongoing operation
     *
     * @param visible true if progress dialogs should be shown to the user, false to hide them
     */
    public synchronized void setVisible(final boolean visible) {
        // No-op when the state is unchanged, so no UI work is posted.
        if (this.visible == visible) {
            return;
        }

        this.visible = visible;
        // With no dialog yet, the new flag is applied later by the delayed show.
        if (progressDialog == null) {
            return;
        }

        final Activity activity = progressDialog.getOwnerActivity();
        activity.runOnUiThread(() -> {
            synchronized (this) {
                if (progressDialog == null || activity.isFinishing() || activity.isDestroyed()) {
                    // You can't update a dialog on an activity that's being destroyed
                    return;
                }
            }

            if (visible) {
                progressDialog.show();
            } else {
                progressDialog.hide();
            }
        });
    }
}
