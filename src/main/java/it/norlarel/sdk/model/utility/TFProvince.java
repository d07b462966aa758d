/*
 * Models a province as a plain id and description pair, read from JSON with Gson. The Deserializer
 * unwraps a single province stored under the "province" key. The ListDeserializer unwraps an array
 * stored under the "optionList" key. Both pass each inner object to the private static
 * deserialize, which maps keys onto the two fields by name. There are no setters, so
 * deserialization is the only way the fields are filled.
 */
package it.norlarel.sdk.model.utility;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class TFProvince implements Serializable {

    private static final String JSON_SINGLE = "province";
    /**
     * The same key as TFStore's list, so the wrapper's shape alone does not tell provinces from
     * stores; the registered target type decides which one is built.
     */
    private static final String JSON_LIST   = "optionList";

    protected String id;
    protected String description;

    public String getId() { return id; }

    public String getDescription() { return description; }

    private static TFProvince deserialize(final JsonObject _o) {

        // A plain Gson is enough because both fields are strings and need no custom adapter.
        final Gson gson = new GsonBuilder().create();

        return gson.fromJson(_o, TFProvince.class);
    }

    public static class Deserializer implements JsonDeserializer<TFProvince> {

        @Override
        public TFProvince deserialize(final JsonElement jsonElement,
                                      final Type type,
                                      final JsonDeserializationContext ctx) throws JsonParseException {

            final JsonObject jO = jsonElement.getAsJsonObject();

            // Returned as null when the wrapper has no "province" key.
            TFProvince result = null;

            // fetch province json object
            if (jO.has(JSON_SINGLE)) {
                final JsonObject pJO = jO.get(JSON_SINGLE).getAsJsonObject();
                result = TFProvince.deserialize(pJO);
            }

            return result;
        }
    }

    public static class ListDeserializer implements JsonDeserializer<List<TFProvince>> {

        @Override
        public List<TFProvince> deserialize(final JsonElement jsonElement,
                                            final Type type,
                                            final JsonDeserializationContext ctx) throws JsonParseException {

            final JsonObject jO = jsonElement.getAsJsonObject();

            // An absent "optionList" key returns this empty list, not null.
            final List<TFProvince> result = new ArrayList<>();

            // fetch province json array
            if (!jO.has(JSON_LIST))
                return result;

            final JsonArray provincesJAR = jO.get(JSON_LIST).getAsJsonArray();

            // fetch province(s)
            for (final JsonElement provinceJE : provincesJAR) {

                // A non-object element makes getAsJsonObject throw, which aborts the whole list.
                final JsonObject poiJO = provinceJE.getAsJsonObject();

                // Uses the private helper instead of ctx, so adapters on the caller's Gson are not
                // applied to each element.
                final TFProvince province = TFProvince.deserialize(poiJO);
                result.add(province);
            }

            return result;
        }
    }
}
