/*
 * Carries a flash message and setup state read from a server JSON response: title, description,
 * link, a show flag and a date, whether open receipts exist, and three refresh timestamps, each
 * with a matching ignore flag. The nested Deserializer fills it. It reads the flashinfo object
 * first, then setupOperations and the configuration object nested inside it. Only keys that are
 * present are copied. Dates go through a Gson built with TFFormats' date adapter, and fields whose
 * keys are absent keep null or false.
 */
package it.norlarel.sdk.model.user;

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

public class TFFlashInfo implements Serializable
{
    /**
     * Names of the nested JSON objects the Deserializer walks. configuration lives inside
     * setupOperations, not at the top level.
     */
    private static final String JSON_SINGLE_CONFIGURATION = "configuration";
    private static final String JSON_SINGLE_FLASHINFO = "flashinfo";
    private static final String JSON_SINGLE_SETUP_OPERATIONS = "setupOperations";
    
    protected String title;
    protected String description;
    protected String link;
    /**
     * Primitive booleans default to false when their key is missing, so after reading, a missing
     * key cannot be told apart from an explicit false.
     */
    protected boolean toShow;

    protected Date date;

    protected boolean existOpenReceipts;

    protected Date lastPromotionRefresh;
    protected Date lastBrandRefresh;
    protected Date lastCategoryRefresh;

    protected boolean ignorePromotionRefresh;
    protected boolean ignoreBrandRefresh;
    protected boolean ignoreCategoryRefresh;

