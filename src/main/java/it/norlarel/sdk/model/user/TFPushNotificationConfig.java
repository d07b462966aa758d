/*
 * Holds four on/off switches for advertising, generic, receipt and support notifications, and
 * converts them to and from JSON. Both nested adapters use a plain Gson that maps fields by name,
 * so the JSON keys equal the field names, for example enableReceiptNotification. toString prints
 * the same JSON tree the Serializer produces.
 */
package it.norlarel.sdk.model.user;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.io.Serializable;
import java.lang.reflect.Type;

public class TFPushNotificationConfig implements Serializable
{
    protected boolean enableAdvertiseNotification;
    protected boolean enableGenericNotification;
    protected boolean enableReceiptNotification;
    protected boolean enableSupportNotification;

    /**
     * This is the only constructor and takes all four flags. Because there is no no-argument
     * constructor, Gson creates instances on read without running it.
     */
    public TFPushNotificationConfig(boolean enableAdvertiseNotification, boolean enableGenericNotification,
                                    boolean enableReceiptNotification, boolean enableSupportNotification)
    {
        this.enableAdvertiseNotification = enableAdvertiseNotification;
        this.enableGenericNotification = enableGenericNotification;
        this.enableReceiptNotification = enableReceiptNotification;
        this.enableSupportNotification = enableSupportNotification;
    }

    public boolean isEnableAdvertiseNotification()
    {
        return enableAdvertiseNotification;
    }

    public void setEnableAdvertiseNotification(boolean enableAdvertiseNotification)
    {
        this.enableAdvertiseNotification = enableAdvertiseNotification;
    }

    public boolean isEnableGenericNotification()
    {
        return enableGenericNotification;
    }

    public void setEnableGenericNotification(boolean enableGenericNotification)
    {
        this.enableGenericNotification = enableGenericNotification;
    }

    public boolean isEnableReceiptNotification()
    {
        return enableReceiptNotification;
    }

    public void setEnableReceiptNotification(boolean enableReceiptNotification)
    {
        this.enableReceiptNotification = enableReceiptNotification;
    }

    public boolean isEnableSupportNotification()
    {
        return enableSupportNotification;
    }

    public void setEnableSupportNotification(boolean enableSupportNotification)
    {
        this.enableSupportNotification = enableSupportNotification;
    }

    /**
     * Keys missing from the JSON leave their flag false, because no constructor runs. A JSON null
     * for one of these primitive fields is skipped.
     */
    private static TFPushNotificationConfig deserialize(JsonObject jsonObject)
    {
        return new GsonBuilder().create().fromJson(jsonObject, TFPushNotificationConfig.class);
    }

    @Override
    public String toString()
    {
        // Passes null for the type and context, which the Serializer never reads, and returns
        // compact JSON text such as {"enableAdvertiseNotification":true,...}.
        return new Serializer().serialize(this, null, null).toString();
    }

    public static class Deserializer implements JsonDeserializer<TFPushNotificationConfig>
    {


    @Override
        public TFPushNotificationConfig deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException
        {
            // The whole element is mapped directly, with no wrapper key. It must be a JSON object
            // or getAsJsonObject throws.
            final JsonObject jsonObject = json.getAsJsonObject();
            return TFPushNotificationConfig.deserialize(jsonObject);
        }
    }

    public static class Serializer implements JsonSerializer<TFPushNotificationConfig>
    {


    @Override
        public JsonElement serialize(TFPushNotificationConfig src, Type typeOfSrc, JsonSerializationContext context)
        {
            // Builds a default Gson on each call. The context is not used, so adapters the caller
            // registered do not apply here.
            return new GsonBuilder().create().toJsonTree(src);
        }
    }
}
