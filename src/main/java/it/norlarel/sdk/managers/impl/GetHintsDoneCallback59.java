/*
 * Stores the manager, two lists, a String array and a Deferred, and on jdeferred resolution
 * forwards them with the resolved value to TFShopWindowManagerImpl._lambda$getHints$59.
 */
package it.norlarel.sdk.managers.impl;

import java.util.List;

import org.jdeferred.Deferred;
import org.jdeferred.DoneCallback;

final class GetHintsDoneCallback59 implements DoneCallback {

    private final TFShopWindowManagerImpl impl;
    private final List list;
    /**
     * The array reference is kept as given, so later writes to its elements by the caller are
     * visible when onDone runs.
     */
    private final String[] args;
    private final List list2;
    private final Deferred deferred;
    private GetHintsDoneCallback59(TFShopWindowManagerImpl impl, List list, String[] args, List list2, Deferred deferred) {
        this.impl = impl;
        this.list = list;
        this.args = args;
        this.list2 = list2;
        this.deferred = deferred;
    }

    public static DoneCallback create(TFShopWindowManagerImpl impl, List list, String[] args, List list2, Deferred deferred) {
        return new GetHintsDoneCallback59(impl, list, args, list2, deferred);
    }

    @Override
    public void onDone(Object o) {
        // Unlike most callbacks here, the resolved value is passed uncast, so any type reaches the
        // static method.
        TFShopWindowManagerImpl._lambda$getHints$59(impl, list, args, list2, deferred, o);
    }
}
