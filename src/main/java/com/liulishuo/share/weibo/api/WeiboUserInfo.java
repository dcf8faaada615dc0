package com.liulishuo.share.weibo.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields of a Weibo user profile (users/show) the login hands on.
 */
public class WeiboUserInfo {
    public String id;
    public String name;
    /** m, f, or n when unknown */
    public String gender;
    public String avatarUrl;

    /** Null when the text is not a user profile. */
    public static WeiboUserInfo parse(String json) {
        try {
            JSONObject object = new JSONObject(json);
            WeiboUserInfo info = new WeiboUserInfo();
            info.id = object.getString("idstr");
            info.name = object.getString("screen_name");
            info.gender = object.optString("gender", "n");
            info.avatarUrl = object.optString("avatar_large", object.optString("profile_image_url"));
            return info;
        } catch (JSONException e) {
            return null;
        }
    }
}
