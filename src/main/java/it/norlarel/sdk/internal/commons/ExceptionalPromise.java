/*
 * Turns any promise into one that always resolves, carrying either the result or the thrown error
 * inside an Exceptional. Callers then handle both outcomes in a single done handler.
 */
package it.norlarel.sdk.internal.commons;

import com.annimon.stream.Exceptional;

import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;

public class ExceptionalPromise {

    public static <T> Promise<Exceptional<T>, Throwable, Void> of(Promise<T, ? extends Throwable, ?> promise) {
        DeferredObject<Exceptional<T>, Throwable, Void> wrapping = new DeferredObject<>();
        promise.done(result -> wrapping.resolve(Exceptional.of(() -> result)));
        // Rethrowing inside the supplier lets Exceptional capture the error, so a failure resolves
        // the wrapper rather than rejecting it.
        promise.fail(error -> wrapping.resolve(Exceptional.of(() -> {
            throw error;
        })));
        return wrapping.promise();
    }

}
