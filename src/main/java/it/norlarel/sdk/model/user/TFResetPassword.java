/*
 * Builds the body of a password reset request: the username given to the constructor and
 * dateRequest, which holds the moment the object was created. The nested Serializer writes it as a
 * Gson tree, with dates going through the TFFormats ISO 8601 adapter, and toString returns that
 * JSON text.
 */
package it.norlarel.sdk.model.user;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import it.norlarel.sdk.utils.TFFormats;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.Date;

public class TFResetPassword implements Serializable {

    protected Date dateRequest = new Date();
    protected String username;


    public TFResetPassword(String username) {
        this.username = username;
    }


    @Override
    public String toString() {
        return new Serializer().serialize(this, null, null).toString();
    }


    public static class Serializer implements JsonSerializer<TFResetPassword> {
        public JsonElement serialize(TFResetPassword obj, Type type, JsonSerializationContext jsc) {
            Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, TFFormats.DATE_ISO8601_DATE_SERIALIZER()).create();
            return gson.toJsonTree(obj);
        }
    }

}
