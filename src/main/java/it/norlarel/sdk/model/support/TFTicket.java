/*
 * Models a support request: a status, a creation date, an id, an enabled flag and a list of
 * history messages. Tickets built locally start as NEW, dated now, with no id and an empty
 * history; the two-argument constructor also adds one user-side message. Server replies become
 * tickets through the nested ListDeserializer, which reads the "tickets" array, or Deserializer,
 * which reads the "ticket" object. Both delegate to a private helper that parses dates with the
 * ISO 8601 adapter from TFFormats. getLastDateEdited works out the latest activity from the
 * history dates.
 */
package it.norlarel.sdk.model.support;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import it.norlarel.sdk.utils.TFFormats;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class TFTicket implements Serializable {
    private static final String JSON_LIST = "tickets";
    private static final String JSON_SINGLE = "ticket";

    //
    // JSON Fields
    //
    private TFTicketStatus status;
    private Date dateCreation;
    /**
     * Boxed so that a ticket not yet stored on the server can hold null, as the no-arg constructor
     * sets.
     */
    private Integer id;
    private boolean ticketEnabled;
    private List<TFTicketHistory> history;


    public Integer getId() {
        return id;
    }

    public TFTicketStatus getStatus() {
        return status;
    }

    public Date getDateCreation() {
        return dateCreation;
    }

    public boolean isTicketEnabled() {
        return ticketEnabled;
    }

    /**
     * Returns the stored list itself, so changes made by callers alter this ticket's history.
     */
    public List<TFTicketHistory> getHistory() {
        return history;
    }

    public void setHistory(List<TFTicketHistory> history) {
        this.history = history;
    }

    @Override
    public String toString() {
        return "TFTicket{" +
                "id=" + id +
                ", status=" + status +
                ", dateCreation=" + dateCreation +
                ", history=" + history +
                '}';
    }

    /**
     * Gson uses this no-arg constructor when it parses, so these defaults stay in place for any
     * field the JSON leaves out, such as status NEW.
     */
    public TFTicket() {
        super();

        status = TFTicketStatus.NEW;
        dateCreation = new Date();
        history = new ArrayList<>();
        id = null;
        ticketEnabled = true;
    }

    /**
     * Example: new TFTicket(1001, text) gives a NEW ticket whose history holds one USER entry with
     * causal 1001, stamped with the current time.
     */
    public TFTicket(int idCausale, String messaggio) {
        this();

        TFTicketHistory history = new TFTicketHistory(idCausale, messaggio, TFTicketSide.USER);
        this.history.add(history);
    }

    /**
     * Return the last date the ticket have been edited (has been updated)
     */
    public Date getLastDateEdited() {

        // With an empty history there is no submission to compare, so the creation date counts as
        // the last edit.
        if (history.size() == 0) {
            return dateCreation;
        }

        // Sorts a copy so the stored history keeps its original order.
        List<TFTicketHistory> sortList = new ArrayList<>();
        for(TFTicketHistory ticketHistory: history) {
            sortList.add(ticketHistory);
        }

        // newest submission first
        Collections.sort(sortList, new Comparator<TFTicketHistory>() {
            // The arguments are compared in reverse, so the sort is descending. For example,
            // entries at 10:00 and 12:00 end up with 12:00 at index 0. Every entry needs a
            // non-null submission date, because compareTo is called on it.
            public int compare(TFTicketHistory object1, TFTicketHistory object2) {
                return object2.getDateSubmission().compareTo(object1.getDateSubmission());
            }
        });

        return sortList.get(0).getDateSubmission();
    }

    /**
     * Builds a new Gson on each call with the ISO 8601 adapter for Date. The same instance also
     * parses the nested history entries and their dates.
     */
    private static TFTicket deserialize(JsonObject object) {
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Date.class, TFFormats.DATE_ISO8601_DATE_SERIALIZER())
                .create();
        return gson.fromJson(object, TFTicket.class);
    }

    /**
     * Support deserializer for a list of tickets, read from the "tickets" array
     * of the JSON root object
     */
    public static class ListDeserializer implements JsonDeserializer<List<TFTicket>> {
        @Override
        public List<TFTicket> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            JsonObject jsonObject = json.getAsJsonObject();

            List<TFTicket> items = new ArrayList<>();

            if(!jsonObject.has(JSON_LIST)) {
                return items;
            }

            JsonArray retList = jsonObject.get(JSON_LIST).getAsJsonArray();
            for(JsonElement jsonlement : retList) {
                items.add(TFTicket.deserialize(jsonlement.getAsJsonObject()));
            }

            return items;
        }
    }

    /**
     * Support deserializer for a ticket, read from the "ticket" object
     * of the JSON root object
     */
    public static class Deserializer implements JsonDeserializer<TFTicket> {

        @Override
        public TFTicket deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            JsonObject jsonObject = json.getAsJsonObject();

            // Unlike the list variant, a missing key yields null rather than an empty result, so
            // callers must check for null.
            if(!jsonObject.has(JSON_SINGLE)) {
                return null;
            }

            JsonObject retObject = jsonObject.get(JSON_SINGLE).getAsJsonObject();
            return TFTicket.deserialize(retObject);
        }
    }
}
