/*
 * On jdeferred resolution, casts the result to TFShoppingList and forwards it, with the Deferred
 * captured at creation, to TFShopWindowManagerImpl._lambda$getPromotions$46.
 */
package it.norlarel.sdk.managers.impl;

import it.norlarel.sdk.model.shopwindow.TFShoppingList;

import org.jdeferred.Deferred;
import org.jdeferred.DoneCallback;

final class GetPromotionsDoneCallback46 implements DoneCallback {

    private final Deferred deferred;
    private GetPromotionsDoneCallback46(Deferred deferred) {
        this.deferred = deferred;
    }

    public static DoneCallback create(Deferred deferred) {
        return new GetPromotionsDoneCallback46(deferred);
    }

    @Override
    public void onDone(Object o) {
        // Any result type other than TFShoppingList fails at this cast.
        TFShopWindowManagerImpl._lambda$getPromotions$46(deferred, ((TFShoppingList) o));
    }
}
