package com.kf5.sdk.system.utils;

/**
 * The chat settings the host app sets before opening the chat: its KF5 app id, the user's token and
 * the chat server's URL.
 */
public class ConfigUtils {
    private static String appid;
    private static String userToken;
    private static String chatUrl;

    public static void setAppid(String value) {
        appid = value;
    }

    public static void setUserToken(String value) {
        userToken = value;
    }

    public static void setChatUrl(String value) {
        chatUrl = value;
    }

    public static String getAppid() {
        return appid;
    }

    public static String getUserToken() {
        return userToken;
    }

    public static String getChatUrl() {
        return chatUrl;
    }
}
