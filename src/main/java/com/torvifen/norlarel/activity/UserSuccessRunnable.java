/*
 * Carries the loaded TFUser and its UserInitCallback. This lets UserInitCallback.onSuccess post
 * the choice between a password update and init to the UI thread as a plain Runnable.
 */
package com.torvifen.norlarel.activity;

import it.norlarel.sdk.model.user.TFUser;

final class UserSuccessRunnable implements Runnable {
    private final UserInitCallback callback;
    private final TFUser user;
    private UserSuccessRunnable(final UserInitCallback callback, final TFUser user) {
        this.callback = callback;
        this.user = user;
    }
    public static Runnable create(final UserInitCallback callback, final TFUser user) {
        return new UserSuccessRunnable(callback, user);
    }
    @Override
    public void run() {
        UserInitCallback.initOrRequirePasswordUpdate(callback, user);
    }
}
