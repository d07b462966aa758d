/*
 * DoneCallback carrying a names array, a List and a Deferred. When a promise resolves with a List,
 * all three captured values and that result go to TFShopWindowManagerImpl._lambda$null$57.
 */
package it.norlarel.sdk.managers.impl;

import java.util.List;

import org.jdeferred.Deferred;
import org.jdeferred.DoneCallback;

final class NamesDoneCallback implements DoneCallback {


    private final String[] names;
    private final List list;
    private final Deferred deferred;

    private NamesDoneCallback(String[] names, List list, Deferred deferred) {
        this.names = names;
        this.list = list;
        this.deferred = deferred;
    }

    public static DoneCallback create(String[] names, List list, Deferred deferred) {
        return new NamesDoneCallback(names, list, deferred);
    }

    @Override
    public void onDone(Object result) {
        // A resolved value that is not a List throws ClassCastException inside the callback.
        TFShopWindowManagerImpl._lambda$null$57(this.names, this.list, this.deferred, (List) result);
    }
}
