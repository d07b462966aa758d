/*
 * Packages a MainActivity and another Runnable as a single Runnable. Running it hands both to a
 * static MainActivity method, which decides what happens to the inner Runnable.
 */
package com.torvifen.norlarel.activity;

final class RunWhenResumedRunnable implements Runnable {
    private final MainActivity activity;
    private final Runnable runnable;
    private RunWhenResumedRunnable(final MainActivity activity, final Runnable runnable) {
        this.activity = activity;
        this.runnable = runnable;
    }
    public static Runnable lambdaFactory$(final MainActivity activity, final Runnable runnable) {
        return new RunWhenResumedRunnable(activity, runnable);
    }
    @Override
    public void run() {
        MainActivity._lambda$runWhenResumed$8(activity, runnable);
    }
}
