/*
 * DoneCallback for a promise resolving to a TFWishList. It carries the manager instance, a
 * ServiceRequestMode, a Comparator and a TFCallback, and on resolution passes all four plus the
 * wish list to TFShopWindowManagerImpl._lambda$getBrands$17.
 */
package it.norlarel.sdk.managers.impl;

import it.norlarel.sdk.model.common.ServiceRequestMode;
import it.norlarel.sdk.model.network.TFCallback;
import it.norlarel.sdk.model.shopwindow.TFWishList;

import java.util.Comparator;

import org.jdeferred.DoneCallback;

final class GetBrandsDoneCallback implements DoneCallback {

    /**
     * The manager is passed explicitly because the handler is static and has no instance of its
     * own to work with.
     */
    private final TFShopWindowManagerImpl impl;
    private final ServiceRequestMode mode;
    private final Comparator comparator;
    private final TFCallback callback;

    private GetBrandsDoneCallback(TFShopWindowManagerImpl impl, ServiceRequestMode mode, Comparator comparator, TFCallback callback) {
        this.impl = impl;
        this.mode = mode;
        this.comparator = comparator;
        this.callback = callback;
    }

    public static DoneCallback create(TFShopWindowManagerImpl impl, ServiceRequestMode mode, Comparator comparator, TFCallback callback) {
        return new GetBrandsDoneCallback(impl, mode, comparator, callback);
    }

    @Override
    public void onDone(Object result) {
        TFShopWindowManagerImpl._lambda$getBrands$17(this.impl, this.mode, this.comparator, this.callback, (TFWishList) result);
    }
}
