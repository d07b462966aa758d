package it.norlarel.sdk.managers.impl;

import it.norlarel.sdk.model.network.TFCallException;
import it.norlarel.sdk.model.network.TFCallback;

import org.jdeferred.FailCallback;

/**
 * Forwards a rejected registerAdv promise. The failure is cast to TFCallException, so any other
 * rejection type throws.
 */
final class RegisterAdvFailCallback implements FailCallback {
    private final TFCallback arg$1;

    private RegisterAdvFailCallback(TFCallback callback) {
        this.arg$1 = callback;
    }

    public static FailCallback lambdaFactory$(TFCallback callback) {
        return new RegisterAdvFailCallback(callback);
    }

    @Override
    public void onFail(Object error) {
        RegisterAdvListener._lambda$onComplete$1(this.arg$1, (TFCallException) error);
    }
}
