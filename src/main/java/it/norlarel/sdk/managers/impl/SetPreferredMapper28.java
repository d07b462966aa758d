/*
 * Exposes TFShopWindowManagerImpl._lambda$setPreferred$28 as an annimon stream Function from
 * TFPromotion, through one shared field-less instance.
 */
package it.norlarel.sdk.managers.impl;

import com.annimon.stream.function.Function;

import it.norlarel.sdk.model.shopwindow.TFPromotion;

final class SetPreferredMapper28 implements Function {

    private static final SetPreferredMapper28 instance = new SetPreferredMapper28();
    private SetPreferredMapper28() {
        
    }

    public static Function create() {
        return instance;
    }

    @Override
    public Object apply(Object o) {
        // The result is returned unchanged, and the input must be a TFPromotion or null.
        return TFShopWindowManagerImpl._lambda$setPreferred$28((TFPromotion) o);
    }
}
