/*
 * Holds one cause record that Gson fills by reflection from JSON: an id, a display name, a parent
 * id, a parent flag and a type string. The nested ListDeserializer is registered with Gson for
 * List<TFCausal>. It takes the "causal" array out of the root object and converts each element
 * through the private deserialize helper, which uses a plain Gson instance.
 */
package it.norlarel.sdk.model.support;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Represent a single cause in the system.
 */
public class TFCausal implements Serializable {
    /**
     * Key of the array inside the root JSON object that ListDeserializer reads; a root without
     * this key yields an empty list.
     */
    private static final String JSON_LIST = "causal";

    //
    // JSON Fields
    //
    /**
     * The identifier for the cause.
     */
    @SerializedName("id")
    private int id;
    /**
     * The text for the cause.
     */
    @SerializedName("name")
    private String name;
    /**
     * The parent id for the cause.
     */
    @SerializedName("parentId")
    private int parentId;
    /**
     * Indicate if the cause is parent of another cause or not.
     */
    @SerializedName("isParent")
    private boolean isParent;
    /**
     * Type of the cause, indicates the purpose of the cause.
     */
    @SerializedName("type")
    private String type;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getParentId() {
        return parentId;
    }

    public boolean isParent() {
        return isParent;
    }

    public String getType() {
        return type;
    }

    @Override
    public String toString() {
        return "TFCausal{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", parentId='" + parentId + '\'' +
                ", isParent='" + isParent + '\'' +
                ", type='" + type + '\'' +
                '}';
    }

    private static TFCausal deserialize(JsonObject item)
    {
        Gson gson = new GsonBuilder().create();
        return gson.fromJson(item, TFCausal.class);
    }

    public static class ListDeserializer implements JsonDeserializer<List<TFCausal>> {
        @Override
        public List<TFCausal> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // getAsJsonObject throws if the root is not an object, for example a bare array.
            JsonObject jsonObject = json.getAsJsonObject();

            List<TFCausal> items = new ArrayList<>();

            // A missing key is treated as no causes rather than as an error, so callers get a
            // non-null list.
            if(!jsonObject.has(JSON_LIST)) {
                return items;
            }

            // A value that is present but null or not an array makes getAsJsonArray throw, and
            // each element must itself be an object.
            JsonArray retList = jsonObject.get(JSON_LIST).getAsJsonArray();
            for(JsonElement jsonlement : retList) {
                items.add(TFCausal.deserialize(jsonlement.getAsJsonObject()));
            }

            return items;
        }
    }
}
