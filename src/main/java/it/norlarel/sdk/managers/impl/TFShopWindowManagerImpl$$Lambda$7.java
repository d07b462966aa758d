/*
 * Done callback that captures the manager, an id string, a ServiceRequestMode and a TFCallback.
 * Once a TFWishList resolves, it passes them all to TFShopWindowManagerImpl._lambda$getBrand$23;
 * holding the manager instance lets that static method reach instance state.
 */
package it.norlarel.sdk.managers.impl;

import it.norlarel.sdk.model.common.ServiceRequestMode;
import it.norlarel.sdk.model.network.TFCallback;
import it.norlarel.sdk.model.shopwindow.TFWishList;

import org.jdeferred.DoneCallback;

final class TFShopWindowManagerImpl$$Lambda$7 implements DoneCallback {
    private final TFShopWindowManagerImpl arg$1;
    private final String arg$2;
    private final ServiceRequestMode arg$3;
    private final TFCallback arg$4;

    private TFShopWindowManagerImpl$$Lambda$7(TFShopWindowManagerImpl manager, String id, ServiceRequestMode requestMode, TFCallback callback) {
        this.arg$1 = manager;
        this.arg$2 = id;
        this.arg$3 = requestMode;
        this.arg$4 = callback;
    }

    public static DoneCallback lambdaFactory$(TFShopWindowManagerImpl manager, String id, ServiceRequestMode requestMode, TFCallback callback) {
        return new TFShopWindowManagerImpl$$Lambda$7(manager, id, requestMode, callback);
    }

    @Override
    public void onDone(Object obj) {
        // Argument order is manager, id, request mode, callback, then the resolved wish list.
        TFShopWindowManagerImpl._lambda$getBrand$23(this.arg$1, this.arg$2, this.arg$3, this.arg$4, (TFWishList) obj);
    }
}
