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

/**
 * Callback for a first promotion lookup. On success it scans the full flat promotion list and
 * appends matching entries to hints as PROMO hints.
 */
class HintsTagSearchCallback implements TFCallback<List<TFPromotion>> {
    final TFShopWindowManagerImpl manager;
    final String[] searchTokens;
    final List hints;
    final Deferred dmCat;

    HintsTagSearchCallback(TFShopWindowManagerImpl manager, String[] searchTokens, List hints, Deferred deferred) {
        this.manager = manager;
        this.searchTokens = searchTokens;
        this.hints = hints;
        this.dmCat = deferred;
    }

    @Override
    public void onSuccess(List<TFPromotion> list) {
        // Both the done and fail branches resolve dmCat with null, so the deferred completes
        // whether or not the full list loads.
        this.manager.promotionService.flat(ServiceRequestMode.Normal).done(HintsFlatDoneCallback.lambdaFactory$(list, this.searchTokens, this.hints, this.dmCat)).fail(HintsFlatFailCallback.lambdaFactory$(this.dmCat));
    }

    static void _lambda$onSuccess$5(List foundPromotions, String[] searchTokens, List hints, Deferred deferred, List allPromotions) {
        Stream.of(allPromotions).filter(HintsPromotionPredicate.lambdaFactory$(foundPromotions, searchTokens))
                .forEach(HintsPromotionConsumer.lambdaFactory$(hints));
        // Resolved only after forEach has appended every hint, so waiters see the filled list.
        deferred.resolve(null);
    }

    static boolean _lambda$null$0(TFPromotion promotion, TFPromotion other) {
        return promotion.getPromotionId().equals(other.getPromotionId());
    }

    // Keeps a promotion if it was already found, or if its title or its subtitle contains every token
    static boolean _lambda$null$3(List foundPromotions, String[] searchTokens, TFPromotion promotion) {
        return Stream.of(foundPromotions).anyMatch(HintsFoundPromotionPredicate.lambdaFactory$(promotion))
                || Stream.of(searchTokens).allMatch(HintsTitlePredicate.lambdaFactory$(promotion))
                || Stream.of(searchTokens).allMatch(HintsSubtitlePredicate.lambdaFactory$(promotion));
    }

    static boolean _lambda$null$1(TFPromotion promotion, String token) {
        // Only the title is lowercased, so an uppercase token never matches. An empty token array
        // makes allMatch true for every promotion.
        return promotion.getTitle().toLowerCase().contains(token);
    }

    static boolean _lambda$null$2(TFPromotion promotion, String token) {
        return promotion.getSubtitle().toLowerCase().contains(token);
    }

    static void _lambda$null$4(List hints, TFPromotion promotion) {
        hints.add(new TFHint(promotion.getPromotionId(), promotion.getTitle(), TFItem.TFType.PROMO));
    }

    static void _lambda$onSuccess$6(Deferred deferred, Throwable error) {
        deferred.resolve(null);
    }

    @Override
    public void onFail(TFError error) {
        this.dmCat.resolve(null);
    }

}
