/*
 * Two gender constants written to JSON as "M" or "F". On read, Gson also accepts alternates such
 * as "male" or "FEMALE", and toString returns the single letter.
 */
package it.norlarel.sdk.model.user;

import com.google.gson.annotations.SerializedName;

public enum TFGender
{
    @SerializedName(value = "M", alternate = {"m", "Male", "male", "MALE"})
    M("M"),
    @SerializedName(value = "F", alternate = {"f", "Female", "female", "FEMALE"})
    F("F");

    private final String value;

    TFGender(String v)
    {
        value = v;
    }

    @Override
    public String toString()
    {
        return value;
    }
}
