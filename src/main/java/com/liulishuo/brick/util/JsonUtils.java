package com.liulishuo.brick.util;

import org.json.JSONObject;

public class JsonUtils {

    /**
     * The value under key as a string, "" when the object or key is missing.
     */
    public static String optString(JSONObject json, String key) {
        return json == null ? "" : json.optString(key, "");
    }
}
