/*
 * Stream-API Predicate over strings, bound to one TFBrand. test casts each value to String and
 * returns what TFShopWindowManagerImpl._lambda$null$60 reports for that brand and string.
 */
package it.norlarel.sdk.managers.impl;

import com.annimon.stream.function.Predicate;

import it.norlarel.sdk.model.shopwindow.TFBrand;

final class BrandNameMatchPredicate implements Predicate {

    private final TFBrand brand;

    private BrandNameMatchPredicate(TFBrand brand) {
        this.brand = brand;
    }

    public static Predicate create(TFBrand brand) {
        return new BrandNameMatchPredicate(brand);
    }

    @Override
    public boolean test(Object value) {
        return TFShopWindowManagerImpl._lambda$null$60(this.brand, (String) value);
    }
}
