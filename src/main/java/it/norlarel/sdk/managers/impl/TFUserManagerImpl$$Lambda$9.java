/*
 * Adapts a jdeferred DoneCallback to TFUserManagerImpl._lambda$getUser$13, passing the TFCallback
 * bound through lambdaFactory$ and the resolved value cast to TFUser.
 */
package it.norlarel.sdk.managers.impl;

import it.norlarel.sdk.model.network.TFCallback;
import it.norlarel.sdk.model.user.TFUser;

import org.jdeferred.DoneCallback;

final class TFUserManagerImpl$$Lambda$9 implements DoneCallback {
    private final TFCallback arg$1;

    private TFUserManagerImpl$$Lambda$9(TFCallback callback) {
        this.arg$1 = callback;
    }

    public static DoneCallback lambdaFactory$(TFCallback callback) {
        return new TFUserManagerImpl$$Lambda$9(callback);
    }

    @Override
    public void onDone(Object result) {
        // A resolved value that is not a TFUser fails this cast.
        TFUserManagerImpl._lambda$getUser$13(this.arg$1, (TFUser) result);
    }
}
