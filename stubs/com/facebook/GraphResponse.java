package com.facebook;

import org.json.JSONArray;

/**
 * Stand-in for the Facebook SDK's response (the Facebook SDK is not here): an array, or an error.
 */
public final class GraphResponse {
    private final JSONArray jsonArray;
    private final FacebookRequestError error;

    public GraphResponse(JSONArray jsonArray, FacebookRequestError error) {
        this.jsonArray = jsonArray;
        this.error = error;
    }

    public FacebookRequestError getError() {
        return error;
    }

    public JSONArray getJSONArray() {
        return jsonArray;
    }
}
