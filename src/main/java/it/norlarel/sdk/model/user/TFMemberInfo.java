/*
 * Holds a member group's summary (code, active flag, descriptions, total amount) and its list of
 * TFMember entries. The nested Deserializer unwraps the member object from a response and passes
 * it to a private helper. That helper maps fields by name with a Gson that uses TFFormats' date
 * adapter, so memberList is filled from the same object's memberList array.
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

public class TFMemberInfo implements Serializable
{
    private static final String JSON_SINGLE = "member";

    protected String memberCode;
    protected boolean memberActive;
    protected String description;
    protected String shareDescription;
    protected double totalAmount;

    /**
     * Starts as an empty list. Gson replaces it when the JSON has a memberList key, and a JSON
     * null there leaves it null.
     */
    protected List<TFMember> memberList = new ArrayList<>();

    @Override
    public String toString()
    {
        return "TFMemberInfo{" +
                "memberCode='" + memberCode + '\'' +
                ", memberActive=" + memberActive +
                ", description='" + description + '\'' +
                ", shareDescription='" + shareDescription + '\'' +
                ", totalAmount=" + totalAmount +
                ", memberList=" + memberList +
                '}';
    }

    /**
     * Builds a new Gson on each call. Entries in memberList are parsed by reflection here, not
     * through TFMember.ListDeserializer.
     */
    private static TFMemberInfo deserialize(JsonObject jsonObject)
    {
        return new GsonBuilder().registerTypeAdapter(Date.class, TFFormats.DATE_ISO8601_DATE_SERIALIZER()).create().fromJson(jsonObject, TFMemberInfo.class);
    }

    public String getMemberCode()
    {
        return memberCode;
    }

    public void setMemberCode(String memberCode)
    {
        this.memberCode = memberCode;
    }

    public boolean isMemberActive()
    {
        return memberActive;
    }

    public void setMemberActive(boolean memberActive)
    {
        this.memberActive = memberActive;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public String getShareDescription()
    {
        return shareDescription;
    }

    public void setShareDescription(String shareDescription)
    {
        this.shareDescription = shareDescription;
    }

    public double getTotalAmount()
    {
        return totalAmount;
    }

    public void setTotalAmount(double totalAmount)
    {
        this.totalAmount = totalAmount;
    }

    public List<TFMember> getMemberList()
    {
        return memberList;
    }

    /**
     * Stores the reference as given, so null is accepted and later changes to the caller's list
     * show up here.
     */
    public void setMemberList(List<TFMember> memberList)
    {
        this.memberList = memberList;
    }

    public static class Deserializer implements JsonDeserializer<TFMemberInfo>
    {


    @Override
        public TFMemberInfo deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException
        {
            final JsonObject jsonObject = json.getAsJsonObject();
            // Returns null when there is no member key. When the key exists, its value must be a
            // JSON object or getAsJsonObject throws.
            if (!jsonObject.has(JSON_SINGLE)) return null;
            return TFMemberInfo.deserialize(jsonObject.get(JSON_SINGLE).getAsJsonObject());
        }
    }
}
