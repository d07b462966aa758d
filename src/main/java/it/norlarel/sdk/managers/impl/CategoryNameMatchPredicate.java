/*
 * Predicate over strings tied to a single TFCategory. Each tested value is cast to String and
 * judged against that category by TFShopWindowManagerImpl._lambda$null$54, whose boolean is
 * returned as the result.
 */
package it.norlarel.sdk.managers.impl;

import com.annimon.stream.function.Predicate;

import it.norlarel.sdk.model.shopwindow.TFCategory;

final class CategoryNameMatchPredicate implements Predicate {

    private final TFCategory category;

    private CategoryNameMatchPredicate(TFCategory category) {
        this.category = category;
    }

    public static Predicate create(TFCategory category) {
        return new CategoryNameMatchPredicate(category);
    }

    @Override
    public boolean test(Object value) {
        return TFShopWindowManagerImpl._lambda$null$54(this.category, (String) value);
    }
}
