/*
 * Predicate over TFCategory elements, bound to one TFItem. Each category is tested against that
 * item by TFShopWindowManagerImpl._lambda$null$51, and its boolean is returned unchanged.
 */
package it.norlarel.sdk.managers.impl;

import com.annimon.stream.function.Predicate;

import it.norlarel.sdk.model.shopwindow.TFCategory;
import it.norlarel.sdk.model.shopwindow.TFItem;

final class ItemCategoryPredicate implements Predicate {

    private final TFItem item;

    private ItemCategoryPredicate(TFItem item) {
        this.item = item;
    }

    public static Predicate create(TFItem item) {
        return new ItemCategoryPredicate(item);
    }

    @Override
    public boolean test(Object value) {
        return TFShopWindowManagerImpl._lambda$null$51(this.item, (TFCategory) value);
    }
}
