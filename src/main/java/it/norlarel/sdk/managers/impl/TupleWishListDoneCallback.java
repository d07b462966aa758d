/*
 * DoneCallback for a promise that resolves to a TFWishList. It forwards the captured Deferred and
 * Tuple.Tuple2, with that wish list, to TFShopWindowManagerImpl._lambda$null$43.
 */
package it.norlarel.sdk.managers.impl;

import it.norlarel.sdk.internal.commons.Tuple;
import it.norlarel.sdk.model.shopwindow.TFWishList;

import org.jdeferred.Deferred;
import org.jdeferred.DoneCallback;

final class TupleWishListDoneCallback implements DoneCallback {

    private final Deferred deferred;
    private final Tuple.Tuple2 tuple;

    private TupleWishListDoneCallback(Deferred deferred, Tuple.Tuple2 tuple) {
        this.deferred = deferred;
        this.tuple = tuple;
    }

    public static DoneCallback create(Deferred deferred, Tuple.Tuple2 tuple) {
        return new TupleWishListDoneCallback(deferred, tuple);
    }

    @Override
    public void onDone(Object result) {
        // A resolution of any type other than TFWishList fails the cast with ClassCastException
        // here.
        TFShopWindowManagerImpl._lambda$null$43(this.deferred, this.tuple, (TFWishList) result);
    }
}
