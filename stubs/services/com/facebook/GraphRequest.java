package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for a Graph API request (sign-in service, not rebuilt). The Graph API's side is a small
 * registry: {@link #setMeUser} (called by tests or the start script only) says which user /me
 * answers for an access token. A request answers on the main thread with the fields asked for in
 * its "fields" parameter, or with a null user and an error for an unknown token.
 */
public class GraphRequest {

    private static final Map<String, JSONObject> ME_USERS = new ConcurrentHashMap<>();

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static void setMeUser(String accessToken, JSONObject user) {
        ME_USERS.put(accessToken, user);
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject user = ME_USERS.get(accessToken.getToken());
                String fields = parameters.getString("fields");
                if (user != null && fields != null) {
                    try {
                        user = new JSONObject(user, fields.split(","));
                    } catch (JSONException e) {
                        throw new IllegalStateException(e);
                    }
                }
                callback.onCompleted(user, new GraphResponse(user, user == null ? "Invalid OAuth access token" : null));
            }
        });
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }
}
