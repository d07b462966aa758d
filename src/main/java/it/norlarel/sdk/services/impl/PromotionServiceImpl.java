/*
 * Serves promotion data through the shared asynchronous cache, with the promotion network service
 * behind it. The list call first drops expired cached entries. It then lets the cache choose
 * between stored and fetched data, and sorts whatever comes back by its order value. The
 * single-item call caches, per id, a pair of the promotion and its brand id.
 */
package it.norlarel.sdk.services.impl;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;

import it.norlarel.sdk.internal.commons.Tuple.Tuple2;
import it.norlarel.sdk.internal.persistence.async.AsyncPersistenceCache;
import it.norlarel.sdk.model.common.ServiceRequestMode;
import it.norlarel.sdk.model.shopwindow.TFPromotion;
import it.norlarel.sdk.network.services.TFPromotionService;
import it.norlarel.sdk.services.BrandService;
import it.norlarel.sdk.services.PromotionService;
import it.norlarel.sdk.utils.TFCacheKeys;
import it.norlarel.sdk.utils.TFCacheUtils;
import it.norlarel.sdk.utils.TFLogger;

import java.util.List;

import org.jdeferred.DoneFilter;
import org.jdeferred.Promise;
import org.jdeferred.android.AndroidDeferredObject;
import org.jdeferred.impl.DeferredObject;

public class PromotionServiceImpl implements PromotionService {

    private static final String TAG = PromotionServiceImpl.class.getSimpleName();

    private AsyncPersistenceCache cache;
    private TFPromotionService promotionService;
    private BrandService brandService;

    public PromotionServiceImpl(AsyncPersistenceCache cache, TFPromotionService promotionService, BrandService brandService) {
        this.cache = cache;
        this.brandService = brandService;
        this.promotionService = promotionService;
    }

    @Override
    public Promise<List<TFPromotion>, Throwable, Void> flat(ServiceRequestMode mode) {

        // When promotions have expired, the promotion list, brand list and category list keys are
        // cleared together before the caching call below, so that call cannot be answered from
        // those stale entries.
        if(TFCacheUtils.getInstance().checkPromotionExpiration()){
            TFLogger.i(TAG, "Promotion cache expired");
            cache.clear(TFCacheKeys.PROMOTION_FLAT.toString(),
                    TFCacheKeys.BRAND_LIST.toString(),
                    TFCacheKeys.CATEGOY_LIST.toString());
        }

        // The sort is chained after the cache, so it applies to results read from cache as well as
        // to freshly fetched ones.
        return this.cache.caching(
                TFCacheKeys.PROMOTION_FLAT.toString(),
                mode,
                () -> promotionService.list().promise())

        .then(new DoneFilter<List<TFPromotion>, List<TFPromotion>>() {
            @Override
            public List<TFPromotion> filterDone(List<TFPromotion> promotions) {
                // Sorts ascending by getOrd, e.g. ord values 3, 1, 2 come out as 1, 2, 3.
                return Stream.of(promotions)
                        .sortBy(promotion -> promotion.getOrd())
                        .collect(Collectors.toList());
            }
        });
    }

    @Override
    public Promise<Tuple2<TFPromotion, String>, Throwable, Void>
    get(String id, ServiceRequestMode mode) {

        // The id is appended to the prefix with no separator, giving one cache entry per
        // promotion.
        return cache.caching(
                TFCacheKeys.PROMOTION_GET.toString() + id,
                mode,
                () -> {

                    // A separate deferred turns the network promise of a promotion into a promise
                    // of the pair: success resolves it with the promotion and its brand id, and
                    // failure rejects it with the same throwable.
                    AndroidDeferredObject<Tuple2<TFPromotion, String>, Throwable, Void> dfd =
                            new AndroidDeferredObject<>(new DeferredObject<>());

                    promotionService.get(id).promise()
                            .then(promotion -> { dfd.resolve(new Tuple2<>(promotion, promotion.getBrandId())); })
                            .fail(throwable -> dfd.reject(throwable));

                    return dfd.promise();
                });
    }
}
