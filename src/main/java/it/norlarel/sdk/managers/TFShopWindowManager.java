/*
 * Contract for the shop window: categories, brands, promotions, keyword hints, tag search and the
 * wish list. Reads take a ServiceRequestMode. Several reads also take a Comparator, so the caller
 * chooses the order of the returned list. Every result arrives through a TFCallback.
 */
package it.norlarel.sdk.managers;

import it.norlarel.sdk.model.common.ServiceRequestMode;
import it.norlarel.sdk.model.common.TFRewardType;
import it.norlarel.sdk.model.network.TFCallback;
import it.norlarel.sdk.model.shopwindow.TFBrand;
import it.norlarel.sdk.model.shopwindow.TFCategoryEx;
import it.norlarel.sdk.model.shopwindow.TFCategoryRequestType;
import it.norlarel.sdk.model.shopwindow.TFHint;
import it.norlarel.sdk.model.shopwindow.TFItem;
import it.norlarel.sdk.model.shopwindow.TFListUpdate;
import it.norlarel.sdk.model.shopwindow.TFPromotion;
import it.norlarel.sdk.model.shopwindow.TFWishList;

import java.util.Comparator;
import java.util.List;

public interface TFShopWindowManager
{
    /**
     * maxLevel, rewardTypes and requestType go with the request, and categoryComparator orders the
     * TFCategoryEx results.
     */
    void getCategories(final ServiceRequestMode mode, final int maxLevel, final Comparator<TFCategoryEx> categoryComparator, final List<TFRewardType> rewardTypes, final TFCategoryRequestType requestType, final TFCallback<List<TFCategoryEx>> callback);
    void getBrands(final ServiceRequestMode mode, final Comparator<TFBrand> brandComparator, final TFCallback<List<TFBrand>> callback);
    void getBrand(final ServiceRequestMode mode, final String brandId, final TFCallback<TFBrand> callback);
    /**
     * filters is passed along with the request. promotionComparator orders the returned
     * promotions.
     */
    void getPromotions(final ServiceRequestMode mode, final List<TFItem> filters, final Comparator<TFPromotion> promotionComparator, final TFCallback<List<TFPromotion>> callback);
    /**
     * keyword is combined with a list of TFItem.TFType values for the hint lookup.
     */
    void getHints(final String keyword, final List<TFItem.TFType> types, final TFCallback<List<TFHint>> callback);
    /**
     * Searching by tag keywords delivers promotions, not hints.
     */
    void searchForTags(final List<String> keywords, final TFCallback<List<TFPromotion>> callback);
    void getWishList(final ServiceRequestMode mode, final TFCallback<TFWishList> callback);
    /**
     * The callback receives a whole TFWishList, not a success flag.
     */
    void updateWishList(final List<TFListUpdate> updates, final TFCallback<TFWishList> callback);
}
