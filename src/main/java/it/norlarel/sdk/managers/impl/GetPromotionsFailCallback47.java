/*
 * Passes a jdeferred rejection value, together with the captured Deferred, to
 * TFShopWindowManagerImpl._lambda$getPromotions$47.
 */
package it.norlarel.sdk.managers.impl;

import org.jdeferred.Deferred;
import org.jdeferred.FailCallback;

final class GetPromotionsFailCallback47 implements FailCallback {

    private final Deferred deferred;
    private GetPromotionsFailCallback47(Deferred deferred) {
        this.deferred = deferred;
    }

    public static FailCallback create(Deferred deferred) {
        return new GetPromotionsFailCallback47(deferred);
    }

    @Override
    public void onFail(Object o) {
        // The failure is passed uncast, unlike the other fail callbacks here, which cast it to
        // Throwable.
        TFShopWindowManagerImpl._lambda$getPromotions$47(deferred, o);
    }
}
