package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubserver.StubServer.*;

/**
 * Stand-in endpoints of the service centre: the watch list kept per user (by token) or tourist (by
 * touristid) — list, add, delete —, the hot stocks and a trade user's holdings with totals, all
 * priced from stocks.tsv. Data: stubs/data/watchlists.tsv (owner, innercode), holdings.tsv
 * (userId, innercode, stkbal, buycost), accounts.properties (USERID.cash).
 */
class WatchlistEndpoints {

    static void register() {
        for (String host : new String[] {"quote.example", "quotes.example"}) {
            route(host, "/ryhios/zxg/GetZXGList.ashx", WatchlistEndpoints::list);
            route(host, "/ryhios/zxg/AddZXGList.ashx", WatchlistEndpoints::add);
            route(host, "/ryhios/zxg/DelZXGList.ashx", WatchlistEndpoints::delete);
            route(host, "/ryhios/rmg/GetRMGList.ashx", WatchlistEndpoints::hot);
            route(host, "/ryhios/ccg/GetCCGList.ashx", WatchlistEndpoints::holdings);
        }
    }

    // ---------------------------------------------------------------- stocks

    /** stocks.tsv by inner code: innercode code name pinyin blocks preclose open high low now volume value turnover. */
    static Map<String, String[]> stocks() {
        Map<String, String[]> m = new LinkedHashMap<>();
        for (String line : new String(file("stocks.tsv"), java.nio.charset.StandardCharsets.UTF_8).split("\r?\n")) {
            String[] f = line.split("\t", -1);
            if (line.startsWith("#") || f.length < 13 || !f[0].matches("\\d+")) {
                continue;
            }
            m.put(f[0], f);
        }
        return m;
    }

    static String signed(double v, String suffix) {
        return (v > 0 ? "+" : "") + String.format("%.2f", v) + suffix;
    }

    /** One row as parseServiceStocks reads it; volume and value in 万/亿 as the ranking shows them. */
    static Map<String, Object> stockRow(String[] s) {
        double pre = Double.parseDouble(s[5]);
        double now = Double.parseDouble(s[9]);
        return obj("StockCode", s[1], "StockName", s[2], "InnerCode", s[0], "block", s[4].split(",")[0],
                "highp", s[7], "liTotalValueTrade", QuoteEndpoints.amount(Double.parseDouble(s[11])),
                "liTotalVolumeTrade", QuoteEndpoints.amount(Double.parseDouble(s[10])), "lowp", s[8],
                "nowv", s[9], "PinYin", s[3], "preclose", s[5], "TurnoverRate", s[12],
                "Updown", signed(now - pre, ""), "UpdownRate", signed((now - pre) / pre * 100, "%"));
    }

    // ---------------------------------------------------------------- owners

    /** userId of the live token, or "tourist:" + touristid, or null (not logged in). */
    static String owner(Request req, String token) {
        Map<String, String> u = userByToken(token);
        if (u != null) {
            return u.get("userId");
        }
        String tourist = req.param("touristid");
        return tourist == null || tourist.isEmpty() ? null : "tourist:" + tourist;
    }

    /**
     * The app joins token and inner code with a blank separator ("ryhclienttoken=TOKENCODE"): the
     * split is where a live token ends (a tourist's token is empty) and a stock's inner code follows.
     * Returns {owner, innercode} or null.
     */
    static String[] ownerAndCode(Request req) {
        String v = req.param("ryhclienttoken", "");
        String sl = req.param("sl");
        if (sl != null) {
            String owner = owner(req, v);
            return owner == null ? null : new String[] {owner, sl};
        }
        Map<String, String[]> stocks = stocks();
        for (int i = v.length(); i >= 0; i--) {
            String code = v.substring(i);
            if (stocks.containsKey(code) && userByToken(v.substring(0, i)) != null) {
                return new String[] {owner(req, v.substring(0, i)), code};
            }
        }
        for (int i = 0; i < v.length(); i++) {
            if (stocks.containsKey(v.substring(i))) {
                String owner = owner(req, v.substring(0, i));
                return owner == null ? null : new String[] {owner, v.substring(i)};
            }
        }
        return null;
    }

