/*
 * Serves brands by pairing a network brand service with a persistent async cache. Each call builds
 * a cache key and passes the network fetch as a lambda, so the fetch runs only if the cache
 * invokes it. List results are deduplicated and ordered before they reach the caller.
 */
package it.norlarel.sdk.services.impl;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;

import it.norlarel.sdk.internal.persistence.async.AsyncPersistenceCache;
import it.norlarel.sdk.model.common.ServiceRequestMode;
import it.norlarel.sdk.model.shopwindow.TFBrand;
import it.norlarel.sdk.network.services.TFBrandService;
import it.norlarel.sdk.services.BrandService;
import it.norlarel.sdk.utils.TFCacheKeys;

import java.util.List;

import org.jdeferred.DoneFilter;
import org.jdeferred.Promise;

public class BrandServiceImpl implements BrandService {

    private AsyncPersistenceCache cache;

    private TFBrandService brandService;

    public BrandServiceImpl(AsyncPersistenceCache cache, TFBrandService brandService) {
        this.cache = cache;
        this.brandService = brandService;
    }

    @Override
    public Promise<List<TFBrand>, Throwable, Void> list(final ServiceRequestMode mode) {
        // The list is cached under a single fixed key. The filter groups brands by id and keeps
        // the first brand in each group, then sorts by ord. For example, ids a(ord 2), a(ord 5),
        // b(ord 1) become b, a(ord 2).
        return this.cache.caching(TFCacheKeys.BRAND_LIST.toString(), mode, () -> this.brandService.list().promise().then(new DoneFilter<List<TFBrand>, List<TFBrand>>() {
            @Override
            public List<TFBrand> filterDone(List<TFBrand> result) {
                return Stream.of(result)
                        .groupBy(TFBrand::getId)
                        .map(stringTFBrandEntry -> stringTFBrandEntry.getValue().get(0))
                        .sortBy(TFBrand::getOrd)
                        .collect(Collectors.toList());
            }
        }));
    }

    @Override
    public Promise<TFBrand, Throwable, Void> get(String brandId, final ServiceRequestMode mode) {
        // The key is the BRAND_GET text with the id appended, so each brand gets its own cache
        // entry.
        return this.cache.caching(TFCacheKeys.BRAND_GET.toString() + brandId, mode, () -> this.brandService.get(brandId).promise().then(new DoneFilter<TFBrand, TFBrand>() {
            @Override
            public TFBrand filterDone(TFBrand result) {
                // Identity filter: the network result passes through unchanged.
                return result;
            }
        }));
    }
}
