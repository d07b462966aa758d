package it.norlarel.sdk.managers.impl;

import com.annimon.stream.function.Predicate;

import it.norlarel.sdk.model.shopwindow.TFPromotion;

import java.util.List;

/**
 * Filter that keeps a promotion only when its containsTag accepts the captured tags list.
 */
final class TFShopWindowManagerImpl$3$$Lambda$1 implements Predicate {
    private final List tags;

    private TFShopWindowManagerImpl$3$$Lambda$1(List tags) {
        this.tags = tags;
    }

    public static Predicate lambdaFactory$(List tags) {
        return new TFShopWindowManagerImpl$3$$Lambda$1(tags);
    }

    @Override
    public boolean test(Object o) {
        return TFShopWindowManagerImpl$3._lambda$onSuccess$0(this.tags, (TFPromotion) o);
    }
}
