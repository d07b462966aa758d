/*
 * Holds the data sent to create an account: the profile fields kept by TFBaseUser plus a password,
 * an age range, a channel type with its user id, a promo code, free-form custom data and three ext
 * values. Callers either pass everything to the long constructor or start from the empty one and
 * call setters. No method checks or links the values. The nested Serializer turns the object into
 * a Gson tree by reflection, and toString returns that tree as JSON text.
 */
package it.norlarel.sdk.model.user;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.HashMap;

public class TFRegistration extends TFBaseUser implements Serializable {

    private String password;
    private TFAgeRange ageRange;
    private TFChannelType registrationType;
    private String registrationTypeUserId;
    private String promoCode;
    /**
     * Starts as an empty map, so a default-built object has non-null custom data, but the
     * constructor and setCustomData replace it with the caller's map reference, which may be null.
     */
    private HashMap<String, String> customData = new HashMap<String, String>();
    private String extChannel;
    private String extId;
    private String extTempAccessToken;


    public TFRegistration() {
    }


    public TFRegistration(
            String username,
            String firstName,
            String lastName,
            String email,
            String phone,
            Boolean checkPrivacy1,
            Boolean checkPrivacy2,
            Boolean checkPrivacy3,
            TFGender gender,
            String fiscalCode,
            Boolean checkCollection,
            String password,
            TFAgeRange ageRange,
            TFChannelType registrationType,
            String registrationTypeUserId,
            HashMap<String, String> customData,
            String promoCode,
            String extChannel,
            String extId,
            String extTempAccessToken
    ) {
        // The base profile fields go to the TFBaseUser constructor first. The rest are then
        // assigned with no checks, so null arguments stay null.
        super(username, firstName, lastName, email, phone, checkPrivacy1, checkPrivacy2, checkPrivacy3, gender, fiscalCode, checkCollection);
        this.password = password;
        this.ageRange = ageRange;
        this.registrationType = registrationType;
        this.registrationTypeUserId = registrationTypeUserId;
        this.customData = customData;
        this.promoCode = promoCode;
        this.extChannel = extChannel;
        this.extId = extId;
        this.extTempAccessToken = extTempAccessToken;
    }


    public void setPassword(String password) {
        this.password = password;
    }


    @Override
    public void setFiscalCode(String fiscalCode) {
        // Writes the inherited fiscalCode field directly rather than calling the base setter.
        this.fiscalCode = fiscalCode;
    }


    public void setAgeRange(TFAgeRange ageRange) {
        this.ageRange = ageRange;
    }


    public void setRegistrationType(TFChannelType registrationType) {
        this.registrationType = registrationType;
    }


    public void setRegistrationTypeUserId(String registrationTypeUserId) {
        this.registrationTypeUserId = registrationTypeUserId;
    }


    public void setCustomData(HashMap<String, String> customData) {
        this.customData = customData;
    }


    public void setPromoCode(String promoCode) {
        this.promoCode = promoCode;
    }


    public void setExtChannel(String extChannel) {
        this.extChannel = extChannel;
    }


    public void setExtId(String extId) {
        this.extId = extId;
    }


    public TFChannelType getRegistrationType() {
        return registrationType;
    }


    public void setExtTempAccessToken(String extTempAccessToken) {
        this.extTempAccessToken = extTempAccessToken;
    }


    public String getPassword() {
        return password;
    }


    public TFAgeRange getAgeRange() {
        return ageRange;
    }


    /**
     * registrationType is reached under two names: getRegistrationType/setRegistrationType and
     * getChannelType/setChannelType all touch this one field, so a change through either pair
     * shows in both.
     */
    public TFChannelType getChannelType() {
        return registrationType;
    }


    public void setChannelType(TFChannelType registrationType) {
        this.registrationType = registrationType;
    }


    public String getRegistrationTypeUserId() {
        return registrationTypeUserId;
    }


    public HashMap<String, String> getCustomData() {
        return customData;
    }


    public String getPromoCode() {
        return promoCode;
    }


    public String getExtChannel() {
        return extChannel;
    }


    public String getExtId() {
        return extId;
    }


    public String getExtTempAccessToken() {
        return extTempAccessToken;
    }


    @Override
    public String toString() {
        // Type and context are passed as null because Serializer ignores both; the result is
        // compact JSON text, not a field list.
        return new Serializer().serialize(this, null, null).toString();
    }


    public static class Serializer implements JsonSerializer<TFRegistration> {
        public JsonElement serialize(TFRegistration obj, Type type, JsonSerializationContext jsc) {
            // A plain Gson with no adapters reflects over every non-transient field, inherited
            // ones included. Gson's default drops null fields, so an unset promoCode simply does
            // not appear in the tree.
            Gson gson = new GsonBuilder().create();
            return gson.toJsonTree(obj);
        }
    }

}
