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

import it.norlarel.sdk.model.common.TFRewardType;
import it.norlarel.sdk.utils.TFFormats;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Represents a Promotion (coupon) shown in the shop-window.<br/>
 * Every Promotion has a unique id and may be handled by calling the method {@link #getPromotionId}.
 * Another important field is the Category ID to which this promotion / coupon applies. The category can be retrieved using the method {@link #getCategoryId()}.
 * Other fields available are the title of the Promotion, which represent the Title which will be displayed on the Shop-window listing.
 */
public class TFPromotion implements Serializable {

	/**
	 * Member names the deserializers look for: a single promotion is read from "promotion" and a
	 * list from "promotions".
	 */
	private static final String JSON_SINGLE = "promotion";
	private static final String JSON_LIST = "promotions";

    /**
     * The JSON key is "id" but the field is promotionId. All the fields below are matched by their
     * Java names.
     */
    @Expose
	@SerializedName("id")
    protected String promotionId;
    protected Date dateInsertion;
    protected double version;
    /**
     * Gson maps an enum from its constant name, and a value that matches no constant leaves
     * rewardType null.
     */
    protected TFRewardType rewardType;
    protected double eurosReward;
    protected double pointsReward;
    protected String title;
    protected String subtitle;
    protected String type;
    protected String gdStore;
    protected String description;
    protected String note;
    protected String legalInformation;
    protected String tags;
    protected boolean notCumulable;
    protected String rewardLimit;
    protected int rewardLimitNumeric;
    protected String rewardMessage;
    protected boolean preferred;
    protected boolean inShoppingList;
    protected String brandId;
    protected String categoryId;
    /**
     * Starts as an empty list, so a JSON object without "categories" still yields a non-null list.
     * An explicit JSON null replaces it with null.
     */
    protected List<String> categories = new ArrayList<String>();
    protected Date startDate;
    protected Date endDate;
    protected String promotionImageName;
    protected String promotionImageUrl;
    protected String promotionImageDetailName;
    protected String promotionImageDetailUrl;
    protected String sponsor;
    protected float ord;

	/**
	 * This method explodes the tags string into a single list of tags split by the comma.
	 * If there are no commas in the string, a single tag is created from the string.
	 * @return a List of tags extracted from the string.
	 */
	public List<String> getExtractedTags() {
		// Null or "" gives a new empty list. Tags are lowercased but not trimmed: "Bio, Vegan"
		// gives ["bio", " vegan"]. split drops trailing empties, so "a,b," gives ["a", "b"]. The
		// result is fixed-size: set works, but add and remove throw.
		if(tags == null || tags.isEmpty()) {
			return new ArrayList<String>();
		}
		// Each call builds a new list, so callers can change the elements without touching the
		// tags field.
		String lowerCaseTags = tags.toLowerCase();
		return Arrays.asList(lowerCaseTags.split(","));
	}

	/**
	 * Searches if the provided tags list is matched by the list of tags in this Promotion item.
	 * The compare is strict and all characters are converted to lowercase.
	 * @param tags the list of tags to search for into the list of Promotion Tags.
	 * @return true is the Promotion has all the provided tags. False otherwise.
	 */
	public boolean containsTag(List<String> tags) {
		List<String> promoTagList = getExtractedTags();
		// The caller's list is lowercased and trimmed in place, so it must support set() and the
		// caller sees the change. Promotion tags are not trimmed here, so the tags "a, b" match
		// "a" but not "b". An empty list returns true, because containsAll of nothing holds.
		for(int i=0;i<tags.size();i++){
			tags.set(i,tags.get(i).toLowerCase().trim());
		}
		return promoTagList.containsAll(tags);
	}

	/**
	 * Searches if the provided tags list is matched by the list of tags in this Promotion item.
	 * The compare is strict and all characters are converted to lowercase.
	 * @param tag the String representing a Promotional Tag, which may also contain commas: in this case it is split into a List of Promotion Tags first
	 * @return true is the Promotion has all the provided tags. False otherwise.
	 */
	public boolean containsTag(String tag) {
		// Null or "" returns false, which differs from the empty-list overload. "Bio,Vegan" is
		// split into ["bio", "vegan"], and both must be present. Arrays.asList supports set, so
		// the in-place trimming in the other overload works on this list.
		if(tag == null || tag.isEmpty()){
			return false;
		}
		String lowerCaseTag = tag.toLowerCase();
		List<String> tags = Arrays.asList(lowerCaseTag.split(","));
		return containsTag(tags);
	}

	/**
	 * Searches if the provided tags list contains at least one tag matched by the list of tags in this Promotion item.
	 * The compare is strict and all characters are converted to lowercase.
	 * @param tags the list of tags to search for into the list of Promotion Tags.
	 * @return true is the Promotion contains at least one of the tags listed in the first parameter.
	 */
	public boolean containsAnyTag(List tags) {
		// An empty query returns false. Elements are raw and converted with toString, so values
		// that are not Strings are compared by their text.
		if(tags.size() < 1) {
			return false;
		}
		List<String> promoTagList = getExtractedTags();
		// Unlike containsTag, the promotion tags are trimmed here too, so the tags "a, b" match
		// "b". Only the temporary list is changed, never the tags field.
		for(int i=0;i<promoTagList.size();i++){
			promoTagList.set(i,promoTagList.get(i).toLowerCase().trim());
		}
		for(Object tagObj:tags){
			String tagStr = tagObj.toString().toLowerCase().trim();
			if(promoTagList.contains(tagStr)) { return true; }
		}
		return false;
	}

	/**
	 * Inspects the provided list of text strings, searching for at least a partial match inside the Promotion Tags.
	 * @param tags the list of possibly matched strings stored into the Promotion tags.
	 * @return true is a partial match is found using at least one of the Tags provided in the list of the first parameter.
	 */
	public boolean searchInTags(List tags) {
		// An empty query returns false. The match is by substring: "veg" matches the tag "vegan".
		if(tags.size() < 1) {
			return false;
		}
		List<String> promoTagList = getExtractedTags();
		for(int i=0;i<promoTagList.size();i++){
			promoTagList.set(i,promoTagList.get(i).toLowerCase().trim());
		}
		// A query element that is blank after trimming matches any promotion with at least one
		// tag, because every string contains "".
		for(Object tagObj:tags){
			String tagStr = tagObj.toString().toLowerCase().trim();
			for(String tagContent:promoTagList){
				if(tagContent.contains(tagStr)) { return true; }
			}
		}
		return false;
	}

	/**
	 * Overrides the default toString function to avoid embedding to much information into the output string.
	 * @return the description of this TFPromotion instance.
	 */
	@Override
	public String toString() {
		// Leaves out description, legalInformation, rewardType, rewardMessage, inShoppingList,
		// dateInsertion and the detail image fields.
		return "TFPromotion{" +
				"id='" + promotionId + '\'' +
				", title='" + title + '\'' +
				", subtitle='" + subtitle + '\'' +
				", eurosReward=" + eurosReward +
				", pointsReward=" + pointsReward +
				", startDate=" + startDate +
				", endDate=" + endDate +
				", brandId='" + brandId + '\'' +
				", version=" + version +
				", preferred='" + preferred + '\'' +
				", type='" + type + '\'' +
				", gdStore='" + gdStore + '\'' +
				", notCumulable=" + notCumulable +
				", rewardLimit=" + rewardLimit +
				", rewardLimitNumeric=" + rewardLimitNumeric +
				", categories=" + categories +
				", categoryId='" + categoryId + '\'' +
				", sponsor='" + sponsor + '\'' +
				", ord=" + ord +
				", note='" + note + '\'' +
				", tags='" + tags + '\'' +
				", promotionImageName='" + promotionImageName + '\'' +
				", promotionImageUrl='" + promotionImageUrl + '\'' +
				'}';
	}

    /**
     * Deserializes the JSON promotion object into a single instance of a TFPromotion object.
     * @param json the JSON object to be deserialized into a TFPromotion object instance.
     * @return a TFPromotion instance.
     */
    private static TFPromotion deserialize(JsonObject json){
        // Builds a new Gson on each call. The TFFormats adapter handles every Date field
        // (dateInsertion, startDate, endDate). No adapter is registered for TFPromotion, so the
        // nested deserializers are not re-entered.
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(Date.class, TFFormats.DATE_ISO8601_DATE_SERIALIZER());
        Gson gson = gsonBuilder.create();
        return gson.fromJson(json, TFPromotion.class);
    }

	/**
	 * Returns the Promotion code of this Promotion item.
	 * @return the Promotion code.
	 */
    public String getPromotionId() {
        return promotionId;
    }

	/**
	 * Sets the ID for this TFPromotion.
	 * @param promotionId the ID to be assigned to this promotion.
	 */
    public void setPromotionId(String promotionId) {
        this.promotionId = promotionId;
    }

	/**
	 * Returns the title of this TFPromotion. The title will be displayed to the user as a String summarizing the coupon description.
	 * @return the promotion title.
	 */
    public String getTitle() {
        return title;
    }

	/**
	 * Sets the title of the Promotion, as it will be displayed on screen in the coupon list if the App.
	 * @param title the tile to be displayed.
	 */
    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public double getEurosReward() {
        return eurosReward;
    }

    public void setEurosReward(double eurosReward) {
        this.eurosReward = eurosReward;
    }

    public double getPointsReward() {
        return pointsReward;
    }

    public void setPointsReward(double pointsReward) {
        this.pointsReward = pointsReward;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public String getBrandId() {
        return brandId;
    }

    public void setBrandId(String brandId) {
        this.brandId = brandId;
    }

    public double getVersion() {
        return version;
    }

    public void setVersion(double version) {
        this.version = version;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getGdStore() {
        return gdStore;
    }

    public void setGdStore(String gdStore) {
        this.gdStore = gdStore;
    }

    public boolean isNotCumulable() {
        return notCumulable;
    }

    public void setNotCumulable(boolean notCumulable) {
        this.notCumulable = notCumulable;
    }

    public String getRewardLimit() {
        return rewardLimit;
    }

    public void setRewardLimit(String rewardLimit) {
        this.rewardLimit = rewardLimit;
    }

    public int getRewardLimitNumeric() {
        return rewardLimitNumeric;
    }

    public void setRewardLimitNumeric(int rewardLimitNumeric) {
        this.rewardLimitNumeric = rewardLimitNumeric;
    }

    public List<String> getCategories() {
        return categories;
    }

    public void setCategories(List<String> categories) {
        this.categories = categories;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getLegalInformation() {
        return legalInformation;
    }

    public void setLegalInformation(String legalInformation) {
        this.legalInformation = legalInformation;
    }

    public String getSponsor() {
        return sponsor;
    }

    public void setSponsor(String sponsor) {
        this.sponsor = sponsor;
    }

    public float getOrd() {
        return ord;
    }

    public void setOrd(float ord) {
        this.ord = ord;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getPromotionImageName() {
        return promotionImageName;
    }

    public void setPromotionImageName(String promotionImageName) {
        this.promotionImageName = promotionImageName;
    }

    public String getPromotionImageUrl() {
        return promotionImageUrl;
    }

    public void setPromotionImageUrl(String promotionImageUrl) {
        this.promotionImageUrl = promotionImageUrl;
    }

    public String getPromotionImageDetailName() {
        return promotionImageDetailName;
    }

    public void setPromotionImageDetailName(String promotionImageDetailName) {
        this.promotionImageDetailName = promotionImageDetailName;
    }

    public String getPromotionImageDetailUrl() {
        return promotionImageDetailUrl;
    }

    public void setPromotionImageDetailUrl(String promotionImageDetailUrl) {
        this.promotionImageDetailUrl = promotionImageDetailUrl;
    }

    public Date getDateInsertion() {
        return dateInsertion;
    }

    public void setDateInsertion(Date dateInsertion) {
        this.dateInsertion = dateInsertion;
    }

    public TFRewardType getRewardType() {
        return rewardType;
    }

    public void setRewardType(TFRewardType rewardType) {
        this.rewardType = rewardType;
    }

    public String getRewardMessage() {
        return rewardMessage;
    }

    public void setRewardMessage(String rewardMessage) {
        this.rewardMessage = rewardMessage;
    }

    public boolean isPreferred() {
        return preferred;
    }

    public void setPreferred(boolean preferred) {
        this.preferred = preferred;
    }

    public boolean isInShoppingList() {
        return inShoppingList;
    }

    public void setInShoppingList(boolean inShoppingList) {
        this.inShoppingList = inShoppingList;
    }

	/**
	 * The Deserializer for the single TFPromotion instance. It first tries to look for the JSON_SINGLE tag
	 * and if it finds one, it deserializes the underlying promotion object instance. if no JSON_SINGLE tag is found, it returns null.
	 */
    public static class Deserializer implements JsonDeserializer<TFPromotion> {

        /**
         * Expects the promotion wrapped in an object, as in {"promotion": {...}}, and returns null
         * when that member is absent. getAsJsonObject throws IllegalStateException if the input or
         * the member is not an object.
         */
        @Override
        public TFPromotion deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

            JsonObject j = json.getAsJsonObject();
            if (!j.has(JSON_SINGLE)) {
                return null;
            }
            JsonElement element = j.get(JSON_SINGLE);
            return TFPromotion.deserialize(element.getAsJsonObject());

        }
    }

	/**
	 * The Deserializer for the small collection of TFPromotion instances. It first tries to look for the JSON_LIST tag
	 * and if it finds one, it deserializes all the underlying promotion object instances contained as an array of JsonObject.
     * If no JSON_LIST tag is found, it returns an empty List.
	 */
    public static class ListDeserializer implements JsonDeserializer<List<TFPromotion>> {

        /**
         * Expects {"promotions": [...]}. A missing member gives an empty list. A member that is
         * not an array throws IllegalStateException.
         */
        @Override
        public List<TFPromotion> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

            JsonObject jsonObject = json.getAsJsonObject();
            List<TFPromotion> promos = new ArrayList<TFPromotion>();

            if (!jsonObject.has(JSON_LIST)) {
                return promos;
            }

            JsonArray jsonArray = jsonObject.get(JSON_LIST).getAsJsonArray();
            TFPromotion singlePromo;
			// Promotions are added in array order, so the list does not follow ord. Every element
			// must be a JSON object.
			for(JsonElement element:jsonArray){
				JsonObject jsonSingleObject = element.getAsJsonObject();
				singlePromo = TFPromotion.deserialize(jsonSingleObject);
				promos.add(singlePromo);
			}
            return promos;
        }
    }
}
