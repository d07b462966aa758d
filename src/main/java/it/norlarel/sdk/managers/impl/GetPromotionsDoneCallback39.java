/*
 * Captures the manager, request mode, list, comparator and TFCallback, then forwards them, with
 * the resolved Tuple.Tuple2, to TFShopWindowManagerImpl._lambda$getPromotions$39 when the
 * jdeferred promise resolves.
 */
package it.norlarel.sdk.managers.impl;

import it.norlarel.sdk.internal.commons.Tuple;
import it.norlarel.sdk.model.common.ServiceRequestMode;
import it.norlarel.sdk.model.network.TFCallback;

import java.util.Comparator;
import java.util.List;

import org.jdeferred.DoneCallback;

final class GetPromotionsDoneCallback39 implements DoneCallback {

    private final TFShopWindowManagerImpl impl;
    private final ServiceRequestMode mode;
    /**
     * The list is stored by reference, so its contents at onDone time, not at create time, are
     * what get forwarded.
     */
    private final List list;
    private final Comparator comparator;
    private final TFCallback callback;
    private GetPromotionsDoneCallback39(TFShopWindowManagerImpl impl, ServiceRequestMode mode, List list, Comparator comparator, TFCallback callback) {
        this.impl = impl;
        this.mode = mode;
        this.list = list;
        this.comparator = comparator;
        this.callback = callback;
    }

    public static DoneCallback create(TFShopWindowManagerImpl impl, ServiceRequestMode mode, List list, Comparator comparator, TFCallback callback) {
        return new GetPromotionsDoneCallback39(impl, mode, list, comparator, callback);
    }

    @Override
    public void onDone(Object o) {
        // The resolved value has to be a Tuple.Tuple2 or null; any other type throws at the cast,
        // and the fields keep constructor order before it.
        TFShopWindowManagerImpl._lambda$getPromotions$39(impl, mode, list, comparator, callback, ((Tuple.Tuple2) o));
    }
}
