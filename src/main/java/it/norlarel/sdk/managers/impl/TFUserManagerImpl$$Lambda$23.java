/*
 * Jdeferred done handler that keeps a TFCallback. On resolve, it forwards the callback and the
 * resolved value to TFUserManagerImpl._lambda$getInfoFlash$28.
 */
package it.norlarel.sdk.managers.impl;

import it.norlarel.sdk.model.network.TFCallback;
import it.norlarel.sdk.model.user.TFFlashInfo;

import org.jdeferred.DoneCallback;

final class TFUserManagerImpl$$Lambda$23 implements DoneCallback  {
    private final TFCallback callback;

    private TFUserManagerImpl$$Lambda$23(TFCallback tFCallback) {
        this.callback = tFCallback;
    }

    public static DoneCallback lambdaFactory$(TFCallback tFCallback) {
        return new TFUserManagerImpl$$Lambda$23(tFCallback);
    }

    /**
     * The raw result is cast to TFFlashInfo. Any other resolved type throws ClassCastException.
     */
    public void onDone(Object obj) {
        TFUserManagerImpl._lambda$getInfoFlash$28(this.callback, (TFFlashInfo) obj);
    }
}
