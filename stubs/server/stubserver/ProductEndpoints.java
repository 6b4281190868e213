/*
 * Answers the product and pay routes from in-memory tables, and passes each products.tsv row
 * through product() so every list screen gets the same item shape. Home, tools and follow also
 * accept a caller who has only a touristid, while invitations, orders and keys need a live token.
 * Invitation and order calls change the shared tables in place: type 3 appends rows and checks
 * each mobile against the rows it has just added, type 4 sets claimed flags, and each order is
 * appended with a running number. The key pairs are made on the first keys call under a class lock
 * and reused after that.
 */
package stubserver;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubserver.StubServer.*;

/**
 * Stand-in endpoints of the product server (info.example) and the pay server (account.example,
 * api.broker.example): product lists for the home, tools and service-centre screens, the user's
 * products, invitations kept per user and product (5 a day, 100 in all), orders kept (never paid),
 * the merchant keys and the province list. Data: stubs/data/products.tsv, subscriptions.tsv,
 * financial.tsv, invites.tsv, orders.tsv, provinces.tsv, product.png.
 */
class ProductEndpoints {
    static final String BASE = "http://info.example/product/";
    static final int DAILY_INVITES = 5, ALL_INVITES = 100, MAX_REWARD_MONTHS = 5; // one month per friend who accepted, up to 5
    private static KeyPair merchantKeys, alipayKeys;

    static void register() {
        route("info.example", "/product/interface/ProductInterface.aspx", ProductEndpoints::home);
        route("info.example", "/product/interface/InvestProductInterface.aspx", ProductEndpoints::tools);
        route("info.example", "/product/interface/myorderlist.aspx", ProductEndpoints::myOrders);
        route("info.example", "/product/interface/financallist.aspx", ProductEndpoints::financial);
        route("info.example", "/fengli/followmev2.aspx", ProductEndpoints::follow);
        route("info.example", "/fengli/Data/InviteHandler.ashx", ProductEndpoints::invite);
        route("info.example", "/product/pic.aspx", req -> bytes(file("product.png"), "image/png"));
        route("info.example", "/product/detail.aspx", ProductEndpoints::detail);
        route("account.example", "/pay/UnionPay/GetUnionPayData.aspx", ProductEndpoints::unionPayOrder);
        route("account.example", "/pay/alipay/GetAliPayData.aspx", ProductEndpoints::alipayOrder);
        route("account.example", "/pay/alipay/getkey.aspx", ProductEndpoints::keys);
        route("api.broker.example", "/pay/province.aspx", ProductEndpoints::provinces);
    }

    // ---------------------------------------------------------------- products

    static List<Map<String, String>> group(String group) {
        List<Map<String, String>> list = new ArrayList<>();
        for (Map<String, String> p : table("products")) {
            if (("," + p.get("groups") + ",").contains("," + group + ",")) {
                list.add(p);
            }
        }
        return list;
    }

    static Map<String, Object> product(Map<String, String> p) {
        String code = p.get("PCODE");
        return obj("PCODE", code, "PImage", BASE + "pic.aspx?code=" + code, "PNAME", p.get("PNAME"),
                "PYCN", p.get("PYCN"), "Price", p.get("Price"), "Time", p.get("Time"),
                "factPrice", p.get("factPrice"), "PLink", "1".equals(p.get("atbranch")) ? "" : BASE + "detail.aspx?code=" + code,
                "FName", p.get("FName"),
                "Abstract", p.get("Abstract"), "Source", p.get("Source"),
                "SourceLink", BASE + "detail.aspx?code=" + code + "&source=1", "IsBuy", "0",
                "profit", p.get("profit"), "forcust", p.get("forcust"));
    }

    static List<Object> products(String group) {
        List<Object> list = new ArrayList<>();
        for (Map<String, String> p : group(group)) {
            list.add(product(p));
        }
        return list;
    }

