/*
 * Fail handler that passes the captured DeferredObject and the failure, cast to Throwable, to
 * TFShopWindowManagerImpl._lambda$getBrands$19, which receives the deferred to act on.
 */
package it.norlarel.sdk.managers.impl;

import org.jdeferred.FailCallback;
import org.jdeferred.impl.DeferredObject;

final class TFShopWindowManagerImpl$$Lambda$6 implements FailCallback {
    private final DeferredObject arg$1;

    private TFShopWindowManagerImpl$$Lambda$6(DeferredObject deferredObject) {
        this.arg$1 = deferredObject;
    }

    public static FailCallback lambdaFactory$(DeferredObject deferredObject) {
        return new TFShopWindowManagerImpl$$Lambda$6(deferredObject);
    }

    @Override
    public void onFail(Object obj) {
        TFShopWindowManagerImpl._lambda$getBrands$19(this.arg$1, (Throwable) obj);
    }
}
