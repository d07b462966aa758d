/*
 * Predicate over TFCategory values with a fixed int captured at creation. Each test calls
 * TFShopWindowManagerImpl._lambda$null$0(id, category) and returns its answer.
 */
package it.norlarel.sdk.managers.impl;

import com.annimon.stream.function.Predicate;

import it.norlarel.sdk.model.shopwindow.TFCategory;

final class TFShopWindowManagerImpl$$Lambda$67 implements Predicate {
    private final int arg$1;

    private TFShopWindowManagerImpl$$Lambda$67(int id) {
        this.arg$1 = id;
    }

    public static Predicate lambdaFactory$(int id) {
        return new TFShopWindowManagerImpl$$Lambda$67(id);
    }

    @Override
    public boolean test(Object obj) {
        return TFShopWindowManagerImpl._lambda$null$0(this.arg$1, (TFCategory) obj);
    }
}
