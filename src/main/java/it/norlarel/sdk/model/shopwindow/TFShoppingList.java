/*
 * Holds a shopping list as four ordered lists: promotion, category and brand entries keyed by id,
 * plus free-text entries keyed by description, each stamped with an insertion date. The add
 * methods append without checking for duplicates, so the same key can appear several times. For
 * that reason the remove methods take a TFUpdateAction that decides whether only the first match
 * or every match is dropped. The String overloads build a probe item that carries just the key and
 * pass it to the item overloads, which compare only that key. JSON conversion goes through the
 * nested Serializer and ListDeserializer, which both register the Date adapter returned by
 * TFFormats.DATE_ISO8601_DATE_SERIALIZER().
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

import it.norlarel.sdk.model.common.TFUpdateAction;
import it.norlarel.sdk.utils.TFFormats;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;

/**
 * Class that defines a shopping list of promotions, categories, brands and other generic items
 *
 */
public class TFShoppingList implements Serializable {

    /**
     * These are the keys that ListDeserializer reads. They equal the field names, which are what
     * the reflection-based Serializer writes, so both sides use the same keys.
     */
    private static final String JSON_PROMOTIONS_LIST = "promotions";

    private static final String JSON_CATEGORIES_LIST = "categories";

    private static final String JSON_BRANDS_LIST = "brands";

    private static final String JSON_OTHERS_LIST = "otherProducts";

    // === MEMBERS

    private List<TFItemListPromotion> promotions;

    private List<TFItemListCategory> categories;

    private List<TFItemListBrand> brands;

    /**
     * Free-text entries are matched by description rather than by id. The accessors are named
     * getOthers and setOthers, but the JSON key follows the field name otherProducts.
     */
    private List<TFItemListOther> otherProducts;

    // === CONSTRUCTORS

    public TFShoppingList() {
        // Every list starts empty and non-null, because the add and remove methods call methods on
        // these fields directly.
        promotions = new ArrayList<>();
        categories = new ArrayList<>();
        brands = new ArrayList<>();
        otherProducts = new ArrayList<>();
    }

    // === GETTERS AND SETTERS

    public List<TFItemListPromotion> getPromotions() {
        // Returns the live list, so changes the caller makes are seen by this object and by later
        // serialization.
        return promotions;
    }

    public void setPromotions(List<TFItemListPromotion> promotions) {
        // Replaces the list reference itself, so later add and remove calls work on the caller's
        // list.
        this.promotions = promotions;
    }

    public List<TFItemListCategory> getCategories() {
        return categories;
    }

    public void setCategories(List<TFItemListCategory> categories) {
        this.categories = categories;
    }

    public List<TFItemListBrand> getBrands() {
        return brands;
    }

    public void setBrands(List<TFItemListBrand> brands) {
        this.brands = brands;
    }

    public List<TFItemListOther> getOthers() {
        return otherProducts;
    }

    public void setOthers(List<TFItemListOther> otherProducts) {
        this.otherProducts = otherProducts;
    }

    /**
     * A null insertionDate is replaced with the current time, so every entry built here carries a
     * date. The id is not checked against existing entries, so repeated calls add duplicates.
     */
    public void addPromotion(String promotionId, Date insertionDate) {
        TFItemListPromotion itemListPromotion = new TFItemListPromotion();
        itemListPromotion.promotionId = promotionId;
        if (insertionDate == null) {
            itemListPromotion.insertDate = new Date();
        } else {
            itemListPromotion.insertDate = insertionDate;
        }
        addPromotion(itemListPromotion);
    }

    public void addPromotion(TFItemListPromotion itemListPromotion) {
        promotions.add(itemListPromotion);
    }

    /**
     * Appends to categories directly instead of going through addCategory(TFItemListCategory).
     * Neither path checks for duplicates, so the result is the same.
     */
    public void addCategory(String categoryId, Date insertionDate) {
        TFItemListCategory itemList = new TFItemListCategory();
        itemList.categoryId = categoryId;
        if (insertionDate == null) {
            itemList.insertDate = new Date();
        } else {
            itemList.insertDate = insertionDate;
        }
        categories.add(itemList);
    }

    public void addCategory(TFItemListCategory categorie) {
        categories.add(categorie);
    }

    public void addOther(String itemDescription, Date insertionDate) {
        TFItemListOther itemListOther = new TFItemListOther();
        itemListOther.description = itemDescription;
        if (insertionDate == null) {
            itemListOther.insertDate = new Date();
        } else {
            itemListOther.insertDate = insertionDate;
        }
        addOther(itemListOther);
    }

