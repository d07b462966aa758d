package com.torvifen.norlarel.interfaces;

/**
 * Lets a screen intercept back presses; listeners are registered and removed by reference.
 */
public interface BackListenerHandler {
    interface OnBackPressedListener {
        /**
         * This function is called when back pressed, if doBack return true the action implemented by the caller will not be executed.
         * @return true to block the execution of the caller, else false
         */
        boolean doBack();
    };

    void setOnBackPressedListener(OnBackPressedListener listener);

    void removeOnBackPressedListener(OnBackPressedListener listener);
}
