/*
 * Result listener that TFCallAdapter.enqueue calls on the main thread.
 */
package it.norlarel.sdk.model.network;

public interface TFCallback<T> {

    void onSuccess(T data) ;

    void onFail(TFError error);

}
