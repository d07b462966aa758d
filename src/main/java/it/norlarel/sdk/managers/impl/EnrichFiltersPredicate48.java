/*
 * Exposes TFShopWindowManagerImpl._lambda$enrichFilters$48 as an annimon stream Predicate over
 * TFItem elements, backed by one shared stateless instance.
 */
package it.norlarel.sdk.managers.impl;

import com.annimon.stream.function.Predicate;

import it.norlarel.sdk.model.shopwindow.TFItem;

final class EnrichFiltersPredicate48 implements Predicate {

    private static final EnrichFiltersPredicate48 instance = new EnrichFiltersPredicate48();
    private EnrichFiltersPredicate48() {
        
    }

    /**
     * Every call returns the same object, because the class has no fields to differ between
     * callers.
     */
    public static Predicate create() {
        return instance;
    }

    @Override
    public boolean test(Object o) {
        return TFShopWindowManagerImpl._lambda$enrichFilters$48((TFItem) o);
    }
}
