package com.torvifen.norlarel.interfaces;

/**
 * Lets a caller act once its progress dialog has been dismissed.
 */
public interface ProgressDialogListener {
    /**
     * This function is called when dialog dismiss.
     */
    void onDismissSuccess();
}
