package stubserver;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import static stubserver.StubServer.*;

/**
 * Stand-in pages of the account server's user registration (userreg/android/*): Registration.aspx
 * adds a user (users.tsv's table, kept in memory) who can then log in, and VerifyPhone.aspx binds the
 * signed-in user's mobile, which ends ActiveMode 1. A GET shows the page's form, which posts back to
 * the same address; the answer hands the user to the app's "android" bridge (autoLogin), as the real
 * pages do.
 */
class RegistrationEndpoints {

    static void register() {
        for (String host : new String[] {"reg.example", "reg.broker.example"}) {
            route(host, "/userreg/android/Registration.aspx", RegistrationEndpoints::registration);
        }
        for (String host : new String[] {"reg.broker.example", "reg.stockapp.example", "signup.example"}) {
            route(host, "/userreg/android/VerifyPhone.aspx", RegistrationEndpoints::verifyPhone);
        }
    }

    /** username (letters, digits, _), password and an 11-digit mobile: a new user, signed in. */
    static Response registration(Request req) {
        if (!"POST".equals(req.method)) {
            return form("注册", "", "username", "password", "mobile");
        }
        String name = req.param("username", ""), password = req.param("password", ""), mobile = req.param("mobile", "");
        if (!name.matches("\\w+") || password.isEmpty() || !mobile.matches("1\\d{10}")) {
            return form("注册", "请填写用户名、密码和11位手机号", "username", "password", "mobile");
        }
        if (find("users", "username", name) != null) {
            return form("注册", "用户名已被注册", "username", "password", "mobile");
        }
        Map<String, String> user = new LinkedHashMap<>(); // the table's columns, filled below
        long id = 1000;
        for (Map<String, String> u : table("users")) {
            for (String column : u.keySet()) {
                user.put(column, "");
            }
            id = Math.max(id, Long.parseLong(u.get("userId")));
        }
        user.put("username", name);
        user.put("password", password);
        user.put("userId", String.valueOf(id + 1));
        user.put("usertype", "frontuser");
        user.put("mobile", mobile);
        user.put("activemode", "2");
        user.put("token", UUID.randomUUID().toString().replace("-", ""));
        table("users").add(user);
        startSession(user);
        return signedIn(user, "注册成功");
    }

    /** ryhclienttoken (a live session) and an 11-digit mobile: the user's phone is bound. */
    static Response verifyPhone(Request req) {
        Map<String, String> user = userByToken(req.param("ryhclienttoken"));
        if (user == null) {
            return form("绑定手机号", "请先登录");
        }
        if (!"POST".equals(req.method)) {
            return form("绑定手机号", "", "mobile");
        }
        String mobile = req.param("mobile", "");
        if (!mobile.matches("1\\d{10}")) {
            return form("绑定手机号", "请输入11位手机号", "mobile");
        }
        user.put("mobile", mobile);
        user.put("activemode", "2");
        return signedIn(user, "绑定成功");
    }

    private static Response form(String title, String error, String... fields) {
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body><h3>" + title
                + "</h3><p>" + error + "</p>");
        if (fields.length > 0) {
            html.append("<form method=\"post\">");
            for (String f : fields) {
                html.append("<p>").append(f).append(" <input name=\"").append(f)
                        .append(f.equals("password") ? "\" type=\"password\">" : "\">").append("</p>");
            }
            html.append("<p><input type=\"submit\" value=\"").append(title).append("\"></p></form>");
        }
        return text(html.append("</body></html>").toString(), "text/html; charset=utf-8");
    }

    private static Response signedIn(Map<String, String> u, String message) {
        String call = "android.autoLogin('" + u.get("userId") + "','" + u.get("token") + "','" + u.get("mobile") + "','"
                + u.get("usertype") + "','" + u.get("activemode") + "','" + u.get("username") + "');";
        return text("<html><head><meta charset=\"utf-8\"></head><body><p>" + message + "</p><script>" + call
                + "</script></body></html>", "text/html; charset=utf-8");
    }
}
