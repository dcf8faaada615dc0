// Stand-in for the UMS analytics collector and its error-report page: the config the agent fetches
// (GET /ums/config?platform=android), the batch and heartbeat posts (POST /data_collect, kept here
// for reading) and the status ping sent after a refused batch (GET /collect_error.html).
package backend;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public final class UmsCollector implements BackendServer.Part {

    public static final String CONFIG_PATH = "/ums/config";
    public static final String STATUS_PATH = "/collect_error.html";

    private final List<JSONObject> posts = new CopyOnWriteArrayList<>();
    private final List<Map<String, String>> pings = new CopyOnWriteArrayList<>();
    private final AtomicInteger configRequests = new AtomicInteger();
    /** HTTP status the collector answers posts with while it is down; 0 while it accepts them. */
    private volatile int refusing;
    private String host;

    @Override
    public void register(BackendServer server) {
        host = server.url();
        server.handle(CONFIG_PATH, this::config);
        server.handle("/data_collect", this::collect);
        server.handle(STATUS_PATH, exchange -> {
            pings.add(BackendServer.query(exchange));
            BackendServer.reply(exchange, 200, "text/html", new byte[0]);
        });
    }

    /** Intervals in seconds, as the agent expects them. */
    private void config(HttpExchange exchange) throws IOException {
        if (!"android".equals(BackendServer.query(exchange).get("platform"))) {
            BackendServer.json(exchange, 400, "{\"error\":\"platform\"}");
            return;
        }
        configRequests.incrementAndGet();
        String config = "{\"host\":\"" + host + "\",\"batch_size\":50,\"batch_interval\":10,"
                + "\"heartbeat_interval\":30,\"stop\":false,\"stop_heartbeat\":false}";
        BackendServer.json(exchange, 200, config);
    }

    /** Keeps a well-formed batch {app_name, common_data, batch_data:[{event_type, payload}]}. */
    private void collect(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            BackendServer.json(exchange, 405, "{}");
            return;
        }
        if (refusing != 0) {
            BackendServer.json(exchange, refusing, "{}");
            return;
        }
        JSONObject batch;
        try {
            batch = new JSONObject(BackendServer.body(exchange));
            JSONArray events = batch.getJSONArray("batch_data");
            batch.getString("app_name");
            batch.getJSONObject("common_data");
            for (int i = 0; i < events.length(); i++) {
                events.getJSONObject(i).getString("event_type");
                events.getJSONObject(i).getJSONObject("payload");
            }
        } catch (JSONException e) {
            BackendServer.json(exchange, 400, "{\"error\":\"malformed batch\"}");
            return;
        }
        posts.add(batch);
        BackendServer.json(exchange, 200, "{}");
    }

    /** Every batch and heartbeat kept, in arrival order. */
    public List<JSONObject> posts() {
        return posts;
    }

    /** The query parameters of each status ping. */
    public List<Map<String, String>> pings() {
        return pings;
    }

    public int configRequests() {
        return configRequests.get();
    }

    public void refuse(int status) {
        refusing = status;
    }
}
