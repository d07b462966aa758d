/*
 * Maps document kinds to the string codes "0" to "3". Gson reads and writes these codes, and
 * getValue returns the same string, for example "0" for EMPTY.
 */
package it.norlarel.sdk.model.user;

import com.google.gson.annotations.SerializedName;

public enum TFDocumentType
{
    @SerializedName("0") EMPTY("0"),
    @SerializedName("1") ID_CARD("1"),
    @SerializedName("2") DRIVING_CARD("2"),
    @SerializedName("3") PASSPORT("3");

    private final String value;

    TFDocumentType(String value)
    {
        this.value = value;
    }

    public String getValue()
    {
        return value;
    }
}
