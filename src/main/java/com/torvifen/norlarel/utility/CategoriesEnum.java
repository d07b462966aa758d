/*
 * Lists three promotion categories: cashback, collection, and all promotions together.
 */
package com.torvifen.norlarel.utility;

public enum CategoriesEnum {
    PROMO_CASHBACK,
    PROMO_COLLECTION,
    ALL_PROMOS

}
