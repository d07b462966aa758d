/*
 * Matches a promotion from a stream against one captured promotion by comparing promotion ids
 * through HintsTagSearchCallback.isSamePromotion, so the hints search can tell whether a promotion
 * was already found.
 */
package it.norlarel.sdk.managers.impl;

import com.annimon.stream.function.Predicate;

import it.norlarel.sdk.model.shopwindow.TFPromotion;

final class HintsFoundPromotionPredicate implements Predicate {
    private final TFPromotion promotion;

    private HintsFoundPromotionPredicate(TFPromotion promotion) {
        this.promotion = promotion;
    }

    public static Predicate create(TFPromotion promotion) {
        return new HintsFoundPromotionPredicate(promotion);
    }

    @Override
    public boolean test(Object o) {
        // The cast throws ClassCastException if the stream holds anything other than TFPromotion.
        return HintsTagSearchCallback.isSamePromotion(this.promotion, (TFPromotion) o);
    }
}
