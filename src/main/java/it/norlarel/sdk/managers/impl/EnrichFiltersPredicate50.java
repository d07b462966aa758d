/*
 * Exposes TFShopWindowManagerImpl._lambda$enrichFilters$50 as an annimon stream Predicate over
 * TFItem elements, backed by one shared stateless instance.
 */
package it.norlarel.sdk.managers.impl;

import com.annimon.stream.function.Predicate;

import it.norlarel.sdk.model.shopwindow.TFItem;

final class EnrichFiltersPredicate50 implements Predicate {

    private static final EnrichFiltersPredicate50 instance = new EnrichFiltersPredicate50();
    private EnrichFiltersPredicate50() {
        
    }

    public static Predicate create() {
        return instance;
    }

    @Override
    public boolean test(Object o) {
        // A non-TFItem element makes the cast throw before the static test runs.
        return TFShopWindowManagerImpl._lambda$enrichFilters$50((TFItem) o);
    }
}