    /** The user's products (subscriptions.tsv) with BuyType and EndTime; none for a tourist. */
    static List<Object> mine(Map<String, String> user) {
        List<Object> list = new ArrayList<>();
        for (Map<String, String> s : table("subscriptions")) {
            Map<String, String> p = find("products", "PCODE", s.get("PCODE"));
            if (user != null && p != null && s.get("userId").equals(user.get("userId"))) {
                Map<String, Object> m = product(p);
                m.put("BuyType", s.get("BuyType"));
                m.put("EndTime", s.get("EndTime"));
                list.add(m);
            }
        }
        return list;
    }

    /** The caller: a live token's user, or a tourist (touristid, no user); false when neither. */
    static boolean known(Request req, Map<String, String> user) {
        return user != null || !req.param("touristid", "").isEmpty();
    }

    static Response home(Request req) {
        Map<String, String> u = userByToken(req.param("ryhclienttoken"));
        if (!known(req, u)) {
            return json(NOT_LOGIN);
        }
        return json(obj("PRODUCTLIST", products("top"), "TAOBAOLIST", products("adviser"), "MYLIST", products("home")));
    }

    static Response tools(Request req) {
        Map<String, String> u = userByToken(req.param("ryhclienttoken"));
        if (!known(req, u)) {
            return json(NOT_LOGIN);
        }
        return json(obj("MYLIST_1", products("tool_left"), "MYLIST_2", products("tool_middle"),
                "MYLIST_3", products("banner"), "MYLIST", mine(u)));
    }

    static Response myOrders(Request req) {
        Map<String, String> u = userByToken(req.param("UID"));
        return json(u == null ? NOT_LOGIN : toJson(obj("MYLIST", mine(u))));
    }

    static Response financial(Request req) {
        List<Object> list = new ArrayList<>();
        for (Map<String, String> f : table("financial")) {
            Map<String, Object> m = new LinkedHashMap<>(f);
            m.put("PImage", BASE + "pic.aspx?code=" + f.get("PCODE"));
            m.put("PLink", BASE + "detail.aspx?code=" + f.get("PCODE"));
            list.add(m);
        }
        return json(obj("FPPRODUCTLIST", list));
    }

    static Response follow(Request req) {
        Map<String, String> u = userByToken(req.param("ryhclienttoken"));
        if (!known(req, u)) {
            return json(NOT_LOGIN);
        }
        return json(obj("status", "success", "FollowLIST", products("follow")));
    }

    /** The product page: what the product is, with the buttons that call the app's bridge. */
    static Response detail(Request req) {
        Map<String, String> p = find("products", "PCODE", req.param("code", ""));
        if (p == null) {
            return status(404);
        }
        String img = BASE + "pic.aspx?code=" + p.get("PCODE");
        String html = "<html><head><meta charset='utf-8'><title>" + p.get("PNAME") + "</title></head><body>"
                + "<h3>" + p.get("PNAME") + "</h3><p>" + p.get("Abstract") + "</p><p>￥" + p.get("Price") + "/"
                + p.get("Time") + "</p>"
                + "<button onclick=\"android.pay('" + p.get("PCODE") + "','" + p.get("PNAME") + "','"
                + p.get("factPrice") + "','" + p.get("Price") + "','" + p.get("Time") + "','" + img + "')\">购买</button> "
                + "<button onclick=\"android.invite()\">邀请好友</button></body></html>";
        return text(html, "text/html; charset=utf-8");
    }

    // ---------------------------------------------------------------- invitations

    static List<Map<String, String>> invitesOf(String userId, String product) {
        List<Map<String, String>> list = new ArrayList<>();
        for (Map<String, String> i : table("invites")) {
            if (i.get("userId").equals(userId) && i.get("productcode").equals(product)) {
                list.add(i);
            }
        }
        return list;
    }

    static int sentToday(List<Map<String, String>> invites) {
        int n = 0;
        for (Map<String, String> i : invites) {
            if (i.get("day").equals(LocalDate.now().toString())) {
                n++;
            }
        }
        return n;
    }

