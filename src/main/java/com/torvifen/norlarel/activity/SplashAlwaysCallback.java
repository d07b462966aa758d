/*
 * Connects a jdeferred AlwaysCallback to a static MainActivity handler. It carries the splash view
 * and its parent layout, both captured at creation. onAlways fires whether the promise resolved or
 * was rejected, so the handler receives the final state together with both values.
 */
package com.torvifen.norlarel.activity;

import android.view.View;
import android.view.ViewGroup;

import org.jdeferred.AlwaysCallback;
import org.jdeferred.Promise;

final class SplashAlwaysCallback implements AlwaysCallback {
    private final MainActivity activity;
    private final View splashView;
    private final ViewGroup layout;
    private SplashAlwaysCallback(final MainActivity activity, final View splashView, final ViewGroup layout) {
        this.activity = activity;
        this.splashView = splashView;
        this.layout = layout;
    }
    public static AlwaysCallback lambdaFactory$(final MainActivity activity, final View splashView, final ViewGroup layout) {
        return new SplashAlwaysCallback(activity, splashView, layout);
    }
    @Override
    public void onAlways(Promise.State state, Object resolved, Object rejected) {
        // A null resolved value casts to Boolean without error, but a non-Boolean resolution
        // throws ClassCastException before the handler runs.
        MainActivity._lambda$showSplashScreen$4(activity, splashView, layout, state, (Boolean)resolved, rejected);
    }
}
