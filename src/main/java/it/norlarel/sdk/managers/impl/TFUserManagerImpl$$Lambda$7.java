/*
 * Adapts a jdeferred DoneCallback to TFUserManagerImpl._lambda$logoff$10: the manager and
 * TFCallback bound through lambdaFactory$ are passed on with the resolved value.
 */
package it.norlarel.sdk.managers.impl;

import it.norlarel.sdk.model.network.TFCallback;
import it.norlarel.sdk.model.user.TFLogout;

import org.jdeferred.DoneCallback;

final class TFUserManagerImpl$$Lambda$7 implements DoneCallback {
    private final TFUserManagerImpl arg$1;
    private final TFCallback arg$2;

    private TFUserManagerImpl$$Lambda$7(TFUserManagerImpl manager, TFCallback callback) {
        this.arg$1 = manager;
        this.arg$2 = callback;
    }

    public static DoneCallback lambdaFactory$(TFUserManagerImpl manager, TFCallback callback) {
        return new TFUserManagerImpl$$Lambda$7(manager, callback);
    }

    @Override
    public void onDone(Object result) {
        // The resolved value must be a TFLogout; anything else fails the cast before the static
        // method runs.
        TFUserManagerImpl._lambda$logoff$10(this.arg$1, this.arg$2, (TFLogout) result);
    }
}
