/*
 * FailCallback holding a TFCallback and a List. On rejection,
 * TFShopWindowManagerImpl._lambda$null$64 receives both, followed by the failure cast to
 * Throwable.
 */
package it.norlarel.sdk.managers.impl;

import it.norlarel.sdk.model.network.TFCallback;

import java.util.List;

import org.jdeferred.FailCallback;

final class ListForwardFailCallback implements FailCallback {

    private final TFCallback callback;
    private final List list;

    private ListForwardFailCallback(TFCallback callback, List list) {
        this.callback = callback;
        this.list = list;
    }

    public static FailCallback create(TFCallback callback, List list) {
        return new ListForwardFailCallback(callback, list);
    }

    @Override
    public void onFail(Object failure) {
        TFShopWindowManagerImpl._lambda$null$64(this.callback, this.list, (Throwable) failure);
    }
}
