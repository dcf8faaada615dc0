package com.liulishuo.brick.util;

import org.json.JSONObject;

public class JsonSafeHelper {

    /**
     * Like JSONObject.getString, but "" instead of an exception when the key is missing.
     */
    public static String getString(JSONObject json, String key) {
        return JsonUtils.optString(json, key);
    }
}