    public void addOther(TFItemListOther itemListOther) {
        otherProducts.add(itemListOther);
    }

    public void addBrand(String brandId, Date insertionDate) {
        TFItemListBrand itemListBrand = new TFItemListBrand();
        itemListBrand.brandId = brandId;
        if (insertionDate == null) {
            itemListBrand.insertDate = new Date();
        } else {
            itemListBrand.insertDate = insertionDate;
        }
        addBrand(itemListBrand);
    }

    public void addBrand(TFItemListBrand itemListBrand) {
        brands.add(itemListBrand);
    }

    /**
     * Removes a promotion; for a single removal, a generic item matching the description
     * is removed instead when present.
     */
    public void removePromotion(String productId, String productDescription,
                                TFUpdateAction updateAction) {

        // This branch runs only for REMOVE_SINGLE. The first free-text item whose description
        // equals productDescription is removed, and the method returns without touching
        // promotions, even if productId matches one. For example, with others ["milk"] and
        // promotion P1, a call with ("P1", "milk", REMOVE_SINGLE) removes "milk" and keeps P1.
        if (TFUpdateAction.REMOVE_SINGLE.equals(updateAction)) {
            for (TFItemListOther other : otherProducts) {
                if (Objects.equals(productDescription, other.description)) {
                    removeOther(productDescription, TFUpdateAction.REMOVE_SINGLE);
                    return;
                }
            }
        }

        // Reached for any other action, or when no description matched. The probe carries only the
        // id, which is the only field the item overload compares.
        TFItemListPromotion itemListPromotion = new TFItemListPromotion();
        itemListPromotion.promotionId = productId;
        removePromotion(itemListPromotion, updateAction);
    }

    public void removePromotion(TFItemListPromotion itemListPromotion,
                                TFUpdateAction updateAction) {

        // Indices are collected first and removed afterwards, because removing inside the for-each
        // would make the ArrayList iterator throw ConcurrentModificationException.
        List<Integer> indextoRemove = new ArrayList<>();

        int index = 0;
        for (TFItemListPromotion element : promotions) {
            // Objects.equals lets a null probe id match stored entries whose id is also null.
            if (Objects.equals(itemListPromotion.promotionId, element.promotionId)) {
                indextoRemove.add(index);

                // REMOVE_SINGLE stops at the first match. Every other action keeps scanning and
                // removes all matches.
                if (updateAction == TFUpdateAction.REMOVE_SINGLE) {
                    break;
                }
            }

            ++index;
        }

        // remove from the highest index so the lower ones stay valid
        Collections.reverse(indextoRemove);

        // Example: ids [A, B, A] with a remove-all action give indices [0, 2], reversed to [2, 0].
        // Removing index 2 and then index 0 leaves [B]. In ascending order, removing 0 first would
        // shift the second A to index 1, and index 2 would then be out of bounds.
        for (Integer i : indextoRemove) {
            // The cast selects List.remove(int index). Passing the Integer itself would call
            // remove(Object), which looks for an element equal to that Integer and removes nothing
            // from this list.
            promotions.remove((int)i);
        }

    }

    /**
     * Builds a probe that carries only the description, which is the single key the item overload
     * compares.
     */
    public void removeOther(String description, TFUpdateAction updateAction) {
        TFItemListOther itemListOther = new TFItemListOther();
        itemListOther.description = description;

        removeOther(itemListOther, updateAction);
    }

    public void removeOther(TFItemListOther itemListOther, TFUpdateAction updateAction) {

        List<Integer> indextoRemove = new ArrayList<>();

        int index = 0;
        for (TFItemListOther element : otherProducts) {
            if (Objects.equals(itemListOther.description, element.description)) {
                indextoRemove.add(index);

                if (updateAction == TFUpdateAction.REMOVE_SINGLE) {
                    break;
                }
            }

            ++index;
        }

        // Reversed for the same reason as in removePromotion: working from the highest index down
        // keeps the earlier positions from shifting.
        Collections.reverse(indextoRemove);

        for (Integer i : indextoRemove) {
            otherProducts.remove((int)i);
        }

    }

    public void removeBrand(String brandId, TFUpdateAction updateAction) {
        TFItemListBrand itemListBrand = new TFItemListBrand();
        itemListBrand.brandId = brandId;
        removeBrand(itemListBrand, updateAction);
    }

