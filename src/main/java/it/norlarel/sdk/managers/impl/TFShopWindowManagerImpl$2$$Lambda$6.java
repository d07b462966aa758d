package it.norlarel.sdk.managers.impl;

import com.annimon.stream.function.Predicate;

import it.norlarel.sdk.model.shopwindow.TFPromotion;

/**
 * Token test on the captured promotion's lowercased title. It is used with allMatch, so every
 * token must appear.
 */
final class TFShopWindowManagerImpl$2$$Lambda$6 implements Predicate {
    private final TFPromotion promotion;

    private TFShopWindowManagerImpl$2$$Lambda$6(TFPromotion promotion) {
        this.promotion = promotion;
    }

    public static Predicate lambdaFactory$(TFPromotion promotion) {
        return new TFShopWindowManagerImpl$2$$Lambda$6(promotion);
    }

    @Override
    public boolean test(Object o) {
        return TFShopWindowManagerImpl$2._lambda$null$1(this.promotion, (String) o);
    }
}
