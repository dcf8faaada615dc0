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

    private static final class Session {
        final String appId;
        final String openId;
        final JSONObject profile;

        Session(String appId, String openId, JSONObject profile) {
            this.appId = appId;
            this.openId = openId;
            this.profile = profile;
        }
    }

    private final Map<String, Session> tokens = new ConcurrentHashMap<>();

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
        tokens.put(token, new Session(appId, openId, profile));
        return new JSONObject().put("ret", 0).put("openid", openId).put("access_token", token)
                .put("expires_in", "7776000").put("pay_token", UUID.randomUUID().toString()).toString();
    }

    /** The open id the access token was issued to for appId, else null: what an app's server asks QQ. */
    public String openIdFor(String appId, String token) {
        Session session = token == null ? null : tokens.get(token);
        return session != null && session.appId.equals(appId) ? session.openId : null;
    }

    private void userInfo(HttpExchange exchange) throws Exception {
        Map<String, String> q = BackendServer.query(exchange);
        Session session = tokens.get(String.valueOf(q.get("access_token")));
        JSONObject answer;
        if (session == null) {
            answer = new JSONObject().put("ret", 100016).put("msg", "access token check failed");
        } else if (!session.openId.equals(q.get("openid")) || !session.appId.equals(q.get("oauth_consumer_key"))) {
            answer = new JSONObject().put("ret", 100030).put("msg", "openid or appid does not match the token");
        } else {
            answer = session.profile;
        }
        BackendServer.json(exchange, 200, answer.toString());
    }
}