    /**
     * Same collect-reverse-remove pattern, matching on brandId only.
     */
    public void removeBrand(TFItemListBrand itemListBrand, TFUpdateAction updateAction) {

        List<Integer> indextoRemove = new ArrayList<>();

        int index = 0;
        for (TFItemListBrand element : brands) {
            if (Objects.equals(itemListBrand.brandId, element.brandId)) {
                indextoRemove.add(index);

                if (updateAction == TFUpdateAction.REMOVE_SINGLE) {
                    break;
                }
            }

            ++index;
        }

        Collections.reverse(indextoRemove);

        for (Integer i : indextoRemove) {
            brands.remove((int)i);
        }
    }

    public void removeCategory(String categoryId, TFUpdateAction updateAction) {
        TFItemListCategory itemListCategory = new TFItemListCategory();
        itemListCategory.categoryId = categoryId;
        removeCategory(itemListCategory, updateAction);
    }

    /**
     * Same pattern again, matching on categoryId only.
     */
    public void removeCategory(TFItemListCategory itemListCategory, TFUpdateAction updateAction) {

        List<Integer> indextoRemove = new ArrayList<>();

        int index = 0;
        for (TFItemListCategory element : categories) {
            if (Objects.equals(element.categoryId, itemListCategory.categoryId)) {
                indextoRemove.add(index);

                if (updateAction == TFUpdateAction.REMOVE_SINGLE) {
                    break;
                }
            }

            ++index;
        }

        Collections.reverse(indextoRemove);

        for (Integer i : indextoRemove) {
            categories.remove((int)i);
        }
    }

    @Override
    public String toString() {
        // Passes a null type and context, which Serializer does not use. The result is the JSON
        // text of all four lists.
        return new Serializer().serialize(this, null, null).toString();
    }

    // === INNER STATIC CLASSES

    public static class Serializer implements JsonSerializer<TFShoppingList> {

        @Override
        public JsonElement serialize(TFShoppingList src, Type typeOfSrc, JsonSerializationContext context) {
            // A fresh Gson is built on each call, and this Serializer is not registered on it.
            // toJsonTree therefore converts the object by reflection instead of calling back into
            // serialize, with insertDate values going through the TFFormats Date adapter.
            Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, TFFormats.DATE_ISO8601_DATE_SERIALIZER()).create();
            return gson.toJsonTree(src);
        }

    }

    public static class ListDeserializer implements JsonDeserializer<TFShoppingList> {

        @Override
        public TFShoppingList deserialize(JsonElement json, Type typeOfT,
                                          JsonDeserializationContext context) throws JsonParseException {

            // Registers the same Date adapter as Serializer, for the date fields of the parsed
            // entries.
            Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, TFFormats.DATE_ISO8601_DATE_SERIALIZER()).create();

            JsonObject root = json.getAsJsonObject();
            TFShoppingList shoppingList = new TFShoppingList();

            // All four keys must be present. If any one is missing, an empty list is returned and
            // the keys that are present are ignored; for example, {"promotions":[...]} alone
            // yields no entries.
            if (!root.has(JSON_PROMOTIONS_LIST)) {
                return shoppingList;
            }

            if (!root.has(JSON_BRANDS_LIST)) {
                return shoppingList;
            }

            if (!root.has(JSON_CATEGORIES_LIST)) {
                return shoppingList;
            }

            if (!root.has(JSON_OTHERS_LIST)) {
                return shoppingList;
            }

            // Entries are appended straight to the fields, so duplicates in the JSON are kept.
            // Each key must hold an array of objects; otherwise getAsJsonArray or getAsJsonObject
            // throws IllegalStateException.
            for (JsonElement element : root.get(JSON_PROMOTIONS_LIST).getAsJsonArray()) {
                JsonObject jsonObject = element.getAsJsonObject();
                shoppingList.promotions.add(gson.fromJson(jsonObject, TFItemListPromotion.class));
            }

            for (JsonElement element : root.get(JSON_BRANDS_LIST).getAsJsonArray()) {
                JsonObject jsonObject = element.getAsJsonObject();
                shoppingList.brands.add(gson.fromJson(jsonObject, TFItemListBrand.class));
            }

            for (JsonElement element : root.get(JSON_CATEGORIES_LIST).getAsJsonArray()) {
                JsonObject jsonObject = element.getAsJsonObject();
                shoppingList.categories.add(gson.fromJson(jsonObject, TFItemListCategory.class));
            }

            for (JsonElement element : root.get(JSON_OTHERS_LIST).getAsJsonArray()) {
                JsonObject jsonObject = element.getAsJsonObject();
                shoppingList.otherProducts.add(gson.fromJson(jsonObject, TFItemListOther.class));
            }

            return shoppingList;
        }

    }

}
