/*
 * Shared constants: date and time patterns, a two-decimal number pattern, analytics username keys,
 * and a shopping-list item length limit.
 */
package com.torvifen.norlarel.utility;

public class Constants {
    public static final String DATE_FORMAT = "dd/MM/yy";
    public static final String DATE_FORMAT_YEAR_FULL = "dd/MM/yyyy";
    /**
     * Pattern letter kk counts hours 1-24, so midnight shows as 24:00, while HH below shows 00:00.
     */
    public static final String TIME_FORMAT = "kk:mm";
    public static final String TIME_FORMAT_FROM_ZERO = "HH:mm";
    public static final String DECIMAL_FORMAT = "0.00";

    public static final String USERNAME_ANALYTICS_PROPERTY = "username";
    public static final String USERNAME_ANALYTICS_PROPERTY_DEFAULT = "guest";

    // SHOPLIST CONSTANTS
    public static final int SHOPLIST_ITEM_MAX_CHAR_LENGTH = 30;
}
