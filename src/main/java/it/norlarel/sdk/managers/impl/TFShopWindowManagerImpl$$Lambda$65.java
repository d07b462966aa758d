/*
 * Done callback that keeps an int, a wish list, a Comparator and a TFCallback. When a List
 * resolves, it forwards all four plus that list, in that order, to
 * TFShopWindowManagerImpl._lambda$null$7.
 */
package it.norlarel.sdk.managers.impl;

import it.norlarel.sdk.model.network.TFCallback;
import it.norlarel.sdk.model.shopwindow.TFWishList;

import java.util.Comparator;
import java.util.List;

import org.jdeferred.DoneCallback;

final class TFShopWindowManagerImpl$$Lambda$65 implements DoneCallback {
    private final int arg$1;
    private final TFWishList arg$2;
    private final Comparator arg$3;
    private final TFCallback arg$4;

    private TFShopWindowManagerImpl$$Lambda$65(int id, TFWishList wishList, Comparator comparator, TFCallback callback) {
        // The int is copied by value at creation, so later changes to the caller's variable never
        // reach this callback.
        this.arg$1 = id;
        this.arg$2 = wishList;
        this.arg$3 = comparator;
        this.arg$4 = callback;
    }

    public static DoneCallback lambdaFactory$(int id, TFWishList wishList, Comparator comparator, TFCallback callback) {
        return new TFShopWindowManagerImpl$$Lambda$65(id, wishList, comparator, callback);
    }

    @Override
    public void onDone(Object obj) {
        // The resolved value must be a List, otherwise the cast throws before delegation.
        TFShopWindowManagerImpl._lambda$null$7(this.arg$1, this.arg$2, this.arg$3, this.arg$4, (List) obj);
    }
}
