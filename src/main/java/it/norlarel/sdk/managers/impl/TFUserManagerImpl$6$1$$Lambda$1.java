/*
 * Adapts a jdeferred AlwaysCallback to TFUserManagerImpl$6$1._lambda$onSuccess$0, which notifies
 * the bound TFCallback with the bound Void once the promise settles, in either state.
 */
package it.norlarel.sdk.managers.impl;

import it.norlarel.sdk.model.network.TFCallback;

import org.jdeferred.AlwaysCallback;
import org.jdeferred.Promise;

final class TFUserManagerImpl$6$1$$Lambda$1 implements AlwaysCallback {
    private final TFCallback arg$1;
    private final Void arg$2;

    private TFUserManagerImpl$6$1$$Lambda$1(TFCallback callback, Void v) {
        this.arg$1 = callback;
        this.arg$2 = v;
    }

    public static AlwaysCallback lambdaFactory$(TFCallback callback, Void v) {
        return new TFUserManagerImpl$6$1$$Lambda$1(callback, v);
    }

    @Override
    public void onAlways(Promise.State state, Object resolved, Object rejected) {
        // The resolved value is cast to Boolean and the rejection to Throwable; a rejection of any
        // other type fails here.
        TFUserManagerImpl$6$1._lambda$onSuccess$0(this.arg$1, this.arg$2, state, (Boolean) resolved, (Throwable) rejected);
    }
}
