/*
 * Runnable holding a UserLoadCallback. Running it calls a static UserLoadCallback method that
 * flags the activity as needing a password update.
 */
package com.torvifen.norlarel.activity;

final class UpdatePasswordRunnable implements Runnable {
    private final UserLoadCallback callback;
    private UpdatePasswordRunnable(final UserLoadCallback callback) {
        this.callback = callback;
    }
    public static Runnable lambdaFactory$(final UserLoadCallback callback) {
        return new UpdatePasswordRunnable(callback);
    }
    @Override
    public void run() {
        UserLoadCallback._lambda$onSuccess$0(callback);
    }
}
