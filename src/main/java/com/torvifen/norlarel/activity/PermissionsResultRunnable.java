/*
 * Runnable bound to one MainActivity. Running it calls a static MainActivity handler with that
 * activity, so the work can be queued and run later.
 */
package com.torvifen.norlarel.activity;

final class PermissionsResultRunnable implements Runnable {
    private final MainActivity activity;
    private PermissionsResultRunnable(final MainActivity activity) {
        this.activity = activity;
    }
    public static Runnable lambdaFactory$(final MainActivity activity) {
        return new PermissionsResultRunnable(activity);
    }
    @Override
    public void run() {
        MainActivity._lambda$onRequestPermissionsResult$1(activity);
    }
}
