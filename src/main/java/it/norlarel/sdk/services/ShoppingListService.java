/*
 * Declares asynchronous shopping list access: reading the whole list under a request mode, and
 * saving it back with a Boolean result.
 */
package it.norlarel.sdk.services;

import it.norlarel.sdk.model.common.ServiceRequestMode;
import it.norlarel.sdk.model.shopwindow.TFShoppingList;

import org.jdeferred.Promise;

public interface ShoppingListService {

    Promise<TFShoppingList, Throwable, Void> list(ServiceRequestMode mode);
    Promise<Boolean, Throwable, Void> update(TFShoppingList shoppingList);
}
