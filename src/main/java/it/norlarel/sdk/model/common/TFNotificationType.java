/*
 * Notification types as Gson-mapped constants, each keeping its wire string for getValue.
 */
package it.norlarel.sdk.model.common;

import com.google.gson.annotations.SerializedName;

public enum TFNotificationType {

    @SerializedName("generic")
    GENERIC("generic"),

    @SerializedName("special")
    SPECIAL("special");

    /**
     * Holds the same string as the SerializedName annotation, so callers can get the code without
     * using Gson.
     */
    private final String value;

    TFNotificationType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
