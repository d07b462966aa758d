/*
 * Consumer that feeds each TFCategory, together with the one captured TFWishList, to
 * TFShopWindowManagerImpl._lambda$null$3. It suits a forEach in which every category is handled
 * against the same wish list.
 */
package it.norlarel.sdk.managers.impl;

import com.annimon.stream.function.Consumer;

import it.norlarel.sdk.model.shopwindow.TFCategory;
import it.norlarel.sdk.model.shopwindow.TFWishList;

final class TFShopWindowManagerImpl$$Lambda$68 implements Consumer {
    private final TFWishList arg$1;

    private TFShopWindowManagerImpl$$Lambda$68(TFWishList wishList) {
        this.arg$1 = wishList;
    }

    public static Consumer lambdaFactory$(TFWishList wishList) {
        return new TFShopWindowManagerImpl$$Lambda$68(wishList);
    }

    @Override
    public void accept(Object obj) {
        TFShopWindowManagerImpl._lambda$null$3(this.arg$1, (TFCategory) obj);
    }
}
