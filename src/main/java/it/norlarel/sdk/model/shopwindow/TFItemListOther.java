package it.norlarel.sdk.model.shopwindow;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

/**
 * Represents a generic product in a shopping list, known only by its description, with its
 * insertion date.
 */
public class TFItemListOther implements Serializable {

    /**
     * Read from and written to the JSON keys "description" and "dateInsertion".
     */
    @SerializedName("description") protected String description;
    @SerializedName("dateInsertion") protected Date insertDate;
}
