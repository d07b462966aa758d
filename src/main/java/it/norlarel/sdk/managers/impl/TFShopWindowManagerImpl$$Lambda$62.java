/*
 * Consumer that calls TFShopWindowManagerImpl._lambda$null$14 for each TFBrand it is given, always
 * with the same captured TFWishList as the first argument. One instance can therefore serve a
 * whole forEach over brands.
 */
package it.norlarel.sdk.managers.impl;

import com.annimon.stream.function.Consumer;

import it.norlarel.sdk.model.shopwindow.TFBrand;
import it.norlarel.sdk.model.shopwindow.TFWishList;

final class TFShopWindowManagerImpl$$Lambda$62 implements Consumer {
    private final TFWishList arg$1;

    private TFShopWindowManagerImpl$$Lambda$62(TFWishList wishList) {
        this.arg$1 = wishList;
    }

    public static Consumer lambdaFactory$(TFWishList wishList) {
        return new TFShopWindowManagerImpl$$Lambda$62(wishList);
    }

    @Override
    public void accept(Object obj) {
        TFShopWindowManagerImpl._lambda$null$14(this.arg$1, (TFBrand) obj);
    }
}
