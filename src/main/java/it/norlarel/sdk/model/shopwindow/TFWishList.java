/*
 * Holds a wish list of promotion, category and brand entries in which each id appears at most
 * once, as long as entries come through the add methods. Every add scans the list and ignores an
 * id that is already present, keeping the first entry and its insertDate. The String overloads
 * build a probe item with only the id (plus a date, where null means now) and pass it to the item
 * overloads. The remove methods drop the first entry with a matching id. The nested Serializer and
 * ListDeserializer both register the TFFormats Date adapter, and the deserializer rebuilds the
 * lists through the add methods, so duplicates in the JSON collapse.
 */
package it.norlarel.sdk.model.shopwindow;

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
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * TFWishList
 * Wish list of promotions, categories and brands
 *
 */

public class TFWishList implements Serializable {

    /**
     * These are the keys that ListDeserializer reads. They equal the field names that the
     * reflection-based Serializer writes.
     */
    private static final String JSON_PROMOTIONS_LIST = "promotions";

    private static final String JSON_CATEGORIES_LIST = "categories";

    private static final String JSON_BRANDS_LIST = "brands";

    // === MEMBERS

    private List<TFItemListPromotion> promotions;

    private List<TFItemListCategory> categories;

    private List<TFItemListBrand> brands;

    // === CONSTRUCTORS

    public TFWishList() {
        // set member values
        promotions = new ArrayList<>();
        categories = new ArrayList<>();
        brands = new ArrayList<>();
    }

    public void removePromotion(String promotionId) {
        TFItemListPromotion promotion = new TFItemListPromotion();
        promotion.promotionId = promotionId;
        removePromotion(promotion);
    }

    public void removePromotion(TFItemListPromotion promotion) {
        // equals is called on each stored id, so stored ids must be non-null, and a null argument
        // id matches nothing. Returning right after the remove is required, because continuing the
        // for-each over the changed list would throw ConcurrentModificationException.
        for (TFItemListPromotion t: promotions) {
            if (t.promotionId.equals(promotion.promotionId)) {
                promotions.remove(t);
                return;
            }
        }
    }

    public void addPromotion(String promotionId, Date insertDate) {
        TFItemListPromotion promotion = new TFItemListPromotion();
        promotion.promotionId = promotionId;
        // A null insertDate becomes the current time. The date is dropped if the id is already
        // stored, because addPromotion keeps the existing entry.
        if (insertDate == null) {
            promotion.insertDate = new Date();
        } else {
            promotion.insertDate = insertDate;
        }

        addPromotion(promotion);
    }

    /**
     * Adds the promotion unless one with the same id is already present.
     */
    public void addPromotion(TFItemListPromotion promotion) {
        // Example: with A stored at date d1, addPromotion("A", d2) finds A here and returns, so
        // the list still holds A with d1.
        for (TFItemListPromotion t: promotions) {
            if (t.promotionId.equals(promotion.promotionId)) {
                return;
            }
        }
        promotions.add(promotion);
    }

    /**
     * The parameter shadows the field, so this loop walks the argument while addPromotion checks
     * each item against the stored list. Repeats inside the argument collapse as well; for
     * example, [A, A] adds a single A.
     */
    public void addPromotions(List<TFItemListPromotion> promotions) {
        for (TFItemListPromotion promotion: promotions) {
           addPromotion(promotion);
        }
    }

    /**
     * Returns the live list, so entries added through it bypass the duplicate check in
     * addPromotion.
     */
    public List<TFItemListPromotion> getPromotions() {
        return promotions;
    }

    public void addCategory(String categoryId, Date insertDate) {
        TFItemListCategory itemList = new TFItemListCategory();
        itemList.categoryId = categoryId;
        if (insertDate == null) {
            itemList.insertDate = new Date();
        } else {
            itemList.insertDate = insertDate;
        }

        addCategory(itemList);
    }

    /**
     * Adds the category unless one with the same id is already present.
     */
    public void addCategory(TFItemListCategory categorie) {
        for (TFItemListCategory c: categories) {
            if (c.categoryId.equals(categorie.categoryId)) {
                return;
            }
        }
        categories.add(categorie);
    }

    /**
     * Each category goes through the single-item overload, so ids that are already stored or
     * repeated in the argument are skipped.
     */
    public void addCategory(List<TFItemListCategory> categories) {
        for (TFItemListCategory category: categories) {
            addCategory(category);
        }
    }

    public List<TFItemListCategory> getCategories() {
        return categories;
    }

