/*
 * Builds the body of a redeem request and serializes it with Gson. The constructor sets amount,
 * currency, wallet type and provider, and stores the account under a key chosen by the provider.
 * Names and fiscal code start empty and the submission date is the time of construction; setters
 * can change any of these before serialization.
 */
package it.norlarel.sdk.model.redeem;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.annotations.SerializedName;

import it.norlarel.sdk.model.common.TFCurrency;
import it.norlarel.sdk.utils.TFFormats;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.Date;
import java.util.HashMap;

public class TFRedeemRequest implements Serializable {

    private double amount;

    private TFCurrency currency;

    private String firstName = "";

    private String lastName = "";

    private String fiscalCode = "";

    private Date dateSubmission = new Date();

    /**
     * Written under the key "typeWallet", while TFRedeem reads "walletType".
     */
    @SerializedName("typeWallet")
    private TFWalletType type;

    /**
     * Serialized through the enum's SerializedName, so WIRETRANSFER is written as "Bonifico".
     */
    private TFPaymentServiceProvider psp;

    private HashMap<String, String> customData;

    /**
     * psp must not be null, because psp.equals is called on it. Since both constants are handled,
     * the map gets exactly one entry: PAYPAL with account x gives {"accountPaypal": x}, and
     * WIRETRANSFER gives {"IBAN": x}.
     */
    public TFRedeemRequest(double amount,
                           TFCurrency currency,
                           TFWalletType type,
                           TFPaymentServiceProvider psp,
                           String account) {

        this.amount = amount;
        this.currency = currency;
        this.type = type;
        this.psp = psp;

        this.customData = new HashMap<>();

        if (psp.equals(TFPaymentServiceProvider.PAYPAL)) {
            this.customData.put("accountPaypal", account);

        } else if (psp.equals(TFPaymentServiceProvider.WIRETRANSFER)) {
            this.customData.put("IBAN", account);
        }
    }

    public Date getDateSubmission() {
        return dateSubmission;
    }

    public void setDateSubmission(Date dateSubmission) {
        this.dateSubmission = dateSubmission;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public TFCurrency getCurrency() {
        return currency;
    }

    public void setCurrency(TFCurrency currency) {
        this.currency = currency;
    }

    public String getFirstName() { return firstName; }

    public void setFirstName(String firstName) { this.firstName = firstName; }

    public String getLastName() { return lastName; }

    public void setLastName(String lastName) { this.lastName = lastName; }

    public String getFiscalCode() { return fiscalCode; }

    public void setFiscalCode(String fiscalCode) { this.fiscalCode = fiscalCode; }

    public TFWalletType getType() {
        return type;
    }

    public void setType(TFWalletType type) {
        this.type = type;
    }

    public TFPaymentServiceProvider getPsp() {
        return psp;
    }

    public void setPsp(TFPaymentServiceProvider psp) {
        this.psp = psp;
    }

    public HashMap<String, String> getCustomData() {
        return customData;
    }

    /**
     * Replaces the map set up by the constructor, which drops the account entry unless the new map
     * contains one.
     */
    public void setCustomData(HashMap<String, String> customData) {
        this.customData = customData;
    }

    @Override
    public String toString() {
        // Passes a null type and context, neither of which Serializer uses.
        return new Serializer().serialize(this, null, null).toString();
    }

    public static class Serializer implements JsonSerializer<TFRedeemRequest> {

        @Override
        public JsonElement serialize(TFRedeemRequest tfRedeemRequest, Type type, JsonSerializationContext jsonSerializationContext) {

            // A default Gson leaves out null fields, so a null currency or customData is absent
            // from the JSON rather than written as null.
            Gson gson = new GsonBuilder()
                    .registerTypeAdapter(Date.class,
                            TFFormats.DATE_ISO8601_DATE_SERIALIZER())
                    .create();

            return gson.toJsonTree(tfRedeemRequest);
        }

    }

}
