/*
 * Each test is delegated to HintsTagSearchCallback.isFoundOrMatchesAllTokens with the captured
 * found list and token array.
 */
package it.norlarel.sdk.managers.impl;

import com.annimon.stream.function.Predicate;

import it.norlarel.sdk.model.shopwindow.TFPromotion;

import java.util.List;

/**
 * Predicate that tests each TFPromotion against the captured foundPromotions and String array.
 */
final class HintsPromotionPredicate implements Predicate {
    private final List foundPromotions;
    private final String[] searchTokens;

    private HintsPromotionPredicate(List foundPromotions, String[] searchTokens) {
        // The list and array are stored by reference, so changes made to them elsewhere before a
        // test are seen by that test.
        this.foundPromotions = foundPromotions;
        this.searchTokens = searchTokens;
    }

    public static Predicate create(List foundPromotions, String[] searchTokens) {
        return new HintsPromotionPredicate(foundPromotions, searchTokens);
    }

    @Override
    public boolean test(Object obj) {
        return HintsTagSearchCallback.isFoundOrMatchesAllTokens(this.foundPromotions, this.searchTokens, (TFPromotion) obj);
    }
}
