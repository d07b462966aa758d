/*
 * Jdeferred always handler that keeps a TFCallback and a Void value. Once the promise settles
 * either way, it passes these, the state, the resolved Boolean and the rejected Throwable to
 * TFUserManagerImpl._lambda$null$19.
 */
package it.norlarel.sdk.managers.impl;

import it.norlarel.sdk.model.network.TFCallback;

import org.jdeferred.AlwaysCallback;
import org.jdeferred.Promise;

final class TFUserManagerImpl$$Lambda$27 implements AlwaysCallback  {
    private final TFCallback callback;
    /**
     * Void has no public constructor, so this field is normally null.
     */
    private final Void result;

    private TFUserManagerImpl$$Lambda$27(TFCallback tFCallback, Void result) {
        this.callback = tFCallback;
        this.result = result;
    }

    public static AlwaysCallback lambdaFactory$(TFCallback tFCallback, Void result) {
        return new TFUserManagerImpl$$Lambda$27(tFCallback, result);
    }

    /**
     * In jdeferred, the argument for the outcome that did not happen is null, and state tells
     * which outcome applies.
     */
    public void onAlways(Promise.State state, Object resolved, Object rejected) {
        TFUserManagerImpl._lambda$null$19(this.callback, this.result, state, (Boolean) resolved, (Throwable) rejected);
    }
}
