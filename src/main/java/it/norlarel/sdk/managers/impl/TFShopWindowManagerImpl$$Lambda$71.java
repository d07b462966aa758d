/*
 * Consumer that binds one TFCategoryEx and calls TFShopWindowManagerImpl._lambda$null$5 with it
 * and each TFCategory received. Every category in a pass is therefore handled against the same
 * extended category.
 */
package it.norlarel.sdk.managers.impl;

import com.annimon.stream.function.Consumer;

import it.norlarel.sdk.model.shopwindow.TFCategory;
import it.norlarel.sdk.model.shopwindow.TFCategoryEx;

final class TFShopWindowManagerImpl$$Lambda$71 implements Consumer {
    private final TFCategoryEx arg$1;

    private TFShopWindowManagerImpl$$Lambda$71(TFCategoryEx categoryEx) {
        this.arg$1 = categoryEx;
    }

    public static Consumer lambdaFactory$(TFCategoryEx categoryEx) {
        return new TFShopWindowManagerImpl$$Lambda$71(categoryEx);
    }

    @Override
    public void accept(Object obj) {
        TFShopWindowManagerImpl._lambda$null$5(this.arg$1, (TFCategory) obj);
    }
}
