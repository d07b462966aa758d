/*
 * FailCallback pairing a Deferred with a Tuple.Tuple2. A rejection is forwarded uncast, together
 * with both values, to TFShopWindowManagerImpl._lambda$null$44.
 */
package it.norlarel.sdk.managers.impl;

import it.norlarel.sdk.internal.commons.Tuple;

import org.jdeferred.Deferred;
import org.jdeferred.FailCallback;

final class TupleFailCallback implements FailCallback {

    private final Deferred deferred;
    private final Tuple.Tuple2 tuple;

    private TupleFailCallback(Deferred deferred, Tuple.Tuple2 tuple) {
        this.deferred = deferred;
        this.tuple = tuple;
    }

    public static FailCallback create(Deferred deferred, Tuple.Tuple2 tuple) {
        return new TupleFailCallback(deferred, tuple);
    }

    @Override
    public void onFail(Object failure) {
        // Passing the failure as Object means rejections that are not Throwables reach the handler
        // too.
        TFShopWindowManagerImpl._lambda$null$44(this.deferred, this.tuple, failure);
    }
}
