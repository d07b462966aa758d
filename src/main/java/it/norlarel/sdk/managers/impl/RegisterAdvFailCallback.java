/*
 * Bridges a rejected jdeferred promise to a TFCallback by handing the rejection to
 * RegisterAdvListener.forwardFailure, which turns it into a TFError.
 */
package it.norlarel.sdk.managers.impl;

import it.norlarel.sdk.model.network.TFCallException;
import it.norlarel.sdk.model.network.TFCallback;

import org.jdeferred.FailCallback;

final class RegisterAdvFailCallback implements FailCallback {
    private final TFCallback callback;

    private RegisterAdvFailCallback(TFCallback callback) {
        this.callback = callback;
    }

    public static FailCallback create(TFCallback callback) {
        return new RegisterAdvFailCallback(callback);
    }

    @Override
    public void onFail(Object error) {
        // The rejection must be a TFCallException; any other type fails this cast.
        RegisterAdvListener.forwardFailure(this.callback, (TFCallException) error);
    }
}
