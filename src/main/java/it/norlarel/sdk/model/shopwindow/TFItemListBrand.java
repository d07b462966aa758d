package it.norlarel.sdk.model.shopwindow;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

/**
 * Represents a Brand entry in a brands list, holding the brand id and its insertion date.
 */
public class TFItemListBrand implements Serializable{

    /**
     * Read from the JSON keys "brand" and "dateInsertion". How the date text is parsed depends on
     * the Date handling of the Gson instance that reads it.
     */
    @SerializedName("brand") protected String brandId;
    @SerializedName("dateInsertion") protected Date insertDate;

    public String getBrandId() {
        return brandId;
    }

    public void setBrandId(String brandId) {
        this.brandId = brandId;
    }

    public Date getInsertDate() {
        return insertDate;
    }

    public void setInsertDate(Date insertDate) {
        this.insertDate = insertDate;
    }
}
