package it.norlarel.sdk.managers.impl;

import com.annimon.stream.function.Predicate;

import it.norlarel.sdk.model.shopwindow.TFPromotion;

import java.util.List;

/**
 * Predicate that keeps a promotion only when the outer manager's filter accepts it for the
 * captured enrich filters.
 */
final class FlattenPromotionsPredicate implements Predicate {
    /**
     * Held so the outer manager can be reached through this$0.
     */
    private final FlattenPromotionsPipe arg$1;
    private final List arg$2;

    private FlattenPromotionsPredicate(FlattenPromotionsPipe promotionFilter, List enrichFilters) {
        this.arg$1 = promotionFilter;
        this.arg$2 = enrichFilters;
    }

    public static Predicate lambdaFactory$(FlattenPromotionsPipe promotionFilter, List enrichFilters) {
        return new FlattenPromotionsPredicate(promotionFilter, enrichFilters);
    }

    @Override
    public boolean test(Object obj) {
        // Elements that are not TFPromotion throw ClassCastException.
        return FlattenPromotionsPipe._lambda$filterDone$0(this.arg$1, this.arg$2, (TFPromotion) obj);
    }
}
