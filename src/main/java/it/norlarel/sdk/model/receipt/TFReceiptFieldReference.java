/*
 * Names the receipt fields a TFReceiptField can point to; Gson maps each JSON string to its
 * constant, and getValue returns that same string.
 */
package it.norlarel.sdk.model.receipt;

import com.google.gson.annotations.SerializedName;

public enum TFReceiptFieldReference {
    @SerializedName("date")
    DATE("date"),
    @SerializedName("total")
    TOTAL("total"),
    @SerializedName("gdstore")
    GDSTORE("gdstore"),
    @SerializedName("province")
    PROVINCE("province");

    private final String value;

    TFReceiptFieldReference(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
