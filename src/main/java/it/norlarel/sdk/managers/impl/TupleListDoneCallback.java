/*
 * DoneCallback that captures the manager, two lists, a Deferred and a Tuple.Tuple2. On a
 * List-valued resolution, it passes all five plus the result to
 * TFShopWindowManagerImpl._lambda$null$40.
 */
package it.norlarel.sdk.managers.impl;

import it.norlarel.sdk.internal.commons.Tuple;

import java.util.List;

import org.jdeferred.Deferred;
import org.jdeferred.DoneCallback;

final class TupleListDoneCallback implements DoneCallback {

    private final TFShopWindowManagerImpl impl;
    /**
     * list and list1 reach the handler in the same order as create receives them, so callers must
     * keep that order.
     */
    private final List list;
    private final List list1;
    private final Deferred deferred;
    private final Tuple.Tuple2 tuple;

    private TupleListDoneCallback(TFShopWindowManagerImpl impl, List list, List list1, Deferred deferred, Tuple.Tuple2 tuple) {
        this.impl = impl;
        this.list = list;
        this.list1 = list1;
        this.deferred = deferred;
        this.tuple = tuple;
    }

    public static DoneCallback create(TFShopWindowManagerImpl impl, List list, List list1, Deferred deferred, Tuple.Tuple2 tuple) {
        return new TupleListDoneCallback(impl, list, list1, deferred, tuple);
    }

    @Override
    public void onDone(Object result) {
        TFShopWindowManagerImpl._lambda$null$40(this.impl, this.list, this.list1, this.deferred, this.tuple, (List) result);
    }
}