    /** Why this mobile can't be invited now, or null. */
    static String refusal(List<Map<String, String>> invites, String mobile) {
        if (mobile == null || !mobile.matches("1\\d{10}")) {
            return "手机号码有误";
        }
        for (Map<String, String> i : invites) {
            if (i.get("mobile").equals(mobile)) {
                return "该好友已邀请过";
            }
        }
        if (sentToday(invites) >= DAILY_INVITES) {
            return "每日最多邀请5名好友";
        }
        if (invites.size() >= ALL_INVITES) {
            return "您邀请好友的次数已达到最大值";
        }
        return null;
    }

    static Map<String, Object> inviteBean(String userId, String product, String success, String error) {
        List<Map<String, String>> invites = invitesOf(userId, product);
        List<Object> accepted = new ArrayList<>(), pending = new ArrayList<>();
        boolean claimable = false, claimed = false;
        for (Map<String, String> i : invites) {
            if ("1".equals(i.get("accepted"))) {
                accepted.add(obj("name", i.get("name"), "mobile", i.get("mobile")));
                claimable |= !"1".equals(i.get("claimed"));
                claimed |= "1".equals(i.get("claimed"));
            } else {
                // status "0": invited today, too soon to ask again
                pending.add(obj("name", i.get("name"), "mobile", i.get("mobile"),
                        "status", i.get("day").equals(LocalDate.now().toString()) ? "0" : "1"));
            }
        }
        return obj("sucess", success, "errorMsg", error, "invitedHistory", invites.size(),
                "acceptedList", accepted, "notAcceptList", pending, "rewardMonth", String.valueOf(Math.min(accepted.size(), MAX_REWARD_MONTHS)),
                "rewardStatus", claimable ? "1" : claimed ? "2" : "0",
                "invitedLimit", obj("num", Math.max(0, DAILY_INVITES - sentToday(invites)),
                        "all", invites.size()));
    }

    static Response invite(Request req) {
        Map<String, String> u = userByToken(req.param("ryhclienttoken"));
        if (u == null) {
            return json(NOT_LOGIN);
        }
        String userId = u.get("userId"), product = req.param("productcode", "");
        List<Map<String, String>> invites = invitesOf(userId, product);
        switch (req.param("type", "")) {
            case "1":
                return json(inviteBean(userId, product, "1", ""));
            case "2": {
                String why = refusal(invites, req.param("mobile"));
                return json(obj("sucess", why == null ? "1" : "0", "errorMsg", why == null ? "" : why));
            }
            case "3": {
                String[] mobiles = req.param("mobile", "").split(",");
                String[] names = req.param("name", "").split(",", -1);
                for (int k = 0; k < mobiles.length; k++) {
                    String why = refusal(invitesOf(userId, product), mobiles[k]);
                    if (why != null) {
                        return json(inviteBean(userId, product, "0", why));
                    }
                    Map<String, String> row = new LinkedHashMap<>();
                    row.put("userId", userId);
                    row.put("productcode", product);
                    row.put("name", k < names.length ? names[k] : "");
                    row.put("mobile", mobiles[k]);
                    row.put("day", LocalDate.now().toString());
                    row.put("accepted", "0");
                    row.put("claimed", "0");
                    table("invites").add(row);
                }
                return json(inviteBean(userId, product, "1", ""));
            }
            case "4": {
                int months = 0;
                for (Map<String, String> i : invites) {
                    if ("1".equals(i.get("accepted")) && !"1".equals(i.get("claimed"))) {
                        i.put("claimed", "1");
                        months++;
                    }
                }
                return json(months > 0 ? obj("sucess", "1", "errorMsg", "您已成功获得" + months + "个月产品服务奖励")
                        : obj("sucess", "0", "errorMsg", "暂无可领取的奖励"));
            }
            default:
                return status(400);
        }
    }

    // ---------------------------------------------------------------- orders and pay

