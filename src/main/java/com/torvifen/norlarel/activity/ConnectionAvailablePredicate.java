/*
 * Stateless Predicate handed out as one shared instance. It casts each element to
 * onConnectionChangeListener, and a static MainActivity method decides whether the element passes.
 */
package com.torvifen.norlarel.activity;

import com.annimon.stream.function.Predicate;

final class ConnectionAvailablePredicate implements Predicate {
    private static final ConnectionAvailablePredicate instance = new ConnectionAvailablePredicate();
    private ConnectionAvailablePredicate() {
    }
    public static Predicate lambdaFactory$() {
        return instance;
    }
    @Override
    public boolean test(Object p1) {
        // A non-listener element throws ClassCastException instead of returning false.
        return MainActivity._lambda$onConnectionAvailable$9((MainActivity.onConnectionChangeListener)p1);
    }
}
