/*
 * Wraps a MainActivity in a Runnable. Running it calls a static MainActivity method with that
 * activity, so the call can be queued and run later.
 */
package com.torvifen.norlarel.activity;

final class CheckLocationPermissionRunnable implements Runnable {
    private final MainActivity activity;
    private CheckLocationPermissionRunnable(final MainActivity activity) {
        this.activity = activity;
    }
    public static Runnable lambdaFactory$(final MainActivity activity) {
        return new CheckLocationPermissionRunnable(activity);
    }
    @Override
    public void run() {
        MainActivity._lambda$checkLocationPermission$7(activity);
    }
}
