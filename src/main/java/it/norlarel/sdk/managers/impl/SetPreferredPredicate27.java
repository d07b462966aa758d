/*
 * Exposes TFShopWindowManagerImpl._lambda$setPreferred$27 as an annimon stream Predicate over
 * TFPromotion elements, through one shared instance.
 */
package it.norlarel.sdk.managers.impl;

import com.annimon.stream.function.Predicate;

import it.norlarel.sdk.model.shopwindow.TFPromotion;

final class SetPreferredPredicate27 implements Predicate {

    private static final SetPreferredPredicate27 instance = new SetPreferredPredicate27();
    private SetPreferredPredicate27() {
        
    }

    public static Predicate create() {
        return instance;
    }

    @Override
    public boolean test(Object o) {
        // The boolean comes directly from the static method; a non-TFPromotion element throws
        // before the method is called.
        return TFShopWindowManagerImpl._lambda$setPreferred$27((TFPromotion) o);
    }
}
