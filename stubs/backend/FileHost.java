// Stand-in for the download server of files the app fetches (e.g. the update package): serves the
// bytes put here under /files/<name>, honouring "Range: bytes=N-" (206, or 416 from the end on).
package backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps files in a concurrent map and logs every request's Range header, including requests for
 * unknown names. register must run before put, because put builds the returned URL from base. A
 * Range in any other form, such as "bytes=0-99", gets 400.
 */
public final class FileHost implements BackendServer.Part {

    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final List<String> ranges = new CopyOnWriteArrayList<>();
    private String base;

    @Override
    public void register(BackendServer server) {
        base = server.url() + "/files/";
        server.handle("/files/", this::serve);
    }

    /** Serves data under name; returns its URL. */
    public String put(String name, byte[] data) {
        files.put(name, data);
        return base + name;
    }

    /** The Range header of each request ("" when it had none). */
    public List<String> ranges() {
        return ranges;
    }

    private void serve(HttpExchange exchange) throws IOException {
        byte[] data = files.get(exchange.getRequestURI().getPath().substring("/files/".length()));
        String range = exchange.getRequestHeaders().getFirst("Range");
        ranges.add(range == null ? "" : range);
        if (data == null) {
            BackendServer.reply(exchange, 404, "text/plain", "no such file".getBytes());
            return;
        }
        long from = 0;
        if (range != null) {
            if (!range.matches("bytes=\\d+-")) {
                BackendServer.reply(exchange, 400, "text/plain", "bad range".getBytes());
                return;
            }
            from = Long.parseLong(range.substring(6, range.length() - 1));
            if (from >= data.length) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
                BackendServer.reply(exchange, 416, "text/plain", new byte[0]);
                return;
            }
            exchange.getResponseHeaders().set("Content-Range",
                    "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
        }
        byte[] body = Arrays.copyOfRange(data, (int) from, data.length);
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(range == null ? 200 : 206, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
