/*
 * Turns a jdeferred rejection into a call to TFShopWindowManagerImpl._lambda$getBrand$26, passing
 * the DeferredObject captured at creation along with the failure.
 */
package it.norlarel.sdk.managers.impl;

import org.jdeferred.FailCallback;
import org.jdeferred.impl.DeferredObject;

final class GetBrandFailCallback26 implements FailCallback {

    private final DeferredObject deferred;
    private GetBrandFailCallback26(DeferredObject deferred) {
        this.deferred = deferred;
    }

    public static FailCallback create(DeferredObject deferred) {
        return new GetBrandFailCallback26(deferred);
    }

    @Override
    public void onFail(Object o) {
        // The rejection value is cast to Throwable, so rejecting with any other type throws
        // ClassCastException inside this callback.
        TFShopWindowManagerImpl._lambda$getBrand$26(deferred, ((Throwable) o));
    }
}
