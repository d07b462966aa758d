/*
 * Stream-API Predicate over TFBrand elements, bound to a captured names array. The verdict for
 * each brand comes from TFShopWindowManagerImpl._lambda$null$61, which receives that array.
 */
package it.norlarel.sdk.managers.impl;

import com.annimon.stream.function.Predicate;

import it.norlarel.sdk.model.shopwindow.TFBrand;

final class BrandNamePredicate implements Predicate {

    private final String[] names;

    private BrandNamePredicate(String[] names) {
        this.names = names;
    }

    public static Predicate create(String[] names) {
        return new BrandNamePredicate(names);
    }

    @Override
    public boolean test(Object value) {
        return TFShopWindowManagerImpl._lambda$null$61(this.names, (TFBrand) value);
    }
}
