/*
 * Carries the editable profile of a user: the TFBaseUser fields plus document number and type,
 * city, address and birth date. An instance is built field by field, through setters, or from a
 * full TFUser, which drops every field TFUser adds. The nested Deserializer unwraps the object
 * under the "user" key and hands the inner object to a Gson using the TFFormats ISO 8601 date
 * adapter. The Serializer writes with the same adapter, and toString returns its JSON text.
 */
package it.norlarel.sdk.model.user;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import it.norlarel.sdk.utils.TFFormats;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.Date;

public class TFUpdateUser extends TFBaseUser implements Serializable {

    /**
     * Wrapper key for a single user in JSON; TFUser declares its own constant with the same value.
     */
    private static final String JSON_SINGLE = "user";

    /**
     * DOCUMENTO IDENTITA' (OBBLIGATORIO)
     */
    protected String documentNumber;
    /**
     * TIPO DOCUMENTO (OBBLIGATORIO)
     */
    protected TFDocumentType documentType;
    /**
     * CITTA' (OBBLIGATORIO)
     */
    protected String city;
    /**
     * INDIRIZZO (OBBLIGATORIO)
     */
    protected String address;
    /**
     * DATA DI NASCITA (OBBLIGATORIO)
     */
    protected Date birthDate;


    public TFUpdateUser() {
    }


    public TFUpdateUser(
            String firstName,
            String lastName,
            String userDescription,
            String username,
            String fiscalCode,
            Boolean checkPrivacy1,
            Boolean checkPrivacy2,
            Boolean checkPrivacy3,
            TFGender gender,
            String province,
            Boolean checkCollection,
            String documentNumber,
            TFDocumentType documentType,
            String city,
            String address,
            Date birthDate
    ) {
        super(firstName, lastName, userDescription, username, fiscalCode, checkPrivacy1, checkPrivacy2, checkPrivacy3, gender, province, checkCollection);
        this.documentNumber = documentNumber;
        this.documentType = documentType;
        this.city = city;
        this.address = address;
        this.birthDate = birthDate;
    }


    /**
     * Copies the profile fields of a user, so that only they are sent back on update.
     */
    public TFUpdateUser(TFUser user) {
        // The getter order matches the sixteen-argument constructor's parameters one for one, so
        // adding a profile field means changing both.
        this(user.getFirstName(), user.getLastName(), user.getUserDescription(), user.getUsername(), user.getFiscalCode(),
                user.getCheckPrivacy1(), user.getCheckPrivacy2(), user.getCheckPrivacy3(), user.getGender(), user.getProvince(),
                user.getCheckCollection(), user.getDocumentNumber(), user.getDocumentType(), user.getCity(), user.getAddress(), user.getBirthDate());
    }


    private static TFUpdateUser deserialize(JsonObject js) {
        GsonBuilder builder = new GsonBuilder();
        // Any exception the adapter throws for a bad date ends the whole parse here, whereas
        // TFUser maps date syntax errors to null for that field only.
        builder.registerTypeAdapter(Date.class, TFFormats.DATE_ISO8601_DATE_SERIALIZER());
        Gson gson = builder.create();
        return gson.fromJson(js, TFUpdateUser.class);
    }


    public String getDocumentNumber() {
        return documentNumber;
    }


    public TFDocumentType getDocumentType() {
        return documentType;
    }


    public String getCity() {
        return city;
    }


    public String getAddress() {
        return address;
    }


    public Date getBirthDate() {
        return birthDate;
    }


    public void setDocumentNumber(String documentNumber) {
        this.documentNumber = documentNumber;
    }


    public void setDocumentType(TFDocumentType documentType) {
        this.documentType = documentType;
    }


    public void setCity(String city) {
        this.city = city;
    }


    public void setAddress(String address) {
        this.address = address;
    }


    public void setBirthDate(Date birthDate) {
        this.birthDate = birthDate;
    }


    @Override
    public String toString() {
        return new Serializer().serialize(this, null, null).toString();
    }


    /**
     * Exposes the wrapper key to code outside the class.
     */
    public static String getJsonSingle() {
        return JSON_SINGLE;
    }


    public static class Deserializer implements JsonDeserializer<TFUpdateUser> {
        public TFUpdateUser deserialize(JsonElement elem, Type type, JsonDeserializationContext jdc) throws JsonParseException {
            JsonObject obj = elem.getAsJsonObject();
            // Without the "user" key the result is null rather than an exception:
            // {"user":{"city":"X"}} gives an object whose city is X, while {"city":"X"} gives
            // null. An element that is not a JSON object makes getAsJsonObject throw before this
            // check.
            if (!obj.has(JSON_SINGLE)) return null;
            JsonObject js = obj.get(JSON_SINGLE).getAsJsonObject();
            return TFUpdateUser.deserialize(js);
        }
    }


    public static class Serializer implements JsonSerializer<TFUpdateUser> {
        public JsonElement serialize(TFUpdateUser obj, Type type, JsonSerializationContext jsc) {
            // A new Gson is built on each call. Gson omits null fields by default, so fields never
            // set are missing from the output rather than written as null.
            Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, TFFormats.DATE_ISO8601_DATE_SERIALIZER()).create();
            return gson.toJsonTree(obj);
        }
    }

}
