package it.norlarel.sdk.model.shopwindow;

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

/**
 * Represents a Brand of the shop-window. A Brand is identified by its id, has a name, may hold a
 * reference to a parent brand, and has a logo for lists and one for the promotion detail.
 * Brands have an ordering value and can be marked as preferred (from the wish list).
 */
public class TFBrand implements Serializable {

    /**
     * Member names the deserializers look for: a single brand is read from "brand" and a list
     * from "brands".
     */
    private static final String JSON_SINGLE = "brand";
    private static final String JSON_LIST = "brands";

    /**
     * Matched by their Java names, as in TFCategory.
     */
    protected String id;
    protected String name;
    protected String parentId;
    protected boolean isParent;
    protected String logoName;
    protected String logoUrl;
    protected String logoDetailName;
    protected String logoDetailUrl;
    protected float ord;
    protected boolean preferred;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getLogoDetailUrl() {
        return logoDetailUrl;
    }

    public float getOrd() {
        return ord;
    }

    public void setPreferred(boolean preferred) {
        this.preferred = preferred;
    }

    /**
     * A plain Gson with no adapter for TFBrand, so the deserializers are not re-entered.
     */
    private static TFBrand deserialize(JsonObject json) {
        return new GsonBuilder().create().fromJson(json, TFBrand.class);
    }

    /**
     * Reads {"brand": {...}}; returns null when that member is absent.
     */
    public static class Deserializer implements JsonDeserializer<TFBrand> {
        @Override
        public TFBrand deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            JsonObject j = json.getAsJsonObject();
            if (!j.has(JSON_SINGLE)) {
                return null;
            }
            return TFBrand.deserialize(j.get(JSON_SINGLE).getAsJsonObject());
        }
    }

    /**
     * Reads {"brands": [{...}, ...]} in array order; a missing member gives an empty list.
     */
    public static class ListDeserializer implements JsonDeserializer<List<TFBrand>> {
        @Override
        public List<TFBrand> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            JsonObject jsonObject = json.getAsJsonObject();
            List<TFBrand> brands = new ArrayList<>();
            if (!jsonObject.has(JSON_LIST)) {
                return brands;
            }
            JsonArray jsonArray = jsonObject.get(JSON_LIST).getAsJsonArray();
            for (JsonElement element : jsonArray) {
                brands.add(TFBrand.deserialize(element.getAsJsonObject()));
            }
            return brands;
        }
    }
}
