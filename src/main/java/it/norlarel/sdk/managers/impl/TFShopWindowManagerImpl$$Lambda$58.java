/*
 * Predicate over TFItemListBrand entries that binds one TFBrand. The match rule is left to
 * TFShopWindowManagerImpl._lambda$null$20, which is called with the brand first and the entry
 * second.
 */
package it.norlarel.sdk.managers.impl;

import com.annimon.stream.function.Predicate;

import it.norlarel.sdk.model.shopwindow.TFBrand;
import it.norlarel.sdk.model.shopwindow.TFItemListBrand;

final class TFShopWindowManagerImpl$$Lambda$58 implements Predicate {
    private final TFBrand arg$1;

    private TFShopWindowManagerImpl$$Lambda$58(TFBrand brand) {
        this.arg$1 = brand;
    }

    public static Predicate lambdaFactory$(TFBrand brand) {
        return new TFShopWindowManagerImpl$$Lambda$58(brand);
    }

    @Override
    public boolean test(Object obj) {
        return TFShopWindowManagerImpl._lambda$null$20(this.arg$1, (TFItemListBrand) obj);
    }
}
