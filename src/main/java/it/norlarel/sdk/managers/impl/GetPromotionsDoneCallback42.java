/*
 * Holds the manager, request mode, two lists and a Deferred, and forwards them with the resolved
 * Tuple.Tuple2 to TFShopWindowManagerImpl._lambda$getPromotions$42 once the jdeferred promise
 * resolves.
 */
package it.norlarel.sdk.managers.impl;

import it.norlarel.sdk.internal.commons.Tuple;
import it.norlarel.sdk.model.common.ServiceRequestMode;

import java.util.List;

import org.jdeferred.Deferred;
import org.jdeferred.DoneCallback;

final class GetPromotionsDoneCallback42 implements DoneCallback {

    private final TFShopWindowManagerImpl impl;
    private final ServiceRequestMode mode;
    private final List list;
    /**
     * Both lists are kept without copying, so later changes made through either reference show up
     * in the forwarded call.
     */
    private final List list2;
    private final Deferred deferred;
    private GetPromotionsDoneCallback42(TFShopWindowManagerImpl impl, ServiceRequestMode mode, List list, List list2, Deferred deferred) {
        this.impl = impl;
        this.mode = mode;
        this.list = list;
        this.list2 = list2;
        this.deferred = deferred;
    }

    public static DoneCallback create(TFShopWindowManagerImpl impl, ServiceRequestMode mode, List list, List list2, Deferred deferred) {
        return new GetPromotionsDoneCallback42(impl, mode, list, list2, deferred);
    }

    @Override
    public void onDone(Object o) {
        // The resolved value is appended after the fields in constructor order, and a value that
        // is not a Tuple.Tuple2 fails at the cast.
        TFShopWindowManagerImpl._lambda$getPromotions$42(impl, mode, list, list2, deferred, ((Tuple.Tuple2) o));
    }
}
