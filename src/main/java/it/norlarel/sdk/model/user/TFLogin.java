package it.norlarel.sdk.model.user;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.io.Serializable;
import java.lang.reflect.Type;

/**
 * Login result: the session token and the user id, read from the top level of the response,
 * the same keys the network interceptor takes the session from.
 */
public class TFLogin implements Serializable {

    protected String idUserSession;
    protected String userId;

    /**
     * Reads the unwrapped response object with a plain Gson, as TFEanChecked does.
     */
    public static class Deserializer implements JsonDeserializer<TFLogin> {
        @Override
        public TFLogin deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            return new GsonBuilder().create().fromJson(json.getAsJsonObject(), TFLogin.class);
        }
    }
}
