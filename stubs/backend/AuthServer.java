// Stand-in for the account (auth) service the login SDK talks to: POST /api/v2/initiate_auth (SMS_CODE opens a
// session and sends a 6-digit code, asking for a Geetest captcha first once a mobile had 3 codes in 10 minutes;
// REFRESH_TOKEN trades a refresh token for new tokens; BIND_MOBILE/BIND_EMAIL send a code for the signed-in
// account; RESET_PWD/LOGIN_BY_CODE send a code to a known mobile/email; LOGIN_BY_PWD checks the password),
// POST /api/v2/respond_to_auth_challenge (SMS_CODE, GEETEST, VERIFY_CODE, SET_PASSWORD), POST /api/v2/bind_mobile,
// /api/v2/bind_email and /api/v2/set_password; OAUTH_AUTH_CODE (WeChat code) and OAUTH_IMPLICIT (Huawei, Weibo or QQ token)
// sign in. State in memory: accounts (mobile, email, password), sessions with the code sent, tokens issued.
// Errors answer with the service's {code, error} body (1010: a wrong code); a refused refresh answers 401.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps its state in concurrent maps and answers each endpoint by parsing the JSON body, checking
 * it against that state and replying with JSON through BackendServer's helpers. A code-sending
 * step stores a Session under a random UUID and records the code and send time per target; a later
 * challenge or bind call finds it by id and kind, and most successful steps then remove it.
 * authenticationResult issues a fresh access and refresh token pair, with expiry from now(), which
 * advanceClock shifts; signed checks timestamps against the system clock alone. The public
 * accessors read that state back.
 */
public final class AuthServer implements BackendServer.Part {

    public static final long ACCESS_TTL_SEC = 7L * 24 * 60 * 60;
    public static final long REFRESH_TTL_SEC = 30L * 24 * 60 * 60;
    /** How far a request's timestamp may be from the server clock. */
    static final long SIGNATURE_WINDOW_SEC = 5 * 60;
    /** The service's code for a wrong code (the app maps it to its message). */
    public static final String WRONG_CODE = "1010";

    private static final class Session {
        final String mobile;
        final String code;
        /** what the session is for: SMS_CODE, GEETEST, BIND_MOBILE, BIND_EMAIL, VERIFY_CODE, SET_PASSWORD */
        String kind = "SMS_CODE";
        /** the account it acts for (bind, reset, set password) */
        String login;
        String challenge;
        Session(String mobile, String code) {
            this.mobile = mobile;
            this.code = code;
        }
    }

    private static final class Account {
        String mobile;
        String email;
        String password;
        /** provider -> the user's id there */
        final Map<String, String> bindings = new ConcurrentHashMap<>();
    }

    private BackendServer server;

    /** Geetest captcha id of the service; a solved captcha's validate is sha1(challenge + gt). */
    public static final String GEETEST_ID = "kion-geetest";
    static final int CODES_WITHOUT_CAPTCHA = 3;
    static final long CAPTCHA_WINDOW_SEC = 10 * 60;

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
    private final Map<String, String> loginByAccessToken = new ConcurrentHashMap<>();
    /** login -> account */
    private final Map<String, Account> accounts = new ConcurrentHashMap<>();
    /** mobile -> times (sec) codes were sent */
    private final Map<String, java.util.List<Long>> codesSent = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final Gson gson = new Gson();
    private volatile long clockOffsetSec;

    @Override
    public void register(BackendServer server) {
        this.server = server;
        server.handle("/api/v2/bind_account", this::bindAccount);
        server.handle("/api/v2/initiate_auth", this::initiateAuth);
        server.handle("/api/v2/respond_to_auth_challenge", this::respondToAuthChallenge);
        server.handle("/api/v2/bind_mobile", exchange -> bind(exchange, "BIND_MOBILE", "mobile"));
        server.handle("/api/v2/bind_email", exchange -> bind(exchange, "BIND_EMAIL", "email"));
        server.handle("/api/v2/set_password", this::setPassword);
    }

