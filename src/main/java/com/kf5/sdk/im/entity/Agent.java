/*
 * Immutable agent record built from a server JSON object; its three fields are set once in the
 * constructor and only read after that.
 */
package com.kf5.sdk.im.entity;

import org.json.JSONObject;

/**
 * An agent of the chat, as the server describes it.
 */
public class Agent {
    private final int id;
    private final String displayName;
    private final String photo;

    public Agent(int id, String displayName, String photo) {
        this.id = id;
        this.displayName = displayName;
        this.photo = photo;
    }

    public static Agent fromJson(JSONObject json) {
        // optInt and optString never throw on a missing key: an absent id becomes 0 and an absent
        // name or photo becomes an empty string.
        return new Agent(json.optInt("id"), json.optString("display_name"), json.optString("photo"));
    }

    public int getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getPhoto() {
        return photo;
    }
}
