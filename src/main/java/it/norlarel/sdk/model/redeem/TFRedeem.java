/*
 * Models a redeem record as returned by the server and unpacks it from response wrappers.
 * Deserializer reads one object under "redeem" and ListDeserializer reads an array under
 * "redeems". Both pass each object to the private deserialize, which maps fields with a Gson that
 * uses the TFFormats adapter for Date.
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

import it.norlarel.sdk.model.common.TFCurrency;
import it.norlarel.sdk.utils.TFFormats;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TFRedeem implements Serializable {

    private static final String JSON_SINGLE = "redeem";
    private static final String JSON_LIST = "redeems";

    /**
     * Fields without an annotation are matched by their own names, such as "amount" and
     * "dateSubmission". A missing key leaves the default value, which is 0.0 for amount and null
     * for the others.
     */
    private String id;

    private Date dateSubmission;

    private double amount;

    private TFCurrency currency;

    /**
     * Read from the JSON key "walletType"; the enum is matched on the codes declared in
     * TFWalletType, and an unknown code leaves the field null.
     */
    @SerializedName("walletType")
    private TFWalletType type;

    @SerializedName("walletPsp")
    private String psp;

    /**
     * Read from the JSON key "state" and matched on the codes declared in TFRedeemStatus.
     */
    @SerializedName("state")
    private TFRedeemStatus status;

    /**
     * A new Gson is built on each call, so adapters registered on the caller's Gson do not apply
     * inside the record.
     */
    private static TFRedeem deserialize(JsonObject jsonObject) {
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Date.class,
                        TFFormats.DATE_ISO8601_DATE_SERIALIZER())
                .create();

        return gson.fromJson(jsonObject, TFRedeem.class);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Date getDateSubmission() {
        return dateSubmission;
    }

    public void setDateSubmission(Date dateSubmission) {
        this.dateSubmission = dateSubmission;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public TFCurrency getCurrency() {
        return currency;
    }

    public void setCurrency(TFCurrency currency) {
        this.currency = currency;
    }

    public TFWalletType getType() {
        return type;
    }

    public void setType(TFWalletType type) {
        this.type = type;
    }

    public String getPsp() {
        return psp;
    }

    public void setPsp(String psp) {
        this.psp = psp;
    }

    public TFRedeemStatus getStatus() {
        return status;
    }

    public void setStatus(TFRedeemStatus status) {
        this.status = status;
    }

    public static String getJsonList() {
        return JSON_LIST;
    }

    public static String getJsonSingle() { return JSON_SINGLE; }


    public static class ListDeserializer implements JsonDeserializer<List<TFRedeem>> {

        @Override
        public List<TFRedeem> deserialize(JsonElement jsonElement,
                                          Type type,
                                          JsonDeserializationContext jsonDeserializationContext)
                throws JsonParseException {

            final JsonObject jsonObject = jsonElement.getAsJsonObject();
            final List<TFRedeem> list = new ArrayList<>();

            // A missing "redeems" key gives an empty list, not null; every element must be a JSON
            // object, or getAsJsonObject throws.
            if (!jsonObject.has(JSON_LIST)) return list;

            for (JsonElement e : jsonObject.get(JSON_LIST).getAsJsonArray()) {
                list.add( TFRedeem.deserialize(e.getAsJsonObject()));
            }

            return list;
        }

    }

    public static class Deserializer implements JsonDeserializer<TFRedeem> {

        @Override
        public TFRedeem deserialize(JsonElement jsonElement,
                                    Type type,
                                    JsonDeserializationContext jsonDeserializationContext)
                throws JsonParseException {

            JsonObject jsonObject = jsonElement.getAsJsonObject();
            // Unlike the list form, a response without "redeem" yields null, so callers must check
            // for it before use.
            if (!jsonObject.has(JSON_SINGLE)) return null;

            return TFRedeem.deserialize(jsonObject.get(JSON_SINGLE).getAsJsonObject());
        }

    }

}
