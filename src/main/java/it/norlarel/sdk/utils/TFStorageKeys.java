/*
 * Fixes the string keys for locally stored items. The Gson SerializedName of each constant equals
 * its value, so serialization and toString agree.
 */
package it.norlarel.sdk.utils;

import com.google.gson.annotations.SerializedName;

public enum TFStorageKeys {
    @SerializedName("##receipteditor#get")
    RECEIPTEDITOR_GET("##receipteditor#get"),
    @SerializedName("##receiptdraft#")
    RECEIPTDRAFT("##receiptdraft#"),
    @SerializedName("##readnews#")
    READNEWS("##readnews#");

    private final String value;

    TFStorageKeys(String value) {
        this.value = value;
    }

    public String toString() {
        return value;
    }
}
