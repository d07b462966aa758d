/*
 * Stores the manager, two lists, a String array and a TFCallback, and on jdeferred resolution
 * forwards all of them plus the resolved value to TFShopWindowManagerImpl._lambda$getHints$65.
 */
package it.norlarel.sdk.managers.impl;

import it.norlarel.sdk.model.network.TFCallback;

import java.util.List;

import org.jdeferred.DoneCallback;

final class GetHintsDoneCallback65 implements DoneCallback {

    private final TFShopWindowManagerImpl impl;
    private final List list;
    private final String[] args;
    private final List list2;
    /**
     * Takes the place of the Deferred used by the other getHints callback, so the result is handed
     * to a TFCallback.
     */
    private final TFCallback callback;
    private GetHintsDoneCallback65(TFShopWindowManagerImpl impl, List list, String[] args, List list2, TFCallback callback) {

        this.impl = impl;
        this.list = list;
        this.args = args;
        this.list2 = list2;
        this.callback = callback;
    }

    public static DoneCallback create(TFShopWindowManagerImpl impl, List list, String[] args, List list2, TFCallback callback) {
        return new GetHintsDoneCallback65(impl, list, args, list2, callback);
    }

    @Override
    public void onDone(Object o) {
        // The resolved value is passed without a cast, so no ClassCastException can arise in this
        // method.
        TFShopWindowManagerImpl._lambda$getHints$65(impl, list, args, list2, callback, o);
    }
}
