/*
 * Exposes TFShopWindowManagerImpl._lambda$setInShoppingList$32 as an annimon stream Function from
 * TFPromotion, through a single shared instance with no fields.
 */
package it.norlarel.sdk.managers.impl;

import com.annimon.stream.function.Function;

import it.norlarel.sdk.model.shopwindow.TFPromotion;

final class SetInShoppingListMapper32 implements Function {

    private static final SetInShoppingListMapper32 instance = new SetInShoppingListMapper32();
    private SetInShoppingListMapper32() {
        
    }

    public static Function create() {
        return instance;
    }

    @Override
    public Object apply(Object o) {
        // Returns whatever the static method returns; the input must be a TFPromotion or null.
        return TFShopWindowManagerImpl._lambda$setInShoppingList$32((TFPromotion) o);
    }
}
