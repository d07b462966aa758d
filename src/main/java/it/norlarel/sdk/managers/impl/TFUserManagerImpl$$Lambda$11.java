/*
 * Jdeferred done handler that keeps a TFCallback. On resolve, it forwards the callback and the
 * Void result to TFUserManagerImpl._lambda$resetPassword$15, so only the fact of success is passed
 * on.
 */
package it.norlarel.sdk.managers.impl;

import it.norlarel.sdk.model.network.TFCallback;

import org.jdeferred.DoneCallback;

final class TFUserManagerImpl$$Lambda$11 implements DoneCallback  {
    private final TFCallback callback;

    private TFUserManagerImpl$$Lambda$11(TFCallback tFCallback) {
        this.callback = tFCallback;
    }

    public static DoneCallback lambdaFactory$(TFCallback tFCallback) {
        return new TFUserManagerImpl$$Lambda$11(tFCallback);
    }

    public void onDone(Object obj) {
        TFUserManagerImpl._lambda$resetPassword$15(this.callback, (Void) obj);
    }
}
