/*
 * Consumer that pairs a single captured TFBrand with each TFItemListBrand passed in and hands both
 * to TFShopWindowManagerImpl._lambda$null$13. Elements of any other type fail the cast.
 */
package it.norlarel.sdk.managers.impl;

import com.annimon.stream.function.Consumer;

import it.norlarel.sdk.model.shopwindow.TFBrand;
import it.norlarel.sdk.model.shopwindow.TFItemListBrand;

final class TFShopWindowManagerImpl$$Lambda$64 implements Consumer {
    private final TFBrand arg$1;

    private TFShopWindowManagerImpl$$Lambda$64(TFBrand brand) {
        this.arg$1 = brand;
    }

    public static Consumer lambdaFactory$(TFBrand brand) {
        return new TFShopWindowManagerImpl$$Lambda$64(brand);
    }

    @Override
    public void accept(Object obj) {
        TFShopWindowManagerImpl._lambda$null$13(this.arg$1, (TFItemListBrand) obj);
    }
}
