/*
 * Reads a single total of paid redeems from a response. Deserializer passes the whole element, not
 * a wrapped child, to a plain Gson with no Date adapter, since the only field is a number.
 */
package it.norlarel.sdk.model.redeem;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.lang.reflect.Type;

public class TFRedeemInfo implements Serializable {

    /**
     * Filled from the key "userPayedMoney"; when the key is absent it stays 0.0.
     */
    @SerializedName("userPayedMoney")
    private double totalPaidRedeems;

    public double getTotalPaidRedeems() {
        return totalPaidRedeems;
    }

    private static TFRedeemInfo deserialize(JsonObject jsonObject) {
        Gson gson = new GsonBuilder().create();

        return gson.fromJson(jsonObject, TFRedeemInfo.class);
    }

    @Override
    public String toString() {
        return "TFRedeemInfo{" +
                "totalPaidRedeems=" + totalPaidRedeems +
                '}';
    }

    public static class Deserializer implements JsonDeserializer<TFRedeemInfo> {

        @Override
        public TFRedeemInfo deserialize(JsonElement jsonElement,
                                        Type type,
                                        JsonDeserializationContext jsonDeserializationContext)
                throws JsonParseException {

            // The element must be a JSON object; getAsJsonObject throws IllegalStateException for
            // arrays or primitives.
            return TFRedeemInfo.deserialize(jsonElement.getAsJsonObject());
        }

    }

}
