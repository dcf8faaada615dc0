// Stand-in for the teacher API's version control (GET /api/v1/t/check/version/control/android/{ver}):
// compares the client's version with the release published here and answers the update strategy
// ("none", "userDetermined", or "forced" below the release's minimum version), the hint and the
// package (link on the FileHost, version, MD5 of the bytes published).
package backend;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class VersionControl implements BackendServer.Part {

    public static final String PATH = "/api/v1/t/check/version/control/";

    private BackendServer server;
    private volatile JSONObject release;
    private volatile String minVersion;
    private final List<String> checks = new CopyOnWriteArrayList<>();

    @Override
    public void register(BackendServer server) {
        this.server = server;
        server.handle(PATH, this::check);
    }

    /**
     * Publishes a release: the package goes onto the FileHost as name; clients below minVersion
     * must update, clients below version may.
     */
    public void release(String version, String minVersion, String hint, String name, byte[] apk) {
        try {
            JSONObject app = new JSONObject()
                    .put("link", server.part(FileHost.class).put(name, apk))
                    .put("version", version)
                    .put("md5", BackendServer.digest("MD5", apk));
            this.minVersion = minVersion;
            release = new JSONObject().put("hint", hint).put("app", app);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private void check(HttpExchange exchange) throws Exception {
        String[] path = exchange.getRequestURI().getPath().substring(PATH.length()).split("/");
        if (!"GET".equals(exchange.getRequestMethod()) || path.length != 2 || !"android".equals(path[0])
                || !path[1].matches("\\d+(\\.\\d+)*")) {
            BackendServer.json(exchange, 400, "{\"error\":\"bad version\"}");
            return;
        }
        JSONObject current = release;
        String strategy = "none";
        JSONObject answer = new JSONObject();
        if (current != null) {
            answer = new JSONObject(current.toString());
            if (compare(path[1], minVersion) < 0) {
                strategy = "forced";
            } else if (compare(path[1], current.getJSONObject("app").getString("version")) < 0) {
                strategy = "userDetermined";
            }
        }
        BackendServer.json(exchange, 200, answer.put("updateStrategy", strategy).toString());
        checks.add(path[1]);
    }

    /** The client versions checked, in order, once answered. */
    public List<String> checks() {
        return checks;
    }

    private static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length ? Long.parseLong(x[i]) : 0, q = i < y.length ? Long.parseLong(y[i]) : 0;
            if (p != q) {
                return p < q ? -1 : 1;
            }
        }
        return 0;
    }
}