    public void addBrand(String brandId, Date insertDate) {
        TFItemListBrand brand = new TFItemListBrand();
        brand.brandId = brandId;
        if (insertDate == null) {
            brand.insertDate = new Date();
        } else {
            brand.insertDate = insertDate;
        }
        addBrand(brand);
    }

    /**
     * Adds the brand unless one with the same id is already present.
     */
    public void addBrand(TFItemListBrand brand) {
        for (TFItemListBrand brandElement: brands) {
            if (brandElement.brandId.equals(brand.brandId)) {
                return;
            }
        }

        brands.add(brand);
    }

    public void addBrand(List<TFItemListBrand> brands) {
        for (TFItemListBrand brand: brands) {
            addBrand(brand);
        }
    }

    public void removeBrand(String brandId) {
        TFItemListBrand brand = new TFItemListBrand();
        brand.brandId = brandId;
        removeBrand(brand);
    }

    public void removeBrand(TFItemListBrand brand) {
        // Same first-match removal as removePromotion, returning at once so the for-each never
        // continues over the changed list.
        for (TFItemListBrand b: brands) {
            if (b.brandId.equals(brand.brandId)) {
                brands.remove(b);
                return;
            }
        }
    }

    public void removeCategory(String categoryId) {
        TFItemListCategory category = new TFItemListCategory();
        category.categoryId = categoryId;
        removeCategory(category);
    }

    public void removeCategory(TFItemListCategory category) {
        for (TFItemListCategory c: categories) {
            if (c.categoryId.equals(category.categoryId)) {
                categories.remove(c);
                return;
            }
        }
    }

    /**
     * Returns false for a null promoId, because each stored id's equals receives it, and also
     * returns false for an empty list.
     */
    public boolean containsPromotion(String promoId) {
        for (TFItemListPromotion promotion: promotions) {
            if (promotion.promotionId.equals(promoId)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Compares the promotionId field of the TFPromotion against the stored ids, using the same
     * rule as the String overload.
     */
    public boolean containsPromotion(TFPromotion promotion) {
        for (TFItemListPromotion p: promotions) {
            if (p.promotionId.equals(promotion.promotionId)) {
                return true;
            }
        }

        return false;
    }

    public List<TFItemListBrand> getBrands() {
        return brands;
    }

    @Override
    public String toString() {
        // A null type and context are passed because Serializer does not use them.
        return new Serializer().serialize(this, null, null).toString();
    }

    // === INNER STATIC CLASSES

    public static class Serializer implements JsonSerializer<TFWishList> {

        @Override
        public JsonElement serialize(TFWishList src, Type typeOfSrc, JsonSerializationContext context) {
            // A new Gson is built without this Serializer registered, so it converts the wish list
            // by reflection and never calls back into serialize.
            Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, TFFormats.DATE_ISO8601_DATE_SERIALIZER()).create();
            return gson.toJsonTree(src);
        }

    }

    public static class ListDeserializer implements JsonDeserializer<TFWishList> {

        @Override
        public TFWishList deserialize(JsonElement json, Type typeOfT,
                                      JsonDeserializationContext context) throws JsonParseException {

            Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, TFFormats.DATE_ISO8601_DATE_SERIALIZER()).create();

            JsonObject root = json.getAsJsonObject();
            TFWishList wishList = new TFWishList();

            // All three keys must be present. A missing one returns an empty wish list, and the
            // keys that are present are ignored.
            if (!root.has(JSON_PROMOTIONS_LIST)) {
                return wishList;
            }

            if (!root.has(JSON_BRANDS_LIST)) {
                return wishList;
            }

            if (!root.has(JSON_CATEGORIES_LIST)) {
                return wishList;
            }

            // Going through addPromotion, addBrand and addCategory collapses repeated ids to their
            // first occurrence. Each key must map to an array
            // of objects, or IllegalStateException is thrown.
            for (JsonElement element : root.get(JSON_PROMOTIONS_LIST).getAsJsonArray()) {
                JsonObject jsonObject = element.getAsJsonObject();
                wishList.addPromotion(gson.fromJson(jsonObject, TFItemListPromotion.class));
            }

            for (JsonElement element : root.get(JSON_BRANDS_LIST).getAsJsonArray()) {
                JsonObject jsonObject = element.getAsJsonObject();
                wishList.addBrand(gson.fromJson(jsonObject, TFItemListBrand.class));
            }

            for (JsonElement element : root.get(JSON_CATEGORIES_LIST).getAsJsonArray()) {
                JsonObject jsonObject = element.getAsJsonObject();
                wishList.addCategory(gson.fromJson(jsonObject, TFItemListCategory.class));
            }

            return wishList;
        }

    }

}
