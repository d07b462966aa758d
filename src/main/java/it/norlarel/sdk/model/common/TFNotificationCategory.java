/*
 * Notification categories mapped to their JSON strings for Gson, with getValue returning each
 * category's code.
 */
package it.norlarel.sdk.model.common;

import com.google.gson.annotations.SerializedName;

public enum TFNotificationCategory {
    @SerializedName("news")
    NEWS("news"),

    @SerializedName("promotion")
    PROMOTION("promotion"),

    /**
     * Gson writes this constant as "promotiontags" and also accepts "promotionTags", but getValue
     * returns the camel-case form, so the two strings differ for this one constant.
     */
    @SerializedName(value = "promotiontags", alternate = {"promotionTags"})
    PROMOTION_TAG("promotionTags"),

    @SerializedName("receipt")
    RECEIPT("receipt");

    private final String value;

    TFNotificationCategory(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
