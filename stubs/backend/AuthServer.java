// Stand-in for the account (auth) service the login SDK talks to: POST /api/v2/initiate_auth (SMS_CODE opens a
// session and sends a 6-digit code; REFRESH_TOKEN trades a refresh token for new tokens) and
// POST /api/v2/respond_to_auth_challenge (SMS_CODE: the session's code signs the user in). State in memory:
// sessions with the code sent, tokens issued. Errors answer with the service's {code, error} body.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class AuthServer implements BackendServer.Part {

    static final long ACCESS_TTL_SEC = 2 * 60 * 60;
    public static final long REFRESH_TTL_SEC = 30L * 24 * 60 * 60;
    /** How far a request's timestamp may be from the server clock. */
    static final long SIGNATURE_WINDOW_SEC = 5 * 60;

    private static final class Session {
        final String mobile;
        final String code;
        Session(String mobile, String code) {
            this.mobile = mobile;
            this.code = code;
        }
    }

    private static final class Tokens {
        final String accessToken;
        final String login;
        final long refreshExpiresAtSec;
        Tokens(String accessToken, String login, long refreshExpiresAtSec) {
            this.accessToken = accessToken;
            this.login = login;
            this.refreshExpiresAtSec = refreshExpiresAtSec;
        }
    }

    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final Map<String, String> lastCodeByMobile = new ConcurrentHashMap<>();
    /** refresh token -> what it was issued with */
    private final Map<String, Tokens> refreshTokens = new ConcurrentHashMap<>();
    private final Map<String, Long> accessTokens = new ConcurrentHashMap<>();
    /** access token -> the login it was issued to */
    private final Map<String, String> accessLogins = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final Gson gson = new Gson();
    private volatile long clockOffsetSec;

    @Override
    public void register(BackendServer server) {
        server.handle("/api/v2/initiate_auth", this::initiateAuth);
        server.handle("/api/v2/respond_to_auth_challenge", this::respondToAuthChallenge);
    }

    /** The last SMS code sent to the mobile, as the phone would receive it. */
    public String lastCode(String mobile) {
        return lastCodeByMobile.get(mobile);
    }

    /** Whether an access token was issued here and has not expired. */
    public boolean isValidAccessToken(String token) {
        Long expiresAt = accessTokens.get(token);
        return expiresAt != null && expiresAt > now();
    }

    /** The login (mobile) an issued, unexpired access token belongs to, else null. */
    public String login(String token) {
        return token != null && isValidAccessToken(token) ? accessLogins.get(token) : null;
    }

    /** Moves the server clock forward, so issued tokens can run out. */
    public void advanceClock(long seconds) {
        clockOffsetSec += seconds;
    }

    private long now() {
        return System.currentTimeMillis() / 1000 + clockOffsetSec;
    }

    private void initiateAuth(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            BackendServer.reply(exchange, 405, "text/plain", new byte[0]);
            return;
        }
        JsonObject body = JsonParser.parseString(BackendServer.body(exchange)).getAsJsonObject();
        String flow = string(body, "authFlow");
        if ("SMS_CODE".equals(flow)) {
            JsonObject params = body.has("smsCodeParams") ? body.getAsJsonObject("smsCodeParams") : null;
            String poolId = string(body, "poolId");
            if (params == null || poolId == null || string(params, "mobile") == null) {
                error(exchange, "INVALID_PARAMS", "smsCodeParams, mobile and poolId are required");
                return;
            }
            String mobile = string(params, "mobile");
            if (!signed(mobile, poolId, params)) {
                error(exchange, "INVALID_SIGNATURE", "signature mismatch");
                return;
            }
            String code = String.format("%06d", random.nextInt(1_000_000));
            String session = UUID.randomUUID().toString();
            sessions.put(session, new Session(mobile, code));
            lastCodeByMobile.put(mobile, code);
            System.out.println("[auth stand-in] SMS code for " + mobile + ": " + code);
            JsonObject reply = new JsonObject();
            reply.addProperty("challengeType", "SMS_CODE");
            reply.addProperty("session", session);
            BackendServer.json(exchange, 200, reply.toString());
        } else if ("REFRESH_TOKEN".equals(flow)) {
            JsonObject params = body.has("refreshTokenParams") ? body.getAsJsonObject("refreshTokenParams") : null;
            String refreshToken = params == null ? null : string(params, "refreshToken");
            Tokens issued = refreshToken == null ? null : refreshTokens.get(refreshToken);
            if (issued == null || !issued.accessToken.equals(string(params, "token"))) {
                error(exchange, "INVALID_REFRESH_TOKEN", "unknown refresh token");
                return;
            }
            if (issued.refreshExpiresAtSec <= now()) {
                refreshTokens.remove(refreshToken);
                error(exchange, "REFRESH_TOKEN_EXPIRED", "refresh token expired");
                return;
            }
            // a refresh token is good for one refresh; the old access token goes with it
            refreshTokens.remove(refreshToken);
            accessTokens.remove(issued.accessToken);
            accessLogins.remove(issued.accessToken);
            BackendServer.json(exchange, 200, authenticationResult(issued.login));
        } else {
            error(exchange, "UNSUPPORTED_AUTH_FLOW", "unsupported authFlow " + flow);
        }
    }

    private void respondToAuthChallenge(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            BackendServer.reply(exchange, 405, "text/plain", new byte[0]);
            return;
        }
        JsonObject body = JsonParser.parseString(BackendServer.body(exchange)).getAsJsonObject();
        if (!"SMS_CODE".equals(string(body, "challengeType"))) {
            error(exchange, "UNSUPPORTED_CHALLENGE", "unsupported challengeType " + string(body, "challengeType"));
            return;
        }
        String sessionId = string(body, "session");
        Session session = sessionId == null ? null : sessions.get(sessionId);
        if (session == null) {
            error(exchange, "INVALID_SESSION", "unknown session");
            return;
        }
        JsonObject resp = body.has("smsResp") ? body.getAsJsonObject("smsResp") : new JsonObject();
        if (!session.mobile.equals(string(resp, "mobile")) || !session.code.equals(string(resp, "code"))) {
            error(exchange, "INVALID_CODE", "wrong sms code");
            return;
        }
        sessions.remove(sessionId);
        BackendServer.json(exchange, 200, authenticationResult(session.mobile));
    }

    private String authenticationResult(String login) {
        long now = now();
        String accessToken = token();
        String refreshToken = token();
        accessTokens.put(accessToken, now + ACCESS_TTL_SEC);
        accessLogins.put(accessToken, login);
        refreshTokens.put(refreshToken, new Tokens(accessToken, login, now + REFRESH_TTL_SEC));
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("accessToken", accessToken);
        result.put("refreshToken", refreshToken);
        result.put("expiresAtSec", String.valueOf(now + ACCESS_TTL_SEC));
        result.put("expiresInSec", ACCESS_TTL_SEC);
        result.put("login", login);
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("authenticationResult", result);
        return gson.toJson(reply);
    }

    private String token() {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /** sig = sha1(target + sha1(poolId + timestampSec)), the timestamp within the window. */
    private boolean signed(String target, String poolId, JsonObject params) {
        if (!params.has("timestampSec") || string(params, "sig") == null) {
            return false;
        }
        long ts = params.get("timestampSec").getAsLong();
        if (Math.abs(System.currentTimeMillis() / 1000 - ts) > SIGNATURE_WINDOW_SEC) {
            return false;
        }
        return sha1(target + sha1(poolId + ts)).equals(string(params, "sig"));
    }

    private static String sha1(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String string(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private static void error(HttpExchange exchange, String code, String message) throws IOException {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("error", message);
        BackendServer.json(exchange, 400, reply.toString());
    }
}
