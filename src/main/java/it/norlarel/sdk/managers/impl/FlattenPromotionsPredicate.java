/*
 * Stream predicate bound to one FlattenPromotionsPipe and its filter list. Each test casts the
 * element to TFPromotion and leaves the decision to FlattenPromotionsPipe.acceptedByManager, so
 * the acceptance rules live in the manager's filter method and not here.
 */
package it.norlarel.sdk.managers.impl;

import com.annimon.stream.function.Predicate;

import it.norlarel.sdk.model.shopwindow.TFPromotion;

import java.util.List;

final class FlattenPromotionsPredicate implements Predicate {
    /**
     * Held so the outer manager can be reached through manager.
     */
    private final FlattenPromotionsPipe pipe;
    private final List enrichFilters;

    private FlattenPromotionsPredicate(FlattenPromotionsPipe promotionFilter, List enrichFilters) {
        this.pipe = promotionFilter;
        this.enrichFilters = enrichFilters;
    }

    public static Predicate create(FlattenPromotionsPipe promotionFilter, List enrichFilters) {
        return new FlattenPromotionsPredicate(promotionFilter, enrichFilters);
    }

    @Override
    public boolean test(Object obj) {
        // An element that is not a TFPromotion throws ClassCastException here, so the stream must
        // carry only promotions.
        return FlattenPromotionsPipe.acceptedByManager(this.pipe, this.enrichFilters, (TFPromotion) obj);
    }
}
