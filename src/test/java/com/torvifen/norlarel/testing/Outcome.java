package com.torvifen.norlarel.testing;

import it.norlarel.sdk.model.network.TFCallback;
import it.norlarel.sdk.model.network.TFError;

/** A TFCallback that keeps what the SDK answers; value() and error() wait for it (see {@link Await}). */
public final class Outcome<T> implements TFCallback<T> {

    private volatile boolean done;
    private volatile T data;
    private volatile TFError failure;

    @Override
    public void onSuccess(T data) {
        this.data = data;
        done = true;
    }

    @Override
    public void onFail(TFError error) {
        failure = error;
        done = true;
    }

    /** The answer of a call that must succeed. */
    public T value() {
        Await.until(() -> done);
        if (failure != null) {
            throw new AssertionError("SDK call failed: " + failure);
        }
        return data;
    }

    /** The error of a call that must fail. */
    public TFError error() {
        Await.until(() -> done);
        if (failure == null) {
            throw new AssertionError("SDK call succeeded with " + data);
        }
        return failure;
    }
}
