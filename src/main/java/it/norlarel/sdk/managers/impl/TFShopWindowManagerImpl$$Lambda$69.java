/*
 * Consumer that holds a List by reference and passes it with each TFCategory to
 * TFShopWindowManagerImpl._lambda$null$4, so every call works on the same list object.
 */
package it.norlarel.sdk.managers.impl;

import com.annimon.stream.function.Consumer;

import it.norlarel.sdk.model.shopwindow.TFCategory;

import java.util.List;

final class TFShopWindowManagerImpl$$Lambda$69 implements Consumer {
    private final List arg$1;

    private TFShopWindowManagerImpl$$Lambda$69(List list) {
        this.arg$1 = list;
    }

    public static Consumer lambdaFactory$(List list) {
        return new TFShopWindowManagerImpl$$Lambda$69(list);
    }

    @Override
    public void accept(Object obj) {
        TFShopWindowManagerImpl._lambda$null$4(this.arg$1, (TFCategory) obj);
    }
}
