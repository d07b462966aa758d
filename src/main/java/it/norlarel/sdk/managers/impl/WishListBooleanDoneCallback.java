/*
 * DoneCallback for a promise resolving to a Boolean. It forwards the captured TFCallback and
 * TFWishList, together with that Boolean, to TFShopWindowManagerImpl._lambda$null$69.
 */
package it.norlarel.sdk.managers.impl;

import it.norlarel.sdk.model.network.TFCallback;
import it.norlarel.sdk.model.shopwindow.TFWishList;

import org.jdeferred.DoneCallback;

final class WishListBooleanDoneCallback implements DoneCallback {

    private final TFCallback callback;
    private final TFWishList list;

    private WishListBooleanDoneCallback(TFCallback callback, TFWishList list) {
        this.callback = callback;
        this.list = list;
    }

    public static DoneCallback create(TFCallback callback, TFWishList list) {
        return new WishListBooleanDoneCallback(callback, list);
    }

    @Override
    public void onDone(Object result) {
        // The result is cast to the wrapper type Boolean, so a null resolution passes through
        // rather than failing an unboxing step here.
        TFShopWindowManagerImpl._lambda$null$69(this.callback, this.list, (Boolean) result);
    }
}
