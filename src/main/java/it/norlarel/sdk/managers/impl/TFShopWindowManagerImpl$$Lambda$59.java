/*
 * Consumer that calls TFShopWindowManagerImpl._lambda$null$21 for each TFItemListBrand it
 * receives, paired with the one TFBrand captured at creation. It returns nothing, so any effect
 * falls on the objects passed.
 */
package it.norlarel.sdk.managers.impl;

import com.annimon.stream.function.Consumer;

import it.norlarel.sdk.model.shopwindow.TFBrand;
import it.norlarel.sdk.model.shopwindow.TFItemListBrand;

final class TFShopWindowManagerImpl$$Lambda$59 implements Consumer {
    private final TFBrand arg$1;

    private TFShopWindowManagerImpl$$Lambda$59(TFBrand brand) {
        this.arg$1 = brand;
    }

    public static Consumer lambdaFactory$(TFBrand brand) {
        return new TFShopWindowManagerImpl$$Lambda$59(brand);
    }

    @Override
    public void accept(Object obj) {
        TFShopWindowManagerImpl._lambda$null$21(this.arg$1, (TFItemListBrand) obj);
    }
}
