/*
 * Narrows a list of TFPromotion values as a promise step. When enrich filters are given, each
 * promotion is tested through FlattenPromotionsPredicate, which calls acceptedByManager here, and
 * only promotions the manager's filter method accepts are kept.
 */
package it.norlarel.sdk.managers.impl;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;

import it.norlarel.sdk.model.shopwindow.TFPromotion;

import java.util.List;

import org.jdeferred.DoneFilter;

class FlattenPromotionsPipe implements DoneFilter<List<TFPromotion>, List<TFPromotion>> {
    final TFShopWindowManagerImpl manager;
    final List enrichFilters;

    FlattenPromotionsPipe(TFShopWindowManagerImpl manager, List enrichFilters) {
        this.manager = manager;
        this.enrichFilters = enrichFilters;
    }

    @Override
    public List<TFPromotion> filterDone(List<TFPromotion> list) {
        // A null or empty filter list skips filtering and returns the same list instance
        // unchanged, not a copy.
        if (this.enrichFilters != null && !this.enrichFilters.isEmpty()) {
            // Collects into a new list; kept promotions stay in input order.
            return (List) Stream.of(list).filter(FlattenPromotionsPredicate.create(this, this.enrichFilters)).collect(Collectors.toList());
        }
        return list;
    }

    static boolean acceptedByManager(FlattenPromotionsPipe promotionFilter, List enrichFilters, TFPromotion promotion) {
        // Static entry point for FlattenPromotionsPredicate, so it can reach the manager field
        // together with the captured filters.
        return promotionFilter.manager.filter(promotion, enrichFilters);
    }
}
