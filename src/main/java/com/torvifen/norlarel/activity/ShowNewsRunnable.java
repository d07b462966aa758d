/*
 * Calls the captured activity's showNewsFragment. NotificationsCheckCallback posts it with
 * runOnUiThread, so the fragment change happens on the UI thread.
 */
package com.torvifen.norlarel.activity;

final class ShowNewsRunnable implements Runnable {
    private final MainActivity activity;
    private ShowNewsRunnable(final MainActivity activity) {
        this.activity = activity;
    }
    public static Runnable lambdaFactory$(final MainActivity activity) {
        return new ShowNewsRunnable(activity);
    }
    @Override
    public void run() {
        activity.showNewsFragment();
    }
}
