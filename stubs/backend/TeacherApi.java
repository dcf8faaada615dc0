// Stand-in for the teacher API (the app's Retrofit base URL): GET /api/v1/t/ping and GET/PUT
// /api/v1/t/profile for the signed-in user. The bearer token must be one the account service (AuthServer)
// issued and that has not expired, else 401. Each login gets a teacher account (user id, profile) on first
// sight; the profile is kept in memory and changed by PUT.
package backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URI;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class TeacherApi implements BackendServer.Part {

    private final Map<String, JsonObject> profiles = new ConcurrentHashMap<>();
    private final AtomicInteger nextUserId = new AtomicInteger(100001);
    private BackendServer server;
    private volatile Headers lastHeaders;
    private volatile URI lastUri;
    private final AtomicInteger calls = new AtomicInteger();

    @Override
    public void register(BackendServer server) {
        this.server = server;
        server.handle("/api/v1/t/ping", this::ping);
        server.handle("/api/v1/t/profile", this::profile);
    }

    /** The headers of the last call made to this API. */
    public Headers lastHeaders() {
        return lastHeaders;
    }

    /** The URI of the last call made to this API. */
    public URI lastUri() {
        return lastUri;
    }

    /** How many calls this API has answered. */
    public int calls() {
        return calls.get();
    }

    /** The login (mobile) of the request's bearer token, or null after answering 401. */
    public String signedIn(HttpExchange exchange) throws IOException {
        lastHeaders = exchange.getRequestHeaders();
        lastUri = exchange.getRequestURI();
        calls.incrementAndGet();
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : null;
        String login = server.part(AuthServer.class).login(token);
        if (login == null) {
            BackendServer.json(exchange, 401, "{\"code\":401,\"message\":\"unauthorized\"}");
        }
        return login;
    }

    /** The teacher's profile ({userId, name, gender, avatar}), made on the login's first call. */
    public JsonObject profileOf(String login) {
        return profiles.computeIfAbsent(login, l -> {
            JsonObject p = new JsonObject();
            p.addProperty("userId", String.valueOf(nextUserId.getAndIncrement()));
            p.addProperty("name", "老师" + l.substring(Math.max(0, l.length() - 4)));
            p.addProperty("gender", "GENDER_UNKNOWN");
            p.addProperty("avatar", "");
            return p;
        });
    }

    private void ping(HttpExchange exchange) throws IOException {
        if (!"GET".equals(exchange.getRequestMethod())) {
            BackendServer.reply(exchange, 405, "text/plain", new byte[0]);
            return;
        }
        String login = signedIn(exchange);
        if (login != null) {
            profileOf(login);
            BackendServer.json(exchange, 200, "{\"ok\":true}");
        }
    }

    private void profile(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        if (!"GET".equals(method) && !"PUT".equals(method)) {
            BackendServer.reply(exchange, 405, "text/plain", new byte[0]);
            return;
        }
        String login = signedIn(exchange);
        if (login == null) {
            return;
        }
        JsonObject profile = profileOf(login);
        if ("PUT".equals(method)) {
            JsonObject body = JsonParser.parseString(BackendServer.body(exchange)).getAsJsonObject();
            JsonObject changes = body.has("profile") && body.get("profile").isJsonObject()
                    ? body.getAsJsonObject("profile") : null;
            if (changes == null) {
                BackendServer.json(exchange, 400, "{\"code\":400,\"message\":\"profile is required\"}");
                return;
            }
            synchronized (profile) {
                for (String key : new String[]{"name", "gender", "avatar"}) {
                    if (changes.has(key) && !changes.get(key).isJsonNull()) {
                        profile.addProperty(key, changes.get(key).getAsString());
                    }
                }
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("profile", profile);
        BackendServer.json(exchange, 200, reply.toString());
    }
}
