/*
 * Jdeferred fail handler that keeps a TFCallback. On rejection, it hands the callback and the
 * failure to TFUserManagerImpl._lambda$getMember$31.
 */
package it.norlarel.sdk.managers.impl;

import it.norlarel.sdk.model.network.TFCallback;

import org.jdeferred.FailCallback;

final class TFUserManagerImpl$$Lambda$26 implements FailCallback  {
    private final TFCallback callback;

    private TFUserManagerImpl$$Lambda$26(TFCallback tFCallback) {
        this.callback = tFCallback;
    }

    public static FailCallback lambdaFactory$(TFCallback tFCallback) {
        return new TFUserManagerImpl$$Lambda$26(tFCallback);
    }

    /**
     * The rejection is cast to the broad Throwable type here, not to TFCallException.
     */
    public void onFail(Object obj) {
        TFUserManagerImpl._lambda$getMember$31(this.callback, (Throwable) obj);
    }
}
