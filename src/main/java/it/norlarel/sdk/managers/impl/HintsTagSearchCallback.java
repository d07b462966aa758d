/*
 * Turns a tag search result into promotion hints. onSuccess asks for the full promotion list in
 * Normal mode, and the static helpers filter that list and append a PROMO TFHint for each kept
 * promotion to the shared hints list. Results travel only through hints. onFail,
 * resolveAfterFlatFailure and addMatchingPromotionHints each resolve categoryDeferred with null,
 * so waiters learn only that the step ended. The small predicate and consumer classes call back
 * into these static helpers.
 */
package it.norlarel.sdk.managers.impl;

import com.annimon.stream.Stream;

import it.norlarel.sdk.model.common.ServiceRequestMode;
import it.norlarel.sdk.model.network.TFCallback;
import it.norlarel.sdk.model.network.TFError;
import it.norlarel.sdk.model.shopwindow.TFHint;
import it.norlarel.sdk.model.shopwindow.TFItem;
import it.norlarel.sdk.model.shopwindow.TFPromotion;

import java.util.List;

import org.jdeferred.Deferred;

class HintsTagSearchCallback implements TFCallback<List<TFPromotion>> {
    final TFShopWindowManagerImpl manager;
    final String[] searchTokens;
    /**
     * Output list shared with the caller; hints are appended in place rather than returned.
     */
    final List hints;
    final Deferred categoryDeferred;

    HintsTagSearchCallback(TFShopWindowManagerImpl manager, String[] searchTokens, List hints, Deferred deferred) {
        this.manager = manager;
        this.searchTokens = searchTokens;
        this.hints = hints;
        this.categoryDeferred = deferred;
    }

    @Override
    public void onSuccess(List<TFPromotion> list) {
        // Both the done and fail branches resolve categoryDeferred with null, so the deferred completes
        // whether or not the full list loads.
        this.manager.promotionService.flat(ServiceRequestMode.Normal).done(HintsFlatDoneCallback.create(list, this.searchTokens, this.hints, this.categoryDeferred)).fail(HintsFlatFailCallback.create(this.categoryDeferred));
    }

    static void addMatchingPromotionHints(List foundPromotions, String[] searchTokens, List hints, Deferred deferred, List allPromotions) {
        Stream.of(allPromotions).filter(HintsPromotionPredicate.create(foundPromotions, searchTokens))
                .forEach(HintsPromotionConsumer.create(hints));
        // Resolved only after forEach has appended every hint, so anyone waiting on the deferred
        // sees the complete list.
        deferred.resolve(null);
    }

    static boolean isSamePromotion(TFPromotion promotion, TFPromotion other) {
        // Ids are compared with equals, so a null id on the first promotion throws
        // NullPointerException.
        return promotion.getPromotionId().equals(other.getPromotionId());
    }

    // Keeps a promotion if it was already found, or if its title or its subtitle contains every token
    static boolean isFoundOrMatchesAllTokens(List foundPromotions, String[] searchTokens, TFPromotion promotion) {
        // With tokens {"pizza","pasta"}, the title "Pizza & Pasta Night" keeps the promotion
        // because its lowercased form contains both tokens. A title with only "pizza" falls
        // through to the subtitle check. Tokens are not lowercased, so a token with an uppercase
        // letter never matches. An empty token array makes allMatch true, so every promotion is
        // kept.
        return Stream.of(foundPromotions).anyMatch(HintsFoundPromotionPredicate.create(promotion))
                || Stream.of(searchTokens).allMatch(HintsTitlePredicate.create(promotion))
                || Stream.of(searchTokens).allMatch(HintsSubtitlePredicate.create(promotion));
    }

    static boolean titleContainsToken(TFPromotion promotion, String token) {
        return promotion.getTitle().toLowerCase().contains(token);
    }

    static boolean subtitleContainsToken(TFPromotion promotion, String token) {
        return promotion.getSubtitle().toLowerCase().contains(token);
    }

    static void addPromotionHint(List hints, TFPromotion promotion) {
        // Each hint carries the promotion id and title and is always typed PROMO.
        hints.add(new TFHint(promotion.getPromotionId(), promotion.getTitle(), TFItem.TFType.PROMO));
    }

    /**
     * The error is ignored, so a failed list load still completes the deferred.
     */
    static void resolveAfterFlatFailure(Deferred deferred, Throwable error) {
        deferred.resolve(null);
    }

    @Override
    public void onFail(TFError error) {
        this.categoryDeferred.resolve(null);
    }

}
