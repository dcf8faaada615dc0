// Stand-in for Huawei's account server (HMS account kit): a user who signs in to an app in HMS gets an
// access token for their uid and that app; the app's own server asks this one whose token it is.
// Tokens are random and known only here; a token of another app or a made-up one has no user.
package backend;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class HuaweiAccount implements BackendServer.Part {

    private final Map<String, String[]> tokens = new ConcurrentHashMap<>();

    @Override
    public void register(BackendServer server) {
    }

    /** What HMS hands the app when the user signs in to appId: an access token. */
    public String signIn(String appId, String uid) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, new String[]{appId, uid});
        return token;
    }

    /** The uid the access token was issued to for appId, else null. */
    public String uidFor(String appId, String token) {
        String[] issued = token == null ? null : tokens.get(token);
        return issued != null && issued[0].equals(appId) ? issued[1] : null;
    }
}
