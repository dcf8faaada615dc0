// Stand-in for WeChat's open platform server (api.weixin.qq.com): the sign-in code of a user who
// agreed in the WeChat app is traded, once, for an access token, which then reads the user's profile.
// Apps are known by id and secret; a wrong id, secret, code or token gets WeChat's errcode answer.
package backend;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class WeChatOAuth implements BackendServer.Part {

    private final Map<String, String> secrets = new ConcurrentHashMap<>();
    private final BackendServer.Grants<JSONObject> codes = new BackendServer.Grants<>();
    private final BackendServer.Grants<JSONObject> tokens = new BackendServer.Grants<>();

    @Override
    public void register(BackendServer server) {
        server.handle("/sns/oauth2/access_token", this::accessToken);
        server.handle("/sns/userinfo", this::userInfo);
    }

    /** An app registered on the open platform. */
    public void addApp(String appId, String secret) {
        secrets.put(appId, secret);
    }

    /** What the WeChat app does when the user agrees to sign in to appId: a one-time code. */
    public String authorize(String appId, String nickname, int sex, String headImgUrl) throws JSONException {
        String openId = "o" + UUID.randomUUID().toString().replace("-", "");
        JSONObject user = new JSONObject().put("openid", openId).put("nickname", nickname).put("sex", sex)
                .put("province", "").put("city", "").put("country", "").put("headimgurl", headImgUrl)
                .put("privilege", new JSONArray()).put("unionid", "u" + openId.substring(1));
        return codes.issue(UUID.randomUUID().toString().replace("-", ""), appId, user);
    }

    /** The trade as an app's server does it with its secret: the code's openid for appId, once; null for a wrong code. */
    public String openIdFor(String appId, String code) {
        BackendServer.Grant<JSONObject> grant = codes.take(code);
        return grant != null && grant.appId.equals(appId) && secrets.containsKey(appId) ? grant.user.optString("openid") : null;
    }

    private void accessToken(HttpExchange exchange) throws Exception {
        Map<String, String> q = BackendServer.query(exchange);
        String appId = q.get("appid");
        String secret = secrets.get(String.valueOf(appId));
        if (!"authorization_code".equals(q.get("grant_type"))) {
            error(exchange, 40002, "invalid grant_type");
        } else if (secret == null) {
            error(exchange, 40013, "invalid appid");
        } else if (!secret.equals(q.get("secret"))) {
            error(exchange, 40125, "invalid appsecret");
        } else {
            BackendServer.Grant<JSONObject> grant = codes.take(q.get("code"));
            if (grant == null || !grant.appId.equals(appId)) {
                error(exchange, 40029, "invalid code");
                return;
            }
            String token = tokens.issue(UUID.randomUUID().toString(), appId, grant.user);
            BackendServer.json(exchange, 200, new JSONObject().put("access_token", token).put("expires_in", 7200)
                    .put("refresh_token", UUID.randomUUID().toString()).put("openid", grant.user.get("openid"))
                    .put("scope", "snsapi_userinfo").put("unionid", grant.user.get("unionid")).toString());
        }
    }

    private void userInfo(HttpExchange exchange) throws Exception {
        Map<String, String> q = BackendServer.query(exchange);
        BackendServer.Grant<JSONObject> grant = tokens.get(q.get("access_token"));
        if (grant == null) {
            error(exchange, 40001, "invalid credential, access_token is invalid or not latest");
        } else if (!grant.user.getString("openid").equals(q.get("openid"))) {
            error(exchange, 40003, "invalid openid");
        } else {
            BackendServer.json(exchange, 200, grant.user.toString());
        }
    }

    private static void error(HttpExchange exchange, int code, String message) throws IOException, JSONException {
        BackendServer.json(exchange, 200, new JSONObject().put("errcode", code).put("errmsg", message).toString());
    }
}
