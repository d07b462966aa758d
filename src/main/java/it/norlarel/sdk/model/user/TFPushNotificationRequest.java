/*
 * Holds an app token together with the web service version, OS name, OS version and a registration
 * date. Its Serializer turns the object into a JSON tree through a Gson built with TFFormats' date
 * adapter, and toString prints that tree.
 */
package it.norlarel.sdk.model.user;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import it.norlarel.sdk.utils.TFFormats;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.Date;

public class TFPushNotificationRequest implements Serializable
{
    private String versionWS;
    private String mobileOS;
    private String versionOS;
    private String appToken;
    private Date dateRegistration;

    /**
     * Sets only the token. The other fields, dateRegistration included, stay null, and Gson leaves
     * null fields out of its output by default.
     */
    public TFPushNotificationRequest(String appToken)
    {
        this.appToken = appToken;
    }

    public TFPushNotificationRequest(String appToken, String versionWS, String mobileOS, String versionOS)
    {
        // The registration date is the clock time when this constructor runs, not when the request
        // is sent.
        dateRegistration = new Date();
        this.versionWS = versionWS;
        this.mobileOS = mobileOS;
        this.versionOS = versionOS;
        this.appToken = appToken;
    }

    public Date getDateRegistration()
    {
        return dateRegistration;
    }

    public void setDateRegistration(Date dateRegistration)
    {
        this.dateRegistration = dateRegistration;
    }

    public String getVersionWS()
    {
        return versionWS;
    }

    public void setVersionWS(String versionWS)
    {
        this.versionWS = versionWS;
    }

    public String getMobileOS()
    {
        return mobileOS;
    }

    public void setMobileOS(String mobileOS)
    {
        this.mobileOS = mobileOS;
    }

    public String getVersionOS()
    {
        return versionOS;
    }

    public void setVersionOS(String versionOS)
    {
        this.versionOS = versionOS;
    }

    public String getAppToken()
    {
        return appToken;
    }

    public void setAppToken(String appToken)
    {
        this.appToken = appToken;
    }

    @Override
    public String toString()
    {
        return new Serializer().serialize(this, null, null).toString();
    }

    public static class Serializer implements JsonSerializer<TFPushNotificationRequest>
    {


    @Override
        public JsonElement serialize(TFPushNotificationRequest src, Type typeOfSrc, JsonSerializationContext context)
        {
            // Fields are mapped by name. dateRegistration is written through TFFormats' adapter,
            // and null fields are left out.
            return new GsonBuilder().registerTypeAdapter(Date.class, TFFormats.DATE_ISO8601_DATE_SERIALIZER()).create().toJsonTree(src);
        }
    }
}
