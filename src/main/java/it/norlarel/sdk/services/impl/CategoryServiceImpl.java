/*
 * Serves categories from the network category service. Single lookups go through the async
 * persistence cache, but the list always goes to the network. Results of the list are sorted by
 * ord and are not deduplicated.
 */
package it.norlarel.sdk.services.impl;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;

import it.norlarel.sdk.internal.persistence.async.AsyncPersistenceCache;
import it.norlarel.sdk.model.common.ServiceRequestMode;
import it.norlarel.sdk.model.common.TFRewardType;
import it.norlarel.sdk.model.shopwindow.TFCategory;
import it.norlarel.sdk.network.services.TFCategoryService;
import it.norlarel.sdk.services.CategoryService;
import it.norlarel.sdk.utils.TFCacheKeys;
import it.norlarel.sdk.utils.TFLogger;

import java.util.Collections;
import java.util.List;

import org.jdeferred.DoneFilter;
import org.jdeferred.Promise;

public class CategoryServiceImpl implements CategoryService {

    private static final String TAG = CategoryServiceImpl.class.getSimpleName();

    private AsyncPersistenceCache cache;

    private TFCategoryService categoryService;

    public CategoryServiceImpl(AsyncPersistenceCache cache, TFCategoryService categoryService) {
        this.cache = cache;
        this.categoryService = categoryService;
    }

    @Override
    public Promise<List<TFCategory>, Throwable, Void> list(final ServiceRequestMode mode, List<TFRewardType> disabledRewards) {
        // The mode is logged as ignored, and no cache is consulted, so every call to list makes a
        // fresh network request.
        TFLogger.i(TAG, "Ignoring the request mode, fetching new data");
        // Replaces a null argument with an immutable empty list, so the network call always
        // receives a list and never null.
        disabledRewards = disabledRewards == null ? Collections.emptyList() : disabledRewards;
        return this.categoryService.list(disabledRewards).promise().then(new DoneFilter<List<TFCategory>, List<TFCategory>>() {
            @Override
            public List<TFCategory> filterDone(List<TFCategory> result) {
                // Sorts by ord only. Categories that share an id are all kept, unlike the brand
                // list.
                return Stream.of(result)
                        .sortBy(TFCategory::getOrd)
                        .collect(Collectors.toList());
            }
        });
    }

    @Override
    public Promise<TFCategory, Throwable, Void> get(String categoryId, final ServiceRequestMode mode) {
        // String concatenation calls toString on CATEGORYID_GET implicitly, so the key is that
        // text followed by the category id, and each id gets its own cache entry.
        return this.cache.caching(TFCacheKeys.CATEGORYID_GET + categoryId, mode, () -> this.categoryService.get(categoryId).promise().then(new DoneFilter<TFCategory, TFCategory>() {
            @Override
            public TFCategory filterDone(TFCategory result) {
                // Identity filter: the category is returned unchanged.
                return result;
            }
        }));
    }
}
