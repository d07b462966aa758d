/*
 * Enumerates age brackets: each constant's JSON name and its toString text are the same label, so
 * "25-34" is read, written and printed the same way.
 */
package it.norlarel.sdk.model.user;

import com.google.gson.annotations.SerializedName;

public enum TFAgeRange
{
    @SerializedName("18-24")
    AGE_RANGE_18_24("18-24"),
    @SerializedName("25-34")
    AGE_RANGE_25_34("25-34"),
    @SerializedName("35-44")
    AGE_RANGE_35_44("35-44"),
    @SerializedName("45-54")
    AGE_RANGE_45_54("45-54"),
    @SerializedName(">55")
    AGE_RANGE_55(">55");

    private final String value;

    TFAgeRange(String v)
    {
        value = v;
    }

    @Override
    public String toString()
    {
        return value;
    }
}
