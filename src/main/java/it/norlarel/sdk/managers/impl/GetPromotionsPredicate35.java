/*
 * Exposes TFShopWindowManagerImpl._lambda$getPromotions$35 as an annimon stream Predicate over
 * TFItem elements through one shared instance.
 */
package it.norlarel.sdk.managers.impl;

import com.annimon.stream.function.Predicate;

import it.norlarel.sdk.model.shopwindow.TFItem;

final class GetPromotionsPredicate35 implements Predicate {

    private static final GetPromotionsPredicate35 instance = new GetPromotionsPredicate35();

    private GetPromotionsPredicate35() {
        
    }

    /**
     * The same instance is returned every time, since the class holds no per-call fields.
     */
    public static Predicate create() {
        return instance;
    }

    @Override
    public boolean test(Object o) {
        return TFShopWindowManagerImpl._lambda$getPromotions$35((TFItem) o);
    }
}
