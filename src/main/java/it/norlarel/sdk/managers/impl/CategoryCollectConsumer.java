/*
 * Consumer that feeds each TFCategory element, along with the list captured by create, to
 * TFShopWindowManagerImpl._lambda$null$52. The list reference is fixed once it is set.
 */
package it.norlarel.sdk.managers.impl;

import com.annimon.stream.function.Consumer;

import it.norlarel.sdk.model.shopwindow.TFCategory;

import java.util.List;

final class CategoryCollectConsumer implements Consumer {


    private final List list;

    private CategoryCollectConsumer(List list) {
        this.list = list;
    }

    public static Consumer create(List list) {
        return new CategoryCollectConsumer(list);
    }

    @Override
    public void accept(Object value) {
        TFShopWindowManagerImpl._lambda$null$52(this.list, (TFCategory) value);
    }
}
