/*
 * Holds a TFUserManagerImpl and a TFCallback for a jdeferred done handler. When the promise
 * resolves, it passes both, together with the result, to
 * TFUserManagerImpl._lambda$authentication$7.
 */
package it.norlarel.sdk.managers.impl;

import it.norlarel.sdk.model.network.TFCallback;
import it.norlarel.sdk.model.user.TFLogin;

import org.jdeferred.DoneCallback;

final class TFUserManagerImpl$$Lambda$5 implements DoneCallback  {
    private final TFUserManagerImpl manager;
    private final TFCallback callback;

    private TFUserManagerImpl$$Lambda$5(TFUserManagerImpl tFUserManagerImpl, TFCallback tFCallback) {
        this.manager = tFUserManagerImpl;
        this.callback = tFCallback;
    }

    public static DoneCallback lambdaFactory$(TFUserManagerImpl tFUserManagerImpl, TFCallback tFCallback) {
        return new TFUserManagerImpl$$Lambda$5(tFUserManagerImpl, tFCallback);
    }

    /**
     * The raw-typed result is cast to TFLogin. Resolving with any other type throws
     * ClassCastException before the helper runs.
     */
    public void onDone(Object obj) {
        TFUserManagerImpl._lambda$authentication$7(this.manager, this.callback, (TFLogin) obj);
    }
}
