// Stand-in for QQ's open API server (graph.qq.com): a user signed in through the QQ app holds an
// access token and open id for one app id, which read the user's profile (user/get_user_info) and which
// an app's server checks (openIdFor). A wrong token, open id or app id gets QQ's "ret" error answer.
package backend;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class QQConnect implements BackendServer.Part {

    /** token -> the app and the open id */
    private final BackendServer.Grants<String> tokens = new BackendServer.Grants<>();
    /** open id -> profile */
    private final Map<String, JSONObject> profiles = new ConcurrentHashMap<>();

    @Override
    public void register(BackendServer server) {
        server.handle("/user/get_user_info", this::userInfo);
    }

    /** What the QQ app hands back when the user agrees to sign in to appId: QQ's login response. */
    public String authorize(String appId, String nickname, String gender, String figureUrl) throws JSONException {
        String openId = UUID.randomUUID().toString().replace("-", "").toUpperCase();
        String token = UUID.randomUUID().toString().replace("-", "").toUpperCase();
        JSONObject profile = new JSONObject().put("ret", 0).put("msg", "").put("nickname", nickname)
                .put("gender", gender).put("figureurl_qq_1", figureUrl + "/40").put("figureurl_qq_2", figureUrl + "/100");
        tokens.issue(token, appId, openId);
        profiles.put(openId, profile);
        return new JSONObject().put("ret", 0).put("openid", openId).put("access_token", token)
                .put("expires_in", "7776000").put("pay_token", UUID.randomUUID().toString()).toString();
    }

    /** The open id the access token was issued to for appId, else null: what an app's server asks QQ. */
    public String openIdFor(String appId, String token) {
        return tokens.userFor(appId, token);
    }

    private void userInfo(HttpExchange exchange) throws Exception {
        Map<String, String> q = BackendServer.query(exchange);
        BackendServer.Grant<String> grant = tokens.get(q.get("access_token"));
        JSONObject answer;
        if (grant == null) {
            answer = new JSONObject().put("ret", 100016).put("msg", "access token check failed");
        } else if (!grant.user.equals(q.get("openid")) || !grant.appId.equals(q.get("oauth_consumer_key"))) {
            answer = new JSONObject().put("ret", 100030).put("msg", "openid or appid does not match the token");
        } else {
            answer = profiles.get(grant.user);
        }
        BackendServer.json(exchange, 200, answer.toString());
    }
}
