package it.norlarel.sdk.model.shopwindow;

/**
 * Specifies how to retrieve the Categories from the SDK methods which require this
 * kind of setting.
 * If you query for PROMO Categories, only a subset of categories (the ones which have an associated PROMOTION) will be
 * loaded and returned in the List<TFCategory>.
 * Query for ALL will retrieve the complete list of Categories and related PROMOTIONS.
 */
public enum TFCategoryRequestType {
    /**
     * Declaration order fixes ordinal() and the order of values(), so reordering the constants
     * changes both.
     */
    PROMO,
    ALL
}