    static Map<String, String> newOrder(Request req, Map<String, String> u, String payment) {
        Map<String, String> o = new LinkedHashMap<>();
        o.put("orderno", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", table("orders").size() + 1));
        o.put("userId", u.get("userId"));
        o.put("PCODE", req.param("productid", ""));
        o.put("payment", payment);
        for (String k : new String[] {"sumprice", "price", "invoicetype", "company", "invoicetitle", "address", "name", "mobile", "code"}) {
            o.put(k, req.param(k, ""));
        }
        o.put("paid", "0");
        table("orders").add(o);
        return o;
    }

    static Response unionPayOrder(Request req) {
        Map<String, String> u = userByToken(req.param("ryhclienttoken"));
        if (u == null) {
            return json(NOT_LOGIN);
        }
        if (find("products", "PCODE", req.param("productid", "")) == null) {
            return json(obj("status", "false", "message", "产品不存在"));
        }
        Map<String, String> o = newOrder(req, u, "unionpay");
        String time = o.get("orderno").substring(0, 14);
        // Unlike a real UnionPay launch request, this one has a placeholder merchant ID and an
        // empty sign element, so nothing in it is signed.
        String launch = "<?xml version='1.0' encoding='UTF-8' ?><upomp application='LanchPay.Req' version='1.0.0'>"
                + "<merchantId>YOUR_MERCHANT_ID</merchantId><merchantOrderId>" + o.get("orderno")
                + "</merchantOrderId><merchantOrderTime>" + time + "</merchantOrderTime><sign></sign></upomp>";
        return json(obj("status", "success", "merchantOrderId", o.get("orderno"), "LanchPay", launch));
    }

    static Response alipayOrder(Request req) {
        Map<String, String> u = userByToken(req.param("ryhclienttoken"));
        if (u == null) {
            return json(NOT_LOGIN);
        }
        Map<String, String> p = find("products", "PCODE", req.param("productid", ""));
        if (p == null) {
            return json(obj("success", "false", "msg", "产品不存在"));
        }
        Map<String, String> o = newOrder(req, u, "alipay");
        return json(obj("orderno", o.get("orderno"), "ebprice", o.get("sumprice"), "factPrice", p.get("factPrice"),
                "month", "1", "present", "0", "userId", u.get("userId"), "showPrice", o.get("sumprice"),
                "productCode", p.get("PCODE"), "productName", p.get("PNAME"), "price", p.get("Price")));
    }

    /** The merchant's RSA keys (PKCS#8 / X.509, Base64), made once per run. */
    static Response keys(Request req) throws Exception {
        if (userByToken(req.param("usertoken")) == null) {
            return json(NOT_LOGIN);
        }
        synchronized (ProductEndpoints.class) {
            if (merchantKeys == null) {
                KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
                g.initialize(1024);
                merchantKeys = g.generateKeyPair();
                alipayKeys = g.generateKeyPair();
            }
        }
        Base64.Encoder b64 = Base64.getEncoder();
        return json(Collections.singletonList(obj(
                "QiluPrivateKey", b64.encodeToString(merchantKeys.getPrivate().getEncoded()),
                "AliPubicKey", b64.encodeToString(alipayKeys.getPublic().getEncoded()),
                "QiluPublicKey", b64.encodeToString(merchantKeys.getPublic().getEncoded()))));
    }

    static Response provinces(Request req) {
        Map<String, Map<String, Map<String, Object>>> byKey = new LinkedHashMap<>();
        for (Map<String, String> r : table("provinces")) {
            Map<String, Map<String, Object>> provs = byKey.computeIfAbsent(r.get("SortKey"), k -> new LinkedHashMap<>());
            Map<String, Object> prov = provs.computeIfAbsent(r.get("province"),
                    k -> obj("name", r.get("province"), "py", r.get("ppy"), "cities", new ArrayList<Object>()));
            @SuppressWarnings("unchecked")
            List<Object> cities = (List<Object>) prov.get("cities");
            cities.add(obj("name", r.get("city"), "py", r.get("cpy")));
        }
        List<Object> out = new ArrayList<>();
        for (Map.Entry<String, Map<String, Map<String, Object>>> e : byKey.entrySet()) {
            out.add(obj("SortKey", e.getKey(), "Province", new ArrayList<Object>(e.getValue().values())));
        }
        return json(out);
    }
}
