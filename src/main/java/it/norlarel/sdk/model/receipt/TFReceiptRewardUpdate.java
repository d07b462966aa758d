/*
 * Extends a receipt reward with the details used when editing it: a collaboration state, price,
 * ean, discount flag, action, several booleans and two stored totals. These added fields carry no
 * Gson annotations, so a Gson that maps them uses the Java field names as keys. Each has a plain
 * getter and setter. originalRewardCount and normalizedTotalReward are only stored, never derived
 * from the inherited counts or amounts.
 */
package it.norlarel.sdk.model.receipt;

import it.norlarel.sdk.model.common.TFUpdateAction;

import java.io.Serializable;

@SuppressWarnings({"unused", "WeakerAccess", "FieldCanBeLocal"})
public class TFReceiptRewardUpdate extends TFReceiptReward implements Serializable {

    // Has no @SerializedName, so Gson maps these constants by their names, e.g. "PARTIAL".
    public enum CollaborationState {
        OK, PARTIAL, MANUAL, ERROR
    }

    private CollaborationState state;
    private double normalizedTotalReward;
    private float price;
    private String ean;
    private boolean editable;
    private boolean cancelable;
    private boolean alert;
    private int originalRewardCount;
    private boolean hasDiscount;
    private TFUpdateAction action;

    public CollaborationState getState() {
        return state;
    }

    public void setState(CollaborationState state) {
        this.state = state;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public boolean isCancelable() {
        return cancelable;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public boolean isAlert() {
        return alert;
    }

    public void setAlert(boolean alert) {
        this.alert = alert;
    }

    public double getNormalizedTotalReward() {
        return normalizedTotalReward;
    }

    public void setNormalizedTotalReward(double normalizedTotalReward) {
        this.normalizedTotalReward = normalizedTotalReward;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public String getEan() {
        return ean;
    }

    public void setEan(String ean) {
        this.ean = ean;
    }

    public TFUpdateAction getAction() {
        return action;
    }

    public void setAction(TFUpdateAction action) {
        this.action = action;
    }

    // Named hasDiscount rather than isHasDiscount, so JavaBeans-based tools that look for the is
    // or get prefix do not treat it as a property getter.
    public boolean hasDiscount() {
        return hasDiscount;
    }

    public void setHasDiscount(boolean hasDiscount) {
        this.hasDiscount = hasDiscount;
    }


    public void setOriginalRewardCount(int originalRewardCount) {
        this.originalRewardCount = originalRewardCount;
    }

    public int getOriginalRewardCount() {
        return originalRewardCount;
    }

    // Replaces the inherited toString and prints only ean, hasDiscount and action, so none of the
    // inherited reward fields appear.
    @Override
    public String toString() {
        return "TFReceiptRewardUpdate{" +
                "ean='" + ean + '\'' +
                ", hasDiscount=" + hasDiscount +
                ", action=" + action +
                '}';
    }
}