    static List<String> codesOf(String owner) {
        List<String> codes = new ArrayList<>();
        for (Map<String, String> row : table("watchlists")) {
            if (row.get("owner").equals(owner)) {
                codes.add(row.get("innercode"));
            }
        }
        return codes;
    }

    // ---------------------------------------------------------------- handlers

    static Response list(Request req) {
        String owner = owner(req, req.param("ryhclienttoken"));
        if (owner == null) {
            return json(NOT_LOGIN);
        }
        Map<String, String[]> stocks = stocks();
        List<Object> rows = new ArrayList<>();
        for (String code : codesOf(owner)) {
            if (stocks.containsKey(code)) {
                rows.add(stockRow(stocks.get(code)));
            }
        }
        return json(obj("openstatus", "0", "List", rows));
    }

    static Response add(Request req) {
        String[] oc = ownerAndCode(req);
        if (oc == null) {
            return json(NOT_LOGIN);
        }
        if (!codesOf(oc[0]).contains(oc[1])) {
            Map<String, String> row = new LinkedHashMap<>();
            row.put("owner", oc[0]);
            row.put("innercode", oc[1]);
            table("watchlists").add(row);
        }
        return json(obj("status", "success"));
    }

    static Response delete(Request req) {
        String[] oc = ownerAndCode(req);
        if (oc == null) {
            return json(NOT_LOGIN);
        }
        List<String> codes = java.util.Arrays.asList(oc[1].split(","));
        boolean removed = table("watchlists").removeIf(r -> r.get("owner").equals(oc[0]) && codes.contains(r.get("innercode")));
        return json(obj("status", removed ? "success" : "fail"));
    }

    /** The six stocks (not indices) with the highest turnover. */
    static Response hot(Request req) {
        if (owner(req, req.param("ryhclienttoken")) == null) {
            return json(NOT_LOGIN);
        }
        List<String[]> all = new ArrayList<>();
        for (String[] s : stocks().values()) {
            if (!s[4].equals("0")) {
                all.add(s);
            }
        }
        Collections.sort(all, Comparator.comparingDouble((String[] s) -> Double.parseDouble(s[12])).reversed());
        List<Object> rows = new ArrayList<>();
        for (String[] s : all.subList(0, Math.min(6, all.size()))) {
            rows.add(stockRow(s));
        }
        return json(obj("openstatus", "0", "List", rows));
    }

    /** A trade user's positions valued at the current prices, with the account totals. */
    static Response holdings(Request req) {
        Map<String, String> u = userByToken(req.param("ryhclienttoken"));
        if (u == null) {
            return json(NOT_LOGIN);
        }
        if (!"tradeuser".equals(u.get("usertype"))) {
            return json(obj("status", "fail"));
        }
        Map<String, String[]> stocks = stocks();
        double cash = Double.parseDouble(props("accounts").getProperty(u.get("userId") + ".cash", "0"));
        double mkt = 0, cost = 0;
        List<Object> rows = new ArrayList<>();
        for (Map<String, String> h : table("holdings")) {
            String[] s = stocks.get(h.get("innercode"));
            if (!h.get("userId").equals(u.get("userId")) || s == null) {
                continue;
            }
            double bal = Double.parseDouble(h.get("stkbal"));
            double buy = Double.parseDouble(h.get("buycost"));
            double now = Double.parseDouble(s[9]);
            mkt += now * bal;
            cost += buy * bal;
            rows.add(obj("stkcode", s[1], "block", s[4].split(",")[0], "buycost", h.get("buycost"),
                    "earning", signed((now - buy) * bal, ""), "innercode", s[0],
                    "rate", signed((now - buy) / buy * 100, "%"), "stkbal", h.get("stkbal"), "StockName", s[2],
                    // the app reads market value, price and pinyin all under the blank key ""
                    "", String.format("%.2f", now * bal)));
        }
        double total = mkt + cash;
        return json(obj("status", "success", "openstatus", "0", "totalEarning", signed(mkt - cost, ""),
                "cangwei", String.format("%.2f%%", total == 0 ? 0 : mkt / total * 100),
                "totalMktVal", String.format("%.2f", mkt), "totalCap", String.format("%.2f", total),
                "unusedCost", String.format("%.2f", cash),
                "earningRate", signed(cost == 0 ? 0 : (mkt - cost) / cost * 100, "%"),
                "lastupdatetime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), "List", rows));
    }
}
