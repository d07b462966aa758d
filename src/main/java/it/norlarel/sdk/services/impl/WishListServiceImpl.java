/*
 * Reads and updates the user's wish list, keeping the cached copy in step with the server. Reads
 * go through the cache under the WISHLIST_GET key. An update first goes to the server, then
 * replaces that cached entry with the submitted list.
 */
package it.norlarel.sdk.services.impl;

import it.norlarel.sdk.internal.commons.Promises;
import it.norlarel.sdk.internal.persistence.async.AsyncPersistenceCache;
import it.norlarel.sdk.model.common.ServiceRequestMode;
import it.norlarel.sdk.model.shopwindow.TFWishList;
import it.norlarel.sdk.network.services.TFWishListService;
import it.norlarel.sdk.services.WishListService;
import it.norlarel.sdk.utils.TFCacheKeys;

import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;

public class WishListServiceImpl implements WishListService
{
    private AsyncPersistenceCache cache;
    private TFWishListService wishListService;

    public WishListServiceImpl(AsyncPersistenceCache cache, TFWishListService wishListService)
    {
        this.cache = cache;
        this.wishListService = wishListService;
    }

    @Override
    public Promise<TFWishList, Throwable, Void> get(ServiceRequestMode mode)
    {
        return cache.caching(
                TFCacheKeys.WISHLIST_GET.toString(),
                mode,
                () ->
                {
                    // A fresh deferred relays the network result, resolving or rejecting it with
                    // the same value.
                    DeferredObject<TFWishList, Throwable, Void> response = Promises.incomplete();

                    wishListService.list().promise()
                            .done(wishList -> response.resolve(wishList))
                            .fail(error -> response.reject(error));

                    return response.promise();
                }
        );
    }

    @Override
    public Promise<Boolean, Throwable, Void> update(TFWishList wishList)
    {
        DeferredObject<Boolean, Throwable, Void> response = Promises.incomplete();

        wishListService.update(wishList).promise()
                .done(_null ->
                {
                    // Forces FetchNewData with an already-completed promise of the submitted list,
                    // so the entry read by get is replaced without a second network call.
                    cache.caching(
                            TFCacheKeys.WISHLIST_GET.toString(),
                            ServiceRequestMode.FetchNewData,
                            () -> Promises.completed(wishList)
                    )
                            .done(_wishList -> response.resolve(true))
                            .fail(error -> response.reject(error));
                })
                .fail(error -> response.reject(error));

        // The deferred itself is returned as the promise, and it settles from the callbacks above.
        return response;
    }
}
