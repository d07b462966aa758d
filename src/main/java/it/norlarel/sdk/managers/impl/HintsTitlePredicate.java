/*
 * Tests one search token against the captured promotion's lowercased title, so allMatch over the
 * tokens keeps the promotion only when its title contains every token.
 */
package it.norlarel.sdk.managers.impl;

import com.annimon.stream.function.Predicate;

import it.norlarel.sdk.model.shopwindow.TFPromotion;

final class HintsTitlePredicate implements Predicate {
    private final TFPromotion promotion;

    private HintsTitlePredicate(TFPromotion promotion) {
        this.promotion = promotion;
    }

    public static Predicate create(TFPromotion promotion) {
        return new HintsTitlePredicate(promotion);
    }

    @Override
    public boolean test(Object o) {
        return HintsTagSearchCallback.titleContainsToken(this.promotion, (String) o);
    }
}
