// Stand-in for the KF5 customer-service chat server, as the engine stand-in (com.kf5Engine BaseService)
// reaches it: /kf5/connect checks appid + token (issued by issueToken) and logs the visitor (uuid) in,
// /kf5/users issues a user's token to the host app, /kf5/poll hands out the payloads pushed to a session, /kf5/send runs one action ({"path","value"}):
// init, sync (history), request/assign an agent (or queue when none is free), text to the agent (who
// echoes it with a prefix), text to the robot (answers from its FAQ), /kf5/disconnect frees the agent
// for the next visitor in the queue. /kf5/upload keeps an attachment (multipart part "upload") and
// gives its token and url (/kf5/files/<name>), which the action chat.upload then sends (with the file's
// name; the agent echoes the same file back). The agents may
// sit in groups the visitor chooses from; outside service time no agent is given. The agent may ask for
// a rating (chat.rating answers it) and recall a message (chat.revoke_list lists the recalled ones).
// /kf5/tickets keeps the messages a user leaves (POST content) and lists the user's tickets (GET);
// /kf5/tickets/<id>/comments gives a ticket's comments (the message left, then the agents' replies, whose
// attachments are served under /kf5/files/ as uploads are).
package backend;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class ChatServer implements BackendServer.Part {
    /** Prefix of the agent's answer to a visitor's text. */
    public static final String AGENT_ECHO = "Echo: ";

    private final BackendServer.Grants<String> tokens = new BackendServer.Grants<>(); // token -> appid, user id
    private final Map<String, Visitor> visitors = new LinkedHashMap<>();      // appid/token -> visitor
    private final Map<String, Visitor> sessions = new LinkedHashMap<>();
    private final List<Agent> agents = new ArrayList<>();
    private final List<Visitor> queue = new ArrayList<>();
    private final Map<String, String> faq = new LinkedHashMap<>();
    private final Map<String, byte[]> files = new LinkedHashMap<>();            // upload token -> bytes
    private final Map<String, String> fileNames = new LinkedHashMap<>();        // upload token -> name
    private final Map<Integer, String[]> groups = new LinkedHashMap<>();        // id -> title, description
    private final List<JSONObject> tickets = new ArrayList<>();
    private final Map<Integer, JSONArray> comments = new LinkedHashMap<>();    // ticket id -> comments
    private boolean robotEnabled = true;
    private boolean inServiceTime = true;
    private boolean storageUp = true;
    private long nextId = 1;
    private String host;

    public static final class Agent {
        final int id;
        final String name;
        int group;
        Visitor serving;

        Agent(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    public static final class Visitor {
        public final int id;
        public final String uuid;
        public final String userId;
        public final List<JSONObject> history = new ArrayList<>();
        public JSONObject custom = new JSONObject();
        public int rating = -1;
        final List<JSONObject> revoked = new ArrayList<>();
        final List<JSONObject> pending = new ArrayList<>();
        public Agent agent;
        String session;

        Visitor(int id, String uuid, String userId) {
            this.id = id;
            this.uuid = uuid;
            this.userId = userId;
        }
    }

    public ChatServer() {
        agents.add(new Agent(101, "Agent Amy"));
    }

    @Override
    public void register(BackendServer server) {
        host = server.url();
        server.handle("/kf5/", this::serve);
    }

    /** What the KF5 user API would hand the app for its user: a token for the chat connection. */
    public synchronized String issueToken(String appid, String userId) {
        return tokens.issue(UUID.randomUUID().toString(), appid, userId);
    }

    public synchronized void setAgents(String... names) {
        agents.clear();
        for (String name : names) {
            agents.add(new Agent(100 + agents.size() + 1, name));
        }
    }

    /** An agent group the visitor may choose; its agents serve only it. */
    public synchronized void addGroup(int id, String title, String description, String... agentNames) {
        groups.put(id, new String[]{title, description});
        for (String name : agentNames) {
            Agent agent = new Agent(100 + agents.size() + 1, name);
            agent.group = id;
            agents.add(agent);
        }
    }

    public synchronized void setInServiceTime(boolean inServiceTime) {
        this.inServiceTime = inServiceTime;
    }

    /** While the file storage is down, uploads are answered 503. */
    public synchronized void setStorageUp(boolean up) {
        storageUp = up;
    }

    /** The bytes uploaded under an attachment url, or null. */
    public synchronized byte[] file(String url) {
        for (Map.Entry<String, String> name : fileNames.entrySet()) {
            if (url != null && url.endsWith("/kf5/files/" + name.getValue())) {
                return files.get(name.getKey());
            }
        }
        return null;
    }

    public synchronized List<JSONObject> tickets() {
        return new ArrayList<>(tickets);
    }

    /** An agent answers a ticket: a new comment with its attachments (file name -> bytes), and the ticket is open. */
    public synchronized void replyTicket(int id, String agentName, String text, Map<String, byte[]> attachments) throws Exception {
        JSONObject ticket = tickets.get(id - 1);
        long commentId = nextId++;
        JSONArray list = new JSONArray();
        for (Map.Entry<String, byte[]> file : attachments.entrySet()) {
            list.put(new JSONObject().put("name", file.getKey())
                    .put("content_url", host + "/kf5/files/" + keep(file.getKey(), file.getValue()) + "_" + file.getKey()));
        }
        comments.get(id).put(new JSONObject().put("id", commentId).put("content", text).put("author_name", agentName)
                .put("created_at", System.currentTimeMillis() / 1000).put("attachments", list));
        ticket.put("last_comment_id", commentId).put("status", 1);
    }

    /** The agent asks the visitor to rate the chat. */
    public synchronized void askRating(Visitor visitor) throws Exception {
        push(visitor, new JSONObject().put("rating", 1));
    }

    /** The agent recalls one of the chat's messages: it leaves the history and a notice takes its place. */
    public synchronized void revoke(Visitor visitor, String text) throws Exception {
        for (int i = 0; i < visitor.history.size(); i++) {
            JSONObject message = visitor.history.get(i);
            if (text.equals(message.optString("message"))) {
                JSONObject notice = new JSONObject().put("id", message.getLong("id")).put("type", "chat.revoke")
                        .put("message", "A message was recalled").put("role", "system")
                        .put("created", System.currentTimeMillis() / 1000);
                visitor.history.set(i, notice);
                visitor.revoked.add(notice);
                push(visitor, new JSONObject().put("revoke", new JSONObject().put("id", message.getLong("id"))));
                return;
            }
        }
    }

    public synchronized void setRobot(boolean enabled, String question, String answer) {
        robotEnabled = enabled;
        faq.put(question, answer);
    }

    public synchronized Visitor visitor(String uuid) {
        for (Visitor visitor : visitors.values()) {
            if (visitor.uuid.equals(uuid)) {
                return visitor;
            }
        }
        return null;
    }

    /** Logs a visitor in and asks for an agent as a client would (e.g. to keep the agents busy). */
    public synchronized Visitor chatWithAgent(String appid, String userId) throws Exception {
        String token = issueToken(appid, userId);
        Visitor visitor = login(appid, token, "uuid-" + userId);
        visitor.session = UUID.randomUUID().toString();
        sessions.put(visitor.session, visitor);
        requestAgent(visitor);
        return visitor;
    }

    /** Ends a visitor's session as a disconnect would. */
    public synchronized void leave(Visitor visitor) throws Exception {
        sessions.remove(visitor.session);
        visitor.session = null;
        queue.remove(visitor);
        if (visitor.agent != null) {
            Agent agent = visitor.agent;
            visitor.agent = null;
            agent.serving = null;
            if (!queue.isEmpty()) {
                Visitor next = queue.remove(0);
                assign(next, agent);
                push(next, new JSONObject().put("agent", agentJson(agent)));
            }
            for (int i = 0; i < queue.size(); i++) {
                push(queue.get(i), new JSONObject().put("queue_update", new JSONObject().put("index", i + 1)));
            }
        }
    }

    private void serve(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = BackendServer.query(exchange);
        if (path.equals("/kf5/poll")) {
            poll(exchange, query.get("session"));
            return;
        }
        if (path.startsWith("/kf5/files/")) {
            byte[] bytes = file(path);
            BackendServer.reply(exchange, bytes == null ? 404 : 200, "application/octet-stream", bytes == null ? new byte[0] : bytes);
            return;
        }
        if (path.equals("/kf5/upload")) {
            upload(exchange, query.get("token"));
            return;
        }
        String body = BackendServer.body(exchange);
        synchronized (this) {
            if (path.startsWith("/kf5/tickets")) {
                tickets(exchange, path, query.get("token"), BackendServer.params(body));
                return;
            }
            if (path.equals("/kf5/users")) {
                // The KF5 user API: the host app gets its user's chat token (form appid, user_id).
                Map<String, String> params = BackendServer.params(body);
                String appid = params.get("appid");
                String userId = params.get("user_id");
                if (appid == null || appid.isEmpty() || userId == null || userId.isEmpty()) {
                    BackendServer.json(exchange, 400, error(400, "appid and user_id are required"));
                } else {
                    BackendServer.json(exchange, 200, new JSONObject().put("token", issueToken(appid, userId)).toString());
                }
                return;
            }
            if (path.equals("/kf5/connect")) {
                Map<String, String> params = BackendServer.params(body);
                Visitor visitor = login(params.get("appid"), params.get("token"), params.get("uuid"));
                if (visitor == null) {
                    BackendServer.json(exchange, 401, error(401, "appid or token refused"));
                    return;
                }
                if (visitor.session != null) {
                    sessions.remove(visitor.session);
                }
                visitor.session = UUID.randomUUID().toString();
                sessions.put(visitor.session, visitor);
                BackendServer.json(exchange, 200, new JSONObject().put("session", visitor.session)
                        .put("visitor", new JSONObject().put("id", visitor.id)).toString());
                return;
            }
            Visitor visitor = sessions.get(query.get("session"));
            if (visitor == null) {
                BackendServer.json(exchange, 401, error(401, "no such session"));
            } else if (path.equals("/kf5/disconnect")) {
                leave(visitor);
                BackendServer.json(exchange, 200, "{}");
            } else if (path.equals("/kf5/send")) {
                JSONObject action = new JSONObject(body);
                JSONObject value = action.optJSONObject("value");
                action(exchange, visitor, action.getString("path"), value == null ? new JSONObject() : value);
            } else {
                BackendServer.json(exchange, 404, error(404, path));
            }
        }
    }

    private Visitor login(String appid, String token, String uuid) {
        String userId = tokens.userFor(appid, token);
        if (userId == null || uuid == null || uuid.isEmpty()) {
            return null;
        }
        Visitor visitor = visitors.get(appid + "/" + token);
        if (visitor == null) {
            // One visitor per app user: a new token of the same user keeps its history.
            for (Visitor known : visitors.values()) {
                if (known.userId.equals(userId)) {
                    visitor = known;
                }
            }
            if (visitor == null) {
                visitor = new Visitor(visitors.size() + 1, uuid, userId);
            }
            visitors.put(appid + "/" + token, visitor);
        }
        return visitor;
    }

    private void action(HttpExchange exchange, Visitor visitor, String path, JSONObject value) throws Exception {
        switch (path) {
            case "chat.init":
                BackendServer.json(exchange, 200, new JSONObject()
                        .put("visitor", new JSONObject().put("id", visitor.id).put("user_id", visitor.userId))
                        .put("robot_enable", robotEnabled).put("robot_name", "Robot")
                        .put("in_service_time", inServiceTime).put("agent_groups", groupsJson()).toString());
                return;
            case "chat.custom":
                visitor.custom = value.getJSONObject("custom");
                BackendServer.json(exchange, 200, "{}");
                return;
            case "chat.sync":
                BackendServer.json(exchange, 200, new JSONObject().put("messages", new JSONArray(visitor.history)).toString());
                return;
            case "chat.request_agent":
            case "chat.assign":
                int group = path.equals("chat.assign") ? value.optInt("id") : 0;
                if (visitor.agent != null) {
                    BackendServer.json(exchange, 200, new JSONObject().put("agent", agentJson(visitor.agent)).toString());
                } else if (!inServiceTime) {
                    BackendServer.json(exchange, 400, error(1002, "not in service time"));
                } else if (agents.isEmpty() || (groups.containsKey(group) && !hasAgent(group))) {
                    BackendServer.json(exchange, 400, error(1001, "no agent online"));
                } else {
                    BackendServer.json(exchange, 200, requestAgent(visitor, group).toString());
                }
                return;
            case "chat.upload": {
                String name = fileNames.get(value.optString("token"));
                if (name == null) {
                    BackendServer.json(exchange, 400, error(400, "no such upload"));
                    return;
                }
                name = name.substring(value.optString("token").length() + 1);
                JSONObject sent = message(visitor, path, null, "visitor", visitor.id).put("url", value.optString("url")).put("name", name);
                sent.put("timestamp", value.optLong("timestamp"));
                BackendServer.json(exchange, 200, new JSONObject().put("message", sent).toString());
                if (visitor.agent != null) {
                    push(visitor, new JSONObject().put("messages", new JSONArray().put(message(visitor, path, null, "agent",
                            visitor.agent.id).put("url", value.optString("url")).put("name", name))));
                }
                return;
            }
            case "chat.rating":
                if (visitor.agent == null) {
                    BackendServer.json(exchange, 400, error(400, "no agent to rate"));
                } else {
                    visitor.rating = value.optInt("rating");
                    BackendServer.json(exchange, 200, "{}");
                }
                return;
            case "chat.revoke_list":
                BackendServer.json(exchange, 200, new JSONObject().put("messages", new JSONArray(visitor.revoked)).toString());
                return;
            case "chat.msg":
            case "chat.queue_msg":
            case "chat.ai_send": {
                String text = value.optString("message");
                boolean toAgent = path.equals("chat.msg");
                if (text.isEmpty() || (toAgent && visitor.agent == null)) {
                    BackendServer.json(exchange, 400, error(400, toAgent ? "no agent in this chat" : "empty message"));
                    return;
                }
                JSONObject sent = message(visitor, path, text, "visitor", visitor.id);
                sent.put("timestamp", value.optLong("timestamp"));
                BackendServer.json(exchange, 200, new JSONObject().put("message", sent).toString());
                if (toAgent) {
                    push(visitor, new JSONObject().put("messages", new JSONArray()
                            .put(message(visitor, "chat.msg", AGENT_ECHO + text, "agent", visitor.agent.id))));
                } else if (path.equals("chat.ai_send")) {
                    push(visitor, new JSONObject().put("messages", new JSONArray()
                            .put(message(visitor, "chat.msg", robotAnswer(text), "robot", 0))));
                }
                return;
            }
            default:
                BackendServer.json(exchange, 400, error(400, "unknown path " + path));
        }
    }

    private String robotAnswer(String question) {
        for (Map.Entry<String, String> entry : faq.entrySet()) {
            if (question.contains(entry.getKey())) {
                return entry.getValue();
            }
        }
        return "Sorry, I have no answer to that. Please ask an agent.";
    }

    private JSONObject requestAgent(Visitor visitor) throws Exception {
        return requestAgent(visitor, 0);
    }

    private boolean hasAgent(int group) {
        for (Agent agent : agents) {
            if (agent.group == group) {
                return true;
            }
        }
        return false;
    }

    private JSONArray groupsJson() throws Exception {
        JSONArray array = new JSONArray();
        for (Map.Entry<Integer, String[]> group : groups.entrySet()) {
            array.put(new JSONObject().put("id", group.getKey()).put("title", group.getValue()[0])
                    .put("description", group.getValue()[1]));
        }
        return array;
    }

    /** A free agent of the group (any agent when the group is not one of the groups), else the queue. */
    private JSONObject requestAgent(Visitor visitor, int group) throws Exception {
        for (Agent agent : agents) {
            if (agent.serving == null && (!groups.containsKey(group) || agent.group == group)) {
                assign(visitor, agent);
                return new JSONObject().put("agent", agentJson(agent));
            }
        }
        if (!queue.contains(visitor)) {
            queue.add(visitor);
        }
        return new JSONObject().put("queue", new JSONObject().put("index", queue.indexOf(visitor) + 1));
    }

    private void assign(Visitor visitor, Agent agent) {
        agent.serving = visitor;
        visitor.agent = agent;
    }

    private static JSONObject agentJson(Agent agent) throws Exception {
        return new JSONObject().put("id", agent.id).put("display_name", agent.name).put("photo", "");
    }

    private JSONObject message(Visitor visitor, String type, String text, String role, int userId) throws Exception {
        JSONObject message = new JSONObject().put("id", nextId++).put("type", type).put("message", text)
                .put("role", role).put("user_id", userId).put("created", System.currentTimeMillis() / 1000);
        visitor.history.add(message);
        return message;
    }

    private void push(Visitor visitor, JSONObject value) throws Exception {
        visitor.pending.add(new JSONObject().put("path", "sdk.push").put("value", value));
        notifyAll();
    }

    private void poll(HttpExchange exchange, String session) throws Exception {
        JSONArray events = new JSONArray();
        synchronized (this) {
            Visitor visitor = sessions.get(session);
            long end = System.currentTimeMillis() + 300;
            while (visitor != null && visitor.pending.isEmpty() && System.currentTimeMillis() < end) {
                wait(50);
                visitor = sessions.get(session);
            }
            if (visitor == null) {
                BackendServer.json(exchange, 401, error(401, "no such session"));
                return;
            }
            for (JSONObject event : visitor.pending) {
                events.put(event);
            }
            visitor.pending.clear();
        }
        BackendServer.json(exchange, 200, new JSONObject().put("events", events).toString());
    }

    /** Keeps the part "upload" of a multipart body for the user of the token. */
    private void upload(HttpExchange exchange, String token) throws Exception {
        byte[] body = BackendServer.bytes(exchange.getRequestBody());
        synchronized (this) {
            if (tokens.get(token) == null) {
                BackendServer.json(exchange, 401, error(401, "token refused"));
                return;
            }
            if (!storageUp) {
                BackendServer.json(exchange, 503, error(503, "file storage unavailable"));
                return;
            }
        }
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (int start = text.indexOf(boundary); start >= 0; ) {
            int next = text.indexOf(boundary, start + boundary.length());
            if (next < 0) {
                break;
            }
            String part = text.substring(start + boundary.length(), next);
            int headersEnd = part.indexOf("\r\n\r\n");
            String headers = part.substring(0, headersEnd);
            int nameAt = headers.indexOf("filename=\"");
            if (headers.contains("name=\"upload\"") && nameAt >= 0) {
                String fileName = headers.substring(nameAt + 10, headers.indexOf('"', nameAt + 10));
                byte[] bytes = part.substring(headersEnd + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
                if (bytes.length == 0) {
                    BackendServer.json(exchange, 400, error(400, "empty file"));
                    return;
                }
                String uploadToken = keep(fileName, bytes);
                String url = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/kf5/files/" + uploadToken + "_" + fileName;
                BackendServer.json(exchange, 200, new JSONObject().put("data",
                        new JSONObject().put("token", uploadToken).put("url", url)).toString());
                return;
            }
            start = next;
        }
        BackendServer.json(exchange, 400, error(400, "no file"));
    }

    /** Keeps a file under a new token; it is served under /kf5/files/<token>_<name>. */
    private synchronized String keep(String fileName, byte[] bytes) {
        String token = UUID.randomUUID().toString();
        files.put(token, bytes);
        fileNames.put(token, token + "_" + fileName);
        return token;
    }

    /** POST leaves a message (form content) as a new ticket of the token's user; GET lists the user's tickets. */
    private void tickets(HttpExchange exchange, String path, String token, Map<String, String> form) throws Exception {
        BackendServer.Grant<String> grant = tokens.get(token);
        if (grant == null) {
            BackendServer.json(exchange, 401, error(401, "token refused"));
            return;
        }
        if (path.endsWith("/comments")) {
            String id = path.substring("/kf5/tickets/".length(), path.length() - "/comments".length());
            JSONObject ticket = id.matches("\\d+") && Integer.parseInt(id) <= tickets.size() ? tickets.get(Integer.parseInt(id) - 1) : null;
            if (ticket == null || !grant.user.equals(ticket.getString("user_id"))) {
                BackendServer.json(exchange, 404, error(404, "no such ticket"));
            } else {
                BackendServer.json(exchange, 200, new JSONObject().put("comments", comments.get(Integer.parseInt(id))).toString());
            }
            return;
        }
        if ("POST".equals(exchange.getRequestMethod())) {
            String content = form.get("content");
            if (content == null || content.trim().isEmpty()) {
                BackendServer.json(exchange, 400, error(400, "content is required"));
                return;
            }
            JSONObject ticket = new JSONObject().put("id", tickets.size() + 1).put("user_id", grant.user)
                    .put("last_comment_id", nextId++).put("created_at", System.currentTimeMillis() / 1000)
                    .put("description", content).put("status", 0);
            tickets.add(ticket);
            comments.put(ticket.getInt("id"), new JSONArray().put(new JSONObject().put("id", ticket.getLong("last_comment_id"))
                    .put("content", content).put("author_name", grant.user).put("created_at", ticket.getLong("created_at"))));
            BackendServer.json(exchange, 200, new JSONObject().put("request", ticket).toString());
            return;
        }
        JSONArray mine = new JSONArray();
        for (JSONObject ticket : tickets) {
            if (grant.user.equals(ticket.getString("user_id"))) {
                mine.put(ticket);
            }
        }
        BackendServer.json(exchange, 200, new JSONObject().put("requests", mine).toString());
    }

    private static String error(int code, String message) {
        try {
            return new JSONObject().put("error", code).put("message", message).toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
