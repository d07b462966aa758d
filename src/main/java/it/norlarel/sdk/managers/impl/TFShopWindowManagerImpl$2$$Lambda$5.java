package it.norlarel.sdk.managers.impl;

import com.annimon.stream.function.Predicate;

import it.norlarel.sdk.model.shopwindow.TFPromotion;

/**
 * True when a found promotion has the same promotionId as the captured one, which keeps it
 * regardless of tokens.
 */
final class TFShopWindowManagerImpl$2$$Lambda$5 implements Predicate {
    private final TFPromotion promotion;

    private TFShopWindowManagerImpl$2$$Lambda$5(TFPromotion promotion) {
        this.promotion = promotion;
    }

    public static Predicate lambdaFactory$(TFPromotion promotion) {
        return new TFShopWindowManagerImpl$2$$Lambda$5(promotion);
    }

    @Override
    public boolean test(Object o) {
        return TFShopWindowManagerImpl$2._lambda$null$0(this.promotion, (TFPromotion) o);
    }
}
