/*
 * Carries one reward granted for a receipt: promo identity and type, money and point amounts, the
 * item it applies to and a status code. Gson maps each field under the key in its @SerializedName,
 * with status read from "state". The two nested enums turn JSON strings into constants. Each field
 * has a plain getter and setter, so beyond toString and the totalMoney alias the class holds no
 * logic. TFReceiptRewardUpdate extends it with editing details.
 */
package it.norlarel.sdk.model.receipt;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import it.norlarel.sdk.model.common.TFRewardType;

import java.io.Serializable;
import java.util.List;

/**
 *  Reward details after collaborate
 */
@SuppressWarnings("WeakerAccess")
public class TFReceiptReward implements Serializable   {

    /**
     * Title for the promo (goal, category, brand)
     */
    @Expose
    @SerializedName("promoTitle")
    private String promoTitle;

    /**
     * Game ID. You can use this ID for call some action regarding the promotion
     */
    @Expose
    @SerializedName("promoId")
    private String promoId;

    /**
     * Category ID
     */
    @Expose
    @SerializedName("promoCategoryId")
    private String promoCategoryId;

    /**
     * Brand ID
     */
    @Expose
    @SerializedName("promoBrandId")
    private String promoBrandId;

    /**
     * Promo type
     */
    @Expose
    @SerializedName("promoType")
    private TFPromoType promoType;

    /**
     * Money reward amount. You can use this for show point conversion
     */
    @Expose
    @SerializedName("moneyReward")
    private double moneyReward;

    /**
     * Currency used for arrangement
     */
    @Expose
    @SerializedName("currencyReward")
    private String currencyReward;

    /**
     * Point reward amount. You can use this for show point conversion
     */
    @Expose
    @SerializedName("pointsReward")
    private double pointsReward;

    /**
     * Number of item for reward assignation
     */
    @Expose
    @SerializedName("rewardsCount")
    private int rewardsCount;

    /**
     * Status reward for the specific reward
     */
    @Expose
    @SerializedName("state")
    private TFReceiptRewardStatus status;

    /**
     * Object id on which you can do a reward propose
     */
    @Expose
    @SerializedName("itemId")
    private String itemId;

    /**
     * Ean of items involved in collaboration (this is in case of multiple rewards for same object)
     */
    @Expose
    @SerializedName("oldItems")
    private List<String> oldItems;

    /**
     * Count of items in aggregated reward
     */
    @Expose
    @SerializedName("itemCount")
    private int itemCount;

    /**
     * Available reward type
     */
    @Expose
    @SerializedName("rewardType")
    private TFRewardType rewardType;

    /**
     * Message for the reward
     */
    @Expose
    @SerializedName("rewardMessage")
    private String rewardMessage;

    @Expose
    @SerializedName("externalMessage")
    private String externalMessage;

    public String getExternalMessage() {
        return externalMessage;
    }

    public void setExternalMessage(String externalMessage) {
        this.externalMessage = externalMessage;
    }

    /**
     * Returns moneyReward unchanged, the same value as getMoneyReward. Neither points nor counts
     * enter the result, so a reward with moneyReward 1.5 and rewardsCount 3 still returns 1.5.
     */
    public double totalMoney() {
        return this.moneyReward;
    }

    public String getPromoTitle() {
        return promoTitle;
    }

    public void setPromoTitle(String promoTitle) {
        this.promoTitle = promoTitle;
    }

    public String getPromoId() {
        return promoId;
    }

    public void setPromoId(String promoId) {
        this.promoId = promoId;
    }
    public String getPromoCategoryId() {
        return promoCategoryId;
    }

    public void setPromoCategoryId(String promoCategoryId) {
        this.promoCategoryId = promoCategoryId;
    }

    public String getPromoBrandId() {
        return promoBrandId;
    }

    public void setPromoBrandId(String promoBrandId) {
        this.promoBrandId = promoBrandId;
    }

    public TFPromoType getPromoType() {
        return promoType;
    }

    public void setPromoType(TFPromoType promoType) {
        this.promoType = promoType;
    }

    public double getMoneyReward() {
        return moneyReward;
    }

    public void setMoneyReward(double moneyReward) {
        this.moneyReward = moneyReward;
    }

    public String getCurrencyReward() {
        return currencyReward;
    }

