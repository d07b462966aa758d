/*
 * Exposes TFShopWindowManagerImpl._lambda$setInShoppingList$34 as an annimon stream Function from
 * TFPromotion, through a single shared instance with no fields.
 */
package it.norlarel.sdk.managers.impl;

import com.annimon.stream.function.Function;

import it.norlarel.sdk.model.shopwindow.TFPromotion;

final class SetInShoppingListMapper34 implements Function {

    private static final SetInShoppingListMapper34 instance = new SetInShoppingListMapper34();
    private SetInShoppingListMapper34() {
        
    }

    public static Function create() {
        return instance;
    }

    @Override
    public Object apply(Object o) {
        // Passes the static method's result through as is; any non-TFPromotion input fails at the
        // cast.
        return TFShopWindowManagerImpl._lambda$setInShoppingList$34((TFPromotion) o);
    }
}
