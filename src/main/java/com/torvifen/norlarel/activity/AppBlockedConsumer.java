/*
 * Adapts a static MainActivity handler to the stream library's untyped Consumer. It passes the
 * captured activity and each accepted value, cast to TFAppBlocked.
 */
package com.torvifen.norlarel.activity;

import com.annimon.stream.function.Consumer;

import it.norlarel.sdk.model.utility.TFAppBlocked;

final class AppBlockedConsumer implements Consumer {
    private final MainActivity activity;
    private AppBlockedConsumer(final MainActivity activity) {
        this.activity = activity;
    }
    public static Consumer lambdaFactory$(final MainActivity activity) {
        return new AppBlockedConsumer(activity);
    }
    @Override
    public void accept(Object p1) {
        // A value that is not a TFAppBlocked throws ClassCastException here, and the handler is
        // never reached.
        MainActivity._lambda$onCreate$3(activity, (TFAppBlocked)p1);
    }
}
