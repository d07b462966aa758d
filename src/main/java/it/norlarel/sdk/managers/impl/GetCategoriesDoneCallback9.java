/*
 * Captures the manager, request mode, list, index, comparator and TFCallback when created, then,
 * once the jdeferred promise resolves, passes all six to
 * TFShopWindowManagerImpl._lambda$getCategories$9 followed by the resolved TFWishList.
 */
package it.norlarel.sdk.managers.impl;

import it.norlarel.sdk.model.common.ServiceRequestMode;
import it.norlarel.sdk.model.network.TFCallback;
import it.norlarel.sdk.model.shopwindow.TFWishList;

import java.util.Comparator;
import java.util.List;

import org.jdeferred.DoneCallback;

final class GetCategoriesDoneCallback9 implements DoneCallback {

    private final TFShopWindowManagerImpl impl;
    private final ServiceRequestMode mode;
    /**
     * Held by reference with no copy, so changes made to the list between create and onDone are
     * what the static method sees.
     */
    private final List list;
    /**
     * Copied as a primitive at creation; later changes to the caller's variable do not reach this
     * callback.
     */
    private final int index;
    private final Comparator comparator;
    private final TFCallback callback;
    private GetCategoriesDoneCallback9(TFShopWindowManagerImpl impl, ServiceRequestMode mode, List list, int index, Comparator comparator,
            TFCallback callback) {
        this.impl = impl;
        this.mode = mode;
        this.list = list;
        this.index = index;
        this.comparator = comparator;
        this.callback = callback;
    }

    public static DoneCallback create(TFShopWindowManagerImpl impl, ServiceRequestMode mode, List list, int index, Comparator comparator,
            TFCallback callback) {
        return new GetCategoriesDoneCallback9(impl, mode, list, index, comparator, callback);
    }

    @Override
    public void onDone(Object o) {
        // Argument order matches the constructor, with the resolved value appended last.
        TFShopWindowManagerImpl._lambda$getCategories$9(impl, mode, list, index, comparator, callback, ((TFWishList) o));
    }
}
