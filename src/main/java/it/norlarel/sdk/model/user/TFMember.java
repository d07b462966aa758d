/*
 * Represents one member-list entry: description, amount, avatar URL, receipt count, date of last
 * receipt and user id. ListDeserializer takes the memberList array from a response object and
 * hands each element to a private helper that maps fields by name. The helper uses a Gson built
 * with TFFormats' date adapter. Only description and amount have getters.
 */
package it.norlarel.sdk.model.user;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import it.norlarel.sdk.utils.TFFormats;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TFMember implements Serializable
{
    private static final String JSON_LIST = "memberList";

    protected String userDescription;
    protected double amount;
    protected String avatarUrl;
    /**
     * Declared as a double, so a JSON integer such as 3 is read as 3.0.
     */
    protected double countReceiptSent;
    protected Date dateLastReceipt;
    protected String userId;

    @Override
    public String toString()
    {
        return "TFMember{" +
                "userDescription='" + userDescription + '\'' +
                ", amount=" + amount +
                ", avatarUrl='" + avatarUrl + '\'' +
                ", countReceiptSent=" + countReceiptSent +
                ", dateLastReceipt=" + dateLastReceipt +
                ", userId='" + userId + '\'' +
                '}';
    }

    /**
     * Builds a new Gson for each element. dateLastReceipt is converted through the date adapter,
     * and other fields are matched by name.
     */
    private static TFMember deserialize(JsonObject jsonObject)
    {
        return new GsonBuilder().registerTypeAdapter(Date.class, TFFormats.DATE_ISO8601_DATE_SERIALIZER()).create().fromJson(jsonObject, TFMember.class);
    }

    public String getUserDescription()
    {
        return userDescription;
    }

    public double getAmount()
    {
        return amount;
    }

    public static class ListDeserializer implements JsonDeserializer<List<TFMember>>
    {

    @Override
        public List<TFMember> deserialize(JsonElement element, Type type, JsonDeserializationContext context) throws JsonParseException
        {
            final JsonObject jsonObject = element.getAsJsonObject();
            final List<TFMember> list = new ArrayList<>();
            if (!jsonObject.has(JSON_LIST)) return list; // empty list rather than null
            
            // Every array entry must be a JSON object. A number or string entry makes
            // getAsJsonObject throw, which stops the whole list.
            for (JsonElement jElement : jsonObject.get(JSON_LIST).getAsJsonArray()) list.add(TFMember.deserialize(jElement.getAsJsonObject()));
            return list;
        }
    }
}
