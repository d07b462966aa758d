/*
 * Tests one search token against the captured promotion's lowercased subtitle, so allMatch over
 * the tokens keeps the promotion only when its subtitle contains every token.
 */
package it.norlarel.sdk.managers.impl;

import com.annimon.stream.function.Predicate;

import it.norlarel.sdk.model.shopwindow.TFPromotion;

final class HintsSubtitlePredicate implements Predicate {
    private final TFPromotion promotion;

    private HintsSubtitlePredicate(TFPromotion promotion) {
        this.promotion = promotion;
    }

    public static Predicate create(TFPromotion promotion) {
        return new HintsSubtitlePredicate(promotion);
    }

    @Override
    public boolean test(Object o) {
        return HintsTagSearchCallback.subtitleContainsToken(this.promotion, (String) o);
    }
}
