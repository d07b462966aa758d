/*
 * FailCallback that passes a rejection, cast to Throwable, and the captured TFCallback to
 * TFShopWindowManagerImpl._lambda$getWishList$67.
 */
package it.norlarel.sdk.managers.impl;

import it.norlarel.sdk.model.network.TFCallback;

import org.jdeferred.FailCallback;

final class GetWishListFailCallback implements FailCallback {

    private final TFCallback callback;

    private GetWishListFailCallback(TFCallback callback) {
        this.callback = callback;
    }

    public static FailCallback create(TFCallback callback) {
        return new GetWishListFailCallback(callback);
    }

    @Override
    public void onFail(Object failure) {
        // A failure that is not a Throwable fails the cast here.
        TFShopWindowManagerImpl._lambda$getWishList$67(this.callback, (Throwable) failure);
    }
}
