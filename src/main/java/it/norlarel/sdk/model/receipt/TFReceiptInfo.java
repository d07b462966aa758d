/*
 * Holds a receipt total that only Gson fills, since there is no setter, so a missing "totalValue"
 * key leaves 0.0. Deserializer hands the element to the static deserialize method.
 */
package it.norlarel.sdk.model.receipt;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.io.Serializable;
import java.lang.reflect.Type;

@SuppressWarnings({"unused"})
public class TFReceiptInfo implements Serializable {

    private double totalValue;

    public double getTotalValue() {
        return totalValue;
    }

    private static TFReceiptInfo deserialize(JsonObject jsonObject) {
        // This fresh Gson has no adapter for this class, so it maps fields by reflection instead
        // of calling Deserializer again in an endless loop.
        return new GsonBuilder().create().fromJson(jsonObject, TFReceiptInfo.class);
    }

    @Override
    public String toString() {
        return "TFReceiptInfo{" +
                "totalValue=" + totalValue +
                '}';
    }

    public static class Deserializer implements JsonDeserializer<TFReceiptInfo> {

        @Override
        public TFReceiptInfo deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {
            // getAsJsonObject throws IllegalStateException when the element is an array, a
            // primitive or JSON null.
            return TFReceiptInfo.deserialize(json.getAsJsonObject());
        }
    }
}
