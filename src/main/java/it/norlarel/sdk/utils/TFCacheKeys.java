/*
 * Fixes the string keys under which cached data sets are stored. Each constant carries the same
 * text twice: once as its value and once in its Gson SerializedName annotation. That way toString
 * and JSON serialization yield identical strings. All keys start with "##" and use '#' to separate
 * segments, and several end with a trailing '#'.
 */
package it.norlarel.sdk.utils;

import com.google.gson.annotations.SerializedName;

public enum TFCacheKeys {
    /**
     * SerializedName must stay equal to the constructor argument. Otherwise Gson would write a
     * different string than toString returns for the same constant.
     */
    @SerializedName("##instrument#list")
    INSTRUMENT_LIST("##instrument#list"),
    @SerializedName("##ticket#list")
    TICKET_LIST("##ticket#list"),
    @SerializedName("##notification#list")
    NOTIFICATION_LIST("##notification#list"),
    @SerializedName("##promotion#flat")
    PROMOTION_FLAT("##promotion#flat"),
    @SerializedName("##receipt#get")
    RECEIPT_GET("##receipt#get"),
    @SerializedName("##receipt#list")
    RECEIPT_LIST("##receipt#list"),
    @SerializedName("##receipt#info")
    RECEIPT_INFO("##receipt#info"),
    /**
     * This key is "##receipt" with nothing after it, which is a textual prefix of RECEIPT_GET,
     * RECEIPT_LIST and RECEIPT_INFO.
     */
    @SerializedName("##receipt")
    RECEIPT_ALL("##receipt"),
    @SerializedName("##redeem#list")
    REDEEM_LIST("##redeem#list"),
    @SerializedName("##redeem#info")
    REDEEM_INFO("##redeem#info"),
    @SerializedName("##wishlist#get")
    WISHLIST_GET("##wishlist#get"),
    @SerializedName("##userinfo#get#")
    USERINFO_GET("##userinfo#get#"),
    @SerializedName("##shoppinglist#get")
    SHOPPINGLIST_GET("##shoppinglist#get"),
    @SerializedName("##memberinfo#get#")
    MEMBERINFO_GET("##memberinfo#get#"),
    @SerializedName("##news#list")
    NEWS_LIST("##news#list"),
    @SerializedName("##promotion#single")
    PROMOTION_SINGLE("##promotion#single"),
    @SerializedName("##categoryId#list")
    CATEGOY_LIST("##categoryId#list"),
    @SerializedName("##promotion#list")
    PROMOTION_LIST("##promotion#list"),
    @SerializedName("##promotion#get#")
    PROMOTION_GET("##promotion#get#"),
    @SerializedName("##instrument#preferred")
    INSTRUMENT_PREFERRED("##instrument#preferred"),
    @SerializedName("##store#list")
    STORE_LIST("##store#list"),
    @SerializedName("##province#list")
    PROVINCE_LIST("##province#list"),
    @SerializedName("##gdstore#list")
    GDSTORE_LIST("##gdstore#list"),
    @SerializedName("##causal#list")
    CAUSAL_LIST("##causal#list"),
    @SerializedName("##brand#get#")
    BRAND_GET("##brand#get#"),
    @SerializedName("##brand#list")
    BRAND_LIST("##brand#list"),
    @SerializedName("##news#read")
    NEWS_READ("##news#read"),
    @SerializedName("##ticket#get")
    TICKET_GET("##ticket#get"),
    @SerializedName("##news#get")
    NEWS_GET("##news#get"),
    @SerializedName("##categoryId#get#")
    CATEGORYID_GET("##categoryId#get#"),
    /**
     * TFCacheUtils uses this key to save and reload the promotion cache expiry time as a Long.
     */
    @SerializedName("##promo#expiration#")
    PROMO_EXPIRATION("##promo#expiration#");

    private final String value;

    TFCacheKeys(String value) {
        this.value = value;
    }

    /**
     * Returns the key text rather than the constant name, so callers can pass toString() straight
     * to persistence load and save calls.
     */
    public String toString() {
        return value;
    }
}
