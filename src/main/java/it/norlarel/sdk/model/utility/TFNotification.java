/*
 * Models a notification read from JSON with Gson and keeps a local read flag. Each of the two
 * nested deserializers takes a wrapper object. One reads a single notification under the
 * "notification" key, and the other reads an array under the "notifications" key. Both pass each
 * inner object to the private static deserialize, which maps its keys onto the fields by name. The
 * date fields are parsed by the date adapter from TFFormats. setRead is the only setter shown;
 * every other field is filled by Gson.
 */
package it.norlarel.sdk.model.utility;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;

import it.norlarel.sdk.model.common.TFNotificationCategory;
import it.norlarel.sdk.model.common.TFNotificationType;
import it.norlarel.sdk.utils.TFFormats;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class TFNotification implements Serializable {

    private static final String JSON_SINGLE = "notification";
    private static final String JSON_LIST = "notifications";

    protected String id;
    protected String title;
    protected String subtitle;
    protected Date startDate;
    protected Date endDate;
    protected int priority;
    protected int viewMode;
    protected int ord;
    protected String detailContent;
    protected TFNotificationType type;
    protected boolean forSlider;
    /**
     * The JSON key "entityName" fills this field, so a key literally named "category" is ignored;
     * toString also labels it entityName.
     */
    @SerializedName("entityName")
    protected TFNotificationCategory category;
    protected String entityId;
    protected String imageForSliderUrl;
    /**
     * Left out of toString, so two notifications that differ only in read status print the same.
     */
    protected boolean read;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public int getPriority() {
        return priority;
    }

    public int getViewMode() {
        return viewMode;
    }

    public int getOrd() {
        return ord;
    }

    public String getDetailContent() {
        return detailContent;
    }

    public TFNotificationType getType() {
        return type;
    }

    public boolean isForSlider() {
        return forSlider;
    }

    public TFNotificationCategory getCategory() {
        return category;
    }

    public String getEntityId() {
        return entityId;
    }

    public String getImageForSliderUrl() {
        return imageForSliderUrl;
    }

    public boolean isRead() {
        return read;
    }

    /**
     * Returns this so the call can be chained, for example straight after deserialization.
     */
    public TFNotification setRead(boolean read) {
        this.read = read;
        return this;
    }

    /**
     * @return A list of all entityId extracted by a string concatenated by comma
     */
    public List<String> getExtractedEntityIds() {

        // A null, empty or whitespace-only entityId gives an immutable empty list. Only the whole
        // string is trimmed, so " a, b " becomes ["a", " b"], and split drops trailing empties, so
        // "a,b," becomes ["a", "b"].
        if (entityId != null && !entityId.trim().isEmpty()) {
            final String trimmedEntityId = entityId.trim();
            // Arrays.asList returns a fixed-size list, so callers cannot add to or remove from the
            // result.
            return Arrays.asList(trimmedEntityId.split(","));
        }

        return Collections.emptyList();
    }

    @Override
    public String toString() {
        return "TFNotification{" +
                "id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", subtitle='" + subtitle + '\'' +
                ", startDate=" + startDate +
                ", endDate=" + endDate +
                ", priority=" + priority +
                ", viewMode=" + viewMode +
                ", ord=" + ord +
                ", detailContent='" + detailContent + '\'' +
                ", type=" + type +
                ", forSlider=" + forSlider +
                ", entityName=" + category +
                ", entityId='" + entityId + '\'' +
                ", imageForSliderUrl='" + imageForSliderUrl + '\'' +
                '}';
    }

    private static TFNotification deserialize(final JsonObject _o) {

        // A new Gson is built on every call, with the TFFormats adapter registered so that
        // startDate and endDate are parsed in that format rather than Gson's default date
        // handling.
        final Gson gson = new GsonBuilder()
                .registerTypeAdapter(Date.class, TFFormats.DATE_ISO8601_DATE_SERIALIZER())
                .create();

        // Missing keys leave their fields at default values: null for objects, 0 for ints and
        // false for booleans, including read.
        return gson.fromJson(_o, TFNotification.class);
    }

    public static class Deserializer implements JsonDeserializer<TFNotification> {

        @Override
        public TFNotification deserialize(final JsonElement jsonElement,
                                          final Type type,
                                          final JsonDeserializationContext ctx) throws JsonParseException {

            // If the element is not a JSON object, Gson's getAsJsonObject throws, and the
            // exception propagates to the caller.
            final JsonObject jO = jsonElement.getAsJsonObject();

            // Stays null when the wrapper has no "notification" key, so callers must check for
            // null.
            TFNotification result = null;

            // fetch notification json object
            if (jO.has(JSON_SINGLE)) {
                final JsonObject nJO = jO.get(JSON_SINGLE).getAsJsonObject();
                // Uses the private helper rather than ctx, so adapters registered on the calling
                // Gson are not applied to the inner object.
                result = TFNotification.deserialize(nJO);
            }

            return result;
        }
    }

    public static class ListDeserializer implements JsonDeserializer<List<TFNotification>> {

        @Override
        public List<TFNotification> deserialize(final JsonElement jsonElement,
                                                final Type type,
                                                final JsonDeserializationContext ctx) throws JsonParseException {

            final JsonObject jO = jsonElement.getAsJsonObject();

            // A missing "notifications" key gives an empty list rather than null.
            final List<TFNotification> result = new ArrayList<>();

            // fetch notification json array
            if (!jO.has(JSON_LIST)) {
                return result;
            }

            final JsonArray notificationsJAR = jO.get(JSON_LIST).getAsJsonArray();

            // fetch notification(s)
            for (final JsonElement notificationJE : notificationsJAR) {
                // Every array element must be an object; a single non-object element throws and no
                // partial list is returned.
                final JsonObject noiJO = notificationJE.getAsJsonObject();

                final TFNotification notification = TFNotification.deserialize(noiJO);
                result.add(notification);
            }

            return result;
        }
    }
}
