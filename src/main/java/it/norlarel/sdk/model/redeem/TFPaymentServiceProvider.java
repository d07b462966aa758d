/*
 * Lists the payout providers. Gson reads any of the listed spellings into a constant and writes
 * the value name, and toString returns that same label, so PAYPAL gives "Paypal".
 */
package it.norlarel.sdk.model.redeem;

import com.google.gson.annotations.SerializedName;

public enum TFPaymentServiceProvider {

    @SerializedName(value = "Bonifico", alternate = { "bonifico", "BONIFICO", "wiretransfer", "Wiretransfer", "WIRETRANSFER" })
    WIRETRANSFER("Bonifico"),

    @SerializedName(value = "Paypal", alternate = { "paypal", "PAYPAL", "PayPal" })
    PAYPAL("Paypal");

    private final String value;

    TFPaymentServiceProvider(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return this.value;
    }
}
