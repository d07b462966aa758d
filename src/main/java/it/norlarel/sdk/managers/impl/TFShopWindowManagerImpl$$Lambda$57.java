/*
 * Done callback that keeps a wish list and a TFCallback. When the promise resolves with a TFBrand,
 * it passes all three to TFShopWindowManagerImpl._lambda$null$22.
 */
package it.norlarel.sdk.managers.impl;

import it.norlarel.sdk.model.network.TFCallback;
import it.norlarel.sdk.model.shopwindow.TFBrand;
import it.norlarel.sdk.model.shopwindow.TFWishList;

import org.jdeferred.DoneCallback;

final class TFShopWindowManagerImpl$$Lambda$57 implements DoneCallback {
    private final TFWishList arg$1;
    private final TFCallback arg$2;

    private TFShopWindowManagerImpl$$Lambda$57(TFWishList wishList, TFCallback callback) {
        this.arg$1 = wishList;
        this.arg$2 = callback;
    }

    public static DoneCallback lambdaFactory$(TFWishList wishList, TFCallback callback) {
        return new TFShopWindowManagerImpl$$Lambda$57(wishList, callback);
    }

    @Override
    public void onDone(Object obj) {
        // A resolved value that is not a TFBrand fails the cast before the callback is reached.
        TFShopWindowManagerImpl._lambda$null$22(this.arg$1, this.arg$2, (TFBrand) obj);
    }
}
