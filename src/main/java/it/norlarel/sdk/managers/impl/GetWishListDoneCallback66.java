/*
 * On jdeferred resolution, casts the result to TFWishList and hands it, with the TFCallback
 * captured at creation, to TFShopWindowManagerImpl._lambda$getWishList$66.
 */
package it.norlarel.sdk.managers.impl;

import it.norlarel.sdk.model.network.TFCallback;
import it.norlarel.sdk.model.shopwindow.TFWishList;

import org.jdeferred.DoneCallback;

final class GetWishListDoneCallback66 implements DoneCallback {

    private final TFCallback callback;
    private GetWishListDoneCallback66(TFCallback callback) {
        this.callback = callback;
    }

    public static DoneCallback create(TFCallback callback) {
        return new GetWishListDoneCallback66(callback);
    }

    @Override
    public void onDone(Object o) {
        // A resolved value that is not a TFWishList or null throws here.
        TFShopWindowManagerImpl._lambda$getWishList$66(callback, ((TFWishList) o));
    }
}
