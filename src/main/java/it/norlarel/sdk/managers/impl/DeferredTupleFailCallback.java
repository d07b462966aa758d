/*
 * jdeferred FailCallback holding a Deferred and a Tuple.Tuple2. On rejection, both go to
 * TFShopWindowManagerImpl._lambda$null$41, with the failure cast to Throwable.
 */
package it.norlarel.sdk.managers.impl;

import it.norlarel.sdk.internal.commons.Tuple;

import org.jdeferred.Deferred;
import org.jdeferred.FailCallback;

final class DeferredTupleFailCallback implements FailCallback {

    private final Deferred deferred;
    private final Tuple.Tuple2 tuple;

    private DeferredTupleFailCallback(Deferred deferred, Tuple.Tuple2 tuple) {
        this.deferred = deferred;
        this.tuple = tuple;
    }

    public static FailCallback create(Deferred deferred, Tuple.Tuple2 tuple) {
        return new DeferredTupleFailCallback(deferred, tuple);
    }

    @Override
    public void onFail(Object failure) {
        // A rejection value that is not a Throwable raises ClassCastException inside this
        // callback, instead of reaching the handler.
        TFShopWindowManagerImpl._lambda$null$41(this.deferred, this.tuple, (Throwable) failure);
    }
}
