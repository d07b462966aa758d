/*
 * Jdeferred done handler that keeps a TFCallback. On resolve, it forwards the callback and the
 * resolved settings to TFUserManagerImpl._lambda$getNotificationSettings$24.
 */
package it.norlarel.sdk.managers.impl;

import it.norlarel.sdk.model.network.TFCallback;
import it.norlarel.sdk.model.user.TFPushNotificationConfig;

import org.jdeferred.DoneCallback;

final class TFUserManagerImpl$$Lambda$19 implements DoneCallback  {
    private final TFCallback callback;

    private TFUserManagerImpl$$Lambda$19(TFCallback tFCallback) {
        this.callback = tFCallback;
    }

    public static DoneCallback lambdaFactory$(TFCallback tFCallback) {
        return new TFUserManagerImpl$$Lambda$19(tFCallback);
    }

    /**
     * The raw result is cast to TFPushNotificationConfig. Any other resolved type throws
     * ClassCastException.
     */
    public void onDone(Object obj) {
        TFUserManagerImpl._lambda$getNotificationSettings$24(this.callback, (TFPushNotificationConfig) obj);
    }
}
