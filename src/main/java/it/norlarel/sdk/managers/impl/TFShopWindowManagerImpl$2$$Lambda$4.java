package it.norlarel.sdk.managers.impl;

import com.annimon.stream.function.Consumer;

import it.norlarel.sdk.model.shopwindow.TFPromotion;

import java.util.List;

/**
 * Appends a hint for each streamed promotion to the captured hints list, changing that list in
 * place.
 */
final class TFShopWindowManagerImpl$2$$Lambda$4 implements Consumer {
    private final List hints;

    private TFShopWindowManagerImpl$2$$Lambda$4(List hints) {
        this.hints = hints;
    }

    public static Consumer lambdaFactory$(List hints) {
        return new TFShopWindowManagerImpl$2$$Lambda$4(hints);
    }

    @Override
    public void accept(Object o) {
        TFShopWindowManagerImpl$2._lambda$null$4(this.hints, (TFPromotion) o);
    }
}
