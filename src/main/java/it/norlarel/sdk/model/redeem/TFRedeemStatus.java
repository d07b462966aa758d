/*
 * Maps the numeric redeem states 0 to 6 to constants. Gson matches the text of each code, and
 * getValue returns the same number, so REFUSED is 2.
 */
package it.norlarel.sdk.model.redeem;

import com.google.gson.annotations.SerializedName;

public enum TFRedeemStatus {

    @SerializedName("0")
    APPROVED(0),

    @SerializedName("1")
    PENDING(1),

    @SerializedName("2")
    REFUSED(2),

    @SerializedName("3")
    PAYED(3),

    @SerializedName("4")
    REVERSED(4),

    @SerializedName("5")
    TO_CHECK(5),

    @SerializedName("6")
    EXPIRED(6);

    private final int value;

    TFRedeemStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }
}
