package it.norlarel.sdk.model.shopwindow;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

/**
 * Represents a Promotion contained in a Promotions list.
 * The listPromotions objects contain a reference to the promotionId plus
 * an insertion date-time.
 */
public class TFItemListPromotion implements Serializable {

    /**
     * The key here is "idPromotion", whereas TFPromotion itself reads its id from "id".
     */
    @SerializedName("idPromotion") protected String promotionId;
    @SerializedName("dateInsertion") protected Date insertDate;

    /**
     * Public Constructor to set details of a TFItemListPromotion from another
     * standard TFPromotion object.
     * @param promo the TFPromotion instance to create the object from.
     */
    public TFItemListPromotion(TFPromotion promo){
        // The insertion time is the moment this object is constructed. The promotion's own
        // dateInsertion is not copied.
        promotionId = promo.promotionId;
        insertDate= new Date();
    }

    /**
     * Empty public constructor with no fields set.
     */
    public TFItemListPromotion(){}

	/**
	 * Overrides the default toString function to avoid embedding to much information into the output string.
	 * @return the description of this TFItemListPromotion instance.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("TFItemListPromotion{");
		sb.append("promotionId=");
		sb.append("'");
		sb.append(promotionId);
		sb.append("'");
		sb.append(", insertDate=");
		sb.append(insertDate);
		sb.append("}");
		return sb.toString();
	}

    public String getPromotionId() {
        return promotionId;
    }

    public void setPromotionId(String promotionId) {
        this.promotionId = promotionId;
    }

    public Date getInsertDate() {
        return insertDate;
    }

    public void setInsertDate(Date insertDate) {
        this.insertDate = insertDate;
    }
}
