/*
 * Registration types named by three-letter codes, which Gson reads and writes exactly as written.
 */
package it.norlarel.sdk.model.common;

import com.google.gson.annotations.SerializedName;

public enum TFRegistrationType {

    @SerializedName("TFT")
    TFT("TFT"),

    @SerializedName("GOO")
    GOO("GOO"),

    @SerializedName("FAC")
    FAC("FAC");

    /**
     * Mirrors the annotated name, so getValue matches what Gson sends and accepts.
     */
    private final String value;

    TFRegistrationType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
