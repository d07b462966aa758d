/*
 * Binds a MainActivity and a Boolean fixed at creation into a plain Runnable. When it runs, it
 * forwards both to a static MainActivity handler.
 */
package com.torvifen.norlarel.activity;

final class BooleanUpdateRunnable implements Runnable {
    private final MainActivity activity;
    /**
     * Boxed, so it may be null; it is passed on unchanged and never unboxed here.
     */
    private final Boolean value;
    private BooleanUpdateRunnable(final MainActivity activity, final Boolean value) {
        this.activity = activity;
        this.value = value;
    }
    public static Runnable lambdaFactory$(final MainActivity activity, final Boolean value) {
        return new BooleanUpdateRunnable(activity, value);
    }
    @Override
    public void run() {
        MainActivity._lambda$null$5(activity, value);
    }
}
