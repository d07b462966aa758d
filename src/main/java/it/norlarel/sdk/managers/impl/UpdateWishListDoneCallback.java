/*
 * DoneCallback that, once a TFWishList arrives, passes the manager instance, a captured List, a
 * TFCallback and that wish list to TFShopWindowManagerImpl._lambda$updateWishList$71.
 */
package it.norlarel.sdk.managers.impl;

import it.norlarel.sdk.model.network.TFCallback;
import it.norlarel.sdk.model.shopwindow.TFWishList;

import java.util.List;

import org.jdeferred.DoneCallback;

final class UpdateWishListDoneCallback implements DoneCallback {

    /**
     * The manager reference ties the static handler to this specific TFShopWindowManagerImpl, and
     * it is held for as long as the callback lives.
     */
    private final TFShopWindowManagerImpl impl;
    private final List list;
    private final TFCallback callback;

    private UpdateWishListDoneCallback(TFShopWindowManagerImpl impl, List list, TFCallback callback) {
        this.impl = impl;
        this.list = list;
        this.callback = callback;
    }

    public static DoneCallback create(TFShopWindowManagerImpl impl, List list, TFCallback callback) {
        return new UpdateWishListDoneCallback(impl, list, callback);
    }

    @Override
    public void onDone(Object result) {
        TFShopWindowManagerImpl._lambda$updateWishList$71(this.impl, this.list, this.callback, (TFWishList) result);
    }
}
