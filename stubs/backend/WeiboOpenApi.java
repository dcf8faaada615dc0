// Stand-in for Weibo's open API server (api.weibo.com): a user signed in through the Weibo app holds
// an access token for one app key, which reads user profiles (2/users/show.json). A wrong token or an
// unknown uid gets Weibo's error answer.
package backend;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class WeiboOpenApi implements BackendServer.Part {

    private final AtomicLong nextUid = new AtomicLong(5000000001L);
    private final BackendServer.Grants<String> tokens = new BackendServer.Grants<>();
    private final Map<String, JSONObject> users = new ConcurrentHashMap<>();

    @Override
    public void register(BackendServer server) {
        server.handle("/2/users/show.json", this::show);
    }

    /** What the Weibo app hands back when the user agrees to sign in to appKey: uid, token and expiry. */
    public Map<String, String> authorize(String appKey, String screenName, String gender, String avatar) throws JSONException {
        long uid = nextUid.getAndIncrement();
        users.put(String.valueOf(uid), new JSONObject().put("id", uid).put("idstr", String.valueOf(uid))
                .put("screen_name", screenName).put("name", screenName).put("gender", gender)
                .put("profile_image_url", avatar + "/50").put("avatar_large", avatar + "/180"));
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.issue(token, appKey, String.valueOf(uid));
        Map<String, String> answer = new LinkedHashMap<>();
        answer.put("uid", String.valueOf(uid));
        answer.put("access_token", token);
        answer.put("refresh_token", UUID.randomUUID().toString().replace("-", ""));
        answer.put("expires_in", "157679999");
        return answer;
    }

    /** The uid a token was issued to for appKey (what an app's server asks Weibo), else null. */
    public String uidFor(String appKey, String token) {
        return tokens.userFor(appKey, token);
    }

    private void show(HttpExchange exchange) throws Exception {
        Map<String, String> q = BackendServer.query(exchange);
        BackendServer.Grant<String> grant = tokens.get(q.get("access_token"));
        JSONObject user = users.get(String.valueOf(q.get("uid")));
        if (grant == null || (q.get("source") != null && !grant.appId.equals(q.get("source")))) {
            error(exchange, 21332, "invalid_access_token");
        } else if (user == null) {
            error(exchange, 20003, "User does not exists!");
        } else {
            BackendServer.json(exchange, 200, user.toString());
        }
    }

    private static void error(HttpExchange exchange, int code, String message) throws IOException, JSONException {
        BackendServer.json(exchange, 400, new JSONObject().put("error", message).put("error_code", code)
                .put("request", exchange.getRequestURI().getPath()).toString());
    }
}
