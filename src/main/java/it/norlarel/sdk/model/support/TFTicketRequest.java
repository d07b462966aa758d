/*
 * Carries the data a client sends to open a ticket: user id, creation date, reply address, source,
 * message text, causal and receipt ids, a free description, an id and a location. It is filled
 * through setters and turned into JSON by the nested Serializer, which uses a Gson with the ISO
 * 8601 date adapter from TFFormats. toString reuses that serializer, so logging shows the JSON
 * form. The causal id is held here as a String, while TFTicket and TFTicketHistory use int
 * causals.
 */
package it.norlarel.sdk.model.support;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import it.norlarel.sdk.utils.TFFormats;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.Date;

/**
 * Represents the request of a ticket to the system,
 */
public class TFTicketRequest implements Serializable {

    /**
     * Reference to the user
     */
    private String userId;
    /**
     * Creation date of the ticket
     */
    public Date dateCreation;
    /**
     * Mail address the reply is sent to.
     */
    private String userMailReply;
    /**
     * Source of the ticket.
     */
    private String source;
    /**
     * The ticket text
     */
    private String textTicket;
    /**
     * The id of the related causal.
     */
    private String idCausal;
    /**
     * The id of the related receipt.
     */
    private String idReceipt;

    /**
     * User-defined description.
     */
    private String userDescription;
    /**
     * Internal ID.
     */
    private int id;
    /**
     * Location associated with the request.
     */
    private TFLocation location;

    @Override
    public String toString() {
        // Passes null for the type and the context, which Serializer never reads because it builds
        // its own Gson.
        return new Serializer().serialize(this, null,null).toString();
    }

    //
    // GET/SET
    //
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getIdCausal() {
        return idCausal;
    }

    public void setIdCausal(String idCausal) {
        this.idCausal = idCausal;
    }

    public String getIdReceipt() {
        return idReceipt;
    }

    public void setIdReceipt(String idReceipt) {
        this.idReceipt = idReceipt;
    }

    public TFLocation getLocation() {
        return location;
    }

    public void setLocation(TFLocation location) {
        this.location = location;
    }

    public String getUserDescription() {
        return userDescription;
    }

    public void setUserDescription(String userDescription) {
        this.userDescription = userDescription;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserMailReply() {
        return userMailReply;
    }

    public void setUserMailReply(String userMailReply) {
        this.userMailReply = userMailReply;
    }

    public String getTextTicket() {
        return textTicket;
    }

    public void setTextTicket(String textTicket) {
        this.textTicket = textTicket;
    }

    public String getSource() {
        return source;
    }

    /**
     * Takes free text; TFTicketSource.getValue() can supply the strings "web", "mobile",
     * "facebook" or "google".
     */
    public void setSource(String source) {
        this.source = source;
    }

    public void setDateCreation(Date dateCreation) {
        this.dateCreation = dateCreation;
    }

    public Date getDateCreation() { return dateCreation; }

    /**
     * Support serializer
     */
    public static class Serializer implements JsonSerializer<TFTicketRequest> {
        @Override
        public JsonElement serialize(TFTicketRequest src, Type typeOfSrc, JsonSerializationContext context) {
            // Builds a new Gson on each call. By default Gson leaves null fields out of the tree,
            // so fields never set produce no key, while the int id is always written and is 0 if
            // never set.
            Gson gson = new GsonBuilder()
                    .registerTypeAdapter(Date.class, TFFormats.DATE_ISO8601_DATE_SERIALIZER())
                    .create();
            // toJsonTree reads fields by reflection, and no @SerializedName is used here, so keys
            // match the Java field names, for example textTicket and idCausal.
            return gson.toJsonTree(src);
        }
    }
}
