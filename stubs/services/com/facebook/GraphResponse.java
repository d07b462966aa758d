package com.facebook;

import org.json.JSONObject;

/**
 * Stand-in for a Graph API response (sign-in service, not rebuilt).
 */
public class GraphResponse {

    private final JSONObject graphObject;
    private final String error;

    GraphResponse(JSONObject graphObject, String error) {
        this.graphObject = graphObject;
        this.error = error;
    }

    @Override
    public String toString() {
        return "{Response: graphObject: " + graphObject + ", error: " + error + "}";
    }
}
