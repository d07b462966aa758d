/*
 * Runnable posted by UserInitCallback.onFail. Running it initialises the activity through
 * initAfterFailedLoad even though the user failed to load.
 */
package com.torvifen.norlarel.activity;

final class UserFailRunnable implements Runnable {
    private final UserInitCallback callback;
    private UserFailRunnable(final UserInitCallback callback) {
        this.callback = callback;
    }
    public static Runnable create(final UserInitCallback callback) {
        return new UserFailRunnable(callback);
    }
    @Override
    public void run() {
        UserInitCallback.initAfterFailedLoad(callback);
    }
}
