package com.liulishuo.ums.upload;

import android.util.Log;

import com.liulishuo.ums.UmsAgent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * The agent's HTTP calls to the collector: batch and heartbeat posts, the config fetch and the
 * status ping.
 */
public class UploadHttpClient {

    private static final String TAG = "UMS.HttpClient";
    private static final int TIMEOUT_MS = 15000;

    /**
     * Posts a JSON body. Never throws: a refused post gives the HTTP status, an unreachable
     * collector -1, so the caller keeps the batch for a later try.
     */
    public static UploadResult post(String url, String body) {
        HttpURLConnection connection = null;
        try {
            connection = open(url);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            return new UploadResult(code / 100 == 2 ? 0 : code);
        } catch (IOException e) {
            Log.e(TAG, "post " + url, e);
            return new UploadResult(-1);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * The JSON object a GET answers with, or null when the request or the answer fails.
     */
    public static JSONObject get(String url) {
        HttpURLConnection connection = null;
        try {
            connection = open(url);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                return new JSONObject(new String(readAll(in), StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            Log.e(TAG, "get " + url, e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * A GET whose answer is not needed.
     */
    public static void ping(String url) {
        HttpURLConnection connection = null;
        try {
            connection = open(url);
            connection.getResponseCode();
        } catch (IOException e) {
            Log.e(TAG, "ping " + url, e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        connection.setRequestProperty("User-Agent", UmsAgent.userAgent);
        return connection;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
