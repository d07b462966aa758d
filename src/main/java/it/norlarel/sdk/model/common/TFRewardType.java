/*
 * Reward types with Gson mappings; the annotated constants also accept lowercase codes when
 * parsing.
 */
package it.norlarel.sdk.model.common;

import com.google.gson.annotations.SerializedName;

public enum TFRewardType {

    @SerializedName(value = "TFT", alternate = {"tft", ""})
    TFT("TFT"),

    @SerializedName(value = "TFP", alternate = {"tfp", ""})
    TFP("TFP"),

    @SerializedName("CJP")
    CJP("CJP");

    /**
     * Always the uppercase code, whichever alternate spelling was parsed.
     */
    private final String value;

    TFRewardType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
