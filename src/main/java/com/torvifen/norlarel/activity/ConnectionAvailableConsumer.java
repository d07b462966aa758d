/*
 * Stateless Consumer that calls onConnectionAvailable on each onConnectionChangeListener it
 * receives. A single shared instance is handed out because nothing is captured.
 */
package com.torvifen.norlarel.activity;

import com.annimon.stream.function.Consumer;

final class ConnectionAvailableConsumer implements Consumer {
    private static final ConnectionAvailableConsumer instance = new ConnectionAvailableConsumer();
    private ConnectionAvailableConsumer() {
    }
    public static Consumer lambdaFactory$() {
        return instance;
    }
    @Override
    public void accept(Object p1) {
        ((MainActivity.onConnectionChangeListener)p1).onConnectionAvailable();
    }
}
