/*
 * Appends a PROMO hint for each promotion a stream passes to it, writing into the hints list it
 * was created with through HintsTagSearchCallback.addPromotionHint.
 */
package it.norlarel.sdk.managers.impl;

import com.annimon.stream.function.Consumer;

import it.norlarel.sdk.model.shopwindow.TFPromotion;

import java.util.List;

final class HintsPromotionConsumer implements Consumer {
    private final List hints;

    private HintsPromotionConsumer(List hints) {
        // The list is held by reference, so every accepted promotion lands in the caller's list.
        this.hints = hints;
    }

    public static Consumer create(List hints) {
        return new HintsPromotionConsumer(hints);
    }

    @Override
    public void accept(Object o) {
        HintsTagSearchCallback.addPromotionHint(this.hints, (TFPromotion) o);
    }
}
