/*
 * Binds a list to a Stream-API Consumer, so that each TFCategory element reaches
 * TFShopWindowManagerImpl._lambda$null$56 paired with that same list instance.
 */
package it.norlarel.sdk.managers.impl;

import com.annimon.stream.function.Consumer;

import it.norlarel.sdk.model.shopwindow.TFCategory;

import java.util.List;

final class CategoryListConsumer implements Consumer {

    private final List list;

    private CategoryListConsumer(List list) {
        this.list = list;
    }

    public static Consumer create(List list) {
        return new CategoryListConsumer(list);
    }

    @Override
    public void accept(Object value) {
        // A value that is not a TFCategory fails the cast with ClassCastException before the call.
        TFShopWindowManagerImpl._lambda$null$56(this.list, (TFCategory) value);
    }
}
