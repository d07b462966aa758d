/*
 * Serves the shopping list through the persistence cache, with the network service as the source
 * of data. list reads under one cache key, and the request mode goes to the cache. update first
 * sends the list to the server. On success it writes the same list under that key by forcing
 * FetchNewData with a producer that returns the list itself.
 */
package it.norlarel.sdk.services.impl;

import it.norlarel.sdk.internal.commons.Promises;
import it.norlarel.sdk.internal.persistence.async.AsyncPersistenceCache;
import it.norlarel.sdk.model.common.ServiceRequestMode;
import it.norlarel.sdk.model.shopwindow.TFShoppingList;
import it.norlarel.sdk.network.TFNetworkManagerImpl;
import it.norlarel.sdk.network.services.TFShoppingListService;
import it.norlarel.sdk.services.ShoppingListService;
import it.norlarel.sdk.utils.TFCacheKeys;

import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;

public class ShoppingListServiceImpl implements ShoppingListService {
    private AsyncPersistenceCache cache;
    private TFShoppingListService shoppingListService;

    public ShoppingListServiceImpl(TFNetworkManagerImpl networkManager, AsyncPersistenceCache cache) {
        this.shoppingListService = networkManager.getShoppingListService();
        this.cache = cache;
    }

    @Override
    public Promise<TFShoppingList, Throwable, Void> list(ServiceRequestMode mode) {
        // The cache's handling of mode decides whether this producer, and so a network call, runs
        // at all.
        return this.cache.caching(TFCacheKeys.SHOPPINGLIST_GET.toString(), mode, () -> {
            return this.shoppingListService.list().promise();
        });
    }

    @Override
    public Promise<Boolean, Throwable, Void> update(TFShoppingList shoppingList) {
        // Returned at once and settled later: resolved only after both the server update and the
        // cache write succeed.
        DeferredObject<Boolean, Throwable, Void> deferred = Promises.incomplete();
        this.shoppingListService.update(shoppingList).promise().done(data -> {
            // Store the updated list in the cache before reporting success
            this.cache.caching(TFCacheKeys.SHOPPINGLIST_GET.toString(), ServiceRequestMode.FetchNewData, () -> {
                // Stores the list the caller passed in; the server's response data is ignored.
                return Promises.completed(shoppingList);
            }).done(data1 -> {
                // true is the only value this promise resolves with; a failure in either step
                // rejects it with that Throwable.
                deferred.resolve(true);
            }).fail(deferred::reject);
        }).fail(deferred::reject);
        return deferred;
    }
}
