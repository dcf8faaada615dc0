package com.liulishuo.lingoweb.utils;

public final class UserAgentUtils {

    private UserAgentUtils() {
    }

    /**
     * The part the web pages read the host app from, e.g. "KION_TEACHER/1.2.0 (ClientId/ab12)".
     */
    public static String buildUserAgent(String clientId, String clientVersion, String userAgent) {
        return String.format("%s/%s (ClientId/%s)", userAgent, clientVersion, clientId);
    }
}
