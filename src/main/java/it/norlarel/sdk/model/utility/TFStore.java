/*
 * Models a store as an id and description pair, read from JSON with Gson. The Deserializer unwraps
 * a single store found under the "store" key. The ListDeserializer unwraps an array found under
 * the "optionList" key. Both hand each inner object to the private static deserialize, which maps
 * keys onto fields by name. Unlike the province model, this class also has setters, so its fields
 * can be changed after parsing.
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

public class TFStore implements Serializable {

    private static final String JSON_SINGLE = "store";
    /**
     * The same key that TFProvince uses for its list, so the deserializer registered for the
     * target type is what decides whether stores are built.
     */
    private static final String JSON_LIST   = "optionList";

    protected String id;
    protected String description;
    
    private static TFStore deserialize(final JsonObject _o) {

        // A default Gson is created per call; it needs no adapters because both fields are plain
        // strings, and keys missing from the JSON leave them null.
        final Gson gson = new GsonBuilder().create();

        return gson.fromJson(_o, TFStore.class);
    }

    public String getId() { return id; }

    /**
     * The setters let callers build or edit a store by hand, for example to add an entry that does
     * not come from the server.
     */
    public void setId(String id) { this.id = id; }

    public String getDescription() { return description; }

    public void setDescription(String description) { this.description = description; }

    public static class Deserializer implements JsonDeserializer<TFStore> {

        @Override
        public TFStore deserialize(final JsonElement jsonElement,
                                      final Type type,
                                      final JsonDeserializationContext ctx) throws JsonParseException {

            final JsonObject jO = jsonElement.getAsJsonObject();

            // Stays null when the wrapper has no "store" key, so callers must handle a null
            // result.
            TFStore result = null;

            // fetch store json object
            if (jO.has(JSON_SINGLE)) {
                final JsonObject pJO = jO.get(JSON_SINGLE).getAsJsonObject();
                result = TFStore.deserialize(pJO);
            }

            return result;
        }
    }

    public static class ListDeserializer implements JsonDeserializer<List<TFStore>> {

        @Override
        public List<TFStore> deserialize(final JsonElement jsonElement,
                                            final Type type,
                                            final JsonDeserializationContext ctx) throws JsonParseException {

            final JsonObject jO = jsonElement.getAsJsonObject();

            // Returned empty rather than null when "optionList" is missing.
            final List<TFStore> result = new ArrayList<>();

            // fetch stores json array
            if (!jO.has(JSON_LIST))
                return result;

            final JsonArray storesJAR = jO.get(JSON_LIST).getAsJsonArray();

            // fetch store(s)
            for (final JsonElement storeJE : storesJAR) {

                // Each element must be a JSON object; one that is not makes getAsJsonObject throw,
                // and none of the list is returned.
                final JsonObject poiJO = storeJE.getAsJsonObject();

                // Parsed with the private Gson rather than ctx, so adapters registered on the
                // outer Gson do not apply here.
                final TFStore store = TFStore.deserialize(poiJO);
                result.add(store);
            }

            return result;
        }
    }
}
