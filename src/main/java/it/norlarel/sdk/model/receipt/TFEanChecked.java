/*
 * Models the answer to an EAN check: the code, an outcome state, a message, and the promotion and
 * reward details that apply to it. Instances are built from JSON through the nested Deserializer,
 * which hands the object to a plain Gson. Fields map by name, except that promotionId is read from
 * promoId and state is read through the enum's serialized names. equals and hashCode compare all
 * nine fields, so an instance used as a set member or map key must not change afterwards.
 */
package it.norlarel.sdk.model.receipt;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;

import it.norlarel.sdk.model.common.TFRewardType;

import java.io.Serializable;
import java.lang.reflect.Type;

public class TFEanChecked implements Serializable {
    private String ean;
    private TFEanState state;
    private String msg;
    /**
     * The JSON key is promoId, while the getter and setter keep the Java name.
     */
    @SerializedName("promoId")
    private String promotionId;
    private String eurosReward;
    private String promotionImageName;
    private String promoTitle;
    private TFRewardType rewardType;
    private String rewardMessage;

    public String getEan() {
        return ean;
    }

    public void setEan(String ean) {
        this.ean = ean;
    }

    public TFEanState getState() {
        return state;
    }

    public void setState(TFEanState state) {
        this.state = state;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getPromotionId() {
        return promotionId;
    }

    public void setPromotionId(String promotionId) {
        this.promotionId = promotionId;
    }

    public String getEurosReward() {
        return eurosReward;
    }

    public void setEurosReward(String eurosReward) {
        this.eurosReward = eurosReward;
    }

    public String getPromotionImageName() {
        return promotionImageName;
    }

    public void setPromotionImageName(String promotionImageName) {
        this.promotionImageName = promotionImageName;
    }

    public String getPromoTitle() {
        return promoTitle;
    }

    public void setPromoTitle(String promoTitle) {
        this.promoTitle = promoTitle;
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

    @Override
    public String toString() {
        return "TFEanChecked{" +
                "ean='" + ean + '\'' +
                ", state=" + state +
                ", msg='" + msg + '\'' +
                ", promotionId='" + promotionId + '\'' +
                ", eurosReward='" + eurosReward + '\'' +
                ", promotionImageName='" + promotionImageName + '\'' +
                ", promoTitle='" + promoTitle + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TFEanChecked)) return false;

        TFEanChecked that = (TFEanChecked) o;

        // Each String field is compared null-safely: two nulls are equal, but a null and a value
        // are not. The enum fields state and rewardType are compared by identity.
        if (ean != null ? !ean.equals(that.ean) : that.ean != null) return false;
        if (state != that.state) return false;
        if (msg != null ? !msg.equals(that.msg) : that.msg != null) return false;
        if (promotionId != null ? !promotionId.equals(that.promotionId) : that.promotionId != null)
            return false;
        if (eurosReward != null ? !eurosReward.equals(that.eurosReward) : that.eurosReward != null)
            return false;
        if (promotionImageName != null ? !promotionImageName.equals(that.promotionImageName) : that.promotionImageName != null)
            return false;
        if (promoTitle != null ? !promoTitle.equals(that.promoTitle) : that.promoTitle != null)
            return false;
        if (rewardType != that.rewardType) return false;
        return rewardMessage != null ? rewardMessage.equals(that.rewardMessage) : that.rewardMessage == null;
    }

    @Override
    public int hashCode() {
        // Combines the same fields as equals, in the same order. Each null counts as 0 and each
        // step multiplies by 31, so equal objects always produce the same hash.
        int result = ean != null ? ean.hashCode() : 0;
        result = 31 * result + (state != null ? state.hashCode() : 0);
        result = 31 * result + (msg != null ? msg.hashCode() : 0);
        result = 31 * result + (promotionId != null ? promotionId.hashCode() : 0);
        result = 31 * result + (eurosReward != null ? eurosReward.hashCode() : 0);
        result = 31 * result + (promotionImageName != null ? promotionImageName.hashCode() : 0);
        result = 31 * result + (promoTitle != null ? promoTitle.hashCode() : 0);
        result = 31 * result + (rewardType != null ? rewardType.hashCode() : 0);
        result = 31 * result + (rewardMessage != null ? rewardMessage.hashCode() : 0);
        return result;
    }

    /**
     * Outcome codes of the check. JSON carries them as the annotated text, such as "2" for
     * PROMO_NOT_VALID, and value repeats the same number. No constant uses 3.
     */
    public enum TFEanState {
        @SerializedName("0")
        OK(0),
        @SerializedName("1")
        NO_PROMO_WITH_THIS_EAN(1),
        @SerializedName("2")
        PROMO_NOT_VALID(2),
        @SerializedName("4")
        PROMO_NOT_COMBINABLE(4);

        private final int value;

        TFEanState(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Unwraps the element as a JSON object, which fails if the element is not an object, and
     * delegates to the static helper. The type and context arguments are not used.
     */
    public static class Deserializer implements JsonDeserializer<TFEanChecked> {
        @Override
        public TFEanChecked deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            return TFEanChecked.deserialize(json.getAsJsonObject());
        }
    }

    /**
     * Uses a Gson with no custom adapters, so nested types are read only through their own
     * annotations and defaults.
     */
    private static TFEanChecked deserialize(JsonObject jsonObject) {
        return new GsonBuilder().create().fromJson(jsonObject, TFEanChecked.class);
    }
}
