/*
 * Keeps the manager, request mode and a Deferred, and on jdeferred resolution forwards them with
 * the resolved Tuple.Tuple2 to TFShopWindowManagerImpl._lambda$getPromotions$45.
 */
package it.norlarel.sdk.managers.impl;

import it.norlarel.sdk.internal.commons.Tuple;
import it.norlarel.sdk.model.common.ServiceRequestMode;

import org.jdeferred.Deferred;
import org.jdeferred.DoneCallback;

final class GetPromotionsDoneCallback45 implements DoneCallback {

    private final TFShopWindowManagerImpl impl;
    private final ServiceRequestMode mode;
    private final Deferred deferred;
    private GetPromotionsDoneCallback45(TFShopWindowManagerImpl impl, ServiceRequestMode mode, Deferred deferred) {
        this.impl = impl;
        this.mode = mode;
        this.deferred = deferred;
    }

    public static DoneCallback create(TFShopWindowManagerImpl impl, ServiceRequestMode mode, Deferred deferred) {
        return new GetPromotionsDoneCallback45(impl, mode, deferred);
    }

    @Override
    public void onDone(Object o) {
        // A value that is not a Tuple.Tuple2 throws ClassCastException here, before the static
        // method runs.
        TFShopWindowManagerImpl._lambda$getPromotions$45(impl, mode, deferred, ((Tuple.Tuple2) o));
    }
}
