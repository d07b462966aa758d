/*
 * Predicate that keeps or drops TFItemListCategory entries according to
 * TFShopWindowManagerImpl._lambda$null$1. That method is called with the captured TFCategory first
 * and the entry second, and its answer is returned unchanged.
 */
package it.norlarel.sdk.managers.impl;

import com.annimon.stream.function.Predicate;

import it.norlarel.sdk.model.shopwindow.TFCategory;
import it.norlarel.sdk.model.shopwindow.TFItemListCategory;

final class TFShopWindowManagerImpl$$Lambda$72 implements Predicate {
    private final TFCategory arg$1;

    private TFShopWindowManagerImpl$$Lambda$72(TFCategory category) {
        this.arg$1 = category;
    }

    public static Predicate lambdaFactory$(TFCategory category) {
        return new TFShopWindowManagerImpl$$Lambda$72(category);
    }

    @Override
    public boolean test(Object obj) {
        return TFShopWindowManagerImpl._lambda$null$1(this.arg$1, (TFItemListCategory) obj);
    }
}
