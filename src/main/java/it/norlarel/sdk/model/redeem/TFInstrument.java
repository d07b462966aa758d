/*
 * Models a stored payment instrument and turns a server response into a list of them.
 * ListDeserializer reads the array under "paymentInstruments" and hands each element to the
 * private deserialize, which maps it by field with a Gson that uses the TFFormats adapter for
 * Date. getUniqueId builds a key from three fields, and copyWithPreferred uses clone to return a
 * copy that differs only in its preferred flag.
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

import it.norlarel.sdk.utils.TFFormats;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TFInstrument implements Serializable, Cloneable {

    /**
     * Key of the array that ListDeserializer reads; getJsonList exposes it so callers can refer to
     * the same name.
     */
    private static final String JSON_LIST = "paymentInstruments";

    @SerializedName("id")
    private String id;

    @SerializedName("psp")
    private String psp;

    @SerializedName("instrument")
    private String instrument;

    @SerializedName("instrumentMasked")
    private String instrumentMasked;

    /**
     * Read from and written to JSON as "type", not under the field's own name.
     */
    @SerializedName("type")
    private String typ;

    @SerializedName("prefix")
    private String prefix;

    @SerializedName("imageTypeUrl")
    private String imageTypeUrl;

    @SerializedName("expirationDate")
    private Date expirationDate;

    @SerializedName("preferred")
    private boolean preferred;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPsp() {
        return psp;
    }

    public void setPsp(String psp) {
        this.psp = psp;
    }

    public String getInstrument() {
        return instrument;
    }

    public void setInstrument(String instrument) {
        this.instrument = instrument;
    }

    public String getInstrumentMasked() {
        return instrumentMasked;
    }

    public void setInstrumentMasked(String instrumentMasked) {
        this.instrumentMasked = instrumentMasked;
    }

    public String getTyp() {
        return typ;
    }

    public void setTyp(String typ) {
        this.typ = typ;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String getImageTypeUrl() {
        return imageTypeUrl;
    }

    public void setImageTypeUrl(String imageTypeUrl) {
        this.imageTypeUrl = imageTypeUrl;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(Date expirationDate) {
        this.expirationDate = expirationDate;
    }

    public boolean isPreferred() {
        return preferred;
    }

    public void setPreferred(boolean preferred) {
        this.preferred = preferred;
    }

    /**
     * Joins the masked number, type and prefix with no separator, so masked "****1234", type
     * "card" and prefix "4" give "****1234card4"; a null part appears as the text "null".
     * TFInstrumentRequest compares instruments by this key rather than by id.
     */
    public String getUniqueId() {
        return instrumentMasked + typ + prefix;
    }

    /**
     * Object.clone makes a shallow copy, so the copy shares the expirationDate Date object with
     * this one. The checked exception cannot occur because the class implements Cloneable, and it
     * is wrapped so callers need not handle it.
     */
    public TFInstrument copyWithPreferred(boolean preferred) {
        try {
            TFInstrument item = (TFInstrument) clone();

            item.preferred = preferred;

            return item;

        } catch (CloneNotSupportedException e) {
            throw new RuntimeException("cannot clone", e);
        }

    }

    /**
     * A new Gson is built on each call and the outer deserializer's context is not used, so only
     * the Date adapter applies to the fields.
     */
    private static TFInstrument deserialize(JsonObject jsonObject) {
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Date.class,
                        TFFormats.DATE_ISO8601_DATE_SERIALIZER())
                .create();

        return gson.fromJson(jsonObject, TFInstrument.class);
    }

    public static String getJsonList() { return JSON_LIST; }


    public static class ListDeserializer implements JsonDeserializer<List<TFInstrument>> {

        @Override
        public List<TFInstrument> deserialize(JsonElement jsonElement,
                                              Type type,
                                              JsonDeserializationContext jsonDeserializationContext)
                throws JsonParseException {

            final JsonObject jsonObject = jsonElement.getAsJsonObject();
            final List<TFInstrument> list = new ArrayList<>();

            // A response without the key yields an empty, modifiable list rather than null.
            if (!jsonObject.has(JSON_LIST)) return list;

            // Each array element must be a JSON object, or getAsJsonObject throws
            // IllegalStateException; a non-array value under the key fails the same way.
            for (JsonElement e : jsonObject.get(JSON_LIST).getAsJsonArray()) {
                list.add( TFInstrument.deserialize(e.getAsJsonObject()));
            }

            return list;
        }

    }

}
