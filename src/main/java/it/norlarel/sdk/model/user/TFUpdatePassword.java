/*
 * Carries a password change as a JSON request body: the constructor sets both passwords and
 * toString runs the nested Serializer, which turns the object into a JSON tree with a plain Gson,
 * keyed by the Java field names.
 */
package it.norlarel.sdk.model.user;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.io.Serializable;
import java.lang.reflect.Type;

/**
 * Password-change request: the current password and the new one.
 */
public class TFUpdatePassword implements Serializable {

    protected String oldPassword;
    protected String newPassword;

    public TFUpdatePassword(String oldPassword, String newPassword) {
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
    }

    @Override
    public String toString() {
        // Passes null for the type and the context because the Serializer reads neither, then
        // prints the tree as JSON text holding oldPassword and newPassword.
        return new Serializer().serialize(this, null, null).toString();
    }

    public static class Serializer implements JsonSerializer<TFUpdatePassword> {
        public JsonElement serialize(TFUpdatePassword obj, Type type, JsonSerializationContext jsc) {
            // Writes oldPassword and newPassword by field name.
            return new GsonBuilder().create().toJsonTree(obj);
        }
    }
}
