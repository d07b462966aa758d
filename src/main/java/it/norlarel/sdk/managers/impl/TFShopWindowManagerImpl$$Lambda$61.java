/*
 * Fail callback holding only a TFCallback. On failure it casts the reason to Throwable and passes
 * both to TFShopWindowManagerImpl._lambda$null$16; a rejection value that is not a Throwable
 * throws ClassCastException instead.
 */
package it.norlarel.sdk.managers.impl;

import it.norlarel.sdk.model.network.TFCallback;

import org.jdeferred.FailCallback;

final class TFShopWindowManagerImpl$$Lambda$61 implements FailCallback {
    private final TFCallback arg$1;

    private TFShopWindowManagerImpl$$Lambda$61(TFCallback callback) {
        this.arg$1 = callback;
    }

    public static FailCallback lambdaFactory$(TFCallback callback) {
        return new TFShopWindowManagerImpl$$Lambda$61(callback);
    }

    @Override
    public void onFail(Object obj) {
        TFShopWindowManagerImpl._lambda$null$16(this.arg$1, (Throwable) obj);
    }
}
