package com.torvifen.norlarel.testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/**
 * Waits for work that ends on the main looper (PAUSED looper mode): SDK calls answer on OkHttp's threads and
 * post their callbacks to the main looper (TFCallAdapter, AndroidDeferredObject), so the main looper is idled
 * until the condition holds or the timeout passes. Then it is idled until it has stayed quiet for a moment, as a
 * running app's would be: the SDK finishes some work (cache saves and their bookkeeping) after it has answered.
 */
public final class Await {

    public static final long TIMEOUT_MS = 20_000;
    private static final long QUIET_MS = 200;

    private Await() {
    }

    public static void until(BooleanSupplier condition) {
        until(condition, TIMEOUT_MS);
    }

    public static void until(BooleanSupplier condition, long timeoutMs) {
        long deadline = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                settle();
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("condition not met within " + timeoutMs + " ms");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static void settle() {
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() - quietSince < QUIET_MS) {
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).idle();
                quietSince = System.currentTimeMillis();
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
