/*
 * Adapts a captured list into an annimon stream Consumer that hands each TFItem it receives,
 * together with that list, to TFShopWindowManagerImpl._lambda$enrichFilters$49.
 */
package it.norlarel.sdk.managers.impl;

import com.annimon.stream.function.Consumer;

import it.norlarel.sdk.model.shopwindow.TFItem;

import java.util.List;

final class EnrichFiltersConsumer49 implements Consumer {

    private final List list;

    private EnrichFiltersConsumer49(List list) {
        this.list = list;
    }

    public static Consumer create(List list) {
        return new EnrichFiltersConsumer49(list);
    }

    @Override
    public void accept(Object o) {
        // The cast throws ClassCastException for an element that is not a TFItem, while a null
        // element passes through unchanged.
        TFShopWindowManagerImpl._lambda$enrichFilters$49(list, (TFItem) o);
    }
}