    public void setCurrencyReward(String currencyReward) {
        this.currencyReward = currencyReward;
    }

    public double getPointsReward() {
        return pointsReward;
    }

    public void setPointsReward(double pointsReward) {
        this.pointsReward = pointsReward;
    }

    public int getRewardsCount() {
        return rewardsCount;
    }

    public void setRewardsCount(int rewardsCount) {
        this.rewardsCount = rewardsCount;
    }

    /**
     * Holds what Gson read from the "state" key; it stays null when that key is missing or carries
     * a code the enum does not list.
     */
    public TFReceiptRewardStatus getStatus() {
        return status;
    }

    public void setStatus(TFReceiptRewardStatus status) {
        this.status = status;
    }


    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    /**
     * Returns the stored list itself, so changes made through it alter this reward. It is null
     * when the JSON had no "oldItems" key and no setter ran.
     */
    public List<String> getOldItems() {
        return oldItems;
    }

    /**
     * Stores the caller's list as it is, and accepts null.
     */
    public void setOldItems(List<String> oldItems) {
        this.oldItems = oldItems;
    }

    public int getItemCount() {
        return itemCount;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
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

    /**
     * Prints only part of the reward: promoTitle, promoId, status, rewardsCount, rewardType,
     * currencyReward, itemCount and oldItems. The category and brand ids, promoType, both reward
     * amounts, itemId and both messages are left out.
     */
    @Override
    public String toString() {
        return "TFReceiptReward{\n" +
                "promoTitle='" + promoTitle + "', \n" +
                "promoId='" + promoId + "', \n" +
                "status=" + status + ", \n" +
                "rewardsCount=" + rewardsCount + ", \n" +
                "rewardType='" + rewardType + "', \n" +
                "currencyReward='" + currencyReward + "', \n" +
                "status='" + status + "', \n" +
                "itemCount='" + itemCount + "', \n" +
                "oldItems=" + oldItems + "\n}";
    }

    public enum TFPromoType {
        @SerializedName("generic")  GENERIC ("generic"),
        @SerializedName("special")  SPECIAL ("special");

        private final String value;

        TFPromoType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public enum TFReceiptRewardStatus {

        @SerializedName("0")    OK (0),
        @SerializedName("1")    OK_BUT_REQUIRE_EAN_CHECK (1),
        @SerializedName("2")    OK_EAN_CHECKED (2),

        @SerializedName("3")    PROMO_NOT_ASSIGNED_ALREADY_DISCOUNTED (3),

        @SerializedName("4")    PARTIAL_NOT_CONFIRMED (4),

        @SerializedName("5")    MEMBER_CHILD (5),

        @SerializedName("6")    ANTIFRAUD_BLOCK (6),

        @SerializedName("7")    OK_BEFORE_COLLABORATION (7),

        @SerializedName("8")    REWARD_OK_BUT_EXPIRED (8),

        @SerializedName("9")    EXPIRED_REWARD (9),

        @SerializedName("10")   REMOVED_BY_REJECT (10),

        @SerializedName("11")   REMOVED_BY_ANTIFRAUD (11),

        @SerializedName("12")   REMOVED_BY_BAD_ALIAS (12),

        @SerializedName("13")   REMOVED_BY_DISCOUNT (13),

        @SerializedName("14")   REMOVED_BY_ERROR (14),

        @SerializedName("15")   LIMITED_BY_SPONSOR_BALANCE (15),
        @SerializedName("16")   LIMITED_BY_MONEY_BALANCE (16),
        @SerializedName("17")   LIMITED_BY_POINT_BALANCE (17),
        @SerializedName("18")   LIMITED_BY_RECEIPT_MONEY (18),
        @SerializedName("19")   LIMITED_BY_RECEIPT_POINT (19),
        @SerializedName("20")   LIMITED_BY_USER_MONEY (20),
        @SerializedName("21")   LIMITED_BY_USER_POINT (21),
        @SerializedName("22")   LIMITED_BY_USER_CODE (22),

        /**
         * EMPTY is the only code outside the unbroken run 0 to 22. So values().length, which is
         * 24, is not one more than the highest code, 999.
         */
        @SerializedName("999")  EMPTY (999);

        private final int value;

        TFReceiptRewardStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
