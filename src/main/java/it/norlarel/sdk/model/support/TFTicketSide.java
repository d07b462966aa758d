/*
 * Marks who wrote a history entry. @SerializedName makes Gson read and write it as "user" or
 * "operator", the same text getValue returns.
 */
package it.norlarel.sdk.model.support;

import com.google.gson.annotations.SerializedName;

public enum TFTicketSide {
    @SerializedName("operator") OPERATOR("operator"),
    @SerializedName("user") USER("user");

    private final String value;

    TFTicketSide(String text) {
        this.value = text;
    }

    public String getValue() {
        return this.value;
    }
}
