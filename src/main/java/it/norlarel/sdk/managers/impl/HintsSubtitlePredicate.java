package it.norlarel.sdk.managers.impl;

import com.annimon.stream.function.Predicate;

import it.norlarel.sdk.model.shopwindow.TFPromotion;

/**
 * Same token test as the title check, but on the lowercased subtitle. A promotion passes if either
 * text holds every token.
 */
final class HintsSubtitlePredicate implements Predicate {
    private final TFPromotion promotion;

    private HintsSubtitlePredicate(TFPromotion promotion) {
        this.promotion = promotion;
    }

    public static Predicate lambdaFactory$(TFPromotion promotion) {
        return new HintsSubtitlePredicate(promotion);
    }

    @Override
    public boolean test(Object o) {
        return HintsTagSearchCallback._lambda$null$2(this.promotion, (String) o);
    }
}
