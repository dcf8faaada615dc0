// Stand-in for the KF5 chat engine's BaseService (its socket client to the KF5 IM server). Here the
// engine talks HTTP to the chat server of stubs/backend (ChatServer): connect with the query string,
// long-poll for pushed payloads, send each action and hand its reply to the action's callback. The
// server's URL is the system property kion.backend when set, else the URL handed in the bundle.
package com.kf5Engine.service;

import android.app.Service;
import android.os.Bundle;

import com.kf5Engine.service.api.ActionCallBack;
import com.kf5Engine.service.api.ConnectionEventListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The service keeps at most one live session. Network calls run on a cached pool, and listener and
 * callback events run in order on one single-thread executor. The session field is volatile so
 * that the poll loop sees disconnect's change: the loop runs only while its id still equals
 * session. Clearing session therefore ends the loop after the current request. A non-200 poll
 * fires onHeartbeat, and an exception fires onPause. sendWithCallBack keeps the session it saw
 * when called, so a send made before connecting fails with "not connected".
 */
public abstract class BaseService extends Service {
    private final ExecutorService events = Executors.newSingleThreadExecutor();
    private final ExecutorService network = Executors.newCachedThreadPool();
    private ConnectionEventListener listener;
    private String url;
    private String query;
    private volatile String session;

    protected abstract ConnectionEventListener createConnectionListener();

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        disconnect();
        network.shutdown();
        events.shutdown();
        super.onDestroy();
    }

    public void processBundle(Bundle bundle) {
        url = bundle.getString("url");
        query = bundle.getString("query");
    }

    public boolean isConnected() {
        return session != null;
    }

    public void connect() {
        if (listener == null) {
            listener = createConnectionListener();
        }
        network.execute(() -> {
            try {
                String[] reply = post("/kf5/connect", query);
                if (!"200".equals(reply[0])) {
                    fire(() -> listener.onAuthFailed(reply[1]));
                    return;
                }
                String id = new JSONObject(reply[1]).getString("session");
                session = id;
                fire(() -> listener.connect());
                poll(id);
            } catch (Exception e) {
                fire(() -> listener.onTimeout(String.valueOf(e.getMessage())));
            }
        });
    }

    private void poll(String id) {
        while (id.equals(session)) {
            try {
                String[] reply = request("GET", "/kf5/poll?session=" + id, null);
                if (!"200".equals(reply[0])) {
                    session = null;
                    fire(() -> listener.onHeartbeat(reply[1]));
                    return;
                }
                JSONArray payloads = new JSONObject(reply[1]).getJSONArray("events");
                for (int i = 0; i < payloads.length(); i++) {
                    String payload = payloads.getJSONObject(i).toString();
                    fire(() -> listener.onVerified(payload));
                }
            } catch (Exception e) {
                if (id.equals(session)) {
                    session = null;
                    fire(() -> listener.onPause(String.valueOf(e.getMessage())));
                }
                return;
            }
        }
    }

    public void disconnect() {
        String id = session;
        session = null;
        if (id != null && !network.isShutdown()) {
            network.execute(() -> {
                try {
                    post("/kf5/disconnect?session=" + id, "");
                } catch (IOException ignored) {
                }
            });
        }
    }

    /** Sends args[0], the action's JSON, and reports the server's reply to the callback. */
    public void sendWithCallBack(ActionCallBack callBack, Object... args) {
        String id = session;
        network.execute(() -> {
            ActionCallBack.ActionResult result = ActionCallBack.ActionResult.FAILURE;
            String data;
            try {
                if (id == null) {
                    throw new IOException("not connected");
                }
                String[] reply = post("/kf5/send?session=" + id, String.valueOf(args[0]));
                if ("200".equals(reply[0])) {
                    result = ActionCallBack.ActionResult.SUCCESS;
                }
                data = reply[1];
            } catch (Exception e) {
                data = JSONObject.quote(String.valueOf(e.getMessage()));
                data = "{\"error\":-1,\"message\":" + data + "}";
            }
            ActionCallBack.ActionResult outcome = result;
            String body = data;
            fire(() -> callBack.onActionResult(outcome, body));
        });
    }

    private void fire(Runnable event) {
        if (!events.isShutdown()) {
            events.execute(event);
        }
    }

    private String[] post(String path, String body) throws IOException {
        return request("POST", path, body);
    }

    private String[] request(String method, String path, String body) throws IOException {
        String base = System.getProperty("kion.backend", url);
        HttpURLConnection connection = (HttpURLConnection) new URL(base + path).openConnection();
        connection.setRequestMethod(method);
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(10000);
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        int code = connection.getResponseCode();
        InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            in.close();
        }
        connection.disconnect();
        return new String[]{String.valueOf(code), bytes.toString("UTF-8")};
    }
}
