/*
 * Predicate that tests each TFItemListBrand against one captured TFBrand by calling
 * TFShopWindowManagerImpl._lambda$null$12(brand, entry). The same brand is reused for every
 * element, and the result is returned as is.
 */
package it.norlarel.sdk.managers.impl;

import com.annimon.stream.function.Predicate;

import it.norlarel.sdk.model.shopwindow.TFBrand;
import it.norlarel.sdk.model.shopwindow.TFItemListBrand;

final class TFShopWindowManagerImpl$$Lambda$63 implements Predicate {
    private final TFBrand arg$1;

    private TFShopWindowManagerImpl$$Lambda$63(TFBrand brand) {
        this.arg$1 = brand;
    }

    public static Predicate lambdaFactory$(TFBrand brand) {
        return new TFShopWindowManagerImpl$$Lambda$63(brand);
    }

    @Override
    public boolean test(Object obj) {
        return TFShopWindowManagerImpl._lambda$null$12(this.arg$1, (TFItemListBrand) obj);
    }
}
