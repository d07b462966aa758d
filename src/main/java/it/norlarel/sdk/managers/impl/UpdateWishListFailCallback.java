/*
 * FailCallback that sends the captured TFCallback and the failure, cast to Throwable, to
 * TFShopWindowManagerImpl._lambda$updateWishList$72 when the watched promise is rejected.
 */
package it.norlarel.sdk.managers.impl;

import it.norlarel.sdk.model.network.TFCallback;

import org.jdeferred.FailCallback;

final class UpdateWishListFailCallback implements FailCallback {

    private final TFCallback callback;

    private UpdateWishListFailCallback(TFCallback callback) {
        this.callback = callback;
    }

    public static FailCallback create(TFCallback callback) {
        return new UpdateWishListFailCallback(callback);
    }

    @Override
    public void onFail(Object failure) {
        TFShopWindowManagerImpl._lambda$updateWishList$72(this.callback, (Throwable) failure);
    }
}
