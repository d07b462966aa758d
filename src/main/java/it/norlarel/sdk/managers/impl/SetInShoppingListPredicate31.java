/*
 * Exposes TFShopWindowManagerImpl._lambda$setInShoppingList$31 as an annimon stream Predicate over
 * TFPromotion elements, through one shared instance.
 */
package it.norlarel.sdk.managers.impl;

import com.annimon.stream.function.Predicate;

import it.norlarel.sdk.model.shopwindow.TFPromotion;

final class SetInShoppingListPredicate31 implements Predicate {

    private static final SetInShoppingListPredicate31 instance = new SetInShoppingListPredicate31();

    private SetInShoppingListPredicate31() {
        
    }

    public static Predicate create() {
        return instance;
    }

    @Override
    public boolean test(Object o) {
        // The boolean comes straight from the static method, and an element that is not a
        // TFPromotion throws at the cast.
        return TFShopWindowManagerImpl._lambda$setInShoppingList$31(((TFPromotion) o));
    }
}
