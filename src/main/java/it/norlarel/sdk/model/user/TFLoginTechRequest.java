package it.norlarel.sdk.model.user;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.io.Serializable;
import java.lang.reflect.Type;

/**
 * Technical (EXT) login request: the client id and the server id.
 */
public class TFLoginTechRequest implements Serializable {

    protected String clientId;
    protected String serverId;

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    @Override
    public String toString() {
        return new Serializer().serialize(this, null, null).toString();
    }

    public static class Serializer implements JsonSerializer<TFLoginTechRequest> {
        public JsonElement serialize(TFLoginTechRequest obj, Type type, JsonSerializationContext jsc) {
            // Writes clientId and serverId by field name; null fields are left out.
            return new GsonBuilder().create().toJsonTree(obj);
        }
    }
}
