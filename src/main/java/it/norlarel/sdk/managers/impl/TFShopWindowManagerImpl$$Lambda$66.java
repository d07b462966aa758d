/*
 * Fail callback bound to one TFCallback. When the promise fails, the reason is cast to Throwable
 * and both go to TFShopWindowManagerImpl._lambda$null$8.
 */
package it.norlarel.sdk.managers.impl;

import it.norlarel.sdk.model.network.TFCallback;

import org.jdeferred.FailCallback;

final class TFShopWindowManagerImpl$$Lambda$66 implements FailCallback {
    private final TFCallback arg$1;

    private TFShopWindowManagerImpl$$Lambda$66(TFCallback callback) {
        this.arg$1 = callback;
    }

    public static FailCallback lambdaFactory$(TFCallback callback) {
        return new TFShopWindowManagerImpl$$Lambda$66(callback);
    }

    @Override
    public void onFail(Object obj) {
        TFShopWindowManagerImpl._lambda$null$8(this.arg$1, (Throwable) obj);
    }
}
