/*
 * FailCallback that forwards a rejected promise's failure, cast to Throwable, to
 * TFShopWindowManagerImpl._lambda$null$70 together with the TFCallback captured at creation.
 */
package it.norlarel.sdk.managers.impl;

import it.norlarel.sdk.model.network.TFCallback;

import org.jdeferred.FailCallback;

final class ForwardFailCallback implements FailCallback {

    private final TFCallback callback;

    private ForwardFailCallback(TFCallback callback) {
        this.callback = callback;
    }

    public static FailCallback create(TFCallback callback) {
        return new ForwardFailCallback(callback);
    }

    @Override
    public void onFail(Object failure) {
        TFShopWindowManagerImpl._lambda$null$70(this.callback, (Throwable) failure);
    }
}
