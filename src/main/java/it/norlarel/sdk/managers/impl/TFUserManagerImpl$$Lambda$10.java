/*
 * Jdeferred fail handler that keeps a TFCallback. When the promise rejects, it hands the callback
 * and the rejection value to TFUserManagerImpl._lambda$getUser$14.
 */
package it.norlarel.sdk.managers.impl;

import it.norlarel.sdk.model.network.TFCallback;

import org.jdeferred.FailCallback;

final class TFUserManagerImpl$$Lambda$10 implements FailCallback  {
    private final TFCallback callback;

    private TFUserManagerImpl$$Lambda$10(TFCallback tFCallback) {
        this.callback = tFCallback;
    }

    public static FailCallback lambdaFactory$(TFCallback tFCallback) {
        return new TFUserManagerImpl$$Lambda$10(tFCallback);
    }

    /**
     * The rejection is cast to Throwable here, whereas most fail handlers in this package cast to
     * TFCallException.
     */
    public void onFail(Object obj) {
        TFUserManagerImpl._lambda$getUser$14(this.callback, (Throwable) obj);
    }
}
