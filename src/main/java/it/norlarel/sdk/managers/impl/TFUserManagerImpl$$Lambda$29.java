/*
 * Jdeferred always handler that keeps a TFCallback. Once the promise settles, it passes the
 * callback, the state, the resolved Boolean and the rejected Throwable to
 * TFUserManagerImpl._lambda$null$9.
 */
package it.norlarel.sdk.managers.impl;

import it.norlarel.sdk.model.network.TFCallback;

import org.jdeferred.AlwaysCallback;
import org.jdeferred.Promise;

final class TFUserManagerImpl$$Lambda$29 implements AlwaysCallback  {
    private final TFCallback callback;

    private TFUserManagerImpl$$Lambda$29(TFCallback tFCallback) {
        this.callback = tFCallback;
    }

    public static AlwaysCallback lambdaFactory$(TFCallback tFCallback) {
        return new TFUserManagerImpl$$Lambda$29(tFCallback);
    }

    /**
     * The argument for the outcome that did not happen is null, and state tells which outcome
     * applies.
     */
    public void onAlways(Promise.State state, Object resolved, Object rejected) {
        TFUserManagerImpl._lambda$null$9(this.callback, state, (Boolean) resolved, (Throwable) rejected);
    }
}
