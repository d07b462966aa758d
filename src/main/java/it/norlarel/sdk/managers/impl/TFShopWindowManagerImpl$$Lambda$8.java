/*
 * Fail callback that casts the failure to Throwable and gives it, with the captured TFCallback, to
 * TFShopWindowManagerImpl._lambda$getBrand$24.
 */
package it.norlarel.sdk.managers.impl;

import it.norlarel.sdk.model.network.TFCallback;

import org.jdeferred.FailCallback;

final class TFShopWindowManagerImpl$$Lambda$8 implements FailCallback {
    private final TFCallback arg$1;

    private TFShopWindowManagerImpl$$Lambda$8(TFCallback callback) {
        this.arg$1 = callback;
    }

    public static FailCallback lambdaFactory$(TFCallback callback) {
        return new TFShopWindowManagerImpl$$Lambda$8(callback);
    }

    @Override
    public void onFail(Object obj) {
        TFShopWindowManagerImpl._lambda$getBrand$24(this.arg$1, (Throwable) obj);
    }
}
