/*
 * Wraps org.json reads so that a null object gives a default instead of throwing.
 */
package com.kf5.sdk.system.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lenient JSON reads: a text that does not parse gives null, a missing key gives null, "" or 0.
 */
public class JsonUtils {
    public static JSONObject toJsonObject(String json) {
        try {
            return new JSONObject(json);
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }

    /**
     * Calls chain safely: getJsonArray(toJsonObject(text), key) gives null at whichever step
     * fails.
     */
    public static JSONObject getJsonObject(JSONObject json, String key) {
        return json == null ? null : json.optJSONObject(key);
    }

    public static JSONArray getJsonArray(JSONObject json, String key) {
        return json == null ? null : json.optJSONArray(key);
    }

    public static String getString(JSONObject json, String key) {
        // A missing key also gives "" through optString, the same as a null object; getInt
        // likewise gives 0 in both cases.
        return json == null ? "" : json.optString(key);
    }

    public static int getInt(JSONObject json, String key) {
        return json == null ? 0 : json.optInt(key);
    }
}
