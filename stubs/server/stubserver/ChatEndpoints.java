// Stand-in for the broker chat server: broker list, messages (send, poll, history), voice files, login status.
package stubserver;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubserver.StubServer.*;

/**
 * Stand-in endpoints of the broker chat server: the broker list (GetRelatedBroker.ashx), sending
 * text and voice, the message poll (AsyncHandler.client, getactive), history (gethistorybyid, chat
 * and product channel), voice download and the login status. Conversations are kept per user and
 * role; a sent message gets the next MessageID and the time it arrived. Replies queued in
 * stubs/data/chat_replies.tsv reach the user through the next poll; a poll with nothing new
 * answers success with an empty list. Data: chat_brokers.tsv, chat_history.tsv,
 * chat_replies.tsv, chat_products.tsv, chat_reply.amr, chat_avatar.png. Message Content goes out
 * URL-encoded, the form the app turns back into text.
 */
class ChatEndpoints {
    static final String PRODUCT_ROLE = "10001";

    /** user id + "/" + role id → the conversation, oldest first. */
    static final Map<String, List<Map<String, Object>>> conversations = new HashMap<>();
    /** user id → messages not yet fetched by the poll. */
    static final Map<String, List<Map<String, Object>>> pending = new HashMap<>();
    /** MessageID → voice file bytes. */
    static final Map<Integer, byte[]> audio = new HashMap<>();
    /** user id → last reported login status ("1" or "0"). */
    static final Map<String, String> loginStatus = new HashMap<>();
    static int nextId = 90;
    static Object loadedData;

    static void register() {
        route("hd.broker.example", "/ybs/androidclient/GetRelatedBroker.ashx", ChatEndpoints::brokers);
        route("hd.broker.example", "/ybs/api/GetAudioFile.ashx", ChatEndpoints::audioFile);
        route("hd.broker.example", "/ybs/images/chat_avatar.png", req -> bytes(file("chat_avatar.png"), "image/png"));
        route("api.example", "/ybs/AsyncHandler.client", ChatEndpoints::poll);
        route("api.example", "/audio/api/uploadaudio.ashx", ChatEndpoints::send);
        route("hd.securities.example", "/ybs/androidclient/UpdateLoginStatus.ashx", ChatEndpoints::loginStatus);
        for (String host : new String[] {"api.example", "app.example", "hd.securities.example", "service.example"}) {
            route(host, "/ybs/AjaxHandler.androidclient", ChatEndpoints::ajax);
            route(host, "/AjaxHandler.androidclient", ChatEndpoints::ajax);
        }
    }

    /** The data files are read again after StubServer.reset(): start the conversations over then. */
    static void sync() {
        Object current = table("chat_history");
        if (current == loadedData) {
            return;
        }
        loadedData = current;
        conversations.clear();
        pending.clear();
        audio.clear();
        loginStatus.clear();
        nextId = 90;
        long now = System.currentTimeMillis() / 1000;
        for (Map<String, String> row : table("chat_history")) {
            Map<String, String> broker = broker(row.get("userId"), row.get("RoleID"));
            Map<String, Object> m = message(row.get("userId"), broker, row.get("SendFrom"),
                    Integer.parseInt(row.get("ContentType")), row.get("Content"),
                    now - Long.parseLong(row.get("secondsAgo")));
            if ("1".equals(row.get("ContentType"))) {
                audio.put((Integer) m.get("MessageID"), file(row.get("Content")));
            }
        }
        for (Map<String, String> row : table("chat_products")) {
            Map<String, String> broker = null;
            for (Map<String, String> b : table("chat_brokers")) {
                if (b.get("userId").equals(row.get("userId")) && b.get("BrokerID").equals(row.get("BrokerID"))) {
                    broker = b;
                }
            }
            message(row.get("userId"), broker, "1", 0, productJson(row), now - Long.parseLong(row.get("secondsAgo")));
        }
    }

    static Map<String, String> broker(String userId, String roleId) {
        for (Map<String, String> b : table("chat_brokers")) {
            if (b.get("userId").equals(userId) && b.get("RoleID").equals(roleId)) {
                return b;
            }
        }
        return null;
    }

    /** Adds a message to the user's conversation with the broker's role and returns it. */
    static Map<String, Object> message(String userId, Map<String, String> broker, String sendFrom, int contentType,
            String content, long postTime) {
        Map<String, String> user = find("users", "userId", userId);
        String roleId = broker.get("RoleID");
        // Product cards name their broker in UserID (the app files them under it).
        Map<String, Object> m = obj("MessageID", nextId++, "RoleID", roleId, "RoleName", broker.get("RoleName"),
                "BrokerID", broker.get("BrokerID"), "BrokerName", broker.get("BrokerName"),
                "BrokerType", broker.get("BrokerType"),
                "UserID", PRODUCT_ROLE.equals(roleId) ? broker.get("BrokerID") : userId,
                "UserName", user == null ? "" : user.get("username"), "PostTime", String.valueOf(postTime),
                "SendFrom", sendFrom, "SessionID", "S" + userId + "-" + roleId, "ContentType", contentType,
                "Content", content);
        conversations.computeIfAbsent(userId + "/" + roleId, k -> new ArrayList<>()).add(m);
        return m;
    }

    static String productJson(Map<String, String> row) {
        List<Object> mix = new ArrayList<>();
        if (!row.get("mixContent").isEmpty()) {
            mix.add(obj("content", row.get("mixContent"), "pic", row.get("mixPic"), "url", row.get("mixUrl")));
        }
        return toJson(obj("url", row.get("url"), "title", obj("content", row.get("title"), "url", row.get("url")),
                "pic", obj("content", row.get("pic"), "url", row.get("url")),
                "text", obj("content", row.get("text"), "url", row.get("url")), "mix", mix));
    }

