/*
 * Collects the changes to send for one receipt: edited fields, changes to aggregated rewards, the
 * receipt id and a draft flag. Each TFReceiptAggregatedReward is built through the constructor
 * that matches its operation. Serializer turns the whole object into a JSON tree with a Gson of
 * its own, and toString goes through that same Serializer, so it returns JSON text.
 */
package it.norlarel.sdk.model.receipt;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.annotations.SerializedName;

import it.norlarel.sdk.utils.TFFormats;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 *  Used to update the receipt fields
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class TFReceiptUpdate implements Serializable {

    /**
     * Fields to update
     */
    private List<TFReceiptField> fieldsChecked = new ArrayList<>();

    /**
     * Receipt id
     */
    protected String idReceipt;

    /**
     * Aggregated reward to update
     */
    private List<TFReceiptAggregatedReward> aggregatedRewards = new ArrayList<>();

    /**
     * If true set as draft
     */
    private boolean draft = false;

    /**
     * Allowed values:
     *     TFReceiptUpdateOperation.EDIT
     *     TFReceiptUpdateOperation.EDIT_EAN
     *     TFReceiptUpdateOperation.DELETE
     *     TFReceiptUpdateOperation.ADD
     */
    public static class TFReceiptAggregatedReward implements Serializable {

        /**
         * Field initializers run before this body, so a DELETE entry keeps ean and name as "",
         * price 0.0, quantity 0 and hasDiscount false. Only oldItems is replaced, by the caller's
         * list itself.
         */
        public TFReceiptAggregatedReward(TFReceiptUpdateOperation operation, List<String> eans) {
            if (operation != TFReceiptUpdateOperation.DELETE) {
                // InstantiationError is an Error, not an Exception, so catch (Exception e) does
                // not stop it. Any operation other than DELETE ends here, including NONE.
                throw new InstantiationError("This constructor can be used only with operation DELETE");
            }
            this.operation = operation;
            this.oldItems = eans;
        }

        /**
         * oldItems stays the empty list from its initializer. The primitive arguments are boxed
         * into price, quantity and hasDiscount, so these are never null from here.
         */
        public TFReceiptAggregatedReward(TFReceiptUpdateOperation operation, String ean, String name, float price, int quantity, boolean hasDiscount) {
            if (operation != TFReceiptUpdateOperation.ADD) {
                throw new InstantiationError("This constructor can be used only with operation ADD");
            }
            this.operation = operation;
            this.ean = ean;
            this.name = name;
            this.price = price;
            this.quantity = quantity;
            this.hasDiscount = hasDiscount;
        }

        /**
         * Serves both EDIT and EDIT_EAN: newEan goes to ean and eans to oldItems, so one entry
         * carries the new ean and the old ones together. No constructor accepts NONE.
         */
        public TFReceiptAggregatedReward(TFReceiptUpdateOperation operation, String newEan, String name, float price, int quantity, boolean hasDiscount, List<String> eans) {
            if (operation != TFReceiptUpdateOperation.EDIT && operation != TFReceiptUpdateOperation.EDIT_EAN) {
                throw new InstantiationError("This constructor can be used only with operation EDIT and EDIT_EAN");
            }
            this.operation = operation;
            this.ean = newEan;
            this.name = name;
            this.price = price;
            this.quantity = quantity;
            this.hasDiscount = hasDiscount;
            this.oldItems = eans;
        }

        /**
         * Old attributes. You can put all the eans for the same reward (must be all the eans for the old reward).
         * (NOTE: For operation TFReceiptUpdateOperation.DELETE put only this field!
         *        You can remove a total reward only)
         */
        public List<String> oldItems = new ArrayList<>();

        /**
         * Ean
         */
        public String ean = "";

        /**
         * Name
         */
        @SerializedName("display") public String name = "";

        /**
         * Price
         */
        public Float price = 0.0f;

        /**
         * Quantity
         */
        public Integer quantity = 0;

        /**
         * Has discount
         */
        public Boolean hasDiscount = false;

        /**
         * Operation to execute
         */
        public TFReceiptUpdateOperation operation;
    }

    // Returns the live list, so adding to it changes what Serializer writes. It is null if a
    // setter or updateRewards stored null.
    public List<TFReceiptAggregatedReward> getAggregatedRewards() {
        return aggregatedRewards;
    }

    public List<TFReceiptField> getFieldsChecked() {
        return fieldsChecked;
    }

    public void updateRewards(List<TFReceiptAggregatedReward> aggregatedRewards) {
        this.aggregatedRewards = aggregatedRewards;
    }

    public void updateReceiptFields(List<TFReceiptField> fieldsChecked) {
        this.fieldsChecked = fieldsChecked;
    }

    public String getIdReceipt() {
        return idReceipt;
    }

    public void setIdReceipt(String idReceipt) {
        this.idReceipt = idReceipt;
    }

    public boolean isDraft() {
        return draft;
    }

    public void setDraft(boolean draft) {
        this.draft = draft;
    }

    public void setFieldsChecked(List<TFReceiptField> fieldsChecked) {
        this.fieldsChecked = fieldsChecked;
    }

    public void setAggregatedRewards(List<TFReceiptAggregatedReward> aggregatedRewards) {
        this.aggregatedRewards = aggregatedRewards;
    }

    @Override
    public String toString() {
        // Passing null type and context works because Serializer uses neither. A fresh update
        // prints {"fieldsChecked":[],"aggregatedRewards":[],"draft":false}, with idReceipt left
        // out while it is null.
        return new TFReceiptUpdate.Serializer().serialize(this, null, null).toString();
    }

    public static class Serializer implements JsonSerializer<TFReceiptUpdate> {

        @Override
        public JsonElement serialize(TFReceiptUpdate src, Type typeOfSrc, JsonSerializationContext context) {

            // Builds a separate Gson on every call and ignores context, so adapters registered on
            // the caller's Gson do not reach nested objects. No adapter for TFReceiptUpdate is
            // registered here, so toJsonTree does not call this method again. Through the
            // operation adapter, an EDIT entry writes "operation":2, not "2".
            return new GsonBuilder()
                    .registerTypeAdapter(Date.class, TFFormats.DATE_ISO8601_DATE_SERIALIZER())
                    .registerTypeAdapter(TFReceiptUpdateOperation.class, new TFReceiptUpdateOperation.Serializer())
                    .create().toJsonTree(src);
        }
    }
}
