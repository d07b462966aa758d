/*
 * Runs tasks now or after a delay and returns a disposable that cancels them.
 */
package it.norlarel.sdk.internal.commons;

import java.util.concurrent.TimeUnit;

public interface Scheduler {

    Disposable schedule(Runnable runnable);
    Disposable schedule(TimeUnit timeUnit, long delay, Runnable runnable);

}
