/*
 * Bridges a resolved jdeferred promise to a TFCallback by handing the result to
 * RegisterAdvListener.forwardSuccess.
 */
package it.norlarel.sdk.managers.impl;

import it.norlarel.sdk.model.network.TFCallback;

import org.jdeferred.DoneCallback;

final class RegisterAdvDoneCallback implements DoneCallback {
    private final TFCallback callback;

    private RegisterAdvDoneCallback(TFCallback callback) {
        this.callback = callback;
    }

    public static DoneCallback create(TFCallback callback) {
        return new RegisterAdvDoneCallback(callback);
    }

    @Override
    public void onDone(Object result) {
        // The cast expects the promise to resolve with a Void, that is, null; a null callback is
        // allowed because forwardSuccess checks it.
        RegisterAdvListener.forwardSuccess(this.callback, (Void) result);
    }
}
