/*
 * Fail callback that passes the captured Deferred and the failure, cast to Throwable, to
 * HintsTagSearchCallback.resolveAfterFlatFailure, which decides how the deferred ends.
 */
package it.norlarel.sdk.managers.impl;

import org.jdeferred.Deferred;
import org.jdeferred.FailCallback;

final class HintsFlatFailCallback implements FailCallback {
    private final Deferred deferred;

    private HintsFlatFailCallback(Deferred deferred) {
        this.deferred = deferred;
    }

    public static FailCallback create(Deferred deferred) {
        return new HintsFlatFailCallback(deferred);
    }

    @Override
    public void onFail(Object obj) {
        HintsTagSearchCallback.resolveAfterFlatFailure(this.deferred, (Throwable) obj);
    }
}
