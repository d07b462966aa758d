/*
 * Exposes TFShopWindowManagerImpl._lambda$setPreferred$29 as an annimon stream Predicate over
 * TFPromotion elements, through one shared instance.
 */
package it.norlarel.sdk.managers.impl;

import com.annimon.stream.function.Predicate;

import it.norlarel.sdk.model.shopwindow.TFPromotion;

final class SetPreferredPredicate29 implements Predicate {

    private static final SetPreferredPredicate29 instance = new SetPreferredPredicate29();

    private SetPreferredPredicate29() {
        
    }

    public static Predicate create() {
        return instance;
    }

    @Override
    public boolean test(Object o) {
        // The static method's boolean is returned as is; any element other than a TFPromotion
        // fails at the cast.
        return TFShopWindowManagerImpl._lambda$setPreferred$29(((TFPromotion) o));
    }
}