    /** A message as the app reads it: Content URL-encoded. */
    static Map<String, Object> out(Map<String, Object> m) {
        Map<String, Object> copy = new LinkedHashMap<>(m);
        copy.put("Content", URLEncoder.encode(String.valueOf(m.get("Content")), StandardCharsets.UTF_8));
        return copy;
    }

    static Map<String, String> user(Request req) {
        sync();
        return userByToken(req.param("ryhclienttoken"));
    }

    // ---------------------------------------------------------------- endpoints

    static Response brokers(Request req) {
        Map<String, String> user = user(req);
        if (user == null) {
            return json(NOT_LOGIN);
        }
        Map<String, List<Object>> byPlay = new LinkedHashMap<>();
        for (Map<String, String> b : table("chat_brokers")) {
            if (b.get("userId").equals(user.get("userId"))) {
                byPlay.computeIfAbsent(b.get("playName"), k -> new ArrayList<>()).add(obj("BrokerID", b.get("BrokerID"),
                        "BrokerName", b.get("BrokerName"), "BrokerType", b.get("BrokerType"), "RoleID", b.get("RoleID"),
                        "RoleName", b.get("RoleName"), "ImageUrl", b.get("ImageUrl")));
            }
        }
        List<Object> list = new ArrayList<>();
        for (Map.Entry<String, List<Object>> e : byPlay.entrySet()) {
            list.add(obj("playName", e.getKey(), "quotations", e.getValue()));
        }
        return json(obj("status", "success", "List", list));
    }

    static Response ajax(Request req) throws Exception {
        String type = req.param("type", "");
        if ("sendmessage".equals(type)) {
            return send(req);
        } else if ("getactive".equals(type)) {
            return poll(req);
        } else if ("gethistorybyid".equals(type)) {
            return history(req);
        }
        return json(obj("status", "error", "info", "unknown type " + type));
    }

    /** Text (sendmessage, parameter message) or voice (uploadaudio.ashx, file part audio). */
    static Response send(Request req) {
        Map<String, String> user = user(req);
        if (user == null) {
            return json(NOT_LOGIN);
        }
        Map<String, String> broker = broker(user.get("userId"), req.param("roleid", ""));
        if (broker == null) {
            return json(obj("status", "error", "info", "no such broker"));
        }
        boolean voice = "1".equals(req.param("contenttype"));
        byte[] file = req.files.get("audio");
        if (voice && file == null) {
            return json(obj("status", "error", "info", "no audio"));
        }
        Map<String, Object> m = message(user.get("userId"), broker, "0", voice ? 1 : 0,
                voice ? req.param("audioSec", "1") + "\"" : req.param("message", ""), System.currentTimeMillis() / 1000);
        if (voice) {
            audio.put((Integer) m.get("MessageID"), file);
        }
        return json(obj("status", "success", "SessionID", m.get("SessionID"), "MessageID", m.get("MessageID"),
                "BrokerID", m.get("BrokerID"), "RoleID", m.get("RoleID"), "BrokerName", m.get("BrokerName"),
                "BrokerType", m.get("BrokerType"), "RoleName", m.get("RoleName"), "PostTime", m.get("PostTime")));
    }

    /** Delivers the user's queued replies (once each), else an empty list. */
    static Response poll(Request req) {
        Map<String, String> user = user(req);
        if (user == null) {
            return json(NOT_LOGIN);
        }
        String userId = user.get("userId");
        List<Map<String, Object>> queue = pending.computeIfAbsent(userId, k -> new ArrayList<>());
        for (Map<String, String> row : new ArrayList<>(table("chat_replies"))) {
            if (!row.get("userId").equals(userId)) {
                continue;
            }
            table("chat_replies").remove(row);
            Map<String, String> broker = broker(userId, row.get("RoleID"));
            boolean voice = "1".equals(row.get("ContentType"));
            Map<String, Object> m = message(userId, broker, "1", voice ? 1 : 0, row.get("Content"),
                    System.currentTimeMillis() / 1000);
            if (voice) {
                audio.put((Integer) m.get("MessageID"), file(row.get("Content")));
            }
            queue.add(m);
        }
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> m : queue) {
            list.add(out(m));
        }
        queue.clear();
        return json(obj("status", "success", "active", obj("List", list)));
    }

    /** Messages older than messageid (all when -1), the newest pageSize of them, oldest first. */
    static Response history(Request req) {
        Map<String, String> user = user(req);
        if (user == null) {
            return json(NOT_LOGIN);
        }
        int before = req.intParam("messageid", -1);
        int pageSize = req.intParam("pageSize", 10);
        List<Map<String, Object>> all = conversations.getOrDefault(user.get("userId") + "/" + req.param("roleid", ""),
                new ArrayList<>());
        List<Object> list = new ArrayList<>();
        for (int i = all.size() - 1; i >= 0 && list.size() < pageSize; i--) {
            Map<String, Object> m = all.get(i);
            if (before <= 0 || (Integer) m.get("MessageID") < before) {
                list.add(0, out(m));
            }
        }
        return json(obj("status", "success", "List", list));
    }

    static Response audioFile(Request req) {
        if (user(req) == null) {
            return status(403);
        }
        byte[] b = audio.get(req.intParam("messageID", -1));
        return b == null ? status(404) : bytes(b, "audio/amr");
    }

    static Response loginStatus(Request req) {
        Map<String, String> user = user(req);
        if (user == null) {
            return json(NOT_LOGIN);
        }
        loginStatus.put(user.get("userId"), req.param("status", ""));
        return json(obj("status", "success"));
    }
}
