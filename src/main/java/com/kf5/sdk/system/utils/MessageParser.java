package com.kf5.sdk.system.utils;

import com.kf5.sdk.im.entity.IMMessage;
import com.kf5.sdk.im.entity.Upload;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the server's message JSON into chat messages; a message with a file (its url, and its name)
 * gets its Upload, typed by the name's extension.
 */
public class MessageParser {
    private static final MessageParser instance = new MessageParser();

    public static MessageParser getInstance() {
        return instance;
    }

    public List<IMMessage> parseMessages(String json) {
        List<IMMessage> messages = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                messages.add(parseMessage(array.getJSONObject(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return messages;
    }

    public IMMessage parseMessage(JSONObject json) {
        IMMessage message = new IMMessage();
        message.setMessageId(json.optLong("id"));
        message.setType(json.optString("type"));
        message.setMessage(json.optString("message", null)); // a file has no text, as a sent one
        message.setRole(json.optString("role"));
        message.setUserId(json.optInt("user_id"));
        message.setCreated(json.optLong("created"));
        message.setTimeStamp(json.optLong("timestamp"));
        String url = json.optString("url");
        if (!url.isEmpty()) {
            message.setUpload(new Upload(ChatUtils.getPrefix(json.optString("name", url)), null));
            message.getUpload().setUrl(url);
        }
        return message;
    }
}
