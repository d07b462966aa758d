/*
 * jdeferred DoneCallback for a promise that resolves with a List. It then calls
 * TFShopWindowManagerImpl._lambda$null$63 with the captured names array, a captured list, a
 * TFCallback and the result.
 */
package it.norlarel.sdk.managers.impl;

import it.norlarel.sdk.model.network.TFCallback;

import java.util.List;

import org.jdeferred.DoneCallback;

final class FilterBrandsDoneCallback implements DoneCallback {

    private final String[] names;
    private final List list;
    private final TFCallback callback;

    private FilterBrandsDoneCallback(String[] names, List list, TFCallback callback) {
        this.names = names;
        this.list = list;
        this.callback = callback;
    }

    public static DoneCallback create(String[] names, List list, TFCallback callback) {
        return new FilterBrandsDoneCallback(names, list, callback);
    }

    @Override
    public void onDone(Object result) {
        // The resolved value must be a List; any other type throws ClassCastException, and null
        // passes the cast as is.
        TFShopWindowManagerImpl._lambda$null$63(this.names, this.list, this.callback, (List) result);
    }
}
