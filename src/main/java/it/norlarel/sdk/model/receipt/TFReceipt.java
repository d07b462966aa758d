/*
 * Models a receipt as returned in JSON: identity, source, status, messages, store location, dates,
 * and lists of fields to check, aggregated rewards, items and images. JSON enters through
 * ListDeserializer, which reads the array under the receipts key, or through Deserializer, which
 * reads the object under the receipt key. Both end in the same private helper, which builds a Gson
 * with the TFFormats Date adapter. Besides accessors, the class offers a lookup of a field to
 * check by reference and a sum of the rewards whose status counts as granted.
 */
package it.norlarel.sdk.model.receipt;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;

import it.norlarel.sdk.utils.TFFormats;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TFReceipt implements Serializable {
    /**
     * These are the wrapper keys for the list response and the single response; they are exposed
     * through getJsonList and getJsonSingle.
     */
    private static final String JSON_LIST = "receipts";
    private static final String JSON_SINGLE = "receipt";


    /**
     * The defaults below stay in place when a key is absent, because Gson builds the object
     * through its no-argument constructor. The annotated names are the JSON keys for the renamed
     * fields.
     */
    @SerializedName("id")
    protected String receiptId = "";
    protected TFReceiptSource source = TFReceiptSource.MOBILE;
    @SerializedName("state")
    protected TFReceiptStatus status = TFReceiptStatus.UNKNOWN;
    protected String message = "";
    protected String additionalMessage = "";
    @SerializedName("linkReceiptState")
    protected String linkReceiptStatus = "";
    /**
     * Both dates default to the moment the object is created.
     */
    protected Date creationDate = new Date();
    protected String city = "";
    protected String province = "";
    protected String gdStore = "";
    protected String address = "";
    protected Date receiptDate = new Date();

    /**
     * The lists start empty, so getTotalRewards and getFieldToCheckByReference find nothing,
     * rather than failing, when the JSON has no such array.
     */
    protected List<TFReceiptField> fieldsToCheck = new ArrayList<>();
    protected List<TFReceiptReward> aggregatedRewards = new ArrayList<>();
    protected List<TFReceiptItem> items = new ArrayList<>();
    protected List<TFReceiptImage> images = new ArrayList<>();

    public String getReceiptId() {
        return receiptId;
    }

    public void setReceiptId(String receiptId) {
        this.receiptId = receiptId;
    }

    public TFReceiptSource getSource() {
        return source;
    }

    public void setSource(TFReceiptSource source) {
        this.source = source;
    }

    public TFReceiptStatus getStatus() {
        return status;
    }

    public void setStatus(TFReceiptStatus status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getAdditionalMessage() {
        return additionalMessage;
    }

    public void setAdditionalMessage(String additionalMessage) {
        this.additionalMessage = additionalMessage;
    }

    public String getLinkReceiptStatus() {
        return linkReceiptStatus;
    }

    public void setLinkReceiptStatus(String linkReceiptStatus) {
        this.linkReceiptStatus = linkReceiptStatus;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getGdStore() {
        return gdStore;
    }

    public void setGdStore(String gdStore) {
        this.gdStore = gdStore;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public Date getReceiptDate() {
        return receiptDate;
    }

    public void setReceiptDate(Date receiptDate) {
        this.receiptDate = receiptDate;
    }

    public List<TFReceiptField> getFieldsToCheck() {
        return fieldsToCheck;
    }

    public void setFieldsToCheck(List<TFReceiptField> fieldsToCheck) {
        this.fieldsToCheck = fieldsToCheck;
    }

    public List<TFReceiptReward> getAggregatedRewards() {
        return aggregatedRewards;
    }

    public void setAggregatedRewards(List<TFReceiptReward> aggregatedRewards) {
        this.aggregatedRewards = aggregatedRewards;
    }

    public List<TFReceiptItem> getItems() {
        return items;
    }

    public void setItems(List<TFReceiptItem> items) {
        this.items = items;
    }

    public List<TFReceiptImage> getImages() {
        return images;
    }

    public void setImages(List<TFReceiptImage> images) {
        this.images = images;
    }

    /**
     * Returns the first field whose reference is the same instance as the argument. Returns null
     * when none matches or when the list is empty.
     */
    public TFReceiptField getFieldToCheckByReference(TFReceiptFieldReference reference) {
        for (TFReceiptField field : fieldsToCheck) {
            if(field.getReference() == reference) {
                return field;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return "TFReceipt{" +
                "\nreceiptId='" + receiptId + '\'' +
                ", \nsource=" + source +
                ", \nstatus=" + status +
                ", \nmessage='" + message + '\'' +
                ", \nadditionalMessage='" + additionalMessage + '\'' +
                ", \nlinkReceiptStatus='" + linkReceiptStatus + '\'' +
                ", \ncreationDate=" + creationDate +
                ", \ncity='" + city + '\'' +
                ", \ngdStore='" + gdStore + '\'' +
                ", \naddress='" + address + '\'' +
                ", \nreceiptDate=" + receiptDate +
                ", \nfieldsToCheck=\n" + fieldsToCheck +
                ", \naggregatedRewards=\n" + aggregatedRewards +
                ", \nitems=" + items +
                ", \nimages=\n" + images +
                '}';
    }

    /**
     * Adds the totalMoney of each reward whose status is OK, OK_BEFORE_COLLABORATION or
     * OK_EAN_CHECKED; any other status, including null, is skipped. For example, rewards of 5
     * (OK), 3 (EXPIRED_REWARD) and 2 (OK_EAN_CHECKED) give 7. An empty list gives 0.
     */
    public double getTotalRewards() {
        double res = 0;
        for(TFReceiptReward reward : aggregatedRewards) {
            if(reward.getStatus() == TFReceiptReward.TFReceiptRewardStatus.OK || reward.getStatus() == TFReceiptReward.TFReceiptRewardStatus.OK_BEFORE_COLLABORATION || reward.getStatus() == TFReceiptReward.TFReceiptRewardStatus.OK_EAN_CHECKED){
                res += reward.totalMoney();
            }
        }
        return res;
    }


    /**
     * Records where the receipt came from; JSON uses "0" and "1".
     */
    public enum TFReceiptSource {
        @SerializedName("0")
        MOBILE(0), @SerializedName("1")
        WEB(1);

        private final int value;
        TFReceiptSource(int value) {
            this.value = value;
        }
        public int getValue() {
            return value;
        }
    }
    /**
     * The JSON codes 0 to 5, 99, 100 and 666 map to these constants. UNKNOWN is the status of a
     * newly built object.
     */
    public enum TFReceiptStatus {
        @SerializedName("0")
        OK(0),
        @SerializedName("1")
        WAITING(1),
        @SerializedName("2")
        REJECTED(2),
        @SerializedName("3")
        WARNING(3),
        @SerializedName("4")
        OK_NO_REWARD(4),
        @SerializedName("5")
        OPEN(5),
        @SerializedName("100")
        UPDATED(100),
        @SerializedName("99")
        UNKNOWN(99),
        @SerializedName("666")
        SENDING(666);

        private final int value;
        TFReceiptStatus(int value) {
            this.value = value;
        }
        public int getValue() {
            return value;
        }
    }
    public static class ListDeserializer implements JsonDeserializer<List<TFReceipt>> {
        @Override
        public List<TFReceipt> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            JsonObject mainObject = json.getAsJsonObject();
            List<TFReceipt> receipts = new ArrayList<>();

            // Without the list key an empty list is returned
            if (!mainObject.has(JSON_LIST)) return receipts;

            // Each array element must be a JSON object. Every element is converted on its own,
            // with its own Gson, and the array order is kept.
            for (JsonElement receipt : mainObject.get(JSON_LIST).getAsJsonArray()) {
                receipts.add(TFReceipt.deserialize(receipt.getAsJsonObject()));
            }
            return receipts;
        }
    }

    public static class Deserializer implements JsonDeserializer<TFReceipt> {
        @Override
        public TFReceipt deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // Unlike the list variant, a missing key yields null rather than an empty result, so
            // callers must check the return value.
            JsonObject mainObject = json.getAsJsonObject();

            // The single receipt is wrapped in its own key
            if (!mainObject.has(JSON_SINGLE)) return null;

            return TFReceipt.deserialize(mainObject.get(JSON_SINGLE).getAsJsonObject());
        }
    }

    /**
     * A new Gson is created for each receipt. Nested lists are filled reflectively, and only Date
     * is handled by the TFFormats adapter.
     */
    private static TFReceipt deserialize(JsonObject jsonObject) {
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(Date.class, TFFormats.DATE_ISO8601_DATE_SERIALIZER());
        Gson gson = builder.create();

        TFReceipt res = gson.fromJson(jsonObject, TFReceipt.class);


        return res;
    }

    /**
     * Lets other code read or build the list wrapper without repeating the key.
     */
    public static String getJsonList() {
        return JSON_LIST;
    }

    public static String getJsonSingle() {
        return JSON_SINGLE;
    }
}
