/*
 * Reads the shopping list and applies TFListUpdate changes to it. Both calls deliver a
 * TFShoppingList through the callback.
 */
package it.norlarel.sdk.managers;

import it.norlarel.sdk.model.common.ServiceRequestMode;
import it.norlarel.sdk.model.network.TFCallback;
import it.norlarel.sdk.model.shopwindow.TFListUpdate;
import it.norlarel.sdk.model.shopwindow.TFShoppingList;

import java.util.List;

public interface TFShoppingListManager
{
    void getShoppingList(final ServiceRequestMode mode, final TFCallback<TFShoppingList> callback);
    void updateShoppingList(final List<TFListUpdate> updates, final TFCallback<TFShoppingList> callback);
}
