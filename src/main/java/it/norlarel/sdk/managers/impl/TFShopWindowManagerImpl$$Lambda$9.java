/*
 * Done callback that, when a TFWishList resolves, hands it and the captured DeferredObject to
 * TFShopWindowManagerImpl._lambda$getBrand$25. The deferred is passed on rather than settled here.
 */
package it.norlarel.sdk.managers.impl;

import it.norlarel.sdk.model.shopwindow.TFWishList;

import org.jdeferred.DoneCallback;
import org.jdeferred.impl.DeferredObject;

final class TFShopWindowManagerImpl$$Lambda$9 implements DoneCallback {
    private final DeferredObject arg$1;

    private TFShopWindowManagerImpl$$Lambda$9(DeferredObject deferredObject) {
        this.arg$1 = deferredObject;
    }

    public static DoneCallback lambdaFactory$(DeferredObject deferredObject) {
        return new TFShopWindowManagerImpl$$Lambda$9(deferredObject);
    }

    @Override
    public void onDone(Object obj) {
        TFShopWindowManagerImpl._lambda$getBrand$25(this.arg$1, (TFWishList) obj);
    }
}
