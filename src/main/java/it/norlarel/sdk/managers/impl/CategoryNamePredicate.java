/*
 * Predicate over TFCategory elements that carries a names array into
 * TFShopWindowManagerImpl._lambda$null$55. That call's boolean decides whether each category
 * passes.
 */
package it.norlarel.sdk.managers.impl;

import com.annimon.stream.function.Predicate;

import it.norlarel.sdk.model.shopwindow.TFCategory;

final class CategoryNamePredicate implements Predicate {

    private final String[] names;

    private CategoryNamePredicate(String[] names) {
        this.names = names;
    }

    public static Predicate create(String[] names) {
        return new CategoryNamePredicate(names);
    }

    @Override
    public boolean test(Object value) {
        return TFShopWindowManagerImpl._lambda$null$55(this.names, (TFCategory) value);
    }
}
