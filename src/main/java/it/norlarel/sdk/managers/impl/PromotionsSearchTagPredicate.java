/*
 * Keeps a promotion when its containsTag check passes for the captured tag list, delegating to
 * PromotionsSearchCallback.hasAnyTag while search results are filtered.
 */
package it.norlarel.sdk.managers.impl;

import com.annimon.stream.function.Predicate;

import it.norlarel.sdk.model.shopwindow.TFPromotion;

import java.util.List;

final class PromotionsSearchTagPredicate implements Predicate {
    private final List tags;

    private PromotionsSearchTagPredicate(List tags) {
        this.tags = tags;
    }

    public static Predicate create(List tags) {
        return new PromotionsSearchTagPredicate(tags);
    }

    @Override
    public boolean test(Object o) {
        // The cast throws ClassCastException on anything other than TFPromotion.
        return PromotionsSearchCallback.hasAnyTag(this.tags, (TFPromotion) o);
    }
}
