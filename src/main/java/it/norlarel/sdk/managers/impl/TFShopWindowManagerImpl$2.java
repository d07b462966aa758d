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
class TFShopWindowManagerImpl$2 implements TFCallback<List<TFPromotion>> {
    final TFShopWindowManagerImpl manager;
    final String[] searchTokens;
    final List hints;
    final Deferred dmCat;

    TFShopWindowManagerImpl$2(TFShopWindowManagerImpl manager, String[] searchTokens, List hints, Deferred deferred) {
        this.manager = manager;
        this.searchTokens = searchTokens;
        this.hints = hints;
        this.dmCat = deferred;
    }

    @Override
    public void onSuccess(List<TFPromotion> list) {
        // Both the done and fail branches resolve dmCat with null, so the deferred completes
        // whether or not the full list loads.
        this.manager.promotionService.flat(ServiceRequestMode.Normal).done(TFShopWindowManagerImpl$2$$Lambda$1.lambdaFactory$(list, this.searchTokens, this.hints, this.dmCat)).fail(TFShopWindowManagerImpl$2$$Lambda$2.lambdaFactory$(this.dmCat));
    }

    static void _lambda$onSuccess$5(List foundPromotions, String[] searchTokens, List hints, Deferred deferred, List allPromotions) {
        Stream.of(allPromotions).filter(TFShopWindowManagerImpl$2$$Lambda$3.lambdaFactory$(foundPromotions, searchTokens))
                .forEach(TFShopWindowManagerImpl$2$$Lambda$4.lambdaFactory$(hints));
        // Resolved only after forEach has appended every hint, so waiters see the filled list.
        deferred.resolve(null);
    }

    static boolean _lambda$null$0(TFPromotion promotion, TFPromotion other) {
        return promotion.getPromotionId().equals(other.getPromotionId());
    }

    // Keeps a promotion if it was already found, or if its title or its subtitle contains every token
    static boolean _lambda$null$3(List foundPromotions, String[] searchTokens, TFPromotion promotion) {
        return Stream.of(foundPromotions).anyMatch(TFShopWindowManagerImpl$2$$Lambda$5.lambdaFactory$(promotion))
                || Stream.of(searchTokens).allMatch(TFShopWindowManagerImpl$2$$Lambda$6.lambdaFactory$(promotion))
                || Stream.of(searchTokens).allMatch(TFShopWindowManagerImpl$2$$Lambda$7.lambdaFactory$(promotion));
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
