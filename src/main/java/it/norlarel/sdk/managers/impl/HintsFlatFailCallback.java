package it.norlarel.sdk.managers.impl;

import org.jdeferred.Deferred;
import org.jdeferred.FailCallback;

/**
 * Fail callback that passes the failure and the captured Deferred to a static handler.
 */
final class HintsFlatFailCallback implements FailCallback {
    private final Deferred arg$1;

    private HintsFlatFailCallback(Deferred deferred) {
        this.arg$1 = deferred;
    }

    public static FailCallback lambdaFactory$(Deferred deferred) {
        return new HintsFlatFailCallback(deferred);
    }

    @Override
    public void onFail(Object obj) {
        // Reject values must be a Throwable; anything else throws ClassCastException.
        HintsTagSearchCallback._lambda$onSuccess$6(this.arg$1, (Throwable) obj);
    }
}
