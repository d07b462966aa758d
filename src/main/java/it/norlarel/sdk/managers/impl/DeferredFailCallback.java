/*
 * jdeferred FailCallback bound to a Deferred. When the watched promise is rejected, the failure is
 * cast to Throwable and passed with that Deferred to TFShopWindowManagerImpl._lambda$null$58.
 */
package it.norlarel.sdk.managers.impl;

import org.jdeferred.Deferred;
import org.jdeferred.FailCallback;

final class DeferredFailCallback implements FailCallback {


    private final Deferred deferred;

    private DeferredFailCallback(Deferred deferred) {
        this.deferred = deferred;
    }

    public static FailCallback create(Deferred deferred) {
        return new DeferredFailCallback(deferred);
    }

    @Override
    public void onFail(Object failure) {
        TFShopWindowManagerImpl._lambda$null$58(this.deferred, (Throwable) failure);
    }
}
