/*
 * Consumer that passes each TFCategoryEx, along with one shared List captured by reference, to
 * TFShopWindowManagerImpl._lambda$null$6.
 */
package it.norlarel.sdk.managers.impl;

import com.annimon.stream.function.Consumer;

import it.norlarel.sdk.model.shopwindow.TFCategoryEx;

import java.util.List;

final class TFShopWindowManagerImpl$$Lambda$70 implements Consumer {
    private final List arg$1;

    private TFShopWindowManagerImpl$$Lambda$70(List list) {
        this.arg$1 = list;
    }

    public static Consumer lambdaFactory$(List list) {
        return new TFShopWindowManagerImpl$$Lambda$70(list);
    }

    @Override
    public void accept(Object obj) {
        TFShopWindowManagerImpl._lambda$null$6(this.arg$1, (TFCategoryEx) obj);
    }
}
