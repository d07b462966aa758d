/*
 * Consumer bound to one MainActivity. Each accepted value is cast to Boolean and forwarded, with
 * the activity, to a static MainActivity handler.
 */
package com.torvifen.norlarel.activity;

import com.annimon.stream.function.Consumer;

final class InitConsumer implements Consumer {
    private final MainActivity activity;
    private InitConsumer(final MainActivity activity) {
        this.activity = activity;
    }
    public static Consumer lambdaFactory$(final MainActivity activity) {
        return new InitConsumer(activity);
    }
    @Override
    public void accept(Object p1) {
        MainActivity._lambda$init$6(activity, (Boolean)p1);
    }
}
