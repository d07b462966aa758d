/*
 * Adapts a jdeferred FailCallback to TFUserManagerImpl._lambda$authentication$8, passing along the
 * TFCallback captured at creation and the rejection cast to TFCallException.
 */
package it.norlarel.sdk.managers.impl;

import it.norlarel.sdk.model.network.TFCallException;
import it.norlarel.sdk.model.network.TFCallback;

import org.jdeferred.FailCallback;

final class TFUserManagerImpl$$Lambda$6 implements FailCallback {
    private final TFCallback arg$1;

    private TFUserManagerImpl$$Lambda$6(TFCallback callback) {
        this.arg$1 = callback;
    }

    /**
     * The constructor is private, so instances only come from this factory.
     */
    public static FailCallback lambdaFactory$(TFCallback callback) {
        return new TFUserManagerImpl$$Lambda$6(callback);
    }

    @Override
    public void onFail(Object error) {
        TFUserManagerImpl._lambda$authentication$8(this.arg$1, (TFCallException) error);
    }
}
