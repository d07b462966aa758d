/*
 * DoneCallback that, when a promise resolves with a TFWishList, hands that wish list and the
 * DeferredObject captured at creation to TFShopWindowManagerImpl._lambda$getBrands$18.
 */
package it.norlarel.sdk.managers.impl;

import it.norlarel.sdk.model.shopwindow.TFWishList;

import org.jdeferred.DoneCallback;
import org.jdeferred.impl.DeferredObject;

final class GetBrandsWishListDoneCallback implements DoneCallback {

    private final DeferredObject object;

    private GetBrandsWishListDoneCallback(DeferredObject object) {
        this.object = object;
    }

    public static DoneCallback create(DeferredObject object) {
        return new GetBrandsWishListDoneCallback(object);
    }

    @Override
    public void onDone(Object result) {
        TFShopWindowManagerImpl._lambda$getBrands$18(this.object, (TFWishList) result);
    }
}
