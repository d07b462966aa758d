/*
 * Builds jdeferred promises whose timers run on the Android main thread. Each deferred is wrapped
 * in an AndroidDeferredObject. delay and deferred settle later through postDelayed. completed and
 * failed return promises that are already settled. incomplete hands back the deferred itself,
 * which the caller must resolve or reject.
 */
package it.norlarel.sdk.internal.commons;

import android.os.Handler;
import android.os.Looper;

import com.annimon.stream.function.Supplier;

import org.jdeferred.Promise;
import org.jdeferred.android.AndroidDeferredObject;
import org.jdeferred.impl.DeferredObject;

public class Promises {

    /**
     * One handler on the main looper is shared by every delayed promise, so these timers are tied
     * to the main thread's queue.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());

    public static <K, L> Promise<Boolean, K, L> delay(int delayMs) {
        AndroidDeferredObject<Boolean, K, L> deferredObject = new AndroidDeferredObject<>(new DeferredObject<>());
        // The promise resolves with true and never rejects. A delay of 0 or less still posts, so
        // it resolves on a later pass of the main loop.
        handler.postDelayed(() -> deferredObject.resolve(true), delayMs);
        return deferredObject.promise();
    }

    public static <T, K, L> Promise<T, K, L> deferred(int delayMs, Supplier<T> valueSupplier) {
        AndroidDeferredObject<T, K, L> deferredObject = new AndroidDeferredObject<>(new DeferredObject<>());
        // The supplier runs on the main thread when the timer fires, not at call time. If it
        // throws, the promise never settles.
        handler.postDelayed(() -> deferredObject.resolve(valueSupplier.get()), delayMs);
        return deferredObject.promise();
    }

    public static <T, K, L> Promise<T, K, L> completed(T value) {
        AndroidDeferredObject<T, K, L> deferredObject = new AndroidDeferredObject<>(new DeferredObject<>());
        deferredObject.resolve(value);
        return deferredObject.promise();
    }

    public static <T, K, L> Promise<T, K, L> failed(K reason) {
        AndroidDeferredObject<T, K, L> deferredObject = new AndroidDeferredObject<>(new DeferredObject<>());
        deferredObject.reject(reason);
        return deferredObject.promise();
    }

    public static <T, K, L> DeferredObject<T, K, L> incomplete() {
        // The object returned is the deferred itself, so the caller must settle it.
        return new AndroidDeferredObject<>(new DeferredObject<>());
    }
}
