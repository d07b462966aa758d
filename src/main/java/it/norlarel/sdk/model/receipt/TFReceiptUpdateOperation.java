/*
 * Names the operation of an aggregated reward change, each with an int code. A plain Gson maps the
 * constants through their @SerializedName strings, e.g. EDIT as "2". The nested Serializer instead
 * writes getValue as a JSON number, so EDIT becomes 2.
 */
package it.norlarel.sdk.model.receipt;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Type;

public enum TFReceiptUpdateOperation {
    @SerializedName("0") ADD (0),
    @SerializedName("1") DELETE (1),
    @SerializedName("2") EDIT (2),
    @SerializedName("3") EDIT_EAN (3),
    @SerializedName("99") NONE (99);


    private final int value;

    TFReceiptUpdateOperation(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static class Serializer implements JsonSerializer<TFReceiptUpdateOperation> {

        @Override
        public JsonElement serialize(TFReceiptUpdateOperation src, Type typeOfSrc, JsonSerializationContext context) {

            return new GsonBuilder()
                    .create().toJsonTree(src.getValue());
        }
    }
}
