/*
 * Models a user as read from JSON: the editable profile inherited from TFUpdateUser plus id,
 * active flag, subscribe and unsubscribe dates, money and points wallets with per-entry detail
 * lists, currency, image name and URL, a password-update flag, consumerId and the access token.
 * The Deserializer parses the inner object under the "user" key with a Gson whose date adapter
 * turns unreadable dates into null, so one bad date does not lose the whole user. The Serializer
 * writes back with the TFFormats ISO 8601 adapter, while toString is a hand-built debug string.
 */
package it.norlarel.sdk.model.user;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.JsonSyntaxException;

import it.norlarel.sdk.model.common.TFCurrency;
import it.norlarel.sdk.utils.TFFormats;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TFUser extends TFUpdateUser implements Serializable {

    /**
     * Same value as the TFUpdateUser constant; the Deserializer below reads this one.
     */
    private static final String JSON_SINGLE = "user";

    /**
     * ID UTENTE
     */
    protected String id;
    /**
     * UTENTE ATTIVO
     */
    protected boolean isActive;
    /**
     * DATA DI ISCRIZIONE
     */
    protected Date subscribeDate;
    /**
     * DATA DI CANCELLAZIONE
     */
    protected Date unsubscribeDate;
    /**
     * IMPORTO DEL CREDITO DI DENARO ACCUMULATO DALL'UTENTE NEL PORTAFOGLIO VIRTUALE
     */
    protected double walletMoney;
    /**
     * IMPORTO DEL CREDITO DI DENARO ACCUMULATO DALL'UTENTE NEL PORTAFOGLIO VIRTUALE GIA' VALIDATO PER IL PRELIEVO
     */
    protected double walletMoneyWithdrawable;
    /**
     * DATA DI SCADENZA DEL CREDITO
     */
    protected Date walletMoneyExpiration;
    /**
     * VALUTA DI ACQUISTO
     */
    protected TFCurrency currency;
    /**
     * DETTAGLIO DEL CREDITO DI DENARO ACCUMULATO DALL'UTENTE NEL PORTAFOGLIO VIRTUALE
     */
    protected List<TFWalletMoneyDetail> walletMoneyDetails = new ArrayList<>();
    /**
     * ACCUMULAZIONE DEL CREDITO DI PUNTI UTENTE NEL PORTAFOGLIO VIRTUALE
     */
    protected double walletPoints;
    /**
     * DETTAGLIO DELL'ACCUMULAZIONE DEL CREDITO DI PUNTI UTENTE NEL PORTAFOGLIO VIRTUALE
     */
    protected List<TFWalletPointsDetail> walletPointsDetails = new ArrayList<>();


    /**
     * NOME IMMAGINE UTENTE
     */
    protected String userImageName;
    /**
     * URL IMMAGINE UTENTE
     */
    protected String userImageUrl;
    /**
     * A primitive flag, so it reads false when the JSON omits it. Only the long constructor, its
     * setter or Gson set it.
     */
    protected boolean needUpdatePassword;
    /**
     * CODICE CANALE DEL CLIENTE
     */
    protected String consumerId;

    /**
     * TOKEN D'ACCESSO
     */
    protected String token;


    /**
     * Gson builds instances through this constructor, so both detail lists stay as empty
     * ArrayLists when the JSON has no such keys.
     */
    public TFUser() {
    }

    public TFUser(
            String firstName,
            String lastName,
            String userDescription,
            String username,
            String fiscalCode,
            Boolean checkPrivacy1,
            Boolean checkPrivacy2,
            Boolean checkPrivacy3,
            TFGender gender,
            String province,
            Boolean checkCollection,
            String id,
            String documentNumber,
            TFDocumentType documentType,
            String city,
            String address,
            boolean isActive,
            Date subscribeDate,
            Date unsubscribeDate,
            Date birthDate,
            double walletMoney,
            double walletMoneyWithdrawable,
            Date walletMoneyExpiration,
            TFCurrency currency,
            List<TFWalletMoneyDetail> walletMoneyDetails,
            double walletPoints,
            List<TFWalletPointsDetail> walletPointsDetails,
            String userImageName,
            String userImageUrl,
            boolean needUpdatePassword,
            String token
    ) {
        // The profile fields go up to TFUpdateUser, then TFUser's own fields are stored.
        // consumerId has no parameter and stays null until set.
        super(firstName, lastName, userDescription, username, fiscalCode, checkPrivacy1, checkPrivacy2, checkPrivacy3, gender, province, checkCollection, documentNumber, documentType, city, address, birthDate);
        this.id = id;
        this.isActive = isActive;
        this.subscribeDate = subscribeDate;
        this.unsubscribeDate = unsubscribeDate;
        this.walletMoney = walletMoney;
        this.walletMoneyWithdrawable = walletMoneyWithdrawable;
        this.walletMoneyExpiration = walletMoneyExpiration;
        this.currency = currency;
        // The lists are stored as given, replacing the empty ArrayLists the fields start with; a
        // null argument leaves the field null.
        this.walletMoneyDetails = walletMoneyDetails;
        this.walletPoints = walletPoints;
        this.walletPointsDetails = walletPointsDetails;
        this.userImageName = userImageName;
        this.userImageUrl = userImageUrl;
        this.needUpdatePassword = needUpdatePassword;

        this.token = token;
    }


    public boolean isTermsAndConditionsChecked() {
        // checkPrivacy1 is a Boolean that may be null, so null and false both give false. The null
        // test must come first because comparing with true unboxes the value.
        return (this.checkPrivacy1 != null && this.checkPrivacy1 == true);
    }


    public boolean isMarketResearchChecked() {
        // Same null-safe reading, applied to checkPrivacy2.
        return (this.checkPrivacy2 != null && this.checkPrivacy2 == true);
    }


    public boolean isDataShareChecked() {
        // Same null-safe reading, applied to checkPrivacy3.
        return (this.checkPrivacy3 != null && this.checkPrivacy3 == true);
    }


    private static TFUser deserialize(JsonObject js) {
        GsonBuilder builder = new GsonBuilder();
        // Wraps the TFFormats date adapter so that a JsonSyntaxException for one date yields null
        // for that field instead of failing the whole user. Other JsonParseException types still
        // propagate.
        builder.registerTypeAdapter(Date.class, new JsonDeserializer<Date>() {
            public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
                try {
                    return TFFormats.DATE_ISO8601_DATE_SERIALIZER().deserialize(json, typeOfT, context);
                } catch (JsonSyntaxException e) {
                    return null;
                }
            }
        });
        Gson gson = builder.create();
        // Only this Gson has the lenient date rule; the Serializer below writes with the unwrapped
        // adapter.
        return gson.fromJson(js, TFUser.class);
    }


    public String getId() {
        return id;
    }


    public void setId(String id) {
        this.id = id;
    }


    /**
     * Named isActive/setActive in JavaBean boolean style. Gson ignores accessors and uses the
     * field name isActive as the JSON key.
     */
    public boolean isActive() {
        return isActive;
    }


    public void setActive(boolean active) {
        isActive = active;
    }


    public Date getSubscribeDate() {
        return subscribeDate;
    }


    public void setSubscribeDate(Date subscribeDate) {
        this.subscribeDate = subscribeDate;
    }


    public Date getUnsubscribeDate() {
        return unsubscribeDate;
    }


    public void setUnsubscribeDate(Date unsubscribeDate) {
        this.unsubscribeDate = unsubscribeDate;
    }


    public double getWalletMoney() {
        return walletMoney;
    }


    public void setWalletMoney(double walletMoney) {
        this.walletMoney = walletMoney;
    }


    public double getWalletMoneyWithdrawable() {
        return walletMoneyWithdrawable;
    }


    public void setWalletMoneyWithdrawable(double walletMoneyWithdrawable) {
        this.walletMoneyWithdrawable = walletMoneyWithdrawable;
    }


    public Date getWalletMoneyExpiration() {
        return walletMoneyExpiration;
    }


    public void setWalletMoneyExpiration(Date walletMoneyExpiration) {
        this.walletMoneyExpiration = walletMoneyExpiration;
    }


    public TFCurrency getCurrency() {
        return currency;
    }


    public void setCurrency(TFCurrency currency) {
        this.currency = currency;
    }


    public List<TFWalletMoneyDetail> getWalletMoneyDetails() {
        return walletMoneyDetails;
    }


    public void setWalletMoneyDetails(List<TFWalletMoneyDetail> walletMoneyDetails) {
        this.walletMoneyDetails = walletMoneyDetails;
    }


    public double getWalletPoints() {
        return walletPoints;
    }


    public void setWalletPoints(double walletPoints) {
        this.walletPoints = walletPoints;
    }


    public List<TFWalletPointsDetail> getWalletPointsDetails() {
        return walletPointsDetails;
    }


    public void setWalletPointsDetails(List<TFWalletPointsDetail> walletPointsDetails) {
        this.walletPointsDetails = walletPointsDetails;
    }


    public String getUserImageName() {
        return userImageName;
    }


    public void setUserImageName(String userImageName) {
        this.userImageName = userImageName;
    }


    public String getUserImageUrl() {
        return userImageUrl;
    }


    public void setUserImageUrl(String userImageUrl) {
        this.userImageUrl = userImageUrl;
    }


    public boolean isNeedUpdatePassword() {
        return needUpdatePassword;
    }


    public void setNeedUpdatePassword(boolean needUpdatePassword) {
        this.needUpdatePassword = needUpdatePassword;
    }


    public String getConsumerId() {
        return consumerId;
    }


    public void setConsumerId(String consumerId) {
        this.consumerId = consumerId;
    }


    @Override
    public String toString() {
        // Hand-built text, not JSON. It lists TFUser's own fields, with dates in Date.toString
        // form, but of the inherited profile it shows only checkCollection, read through its
        // getter.
        return "TFUser{" +
                "id='" + id + '\'' +
                ", isActive=" + isActive +
                ", subscribeDate=" + subscribeDate +
                ", unsubscribeDate=" + unsubscribeDate +
                ", walletMoney=" + walletMoney +
                ", walletMoneyWithdrawable=" + walletMoneyWithdrawable +
                ", walletMoneyExpiration=" + walletMoneyExpiration +
                ", currency=" + currency +
                ", walletMoneyDetails=" + walletMoneyDetails +
                ", walletPoints=" + walletPoints +
                ", walletPointsDetails=" + walletPointsDetails +
                ", userImageName='" + userImageName + '\'' +
                ", userImageUrl='" + userImageUrl + '\'' +
                ", needUpdatePassword=" + needUpdatePassword +
                ", consumerId='" + consumerId + '\'' +
                ", token='" + token + '\'' +
                ", checkCollection='" + this.getCheckCollection() + '\'' +
                '}';
    }

    /**
     * Metodo che restituisce il token d'accesso dell'utente
     */
    public String getToken() {
        return token;
    }

    /**
     * Metodo che setta il token d'accesso dell'utente
     */
    public void setToken(String token) {
        this.token = token;
    }

    public static class Deserializer implements JsonDeserializer<TFUser> {
        public TFUser deserialize(JsonElement elem, Type type, JsonDeserializationContext jdc) throws JsonParseException {
            JsonObject obj = elem.getAsJsonObject();
            // Returns null rather than throwing when the object lacks "user". For
            // {"user":{"id":"7"}} the inner object is parsed into a TFUser whose id is "7".
            if (!obj.has(JSON_SINGLE)) return null;
            JsonObject js = obj.get(JSON_SINGLE).getAsJsonObject();
            return TFUser.deserialize(js);
        }
    }


    public static class Serializer implements JsonSerializer<TFUser> {
        public JsonElement serialize(TFUser obj, Type type, JsonSerializationContext jsc) {
            // Primitive fields such as walletMoney and isActive are always written, as 0.0 or
            // false when unset, while Gson's default leaves out null references such as token.
            Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, TFFormats.DATE_ISO8601_DATE_SERIALIZER()).create();
            return gson.toJsonTree(obj);
        }
    }
}
