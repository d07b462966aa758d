/*
 * Holds three strings, id, type and os, which only the constructor sets and which are exposed only
 * as JSON. Its Serializer maps them by field name with a default Gson, and toString returns that
 * JSON text with any null fields left out.
 */
package it.norlarel.sdk.model.user;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.io.Serializable;
import java.lang.reflect.Type;

public class TFRegisterAdv implements Serializable
{
    protected String type;
    protected String os;
    protected String id;

    public TFRegisterAdv(String id, String type, String os)
    {
        this.id = id;
        this.type = type;
        this.os = os;
    }

    @Override
    public String toString()
    {
        return new Serializer().serialize(this, null, null).toString();
    }

    public static class Serializer implements JsonSerializer<TFRegisterAdv>
    {


    @Override
        public JsonElement serialize(TFRegisterAdv src, Type typeOfSrc, JsonSerializationContext context)
        {
            return new GsonBuilder().create().toJsonTree(src);
        }
    }
}
