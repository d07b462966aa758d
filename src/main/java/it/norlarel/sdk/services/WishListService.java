/*
 * Declares asynchronous wish list access: read it under a request mode, or replace it and get back
 * a Boolean.
 */
package it.norlarel.sdk.services;

import it.norlarel.sdk.model.common.ServiceRequestMode;
import it.norlarel.sdk.model.shopwindow.TFWishList;

import org.jdeferred.Promise;

public interface WishListService {

    Promise<TFWishList, Throwable, Void> get(ServiceRequestMode mode);
    Promise<Boolean, Throwable, Void> update(TFWishList wishList);
}
