/*
 * Scheduler that runs tasks on an Android Handler's thread, using the main thread by default. Each
 * call returns a disposable that cancels the task if it has not run yet.
 */
package it.norlarel.sdk.internal.commons;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

public class HandlerScheduler implements Scheduler {

    private Handler handler;

    public HandlerScheduler() {
        this(new Handler(Looper.getMainLooper()));
    }

    public HandlerScheduler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public Disposable schedule(Runnable runnable) {
        handler.post(runnable);
        // removeCallbacks drops every pending post of this same Runnable instance, not just this
        // one.
        return () -> handler.removeCallbacks(runnable);
    }

    @Override
    public Disposable schedule(TimeUnit timeUnit, long delay, Runnable runnable) {
        handler.postDelayed(runnable, timeUnit.toMillis(delay));
        return () -> handler.removeCallbacks(runnable);
    }
}
