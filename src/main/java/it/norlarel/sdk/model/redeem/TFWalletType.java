/*
 * Wallet kinds keyed by code, 0 for MONEY and 1 for POINT, used both by Gson and by getValue.
 */
package it.norlarel.sdk.model.redeem;

import com.google.gson.annotations.SerializedName;

public enum TFWalletType {

    @SerializedName("0")
    MONEY(0),

    @SerializedName("1")
    POINT(1);

    private final int value;

    TFWalletType(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }
}
