/*
 * Holds one message in a ticket's history: its causal id, owner, submission time, text, and which
 * side (user or operator) wrote it. Entries created locally stamp the current time and leave owner
 * null. Entries from the server are read by the nested Deserializer, which hands the whole object
 * to a Gson set up with the ISO 8601 date adapter from TFFormats.
 */
package it.norlarel.sdk.model.support;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import it.norlarel.sdk.utils.TFFormats;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.Date;

public class TFTicketHistory implements Serializable {

    private int idCausal;
    private String owner;
    private Date dateSubmission;
    private String text;
    private TFTicketSide side;

    /**
     * Sets no owner, since only JSON input fills that field. The class has no no-arg constructor,
     * so Gson creates instances without running this code, and JSON that lacks a date leaves
     * dateSubmission null.
     */
    public TFTicketHistory(int causal, String text, TFTicketSide side) {
        this.idCausal = causal;
        this.side = side;
        this.dateSubmission = new Date();
        this.text = text;
    }

    public void setIdCausal(int idCausal) {
        this.idCausal = idCausal;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getIdCausal() {
        return idCausal;
    }

    public String getOwner() {
        return owner;
    }

    public Date getDateSubmission() {
        return dateSubmission;
    }

    public String getText() {
        return text;
    }

    public TFTicketSide getSide() {
        return side;
    }

    @Override
    public String toString() {
        return "TFTicketHistory{idCausal=" + idCausal +
                ", owner='" + owner + "'" +
                ", dateSubmission=" + dateSubmission +
                ", text='" + text + "'" +
                ", side=" + side +
                "}";
    }

    private static TFTicketHistory deserialize(JsonObject object) {
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Date.class, TFFormats.DATE_ISO8601_DATE_SERIALIZER())
                .create();
        return gson.fromJson(object, TFTicketHistory.class);
    }

    /**
     * Support deserializer for a ticket history entry, read from a JSON object
     */
    public static class Deserializer implements JsonDeserializer<TFTicketHistory> {

        @Override
        public TFTicketHistory deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            JsonObject jsonObject = json.getAsJsonObject();
            return TFTicketHistory.deserialize(jsonObject);
        }
    }
}
