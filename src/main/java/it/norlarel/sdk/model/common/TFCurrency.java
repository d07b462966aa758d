package it.norlarel.sdk.model.common;

import com.google.gson.annotations.SerializedName;

public enum TFCurrency {

    /**
     * Gson reads any of the listed spellings as EUR and always writes it back as "EUR".
     */
    @SerializedName(value = "EUR", alternate = {"eur", "euro", "Euro", "EURO"})
    EUR("EUR");

    private final String value;

    /**
     * The wire code is stored for toString, so string concatenation yields the code itself.
     */
    TFCurrency(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
