// Stand-in for the servers the app and its SDKs talk to (auth, teacher API, web pages, collectors, chat):
// one small HTTP server on 127.0.0.1 that does the real work of each endpoint, with its state in memory.
// Each endpoint group is a Part registered in start(); the hosts the code names are pointed here through
// the system property PROPERTY.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BackendServer {

    /** Base URL of the running stand-in; the code's hosts are pointed at it where this is set. */
    public static final String PROPERTY = "kion.backend";

    /** An endpoint group of the stand-in. */
    public interface Part {
        void register(BackendServer server);
    }

    /** Answers a request; whatever it throws answers 500. */
    public interface Handler {
        void handle(HttpExchange exchange) throws Exception;
    }

    /** What a sign-in service issued a token (or code) for: one app and its user there. */
    public static final class Grant<U> {
        public final String appId;
        public final U user;

        Grant(String appId, U user) {
            this.appId = appId;
            this.user = user;
        }
    }

    /** The tokens (or one-time codes) a sign-in service issued, each to a user of one app. */
    public static final class Grants<U> {
        private final Map<String, Grant<U>> issued = new ConcurrentHashMap<>();

        public String issue(String token, String appId, U user) {
            issued.put(token, new Grant<>(appId, user));
            return token;
        }

        /** What the token was issued for, else null. */
        public Grant<U> get(String token) {
            return token == null ? null : issued.get(token);
        }

        /** As get, and the code is used up. */
        public Grant<U> take(String code) {
            return code == null ? null : issued.remove(code);
        }

        /** The user the token was issued to for appId, else null. */
        public U userFor(String appId, String token) {
            Grant<U> grant = get(token);
            return grant != null && grant.appId.equals(appId) ? grant.user : null;
        }
    }

    private final HttpServer http;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Map<Class<?>, Part> parts = new LinkedHashMap<>();

    private BackendServer() throws IOException {
        // A restart takes the port of the last start (PROPERTY is one for the whole JVM), as the app
        // reads the URL once.
        String last = System.getProperty(PROPERTY);
        int lastPort = last == null ? 0 : Integer.parseInt(last.substring(last.lastIndexOf(':') + 1));
        HttpServer bound = null;
        // a stopped server's port is let go shortly after stop() returns
        for (long until = System.currentTimeMillis() + 2000; bound == null; ) {
            try {
                bound = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), lastPort), 0);
            } catch (java.net.BindException e) {
                if (System.currentTimeMillis() > until) {
                    lastPort = 0;
                } else {
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException stop) {
                        throw new IOException(stop);
                    }
                }
            }
        }
        http = bound;
        http.setExecutor(executor);
    }

    /** Starts the stand-in on a free port of 127.0.0.1 and sets PROPERTY to its URL. */
    public static BackendServer start() throws IOException {
        BackendServer server = new BackendServer();
        for (Part part : new Part[]{
                new ChatServer(),
                new WebCacheServer(),
                new ThanosCollector(),
                new UmsCollector(),
                new FileHost(),
                new WeChatOAuth(),
                new QQConnect(),
                new WeiboOpenApi(),
                new AuthServer(),
                new HuaweiAccount(),
                new TeacherApi(),
                new TeacherPages(),
                new VersionControl(),
        }) {
            server.parts.put(part.getClass(), part);
            part.register(server);
        }
        server.http.start();
        System.setProperty(PROPERTY, server.url());
        return server;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public <T extends Part> T part(Class<T> type) {
        return type.cast(parts.get(type));
    }

    /** Handles every request whose path starts with the given prefix; a thrown error answers 500. */
    public void handle(String pathPrefix, Handler handler) {
        http.createContext(pathPrefix, exchange -> {
            try {
                handler.handle(exchange);
            } catch (Exception e) {
                reply(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } finally {
                exchange.close();
            }
        });
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public static byte[] bytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** The bytes in lower-case hex. */
    public static String hex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /** The digest (MD5, SHA-1) of the bytes, in hex. */
    public static String digest(String algorithm, byte[] bytes) {
        try {
            return hex(MessageDigest.getInstance(algorithm).digest(bytes));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String body(HttpExchange exchange) throws IOException {
        return new String(bytes(exchange.getRequestBody()), StandardCharsets.UTF_8);
    }

    /** The decoded parameters of a query string or a form body. */
    public static Map<String, String> params(String encoded) {
        Map<String, String> params = new LinkedHashMap<>();
        if (encoded == null || encoded.isEmpty()) {
            return params;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            try {
                params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return params;
    }

    public static Map<String, String> query(HttpExchange exchange) {
        return params(exchange.getRequestURI().getRawQuery());
    }

    public static void reply(HttpExchange exchange, int code, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    public static void json(HttpExchange exchange, int code, String json) throws IOException {
        reply(exchange, code, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }
}
