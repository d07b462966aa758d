/*
 * Forwards a jdeferred rejection, cast to Throwable, to
 * TFShopWindowManagerImpl._lambda$getCategories$11 together with the DeferredObject deferred2
 * captured at creation.
 */
package it.norlarel.sdk.managers.impl;

import org.jdeferred.FailCallback;
import org.jdeferred.impl.DeferredObject;

final class GetCategoriesFailCallback11 implements FailCallback {

    private final DeferredObject deferred2;
    private GetCategoriesFailCallback11(DeferredObject deferred2) {
        this.deferred2 = deferred2;
    }

    public static FailCallback create(DeferredObject deferred2) {
        return new GetCategoriesFailCallback11(deferred2);
    }

    @Override
    public void onFail(Object o) {
        // Rejecting with anything that is not a Throwable or null raises ClassCastException here.
        TFShopWindowManagerImpl._lambda$getCategories$11(deferred2, ((Throwable) o));
    }
}
