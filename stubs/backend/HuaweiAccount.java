// Stand-in for Huawei's account server (HMS account kit): a user who signs in to an app in HMS gets an
// access token for their uid and that app; the app's own server asks this one whose token it is.
// Tokens are random and known only here; a token of another app or a made-up one has no user.
package backend;

import java.util.UUID;

public final class HuaweiAccount implements BackendServer.Part {

    private final BackendServer.Grants<String> tokens = new BackendServer.Grants<>();

    @Override
    public void register(BackendServer server) {
    }

    /** What HMS hands the app when the user signs in to appId: an access token. */
    public String signIn(String appId, String uid) {
        return tokens.issue(UUID.randomUUID().toString().replace("-", ""), appId, uid);
    }

    /** The uid the access token was issued to for appId, else null. */
    public String uidFor(String appId, String token) {
        return tokens.userFor(appId, token);
    }
}
