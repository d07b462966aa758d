/*
 * Holds the state of one hint search: promotions already found, search tokens, the hints list and
 * the Deferred to settle. When a list resolves, it passes all of them plus that list to
 * HintsTagSearchCallback.addMatchingPromotionHints.
 */
package it.norlarel.sdk.managers.impl;

import java.util.List;

import org.jdeferred.Deferred;
import org.jdeferred.DoneCallback;

final class HintsFlatDoneCallback implements DoneCallback {
    private final List foundPromotions;
    private final String[] searchTokens;
    private final List hints;
    private final Deferred deferred;

    private HintsFlatDoneCallback(List foundPromotions, String[] searchTokens, List hints, Deferred deferred) {
        this.foundPromotions = foundPromotions;
        this.searchTokens = searchTokens;
        this.hints = hints;
        this.deferred = deferred;
    }

    public static DoneCallback create(List foundPromotions, String[] searchTokens, List hints, Deferred deferred) {
        return new HintsFlatDoneCallback(foundPromotions, searchTokens, hints, deferred);
    }

    @Override
    public void onDone(Object obj) {
        // The resolved value is cast to a raw List, and the deferred is handed on rather than
        // settled in this callback.
        HintsTagSearchCallback.addMatchingPromotionHints(this.foundPromotions, this.searchTokens, this.hints, this.deferred, (List) obj);
    }
}
