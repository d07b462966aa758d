/*
 * Wraps a captured list as an annimon stream Consumer that forwards each TFItem, with the list, to
 * TFShopWindowManagerImpl._lambda$getPromotions$36.
 */
package it.norlarel.sdk.managers.impl;

import com.annimon.stream.function.Consumer;

import it.norlarel.sdk.model.shopwindow.TFItem;

import java.util.List;

final class GetPromotionsConsumer36 implements Consumer {

    private final List list;
    private GetPromotionsConsumer36(List list) {
        this.list = list;
    }

    public static Consumer create(List list) {
        return new GetPromotionsConsumer36(list);
    }

    @Override
    public void accept(Object o) {
        // The cast rejects elements that are not TFItem before the static method is reached.
        TFShopWindowManagerImpl._lambda$getPromotions$36(list, ((TFItem) o));
    }
}
