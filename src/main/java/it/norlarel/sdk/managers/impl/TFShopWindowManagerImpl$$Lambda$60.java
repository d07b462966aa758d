/*
 * Done callback that receives a List and forwards it, with a captured wish list, Comparator and
 * TFCallback, to TFShopWindowManagerImpl._lambda$null$15. The comparator is passed through
 * untouched, so whatever ordering it defines is applied there and not here.
 */
package it.norlarel.sdk.managers.impl;

import it.norlarel.sdk.model.network.TFCallback;
import it.norlarel.sdk.model.shopwindow.TFWishList;

import java.util.Comparator;
import java.util.List;

import org.jdeferred.DoneCallback;

final class TFShopWindowManagerImpl$$Lambda$60 implements DoneCallback {
    private final TFWishList arg$1;
    private final Comparator arg$2;
    private final TFCallback arg$3;

    private TFShopWindowManagerImpl$$Lambda$60(TFWishList wishList, Comparator comparator, TFCallback callback) {
        this.arg$1 = wishList;
        this.arg$2 = comparator;
        this.arg$3 = callback;
    }

    public static DoneCallback lambdaFactory$(TFWishList wishList, Comparator comparator, TFCallback callback) {
        return new TFShopWindowManagerImpl$$Lambda$60(wishList, comparator, callback);
    }

    @Override
    public void onDone(Object obj) {
        // A resolved value that is not a List throws ClassCastException inside onDone.
        TFShopWindowManagerImpl._lambda$null$15(this.arg$1, this.arg$2, this.arg$3, (List) obj);
    }
}
