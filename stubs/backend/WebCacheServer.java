// Stand-in for the web-cache (offline package) service the web container asks for its config and
// packages. Each app id has packages of page files; every version of a package is zipped at run time
// from its files (entries named as the pages' URLs without the scheme), and a bsdiff patch is built
// between any older version and the latest. The same files are also served over plain HTTP.
package backend;

import com.sun.net.httpserver.HttpExchange;

import io.sigpipe.jbsdiff.Diff;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class WebCacheServer implements BackendServer.Part {

    public static final String BASE = "/webcache";
    /** The app id the app asks the config for, and its one package of page files. */
    public static final String APP_ID = "kion";
    public static final int PID = 1;

    private static final class Pkg {
        final String appId;
        final int pid;
        final Map<String, Map<String, byte[]>> versions = new LinkedHashMap<>();
        final Map<String, byte[]> zips = new LinkedHashMap<>();
        String latest;

        Pkg(String appId, int pid) {
            this.appId = appId;
            this.pid = pid;
        }
    }

    private final Map<Integer, Pkg> packages = new LinkedHashMap<>();
    private final Map<String, byte[]> patches = new LinkedHashMap<>();
    private String url;

    @Override
    public void register(BackendServer server) {
        url = server.url();
        Map<String, String> files = new LinkedHashMap<>();
        files.put("index.html", "<html><head><link rel=\"stylesheet\" href=\"app.css\">"
                + "<script src=\"app.js\"></script></head><body><div id=\"app\"></div></body></html>");
        files.put("app.js", "document.addEventListener('DOMContentLoaded', function () {"
                + " document.getElementById('app').textContent = 'Kion'; });");
        files.put("app.css", "#app { font-size: 18px; }");
        publish(APP_ID, PID, "1", files);
        server.handle(BASE + "/", this::route);
    }

    /** The URL prefix of the page files; the packages' offline path. */
    public String staticUrl() {
        return url + BASE + "/static/";
    }

    /** Adds a version of a package (it becomes the latest), its files named under staticUrl(). */
    public synchronized void publish(String appId, int pid, String version, Map<String, String> files) {
        Pkg pkg = packages.get(pid);
        if (pkg == null) {
            pkg = new Pkg(appId, pid);
            packages.put(pid, pkg);
        }
        Map<String, byte[]> contents = new TreeMap<>();
        for (Map.Entry<String, String> file : files.entrySet()) {
            contents.put(file.getKey(), file.getValue().getBytes(StandardCharsets.UTF_8));
        }
        pkg.versions.put(version, contents);
        pkg.zips.put(version, zip(contents));
        pkg.latest = version;
    }

    private synchronized void route(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath().substring(BASE.length());
        Map<String, String> query = BackendServer.query(exchange);
        if (!"GET".equals(exchange.getRequestMethod())) {
            BackendServer.reply(exchange, 405, "text/plain", new byte[0]);
        } else if (path.equals("/config")) {
            config(exchange, query.get("appId"));
        } else if (path.equals("/package")) {
            packageInfo(exchange, query.get("pid"), query.get("version"));
        } else if (path.startsWith("/files/")) {
            file(exchange, path.substring("/files/".length()));
        } else if (path.startsWith("/static/")) {
            page(exchange, path.substring("/static/".length()));
        } else {
            notFound(exchange);
        }
    }

    private void config(HttpExchange exchange, String appId) throws Exception {
        if (appId == null || appId.isEmpty()) {
            BackendServer.json(exchange, 400, "{\"error\":\"appId is required\"}");
            return;
        }
        StringBuilder json = new StringBuilder("[");
        for (Pkg pkg : packages.values()) {
            if (!pkg.appId.equals(appId)) {
                continue;
            }
            if (json.length() > 1) {
                json.append(',');
            }
            json.append(String.format("{\"pid\":%d,\"version\":\"%s\",\"md5\":\"%s\",\"offlinePath\":[\"%s\"]}",
                    pkg.pid, pkg.latest, BackendServer.digest("MD5", pkg.zips.get(pkg.latest)), staticUrl()));
        }
        BackendServer.json(exchange, 200, json.append(']').toString());
    }

    /** type 1: a patch from the given version to the latest; type 0: the latest package whole. */
    private void packageInfo(HttpExchange exchange, String pid, String version) throws Exception {
        Pkg pkg = pid == null ? null : packages.get(parseInt(pid));
        if (pkg == null) {
            notFound(exchange);
            return;
        }
        boolean patch = version != null && pkg.zips.containsKey(version) && !version.equals(pkg.latest);
        String file = patch ? String.format("%d_%s_%s.patch", pkg.pid, version, pkg.latest)
                : String.format("%d_%s.zip", pkg.pid, pkg.latest);
        BackendServer.json(exchange, 200, String.format("{\"type\":%d,\"url\":\"%s%s/files/%s\"}",
                patch ? 1 : 0, url, BASE, file));
    }

    private void file(HttpExchange exchange, String name) throws Exception {
        String[] parts = name.replaceFirst("\\.(zip|patch)$", "").split("_");
        Pkg pkg = packages.get(parseInt(parts[0]));
        byte[] body = null;
        if (pkg != null && name.endsWith(".zip") && parts.length == 2) {
            body = pkg.zips.get(parts[1]);
        } else if (pkg != null && name.endsWith(".patch") && parts.length == 3
                && pkg.zips.containsKey(parts[1]) && pkg.zips.containsKey(parts[2])) {
            body = patches.get(name);
            if (body == null) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                Diff.diff(pkg.zips.get(parts[1]), pkg.zips.get(parts[2]), out);
                body = out.toByteArray();
                patches.put(name, body);
            }
        }
        if (body == null) {
            notFound(exchange);
        } else {
            BackendServer.reply(exchange, 200, "application/octet-stream", body);
        }
    }

    private void page(HttpExchange exchange, String name) throws Exception {
        for (Pkg pkg : packages.values()) {
            byte[] body = pkg.versions.get(pkg.latest).get(name);
            if (body != null) {
                String type = name.endsWith(".js") ? "application/javascript"
                        : name.endsWith(".css") ? "text/css" : "text/html; charset=utf-8";
                BackendServer.reply(exchange, 200, type, body);
                return;
            }
        }
        notFound(exchange);
    }

    private byte[] zip(Map<String, byte[]> files) {
        String prefix = staticUrl().replaceFirst("^[a-z]+://", "");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Map.Entry<String, byte[]> file : files.entrySet()) {
                ZipEntry entry = new ZipEntry(prefix + file.getKey());
                entry.setTime(0);
                zip.putNextEntry(entry);
                zip.write(file.getValue());
                zip.closeEntry();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    private static int parseInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static void notFound(HttpExchange exchange) throws IOException {
        BackendServer.reply(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
    }
}
