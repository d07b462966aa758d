/*
 * Exposes TFShopWindowManagerImpl._lambda$setPreferred$30 as an annimon stream Function from
 * TFPromotion, through one shared field-less instance.
 */
package it.norlarel.sdk.managers.impl;

import com.annimon.stream.function.Function;

import it.norlarel.sdk.model.shopwindow.TFPromotion;

final class SetPreferredMapper30 implements Function {

    private static final SetPreferredMapper30 instance = new SetPreferredMapper30();
    private SetPreferredMapper30() {
        
    }

    public static Function create() {
        return instance;
    }

    @Override
    public Object apply(Object o) {
        // The result is passed through as is, and any input other than a TFPromotion fails at the
        // cast.
        return TFShopWindowManagerImpl._lambda$setPreferred$30((TFPromotion) o);
    }
}
