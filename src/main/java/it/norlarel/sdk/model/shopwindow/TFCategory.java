package it.norlarel.sdk.model.shopwindow;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Represents a Shopping Category.<br/>
 * <br/>
 * A Category is identified by the unique {@link #categoryId} field.<br/>
 * A Category has categoryId, name, and may hold a reference to a parent category (the parentId field) or not.<br/>
 * It's logo name and logo URL is also available.<br/>
 * <br/>
 * You can get the categoryId of an existing Category using the method {@link #getCategoryId()}.
 * <br/>
 * Categories have an ordering value, available using the {@link #getOrd()} method, which can be used to
 * sort a list of categories.
 * Categories can also be marked as preferred.<br/>
 */
public class TFCategory implements Serializable {
	/**
	 * Member names the deserializers look for: a single category is read from "categoryId" and a
	 * list from "categories".
	 */
	private static final String JSON_SINGLE = "categoryId";
	private static final String JSON_LIST = "categories";

    @Expose
	@SerializedName("id")
    protected String categoryId;

    /**
     * These fields have no annotation, so Gson matches them by their Java names ("name",
     * "parentId", "isParent" and so on). A missing key leaves a String null, an int 0 and a
     * boolean false.
     */
    protected String name;
    protected String parentId;
    protected boolean isParent;
    protected String logoName;
    protected String logoUrl;
    protected int ord;
    protected boolean preferred;
    protected int level;

	/**
	 * Overrides the default toString function to avoid embedding to much information into the output string.
	 * @return the description of this TFCategory instance.
	 */
	@Override
	public String toString() {
		// The output includes ord but leaves out preferred and level.
		StringBuilder sb = new StringBuilder();
		sb.append("TFCategory{");
		sb.append("categoryId=");
		sb.append("'");
		sb.append(categoryId);
		sb.append("'");
		sb.append(", name=");
		sb.append("'");
		sb.append(name);
		sb.append("'");
		sb.append(", parentId=");
		sb.append("'");
		sb.append(parentId);
		sb.append("'");
		sb.append(", isParent=");
		sb.append(isParent);
		sb.append(", logoName=");
		sb.append("'");
		sb.append(logoName);
		sb.append("'");
		sb.append(", logoUrl=");
		sb.append("'");
		sb.append(logoUrl);
		sb.append("'");
		sb.append(", ord=");
		sb.append(ord);
		sb.append("}");
		return sb.toString();
	}

    /**
     * Builds a plain Gson on every call with no adapters registered. This means Deserializer and
     * ListDeserializer are never re-entered, even when they are registered for TFCategory
     * elsewhere.
     */
    private static TFCategory deserialize(JsonObject json){
        GsonBuilder gsonBuilder = new GsonBuilder();
        Gson gson = gsonBuilder.create();
        return gson.fromJson(json, TFCategory.class);
    }

	/**
	 * Empty constructor with no fields set.
 	 */
	public TFCategory(){
        // empty constructor
    }

	/**
	 * Gets the id of the category.
	 * @return the id of the category.
	 */
	public String getCategoryId() {
		return categoryId;
	}

	/**
	 * Public setter of categoryId.
	 * @param categoryId the categoryId.
	 */
	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	/**
	 * Gets the name of the category.
	 * @return the name.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Sets the name of the category.
	 * @param name the name.
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Gets the parent id (category) that this category belongs to.
	 * @return the id of the parent category.
	 */
	public String getParentId() {
		return parentId;
	}

	/**
	 * Sets the parent id (category) for this category.
	 * @param parentId the id of the parent category.
	 */
	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	/**
	 * Determines whether this category is a parent, i.e. has subcategories, or not.
	 * @return true if this category has subcategories.
	 */
	public boolean isParent() {
		return isParent;
	}

	/**
	 * Sets the boolean value to 'true' is this category has at least one subcategory.
 	 * @param parent true if this category has subcategories.
	 */
	public void setParent(boolean parent) {
		isParent = parent;
	}

	/**
	 * Gets the logo name for this category.
	 * @return the logo name.
	 */
	public String getLogoName() {
		return logoName;
	}

	/**
	 * Sets the logo name for this category.
	 * @param logoName the logo name.
	 */
	public void setLogoName(String logoName) {
		this.logoName = logoName;
	}

	/**
	 * Gets the logo URL for this category.
	 * @return the logo URL.
	 */
	public String getLogoUrl() {
		return logoUrl;
	}

	/**
	 * Sets the logo URL for this category.
	 * @param logoUrl the logo URL.
	 */
	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}

	/**
	 * Gets the ordering value of this category.
	 * @return the ordering value of this category.
	 */
	public int getOrd() {
		return ord;
	}

	/**
	 * Sets the ordering value of this category.
	 * @param ord the ordering value.
	 */
	public void setOrd(int ord) {
		this.ord = ord;
	}

	/**
	 * Returns true if this category is marked as preferred.
	 * @return true if this category is preferred.
	 */
    public boolean isPreferred() {
        return preferred;
    }

	/**
	 * Sets the value of the preferred field.
	 * @param preferred the value of the preferred field.
	 */
    public void setPreferred(boolean preferred) {
        this.preferred = preferred;
    }

    /**
     * Gets the level of this category in the category levels hierarchy.
     * @return the level of the category.
     */
    public int getLevel() {
        return level;
    }

    /**
     * Sets the level of this category in the category levels hierarchy.
     * @param level the level of the category.
     */
    public void setLevel(int level) {
        this.level = level;
    }


    /**
     * Deserializer for a single TFCategory object, read from the JSON_SINGLE member of the given object.
     * Returns null if that member is missing.<br/>
     * A {@link JsonParseException} could be thrown by the parse operation.
     */
	public static class Deserializer implements JsonDeserializer<TFCategory> {

        /**
         * Expects the category wrapped in an object, as in {"categoryId": {"id": "..."}}. It
         * returns null when that member is absent. getAsJsonObject throws IllegalStateException if
         * the input or the member is not a JSON object.
         */
        @Override
        public TFCategory deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

            JsonObject j = json.getAsJsonObject();
            if (!j.has(JSON_SINGLE)) {
                return null;
            }
            JsonElement element = j.get(JSON_SINGLE);
            return TFCategory.deserialize(element.getAsJsonObject());
		}
	}

    /**
     * Deserializer for a collection of TFCategory objects, read from the JSON_LIST array of the given object.
     * Returns an empty list if that member is missing.
     * A {@link JsonParseException} could be thrown by the parse operation.
     *
     */
    public static class ListDeserializer implements JsonDeserializer<List<TFCategory>> {

        /**
         * Expects {"categories": [{...}, ...]}. A missing member gives an empty list. A member
         * that is not an array, or an element that is not an object, throws IllegalStateException.
         */
        @Override
        public List<TFCategory> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

            JsonObject jsonObject = json.getAsJsonObject();
            List<TFCategory> categories = new ArrayList<>();
            if (!jsonObject.has(JSON_LIST)) {
                return categories;
            }
            JsonArray jsonArray = jsonObject.get(JSON_LIST).getAsJsonArray();
            TFCategory singleCategory;
            // Elements are parsed one by one and added in array order, so the list keeps the
            // server order rather than sorting by ord.
            for (JsonElement element : jsonArray) {
                JsonObject jsonSingleObject = element.getAsJsonObject();
                singleCategory = TFCategory.deserialize(jsonSingleObject);
                categories.add(singleCategory);
            }
            return categories;
        }

    }
}
