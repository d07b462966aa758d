/*
 * Consumer that passes the captured TFCategory and each TFItemListCategory it receives to
 * TFShopWindowManagerImpl._lambda$null$2. Nothing is returned, so any effect falls on the
 * arguments.
 */
package it.norlarel.sdk.managers.impl;

import com.annimon.stream.function.Consumer;

import it.norlarel.sdk.model.shopwindow.TFCategory;
import it.norlarel.sdk.model.shopwindow.TFItemListCategory;

final class TFShopWindowManagerImpl$$Lambda$73 implements Consumer {
    private final TFCategory arg$1;

    private TFShopWindowManagerImpl$$Lambda$73(TFCategory category) {
        this.arg$1 = category;
    }

    public static Consumer lambdaFactory$(TFCategory category) {
        return new TFShopWindowManagerImpl$$Lambda$73(category);
    }

    @Override
    public void accept(Object obj) {
        TFShopWindowManagerImpl._lambda$null$2(this.arg$1, (TFItemListCategory) obj);
    }
}
