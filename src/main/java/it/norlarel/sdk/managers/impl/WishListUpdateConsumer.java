/*
 * Stream-API Consumer over TFListUpdate elements, bound to the manager and one TFWishList. Each
 * update is passed with both to TFShopWindowManagerImpl._lambda$null$68.
 */
package it.norlarel.sdk.managers.impl;

import com.annimon.stream.function.Consumer;

import it.norlarel.sdk.model.shopwindow.TFListUpdate;
import it.norlarel.sdk.model.shopwindow.TFWishList;

final class WishListUpdateConsumer implements Consumer {


    /**
     * Both references are fixed at creation, so every update from one stream is paired with the
     * same manager and wish list.
     */
    private final TFShopWindowManagerImpl impl;
    private final TFWishList list;

    private WishListUpdateConsumer(TFShopWindowManagerImpl impl, TFWishList list) {
        this.impl = impl;
        this.list = list;
    }

    public static Consumer create(TFShopWindowManagerImpl impl, TFWishList list) {
        return new WishListUpdateConsumer(impl, list);
    }

    @Override
    public void accept(Object value) {
        TFShopWindowManagerImpl._lambda$null$68(this.impl, this.list, (TFListUpdate) value);
    }
}
