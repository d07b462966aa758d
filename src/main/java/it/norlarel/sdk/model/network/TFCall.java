/*
 * API request handle that can be run with a callback or as a promise, cancelled, or copied to be
 * sent again.
 */
package it.norlarel.sdk.model.network;

import org.jdeferred.Promise;

public interface TFCall<T> {

    void enqueue(final TFCallback<T> callback);

    Promise<T, TFCallException, Void> promise();

    void cancel();

    TFCall<T> clone();

}
