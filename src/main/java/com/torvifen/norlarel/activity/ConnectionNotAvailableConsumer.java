/*
 * Stateless Consumer that calls onConnectionNotAvailable on each onConnectionChangeListener it
 * receives. One instance is shared because there is no per-call state.
 */
package com.torvifen.norlarel.activity;

import com.annimon.stream.function.Consumer;

final class ConnectionNotAvailableConsumer implements Consumer {
    private static final ConnectionNotAvailableConsumer instance = new ConnectionNotAvailableConsumer();
    private ConnectionNotAvailableConsumer() {
    }
    public static Consumer lambdaFactory$() {
        return instance;
    }
    @Override
    public void accept(Object p1) {
        ((MainActivity.onConnectionChangeListener)p1).onConnectionNotAvailable();
    }
}
