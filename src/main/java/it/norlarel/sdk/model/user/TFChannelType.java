/*
 * Lists four channel codes. Each constant's JSON name and its getValue text are the same
 * three-letter code, for example "GOO".
 */
package it.norlarel.sdk.model.user;

import com.google.gson.annotations.SerializedName;

public enum TFChannelType
{
    @SerializedName("TFT") TFT("TFT"),
    @SerializedName("GOO") GOO("GOO"),
    @SerializedName("FAC") FAC("FAC"),
    @SerializedName("EXT") EXT("EXT");

    private final String value;

    TFChannelType(String v)
    {
        value = v;
    }

    public String getValue()
    {
        return value;
    }
}
