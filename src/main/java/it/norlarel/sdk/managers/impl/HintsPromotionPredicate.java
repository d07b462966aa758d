package it.norlarel.sdk.managers.impl;

import com.annimon.stream.function.Predicate;

import it.norlarel.sdk.model.shopwindow.TFPromotion;

import java.util.List;

/**
 * Predicate that tests each TFPromotion against the captured list and String array.
 */
final class HintsPromotionPredicate implements Predicate {
    private final List arg$1;
    private final String[] arg$2;

    private HintsPromotionPredicate(List list, String[] values) {
        this.arg$1 = list;
        this.arg$2 = values;
    }

    public static Predicate lambdaFactory$(List list, String[] values) {
        return new HintsPromotionPredicate(list, values);
    }

    @Override
    public boolean test(Object obj) {
        // Elements that are not TFPromotion throw ClassCastException instead of returning false.
        return HintsTagSearchCallback._lambda$null$3(this.arg$1, this.arg$2, (TFPromotion) obj);
    }
}
