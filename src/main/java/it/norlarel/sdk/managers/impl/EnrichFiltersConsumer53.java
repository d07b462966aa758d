/*
 * Binds two lists into an annimon stream Consumer that forwards each TFItem, with both lists, to
 * TFShopWindowManagerImpl._lambda$enrichFilters$53.
 */
package it.norlarel.sdk.managers.impl;

import com.annimon.stream.function.Consumer;

import it.norlarel.sdk.model.shopwindow.TFItem;

import java.util.List;

final class EnrichFiltersConsumer53 implements Consumer {

    private final List list;
    private final List list2;
    private EnrichFiltersConsumer53(List list, List list2) {
        this.list = list;
        this.list2 = list2;
    }

    public static Consumer create(List list, List list2) {
        return new EnrichFiltersConsumer53(list, list2);
    }

    @Override
    public void accept(Object o) {
        // The lists go in constructor order, so swapping the arguments to create swaps which list
        // the static method sees in each slot.
        TFShopWindowManagerImpl._lambda$enrichFilters$53(list, list2, (TFItem) o);
    }
}
