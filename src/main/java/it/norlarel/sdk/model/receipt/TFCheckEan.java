/*
 * Holds the data sent to check an EAN against a receipt and a promotion: the code, the user's
 * receipt date, the receipt id and the promotion id. Its JSON form comes from the nested
 * Serializer. toString calls that Serializer directly, so the printed text is the JSON tree, with
 * dates written by the adapter from TFFormats.
 */
package it.norlarel.sdk.model.receipt;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import it.norlarel.sdk.utils.TFFormats;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.Date;

public class TFCheckEan implements Serializable {
    /**
     * The empty default is always overwritten by the constructor, which stores the promotionId
     * argument even when it is null.
     */
    private String promotionId = "";
    private String ean;
    private Date userReceiptDate;
    private String idReceipt;


    public TFCheckEan(String ean, Date userReceiptDate, String idReceipt, String promotionId) {
        this.ean = ean;
        this.userReceiptDate = userReceiptDate;
        this.idReceipt = idReceipt;
        this.promotionId=promotionId;
    }

    public Date getUserReceiptDate() {
        return userReceiptDate;
    }

    public void setUserReceiptDate(Date userReceiptDate) {
        this.userReceiptDate = userReceiptDate;
    }

    public String getIdReceipt() {
        return idReceipt;
    }

    public void setIdReceipt(String idReceipt) {
        this.idReceipt = idReceipt;
    }

    public String getEan() {
        return ean;
    }

    public void setEan(String ean) {
        this.ean = ean;
    }

    public String getPromotionId() {
        return promotionId;
    }

    public void setPromotionId(String promotionId) {
        this.promotionId = promotionId;
    }

    @Override
    public String toString() {
        // Passes null for the type and the context; serialize never reads either of them.
        return new Serializer().serialize(this, null, null).toString();
    }

    public static class Serializer implements JsonSerializer<TFCheckEan>
    {
        @Override
        public JsonElement serialize(TFCheckEan src, Type typeOfSrc, JsonSerializationContext context)
        {

            // A fresh Gson is built on every call with a custom adapter only for Date. The object
            // itself is therefore converted reflectively, field by field, and this Serializer is
            // not entered again.
            GsonBuilder builder = new GsonBuilder();
            builder.registerTypeAdapter(Date.class, TFFormats.DATE_ISO8601_DATE_SERIALIZER());
            Gson gson = builder.create();

            JsonElement res = gson.toJsonTree(src);

            return res;
        }
    }
}
