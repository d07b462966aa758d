/*
 * Exposes TFShopWindowManagerImpl._lambda$setInShoppingList$33 as an annimon stream Predicate over
 * TFPromotion elements, through one shared instance.
 */
package it.norlarel.sdk.managers.impl;

import com.annimon.stream.function.Predicate;

import it.norlarel.sdk.model.shopwindow.TFPromotion;

final class SetInShoppingListPredicate33 implements Predicate {

    private static final SetInShoppingListPredicate33 instance = new SetInShoppingListPredicate33();

    private SetInShoppingListPredicate33() {
        
    }

    public static Predicate create() {
        return instance;
    }

    @Override
    public boolean test(Object o) {
        // The static method's boolean is returned directly, and a non-TFPromotion element throws
        // ClassCastException.
        return TFShopWindowManagerImpl._lambda$setInShoppingList$33(((TFPromotion) o));
    }
}