    /**
     * Lists every field for debugging. Dates print through Date.toString in the default time zone,
     * not in the form they were parsed from.
     */
    @Override
    public String toString()
    {
        return "TFFlashInfo{" +
                "title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", link='" + link + '\'' +
                ", toShow=" + toShow +
                ", date=" + date +
                ", existOpenReceipts=" + existOpenReceipts +
                ", lastPromotionRefresh=" + lastPromotionRefresh +
                ", lastBrandRefresh=" + lastBrandRefresh +
                ", lastCategoryRefresh=" + lastCategoryRefresh +
                ", ignorePromotionRefresh=" + ignorePromotionRefresh +
                ", ignoreBrandRefresh=" + ignoreBrandRefresh +
                ", ignoreCategoryRefresh=" + ignoreCategoryRefresh +
                '}';
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public String getLink()
    {
        return link;
    }

    public void setLink(String link)
    {
        this.link = link;
    }

    public boolean isToShow()
    {
        return toShow;
    }

    public void setToShow(boolean toShow)
    {
        this.toShow = toShow;
    }

    public Date getDate()
    {
        return date;
    }

    public void setDate(Date date)
    {
        this.date = date;
    }

    public boolean isExistOpenReceipts()
    {
        return existOpenReceipts;
    }

    public void setExistOpenReceipts(boolean existOpenReceipts)
    {
        this.existOpenReceipts = existOpenReceipts;
    }

    public Date getLastPromotionRefresh()
    {
        return lastPromotionRefresh;
    }

    public void setLastPromotionRefresh(Date lastPromotionRefresh)
    {
        this.lastPromotionRefresh = lastPromotionRefresh;
    }

    public Date getLastBrandRefresh()
    {
        return lastBrandRefresh;
    }

    public void setLastBrandRefresh(Date lastBrandRefresh)
    {
        this.lastBrandRefresh = lastBrandRefresh;
    }

    public Date getLastCategoryRefresh()
    {
        return lastCategoryRefresh;
    }

    public void setLastCategoryRefresh(Date lastCategoryRefresh)
    {
        this.lastCategoryRefresh = lastCategoryRefresh;
    }

    public boolean isIgnorePromotionRefresh()
    {
        return ignorePromotionRefresh;
    }

    public void setIgnorePromotionRefresh(boolean ignorePromotionRefresh)
    {
        this.ignorePromotionRefresh = ignorePromotionRefresh;
    }

    public boolean isIgnoreBrandRefresh()
    {
        return ignoreBrandRefresh;
    }

    public void setIgnoreBrandRefresh(boolean ignoreBrandRefresh)
    {
        this.ignoreBrandRefresh = ignoreBrandRefresh;
    }

    public boolean isIgnoreCategoryRefresh()
    {
        return ignoreCategoryRefresh;
    }

    public void setIgnoreCategoryRefresh(boolean ignoreCategoryRefresh)
    {
        this.ignoreCategoryRefresh = ignoreCategoryRefresh;
    }

    /**
     * A Gson JsonDeserializer that builds TFFlashInfo by hand from a response in which flashinfo
     * and setupOperations are sibling objects.
     */
    public static class Deserializer implements JsonDeserializer<TFFlashInfo>
    {


    @Override
        public TFFlashInfo deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException
        {
            // getAsJsonObject throws IllegalStateException if the element is not a JSON object,
            // for example an array.
            final JsonObject jsonObject = json.getAsJsonObject();

            // Flash info object
            if (!jsonObject.has(JSON_SINGLE_FLASHINFO)) return null;
            final TFFlashInfo info = new TFFlashInfo();

            // Fields are read one by one, only those present are set
            final Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, TFFormats.DATE_ISO8601_DATE_SERIALIZER()).create();
            final JsonObject jFlashInfo = jsonObject.get(JSON_SINGLE_FLASHINFO).getAsJsonObject();

            if (jFlashInfo.has("date")) info.setDate(gson.fromJson(jFlashInfo.get("date"), Date.class));
            // has only checks that the key exists, so a key holding JSON null makes getAsString or
            // getAsBoolean throw.
            if (jFlashInfo.has("title")) info.setTitle(jFlashInfo.get("title").getAsString());
            if (jFlashInfo.has("description")) info.setDescription(jFlashInfo.get("description").getAsString());
            if (jFlashInfo.has("link")) info.setLink(jFlashInfo.get("link").getAsString());
            if (jFlashInfo.has("toShow")) info.setToShow(jFlashInfo.get("toShow").getAsBoolean());

            // SetupOperation object
            final JsonObject jSetupOperations = jsonObject.get(JSON_SINGLE_SETUP_OPERATIONS).getAsJsonObject();
            // setupOperations is fetched above without a has check, so it must be present whenever
            // flashinfo is. Its existOpenReceipts key is optional.
            if (jSetupOperations.has("existOpenReceipts")) info.setExistOpenReceipts(jSetupOperations.get("existOpenReceipts").getAsBoolean());

            // configuration is likewise required inside setupOperations. Each of its six keys
            // below is optional.
            final JsonObject jConfiguration = jSetupOperations.get(JSON_SINGLE_CONFIGURATION).getAsJsonObject();

            // Each refresh timestamp goes through the same date adapter as date.
            if (jConfiguration.has("lastPromotionRefresh")) info.setLastPromotionRefresh(gson.fromJson(jConfiguration.get("lastPromotionRefresh"), Date.class));
            if (jConfiguration.has("lastBrandRefresh")) info.setLastBrandRefresh(gson.fromJson(jConfiguration.get("lastBrandRefresh"), Date.class));
            if (jConfiguration.has("lastCategoryRefresh")) info.setLastCategoryRefresh(gson.fromJson(jConfiguration.get("lastCategoryRefresh"), Date.class));

            // One ignore flag each for promotion, brand and category, matching the timestamps
            // above. A missing flag stays false.
            if (jConfiguration.has("ignorePromotionRefresh")) info.setIgnorePromotionRefresh(jConfiguration.get("ignorePromotionRefresh").getAsBoolean());
            if (jConfiguration.has("ignoreBrandRefresh")) info.setIgnoreBrandRefresh(jConfiguration.get("ignoreBrandRefresh").getAsBoolean());
            if (jConfiguration.has("ignoreCategoryRefresh")) info.setIgnoreCategoryRefresh(jConfiguration.get("ignoreCategoryRefresh").getAsBoolean());

            return info;
        }
    }
}