    /** The account signed in with the access token: {mobile, email, password}, or null. */
    public String[] account(String accessToken) {
        String login = loginByAccessToken.get(accessToken);
        Account a = login == null ? null : accounts.get(login);
        return a == null ? null : new String[]{a.mobile, a.email, a.password};
    }

    /** The last code sent to the mobile or email, as the phone or mailbox would receive it. */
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
        return token != null && isValidAccessToken(token) ? loginByAccessToken.get(token) : null;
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
            java.util.List<Long> sent = codesSent.computeIfAbsent(mobile, k -> new java.util.concurrent.CopyOnWriteArrayList<>());
            sent.removeIf(t -> t <= now() - CAPTCHA_WINDOW_SEC);
            if (sent.size() >= CODES_WITHOUT_CAPTCHA) {
                Session captcha = new Session(mobile, null);
                captcha.kind = "GEETEST";
                captcha.challenge = token();
                String session = UUID.randomUUID().toString();
                sessions.put(session, captcha);
                JsonObject params2 = new JsonObject();
                params2.addProperty("challenge", captcha.challenge);
                params2.addProperty("gt", GEETEST_ID);
                JsonObject reply = new JsonObject();
                reply.addProperty("challengeType", "GEETEST");
                reply.add("challengeParams", params2);
                reply.addProperty("session", session);
                BackendServer.json(exchange, 200, reply.toString());
                return;
            }
            sendCode(exchange, mobile, "SMS_CODE", null, "SMS_CODE");
        } else if ("BIND_MOBILE".equals(flow) || "BIND_EMAIL".equals(flow)
                || "RESET_PWD".equals(flow) || "LOGIN_BY_CODE".equals(flow)) {
            boolean bind = flow.startsWith("BIND");
            JsonObject params = body.getAsJsonObject(body.has("smsCodeParams") ? "smsCodeParams" : "codeParams");
            String target = params == null ? null : string(params, string(params, "mobile") != null ? "mobile" : "email");
            String poolId = string(body, "poolId");
            if (target == null || poolId == null || !signed(target, poolId, params)) {
                error(exchange, "INVALID_PARAMS", "a signed mobile or email and poolId are required");
                return;
            }
            String login;
            if (bind) {
                login = login(string(body, "token"));
                if (login == null) {
                    error(exchange, "INVALID_TOKEN", "sign in first");
                    return;
                }
                if (loginOf(target) != null) {
                    error(exchange, "ALREADY_BOUND", target + " belongs to an account");
                    return;
                }
            } else {
                login = loginOf(target);
                if (login == null) {
                    error(exchange, "ACCOUNT_NOT_FOUND", "no account with " + target);
                    return;
                }
            }
            // a mobile to bind gets an SMS code, the rest a code to check
            sendCode(exchange, target, bind ? flow : "VERIFY_CODE", login,
                    "BIND_MOBILE".equals(flow) ? "SMS_CODE" : "VERIFY_CODE");
        } else if ("OAUTH_AUTH_CODE".equals(flow)) {
            String openId = oauthUser(exchange, body);
            if (openId == null) {
                return;
            }
            String provider = string(body.getAsJsonObject("oauthCodeParams"), "provider");
            BackendServer.json(exchange, 200, authenticationResult(loginOrNewAccount(provider, openId)));
        } else if ("OAUTH_IMPLICIT".equals(flow)) {
            JsonObject params = body.getAsJsonObject("oauthImplicitParams");
            String accessToken = params == null ? null : string(params, "accessToken");
            String poolId = string(body, "poolId");
            if (accessToken == null || poolId == null || !signed(accessToken, poolId, params)) {
                error(exchange, "INVALID_PARAMS", "signed oauthImplicitParams and poolId are required");
                return;
            }
            String provider = string(params, "provider");
            String uid;
            if ("HUAWEI".equals(provider)) {
                // the token is checked with Huawei's account server: it must be the uid's, for this app
                uid = server.part(HuaweiAccount.class).uidFor(string(params, "appId"), accessToken);
            } else if ("WEIBO".equals(provider)) {
                // Weibo's open API tells whose token it is, and for which app key
                uid = server.part(WeiboOpenApi.class).uidFor(string(params, "appId"), accessToken);
            } else if ("QQ".equals(provider)) {
                // so does QQ's open API for a QQ token and open id
                uid = server.part(QQConnect.class).openIdFor(string(params, "appId"), accessToken);
            } else {
                error(exchange, "UNSUPPORTED_PROVIDER", "unsupported provider " + provider);
                return;
            }
            if (uid == null || !uid.equals(string(params, "uid"))) {
                error(exchange, "INVALID_OAUTH_TOKEN", provider + " does not know the token for this user");
                return;
            }
            BackendServer.json(exchange, 200, authenticationResult(loginOrNewAccount(provider, uid)));
        } else if ("LOGIN_BY_PWD".equals(flow)) {
            JsonObject params = body.getAsJsonObject("pwdParams");
            String uid = params == null ? null : string(params, "uid");
            String pwd = params == null ? null : string(params, "pwd");
            String poolId = string(body, "poolId");
            if (uid == null || pwd == null || poolId == null || !signed(pwd, poolId, params)) {
                error(exchange, "INVALID_PARAMS", "signed pwdParams and poolId are required");
                return;
            }
            String login = loginOf(uid);
            Account account = login == null ? null : accounts.get(login);
            if (account == null || account.password == null || !account.password.equals(pwd)) {
                error(exchange, "INVALID_PASSWORD", "wrong account or password");
                return;
            }
            BackendServer.json(exchange, 200, authenticationResult(login));
        } else if ("REFRESH_TOKEN".equals(flow)) {
            JsonObject params = body.has("refreshTokenParams") ? body.getAsJsonObject("refreshTokenParams") : null;
            String refreshToken = params == null ? null : string(params, "refreshToken");
            Tokens issued = refreshToken == null ? null : refreshTokens.get(refreshToken);
            if (issued == null || !issued.accessToken.equals(string(params, "token"))) {
                error(exchange, 401, "INVALID_REFRESH_TOKEN", "unknown refresh token");
                return;
            }
            if (issued.refreshExpiresAtSec <= now()) {
                refreshTokens.remove(refreshToken);
                error(exchange, 401, "REFRESH_TOKEN_EXPIRED", "refresh token expired");
                return;
            }
            // a refresh token is good for one refresh; the old access token goes with it
            refreshTokens.remove(refreshToken);
            accessTokens.remove(issued.accessToken);
            loginByAccessToken.remove(issued.accessToken);
            BackendServer.json(exchange, 200, authenticationResult(issued.login));
        } else {
            error(exchange, "UNSUPPORTED_AUTH_FLOW", "unsupported authFlow " + flow);
        }
    }

    private void sendCode(HttpExchange exchange, String target, String kind, String login, String challengeType)
            throws IOException {
        String code = String.format("%06d", random.nextInt(1_000_000));
        String session = UUID.randomUUID().toString();
        Session s = new Session(target, code);
        s.kind = kind;
        s.login = login;
        sessions.put(session, s);
        lastCodeByMobile.put(target, code);
        codesSent.computeIfAbsent(target, k -> new java.util.concurrent.CopyOnWriteArrayList<>()).add(now());
        System.out.println("[auth stand-in] code for " + target + ": " + code);
        JsonObject reply = new JsonObject();
        reply.addProperty("challengeType", challengeType);
        reply.addProperty("session", session);
        BackendServer.json(exchange, 200, reply.toString());
    }

    /** The provider's user id for a signed code in oauthCodeParams (WeChat: traded with WeChat's server); null after an error reply. */
    private String oauthUser(HttpExchange exchange, JsonObject body) throws IOException {
        JsonObject params = body.getAsJsonObject("oauthCodeParams");
        String code = params == null ? null : string(params, "code");
        String poolId = string(body, "poolId");
        if (code == null || poolId == null || !signed(code, poolId, params)) {
            error(exchange, "INVALID_PARAMS", "signed oauthCodeParams and poolId are required");
            return null;
        }
        if (!"WECHAT".equals(string(params, "provider"))) {
            error(exchange, "UNSUPPORTED_PROVIDER", "unsupported provider " + string(params, "provider"));
            return null;
        }
        String openId = server.part(WeChatOAuth.class).openIdFor(string(params, "appId"), code);
        if (openId == null) {
            error(exchange, "INVALID_OAUTH_CODE", "WeChat refused the code");
        }
        return openId;
    }

    private String loginBoundTo(String provider, String id) {
        for (Map.Entry<String, Account> e : accounts.entrySet()) {
            if (id.equals(e.getValue().bindings.get(provider))) {
                return e.getKey();
            }
        }
        return null;
    }

    /** The login bound to the provider's user id; at the first sign-in with it, a new account. */
    private String loginOrNewAccount(String provider, String id) {
        String login = loginBoundTo(provider, id);
        if (login == null) {
            login = provider.toLowerCase() + ":" + id;
            Account account = new Account();
            account.bindings.put(provider, id);
            accounts.put(login, account);
        }
        return login;
    }

    /** bind_account: the provider account of the code goes onto the token's account, unless bound elsewhere. */
    private void bindAccount(HttpExchange exchange) throws IOException {
        JsonObject body = JsonParser.parseString(BackendServer.body(exchange)).getAsJsonObject();
        String token = string(body, "token");
        String login = login(token);
        if (login == null) {
            error(exchange, "INVALID_TOKEN", "sign in first");
            return;
        }
        String openId = oauthUser(exchange, body);
        if (openId == null) {
            return;
        }
        String provider = string(body.getAsJsonObject("oauthCodeParams"), "provider");
        String bound = loginBoundTo(provider, openId);
        if (bound != null && !bound.equals(login)) {
            error(exchange, "ALREADY_BOUND", "the " + provider + " account belongs to another account");
            return;
        }
        accounts.get(login).bindings.put(provider, openId);
        BackendServer.json(exchange, 200, "{}");
    }

    /** The provider ids bound to the account of the access token. */
    public Map<String, String> bindings(String accessToken) {
        String login = loginByAccessToken.get(accessToken);
        return login == null ? null : accounts.get(login).bindings;
    }

    private String loginOf(String mobileOrEmail) {
        for (Map.Entry<String, Account> e : accounts.entrySet()) {
            if (mobileOrEmail.equals(e.getValue().mobile) || mobileOrEmail.equals(e.getValue().email)) {
                return e.getKey();
            }
        }
        return null;
    }

    private void respondToAuthChallenge(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            BackendServer.reply(exchange, 405, "text/plain", new byte[0]);
            return;
        }
        JsonObject body = JsonParser.parseString(BackendServer.body(exchange)).getAsJsonObject();
        String type = string(body, "challengeType");
        String sessionId = string(body, "session");
        Session session = sessionId == null ? null : sessions.get(sessionId);
        if (session == null || !session.kind.equals(type)) {
            error(exchange, "INVALID_SESSION", "unknown session for " + type);
            return;
        }
        if ("GEETEST".equals(type)) {
            JsonObject resp = body.getAsJsonObject("geetestResp");
            if (!session.mobile.equals(string(resp, "mobile")) || !session.challenge.equals(string(resp, "geetestChallenge"))
                    || !sha1(session.challenge + GEETEST_ID).equals(string(resp, "geetestValidate"))) {
                error(exchange, "INVALID_CAPTCHA", "captcha not solved");
                return;
            }
            sessions.remove(sessionId);
            codesSent.remove(session.mobile);
            sendCode(exchange, session.mobile, "SMS_CODE", null, "SMS_CODE");
            return;
        }
        if ("VERIFY_CODE".equals(type)) {
            JsonObject resp = body.getAsJsonObject("codeResp");
            if (!session.mobile.equals(string(resp, "uid")) || !session.code.equals(string(resp, "code"))) {
                error(exchange, WRONG_CODE, "wrong code");
                return;
            }
            session.kind = "SET_PASSWORD";
            JsonObject reply = new JsonObject();
            reply.addProperty("challengeType", "SET_PASSWORD");
            reply.addProperty("session", sessionId);
            BackendServer.json(exchange, 200, reply.toString());
            return;
        }
        if ("SET_PASSWORD".equals(type)) {
            String password = string(body.getAsJsonObject("pwdResp"), "password");
            if (password == null || password.isEmpty()) {
                error(exchange, "INVALID_PASSWORD", "password required");
                return;
            }
            sessions.remove(sessionId);
            accounts.get(session.login).password = password;
            BackendServer.json(exchange, 200, authenticationResult(session.login));
            return;
        }
        JsonObject resp = body.has("smsResp") ? body.getAsJsonObject("smsResp") : new JsonObject();
        if (!session.mobile.equals(string(resp, "mobile")) || !session.code.equals(string(resp, "code"))) {
            error(exchange, WRONG_CODE, "wrong sms code");
            return;
        }
        sessions.remove(sessionId);
        if (loginOf(session.mobile) == null) {
            Account account = new Account();
            account.mobile = session.mobile;
            accounts.put(session.mobile, account);
        }
        BackendServer.json(exchange, 200, authenticationResult(loginOf(session.mobile)));
    }

    /** bind_mobile / bind_email: the code of a BIND_* session puts the target on the token's account. */
    private void bind(HttpExchange exchange, String kind, String field) throws IOException {
        JsonObject body = JsonParser.parseString(BackendServer.body(exchange)).getAsJsonObject();
        String sessionId = string(body, "session");
        Session session = sessionId == null ? null : sessions.get(sessionId);
        String token = string(body, "token");
        if (session == null || !kind.equals(session.kind) || !session.login.equals(login(token))) {
            error(exchange, "INVALID_SESSION", "unknown session");
            return;
        }
        if (!session.mobile.equals(string(body, field)) || !session.code.equals(string(body, "code"))) {
            error(exchange, WRONG_CODE, "wrong code");
            return;
        }
        sessions.remove(sessionId);
        Account account = accounts.get(session.login);
        if ("mobile".equals(field)) {
            account.mobile = session.mobile;
        } else {
            account.email = session.mobile;
        }
        JsonObject reply = new JsonObject();
        if (account.password == null) {
            // the account has no password yet: a session to set one
            Session set = new Session(session.mobile, null);
            set.kind = "SET_PASSWORD_AFTER_BIND";
            set.login = session.login;
            String id = UUID.randomUUID().toString();
            sessions.put(id, set);
            reply.addProperty("session", id);
        }
        BackendServer.json(exchange, 200, reply.toString());
    }

    private void setPassword(HttpExchange exchange) throws IOException {
        JsonObject body = JsonParser.parseString(BackendServer.body(exchange)).getAsJsonObject();
        String sessionId = string(body, "session");
        Session session = sessionId == null ? null : sessions.get(sessionId);
        String token = string(body, "token");
        String password = string(body, "password");
        if (session == null || !"SET_PASSWORD_AFTER_BIND".equals(session.kind) || token == null
                || !session.login.equals(loginByAccessToken.get(token))) {
            error(exchange, "INVALID_SESSION", "unknown session");
            return;
        }
        if (password == null || password.isEmpty()) {
            error(exchange, "INVALID_PASSWORD", "password required");
            return;
        }
        sessions.remove(sessionId);
        accounts.get(session.login).password = password;
        BackendServer.json(exchange, 200, "{}");
    }

    private String authenticationResult(String login) {
        long now = now();
        String accessToken = token();
        String refreshToken = token();
        accessTokens.put(accessToken, now + ACCESS_TTL_SEC);
        loginByAccessToken.put(accessToken, login);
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
        return BackendServer.hex(bytes);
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
        return BackendServer.digest("SHA-1", s.getBytes(StandardCharsets.UTF_8));
    }

    private static String string(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private static void error(HttpExchange exchange, String code, String message) throws IOException {
        error(exchange, 400, code, message);
    }

    private static void error(HttpExchange exchange, int status, String code, String message) throws IOException {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("error", message);
        BackendServer.json(exchange, status, reply.toString());
    }
}
