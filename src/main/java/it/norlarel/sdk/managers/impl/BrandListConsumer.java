/*
 * Adapts a captured list into a Stream-API Consumer. Each accepted element is cast to TFBrand and
 * passed, with that list, to TFShopWindowManagerImpl._lambda$null$62.
 */
package it.norlarel.sdk.managers.impl;

import com.annimon.stream.function.Consumer;

import it.norlarel.sdk.model.shopwindow.TFBrand;

import java.util.List;

final class BrandListConsumer implements Consumer {

    private final List list;

    private BrandListConsumer(List list) {
        this.list = list;
    }

    public static Consumer create(List list) {
        return new BrandListConsumer(list);
    }

    @Override
    public void accept(Object value) {
        TFShopWindowManagerImpl._lambda$null$62(this.list, (TFBrand) value);
    }
}
