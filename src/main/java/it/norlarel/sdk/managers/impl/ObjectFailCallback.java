/*
 * FailCallback that forwards the captured TFCallback and the raw failure object to
 * TFShopWindowManagerImpl._lambda$null$38.
 */
package it.norlarel.sdk.managers.impl;

import it.norlarel.sdk.model.network.TFCallback;

import org.jdeferred.FailCallback;

final class ObjectFailCallback implements FailCallback {

    private final TFCallback callback;

    private ObjectFailCallback(TFCallback callback) {
        this.callback = callback;
    }

    public static FailCallback create(TFCallback callback) {
        return new ObjectFailCallback(callback);
    }

    @Override
    public void onFail(Object failure) {
        // Because the failure is not cast, a rejection of any type reaches the handler without a
        // ClassCastException.
        TFShopWindowManagerImpl._lambda$null$38(this.callback, failure);
    }
}
