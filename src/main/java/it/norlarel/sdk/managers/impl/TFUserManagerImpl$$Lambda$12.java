/*
 * Jdeferred fail handler that keeps a TFCallback. On rejection, it forwards the callback and the
 * failure to TFUserManagerImpl._lambda$resetPassword$16.
 */
package it.norlarel.sdk.managers.impl;

import it.norlarel.sdk.model.network.TFCallException;
import it.norlarel.sdk.model.network.TFCallback;

import org.jdeferred.FailCallback;

final class TFUserManagerImpl$$Lambda$12 implements FailCallback  {
    private final TFCallback callback;

    private TFUserManagerImpl$$Lambda$12(TFCallback tFCallback) {
        this.callback = tFCallback;
    }

    public static FailCallback lambdaFactory$(TFCallback tFCallback) {
        return new TFUserManagerImpl$$Lambda$12(tFCallback);
    }

    /**
     * A rejection that is not a TFCallException fails this cast with ClassCastException.
     */
    public void onFail(Object obj) {
        TFUserManagerImpl._lambda$resetPassword$16(this.callback, (TFCallException) obj);
    }
}
