/*
 * Jdeferred always handler that keeps a TFUserManagerImpl and a TFCallback. Once the promise
 * settles either way, it passes both, the state, the resolved Boolean and the rejected Throwable
 * to TFUserManagerImpl._lambda$null$3.
 */
package it.norlarel.sdk.managers.impl;

import it.norlarel.sdk.model.network.TFCallback;

import org.jdeferred.AlwaysCallback;
import org.jdeferred.Promise;

final class TFUserManagerImpl$$Lambda$31 implements AlwaysCallback  {
    private final TFUserManagerImpl manager;
    private final TFCallback callback;

    private TFUserManagerImpl$$Lambda$31(TFUserManagerImpl tFUserManagerImpl, TFCallback tFCallback) {
        this.manager = tFUserManagerImpl;
        this.callback = tFCallback;
    }

    public static AlwaysCallback lambdaFactory$(TFUserManagerImpl tFUserManagerImpl, TFCallback tFCallback) {
        return new TFUserManagerImpl$$Lambda$31(tFUserManagerImpl, tFCallback);
    }

    /**
     * In jdeferred, the argument for the outcome that did not happen is null, so the helper must
     * read state to know whether resolved or rejected holds the value.
     */
    public void onAlways(Promise.State state, Object resolved, Object rejected) {
        TFUserManagerImpl._lambda$null$3(this.manager, this.callback, state, (Boolean) resolved, (Throwable) rejected);
    }
}
