/*
 * Adapts a jdeferred DoneCallback so that a resolved TFWishList is forwarded, together with the
 * captured DeferredObject deferred2, to TFShopWindowManagerImpl._lambda$getCategories$10.
 */
package it.norlarel.sdk.managers.impl;

import it.norlarel.sdk.model.shopwindow.TFWishList;

import org.jdeferred.DoneCallback;
import org.jdeferred.impl.DeferredObject;

final class GetCategoriesDoneCallback10 implements DoneCallback {

    private final DeferredObject deferred2;
    private GetCategoriesDoneCallback10(DeferredObject deferred2) {
        this.deferred2 = deferred2;
    }

    public static DoneCallback create(DeferredObject deferred2) {
        return new GetCategoriesDoneCallback10(deferred2);
    }

    @Override
    public void onDone(Object o) {
        // The resolved value must be a TFWishList or null; any other type fails at the cast.
        TFShopWindowManagerImpl._lambda$getCategories$10(deferred2, ((TFWishList) o));
    }
}
