package stubserver;

import java.util.Collections;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import static stubserver.StubServer.*;

/**
 * Stand-in endpoints of the account server (ryhsso/*, on account.example and reg.broker.example):
 * log in and out, the update check, binding a fund account, the location upload; and the
 * network-test image. Data: stubs/data/users.tsv, funds.tsv, version.properties, ts.jpg.
 */
class AccountEndpoints {
    static final String[] HOSTS = {"account.example", "reg.broker.example"};

    static void register() {
        for (String host : HOSTS) {
            route(host, "/ryhsso/loginmobile.aspx", AccountEndpoints::login);
            route(host, "/ryhsso/loginoutmobile.aspx", AccountEndpoints::logout);
            route(host, "/ryhsso/GetVersionAndriod.aspx", AccountEndpoints::version);
            route(host, "/ryhsso/tradebind.aspx", AccountEndpoints::tradeBind);
            route(host, "/ryhsso/lbs.aspx", AccountEndpoints::lbs);
        }
        route("reg.broker.example", "/red5/2014/download/ts.jpg", req -> bytes(file("ts.jpg"), "image/jpeg"));
    }

    /**
     * username and password: the app sends them joined in "username" (its separator is blank), so
     * a user matches when "username" is their name followed by their password; a separate
     * "password" parameter is taken too.
     */
    static Response login(Request req) {
        String name = req.param("username", "");
        String password = req.param("password");
        for (Map<String, String> u : table("users")) {
            boolean match = password == null ? !name.isEmpty() && name.equals(u.get("username") + u.get("password"))
                    : name.equals(u.get("username")) && password.equals(u.get("password"));
            if (match) {
                startSession(u);
                return json(Collections.singletonList(obj("userId", u.get("userId"), "username", u.get("username"),
                        "usertype", u.get("usertype"), "TokenName", "ryhclienttoken", "Domain", "account.example",
                        "ActiveMode", u.get("activemode"), "Mobile", u.get("mobile"), "TokenValue", u.get("token"))));
            }
        }
        return json(Collections.singletonList(obj("ErrorMessage", "用户名或密码错误")));
    }

    /** uid: the user's token (or user id); ends that user's session. */
    static Response logout(Request req) {
        String uid = req.param("uid", "");
        Map<String, String> u = userByToken(uid);
        if (u == null) {
            u = find("users", "userId", uid);
        }
        if (u == null) {
            return json(Collections.singletonList(obj("LoginOutFlag", "1")));
        }
        endSession(u.get("token"));
        return json(Collections.singletonList(obj("LoginOutFlag", "0")));
    }

    /** The newest version for the channel ("resource"): version.properties, where a key
     * "CHANNEL.Key" overrides "Key". A token that is given must be live. */
    static Response version(Request req) {
        String token = req.param("ryhclienttoken", "");
        if (!token.isEmpty() && userByToken(token) == null) {
            return json(NOT_LOGIN);
        }
        Properties p = props("version");
        String channel = req.param("resource", "");
        Map<String, Object> v = obj();
        for (String key : new String[] {"VersionID", "APKName", "AndroidUrl", "HotLine", "NetAddress", "NewFunc",
                "OldFunc", "VersionCode", "Version", "MinVersionCode"}) {
            v.put(key, p.getProperty(channel + "." + key, p.getProperty(key, "")));
        }
        return json(Collections.singletonList(v));
    }

    /** Binds the fund account (funds.tsv: orgid, custid, fundid) to the user of usertoken: the
     * user becomes a "tradeuser" with a new token. */
    static Response tradeBind(Request req) {
        Map<String, String> u = userByToken(req.param("usertoken"));
        if (u == null) {
            return json(Collections.singletonList(obj("ErrorMessage", "用户未登录")));
        }
        for (Map<String, String> f : table("funds")) {
            if (f.get("orgid").equals(req.param("orgid")) && f.get("custid").equals(req.param("custid"))
                    && f.get("fundid").equals(req.param("fundid"))) {
                endSession(u.get("token"));
                u.put("token", UUID.randomUUID().toString().replace("-", ""));
                u.put("usertype", "tradeuser");
                u.put("fundid", f.get("fundid"));
                startSession(u);
                return json(Collections.singletonList(obj("BindFlag", "1", "TokenValue", u.get("token"))));
            }
        }
        return json(Collections.singletonList(obj("ErrorMessage", "资金账号与客户信息不符")));
    }

    /** Keeps the user's last location (x, y). */
    static Response lbs(Request req) {
        Map<String, String> u = userByToken(req.param("usertoken"));
        if (u == null) {
            return json(NOT_LOGIN);
        }
        u.put("x", req.param("x", ""));
        u.put("y", req.param("y", ""));
        return json(obj("status", "success"));
    }
}
