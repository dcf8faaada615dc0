// Stand-in for the Thanos collector the monitoring SDK talks to: GET /config answers the SDK's
// settings for a user, POST /upload takes a log file (multipart part "thanos_bytes") of
// length-prefixed thanos.Thanos records, decodes every record and keeps it. Both need the
// SDK's Basic authorization (app id and secret).
package backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import thanos.Thanos;

public final class ThanosCollector implements BackendServer.Part {

    private final Map<String, Object> config = new LinkedHashMap<>();
    private final List<String> configUsers = Collections.synchronizedList(new ArrayList<>());
    private final List<Thanos> received = Collections.synchronizedList(new ArrayList<>());
    private String url;

    public ThanosCollector() {
        config.put("heartbeatInterval", 60);
        config.put("needStop", false);
        config.put("needStopHeartbeat", false);
        config.put("ignoreCodeLog", false);
        config.put("onlyWifi", false);
        config.put("logFileMaxSize", 500 * 1024);
        config.put("logFileValidTimeInterval", 5 * 24 * 3600);
    }

    @Override
    public void register(BackendServer server) {
        url = server.url();
        server.handle("/config", this::config);
        server.handle("/upload", this::upload);
    }

    /** Sets a value of the config answered from now on. */
    public synchronized void setConfig(String key, Object value) {
        config.put(key, value);
    }

    /** The user ids the config was asked for, in order. */
    public List<String> configUsers() {
        synchronized (configUsers) {
            return new ArrayList<>(configUsers);
        }
    }

    /** Every record uploaded so far. */
    public List<Thanos> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    /** Decodes a log file's bytes: records of [4-byte big-endian length][thanos.Thanos]. */
    public static List<Thanos> decodeRecords(byte[] bytes) throws IOException {
        List<Thanos> records = new ArrayList<>();
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
        while (in.available() > 0) {
            int length = in.readInt();
            if (length < 0 || length > in.available()) {
                throw new IOException("cut-off record of " + length + " bytes");
            }
            byte[] record = new byte[length];
            in.readFully(record);
            records.add(Thanos.ADAPTER.decode(record));
        }
        return records;
    }

    private void config(HttpExchange exchange) throws IOException {
        if (!"GET".equals(exchange.getRequestMethod()) || !authorized(exchange)) {
            BackendServer.json(exchange, 401, "{\"error\":\"unauthorized\"}");
            return;
        }
        configUsers.add(BackendServer.query(exchange).get("user_id"));
        StringBuilder json = new StringBuilder("{\"host\":\"").append(url).append('"');
        synchronized (this) {
            for (Map.Entry<String, Object> entry : config.entrySet()) {
                json.append(",\"").append(entry.getKey()).append("\":").append(entry.getValue());
            }
        }
        BackendServer.json(exchange, 200, json.append('}').toString());
    }

    private void upload(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod()) || !authorized(exchange)) {
            BackendServer.json(exchange, 401, "{\"error\":\"unauthorized\"}");
            return;
        }
        byte[] file = part(exchange, "thanos_bytes");
        List<Thanos> records;
        try {
            records = file == null ? null : decodeRecords(file);
        } catch (IOException e) {
            records = null;
        }
        if (records == null) {
            BackendServer.json(exchange, 400, "{\"error\":\"no readable thanos_bytes\"}");
            return;
        }
        received.addAll(records);
        BackendServer.json(exchange, 200, "{\"received\":" + records.size() + "}");
    }

    /** Basic authorization with a non-empty app id and secret. */
    private static boolean authorized(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.startsWith("Basic ")) {
            return false;
        }
        try {
            String pair = new String(Base64.getDecoder().decode(header.substring(6)), StandardCharsets.UTF_8);
            int colon = pair.indexOf(':');
            return colon > 0 && colon < pair.length() - 1;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /** The content of the named part of a multipart/form-data body, or null. */
    private static byte[] part(HttpExchange exchange, String name) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0 || !type.startsWith("multipart/form-data")) {
            return null;
        }
        byte[] delimiter = ("--" + type.substring(at + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        byte[] body = BackendServer.bytes(exchange.getRequestBody());
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delimiter, start + delimiter.length);
            if (headersEnd < 0 || next < 0) {
                return null;
            }
            String headers = new String(body, start, headersEnd - start, StandardCharsets.ISO_8859_1);
            if (headers.contains("name=\"" + name + "\"")) {
                int from = headersEnd + 4;
                int to = next - 2; // the CRLF before the delimiter
                byte[] content = new byte[Math.max(0, to - from)];
                System.arraycopy(body, from, content, 0, content.length);
                return content;
            }
            start = next;
        }
        return null;
    }

    private static int indexOf(byte[] haystack, byte[] needle, int from) {
        outer:
        for (int i = from; i <= haystack.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (haystack[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
