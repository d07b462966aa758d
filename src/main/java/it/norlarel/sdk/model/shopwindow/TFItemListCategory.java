package it.norlarel.sdk.model.shopwindow;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

/**
 * Represents a Category entry in a wish list or shopping list, holding the category id and its
 * insertion date.
 */
public class TFItemListCategory implements Serializable {

    /**
     * Read from and written to the JSON keys "category" and "dateInsertion", like the brand
     * entries' "brand" and "dateInsertion".
     */
    @SerializedName("category") protected String categoryId;
    @SerializedName("dateInsertion") protected Date insertDate;

    public String getCategoryId() {
        return categoryId;
    }
}
