/*
 * DoneCallback that waits for a promise resolving to a List. It then calls
 * TFShopWindowManagerImpl._lambda$null$37 with the manager, a Tuple.Tuple2, a Comparator, a
 * TFCallback and that list.
 */
package it.norlarel.sdk.managers.impl;

import it.norlarel.sdk.internal.commons.Tuple;
import it.norlarel.sdk.model.network.TFCallback;

import java.util.Comparator;
import java.util.List;

import org.jdeferred.DoneCallback;

final class TupleComparatorDoneCallback implements DoneCallback {

    /**
     * Each captured field is final and set only through create, so one instance delivers the same
     * context to every resolution it observes.
     */
    private final TFShopWindowManagerImpl impl;
    private final Tuple.Tuple2 tuple;
    private final Comparator comparator;
    private final TFCallback callback;

    private TupleComparatorDoneCallback(TFShopWindowManagerImpl impl, Tuple.Tuple2 tuple, Comparator comparator, TFCallback callback) {
        this.impl = impl;
        this.tuple = tuple;
        this.comparator = comparator;
        this.callback = callback;
    }

    public static DoneCallback create(TFShopWindowManagerImpl impl, Tuple.Tuple2 tuple, Comparator comparator, TFCallback callback) {
        return new TupleComparatorDoneCallback(impl, tuple, comparator, callback);
    }

    @Override
    public void onDone(Object result) {
        TFShopWindowManagerImpl._lambda$null$37(this.impl, this.tuple, this.comparator, this.callback, (List) result);
    }
}
