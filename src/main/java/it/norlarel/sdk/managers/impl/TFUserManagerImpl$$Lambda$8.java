/*
 * Adapts a jdeferred FailCallback to TFUserManagerImpl._lambda$logoff$12, handing it the manager
 * and TFCallback bound through lambdaFactory$ along with the rejection.
 */
package it.norlarel.sdk.managers.impl;

import it.norlarel.sdk.model.network.TFCallException;
import it.norlarel.sdk.model.network.TFCallback;

import org.jdeferred.FailCallback;

final class TFUserManagerImpl$$Lambda$8 implements FailCallback {
    private final TFUserManagerImpl arg$1;
    private final TFCallback arg$2;

    private TFUserManagerImpl$$Lambda$8(TFUserManagerImpl manager, TFCallback callback) {
        this.arg$1 = manager;
        this.arg$2 = callback;
    }

    public static FailCallback lambdaFactory$(TFUserManagerImpl manager, TFCallback callback) {
        return new TFUserManagerImpl$$Lambda$8(manager, callback);
    }

    @Override
    public void onFail(Object error) {
        // The rejection must be a TFCallException; another type fails this cast before the static
        // method runs.
        TFUserManagerImpl._lambda$logoff$12(this.arg$1, this.arg$2, (TFCallException) error);
    }
}
