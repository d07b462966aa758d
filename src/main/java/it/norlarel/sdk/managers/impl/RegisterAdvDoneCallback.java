package it.norlarel.sdk.managers.impl;

import it.norlarel.sdk.model.network.TFCallback;

import org.jdeferred.DoneCallback;

/**
 * Forwards a resolved registerAdv promise to the caller's callback, with the result cast to Void.
 */
final class RegisterAdvDoneCallback implements DoneCallback {
    private final TFCallback arg$1;

    private RegisterAdvDoneCallback(TFCallback callback) {
        this.arg$1 = callback;
    }

    public static DoneCallback lambdaFactory$(TFCallback callback) {
        return new RegisterAdvDoneCallback(callback);
    }

    @Override
    public void onDone(Object result) {
        RegisterAdvListener._lambda$onComplete$0(this.arg$1, (Void) result);
    }
}
