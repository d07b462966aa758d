/*
 * Stateless, single-instance Predicate. It casts each element to onConnectionChangeListener and
 * returns the verdict of a static MainActivity method for the connection-lost case.
 */
package com.torvifen.norlarel.activity;

import com.annimon.stream.function.Predicate;

final class ConnectionNotAvailablePredicate implements Predicate {
    private static final ConnectionNotAvailablePredicate instance = new ConnectionNotAvailablePredicate();
    private ConnectionNotAvailablePredicate() {
    }
    public static Predicate lambdaFactory$() {
        return instance;
    }
    @Override
    public boolean test(Object p1) {
        // Elements of any other type throw ClassCastException.
        return MainActivity._lambda$onConnectionNotAvailable$10((MainActivity.onConnectionChangeListener)p1);
    }
}
