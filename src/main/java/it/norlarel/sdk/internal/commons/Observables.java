/*
 * Factory shortcuts for the three observable kinds: fixed, subject and promise-backed.
 */
package it.norlarel.sdk.internal.commons;

import org.jdeferred.Promise;

public class Observables {

    public static <K> Observable<K> fixed(K value) {
        return new FixedObservable<K>(value);
    }
    public static <K> Subject<K> subject(K value) {
        return new Subject<K>(value);
    }

    public static <K> PromiseObservable<K> from(Promise<K, ?, ?> promise) {
        return new PromiseObservable<K>(promise);
    }

}
