package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

import static stubserver.StubServer.*;

/**
 * Stand-in endpoints of the quote server (quote.example, quotes.example): the ranking list
 * (RiseFall.ashx), the index ticker (PMD.ashx), a stock's quote with its minute series
 * (StockShare.ashx), an index's quote with its minute series (MarkShare.ashx on hq.brokerquote.example),
 * day bars (KLine.ashx) and the code-list sync (StockSyn.ashx). Every
 * answer is computed from stubs/data/stocks.tsv and the request's parameters (the watch lists are
 * WatchlistEndpoints'). Also the white list of the detail's 百万踏浪 indicator (account.example
 * whitelist.aspx, stubs/data/whitelist.tsv). The market counts as open on weekdays 9:30-11:30 and 13:00-15:00 Beijing time.
 */
class QuoteEndpoints {
    static final String[] HOSTS = {"quote.example", "quotes.example"};
    static final String QUOTE = "/quotedata/RYHQuoteData/";
    static final TimeZone BEIJING = TimeZone.getTimeZone("Asia/Shanghai");

    static void register() {
        for (String host : HOSTS) {
            route(host, QUOTE + "RiseFall.ashx", QuoteEndpoints::riseFall);
            route(host, QUOTE + "PMD.ashx", QuoteEndpoints::pmd);
            route(host, QUOTE + "StockShare.ashx", QuoteEndpoints::stockShare);
            route(host, QUOTE + "KLine.ashx", QuoteEndpoints::kline);
            route(host, QUOTE + "StockSyn.ashx", QuoteEndpoints::stockSyn);
        }
        route("hq.brokerquote.example", QUOTE + "MarkShare.ashx", QuoteEndpoints::markShare);
        route("account.example", "/ryhsso/whitelist.aspx", QuoteEndpoints::whiteList);
    }

    // ---------------------------------------------------------------- values of a row

    static double d(Map<String, String> row, String col) {
        return Double.parseDouble(row.get(col));
    }

    static double change(Map<String, String> r) {
        return d(r, "now") - d(r, "preclose");
    }

    static double changeRate(Map<String, String> r) {
        return change(r) / d(r, "preclose") * 100;
    }

    static String signed(double v, String unit) {
        return (v > 0 ? "+" : "") + String.format(Locale.US, "%.2f", v) + unit;
    }

    static String amount(double v) {
        if (v >= 1e8) {
            return String.format(Locale.US, "%.2f亿", v / 1e8);
        }
        return v >= 1e4 ? String.format(Locale.US, "%.2f万", v / 1e4) : String.format(Locale.US, "%.0f", v);
    }

    static boolean inBlock(Map<String, String> r, int block) {
        for (String b : r.get("blocks").split(",")) {
            if (b.equals(String.valueOf(block)) || block == 252 && (b.equals("1") || b.equals("2"))) {
                return true;
            }
        }
        return false;
    }

    static List<Map<String, String>> block(int block) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> r : table("stocks")) {
            if (inBlock(r, block)) {
                rows.add(r);
            }
        }
        return rows;
    }

    static List<Map<String, String>> stocks() {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> r : table("stocks")) {
            if (!r.get("blocks").equals("0")) {
                rows.add(r);
            }
        }
        return rows;
    }

    /** Volume against the mean volume of the stocks. */
    static double volumeRatio(Map<String, String> r) {
        double sum = 0;
        List<Map<String, String>> all = stocks();
        for (Map<String, String> s : all) {
            sum += d(s, "volume");
        }
        return d(r, "volume") / (sum / all.size());
    }

    static double raiseRate(Map<String, String> r) {
        return (d(r, "now") - d(r, "open")) / d(r, "open") * 100;
    }

    static double amplitude(Map<String, String> r) {
        return (d(r, "high") - d(r, "low")) / d(r, "preclose") * 100;
    }

    /** The sort key of the ranking's field codes; fields the data lacks sort by change rate. */
    static double sortValue(Map<String, String> r, int field) {
        switch (field) {
            case 4: return d(r, "now");
            case 5: return d(r, "volume");
            case 6: return d(r, "value");
            case 14: return change(r);
            case 16: return raiseRate(r);
            case 17: return amplitude(r);
            case 21: return volumeRatio(r);
            case 25: return r.get("turnover").isEmpty() ? 0 : d(r, "turnover");
            default: return changeRate(r);
        }
    }

    /** The clock decides, unless the property stubs.marketOpen (true or false) is set. */
    static boolean marketOpen() {
        String forced = System.getProperty("stubs.marketOpen");
        if (forced != null) {
            return Boolean.parseBoolean(forced);
        }
        Calendar c = Calendar.getInstance(BEIJING);
        int day = c.get(Calendar.DAY_OF_WEEK);
        int m = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
        return day != Calendar.SATURDAY && day != Calendar.SUNDAY
                && (m >= 570 && m < 690 || m >= 780 && m < 900);
    }

    static String openStatus() {
        return marketOpen() ? "0" : "1";
    }

    // ---------------------------------------------------------------- ranking and ticker

    /** block, sort (field code), type (1 descending, 0 ascending), start and end (rows, inclusive). */
    static Response riseFall(Request req) {
        final int field = req.intParam("sort", 15);
        final boolean desc = req.intParam("type", 1) == 1;
        List<Map<String, String>> rows = block(req.intParam("block", 252));
        if (rows.isEmpty()) {
            return json(obj("count", null, "List", null));
        }
        Collections.sort(rows, new Comparator<Map<String, String>>() {
            public int compare(Map<String, String> a, Map<String, String> b) {
                int c = Double.compare(sortValue(a, field), sortValue(b, field));
                if (c == 0) {
                    c = a.get("innercode").compareTo(b.get("innercode"));
                }
                return desc ? -c : c;
            }
        });
        int start = Math.max(0, req.intParam("start", 0));
        int end = Math.min(rows.size() - 1, req.intParam("end", 29));
        List<Object> list = new ArrayList<>();
        String status = openStatus();
        for (int i = start; i <= end; i++) {
            Map<String, String> r = rows.get(i);
            list.add(obj("amplitude", signed(amplitude(r), "%").replace("+", ""), "innercode", r.get("innercode"),
                    "liTotalValueTrade", amount(d(r, "value")), "liTotalVolumeTrade", amount(d(r, "volume")),
                    "market", "0", "nowv", String.valueOf(change(r) < 0 ? -d(r, "now") : d(r, "now")),
                    "openstatus", status, "preclose", r.get("preclose"),
                    "qRatio", String.format(Locale.US, "%.2f", volumeRatio(r)), "raiseRate", signed(raiseRate(r), "%"),
                    "stockcode", r.get("code"), "stockname", r.get("name"),
                    "TurnoverRate", r.get("turnover").isEmpty() ? "--" : r.get("turnover") + "%",
                    "Updown", signed(change(r), ""), "UpdownRate", signed(changeRate(r), "%")));
        }
        return json(obj("count", String.valueOf(rows.size()), "List", list));
    }

    static Response pmd(Request req) {
        List<Object> list = new ArrayList<>();
        for (Map<String, String> r : block(0)) {
            double c = change(r);
            list.add(obj("openstatus", openStatus(), "innercode", r.get("innercode"), "name", r.get("name"),
                    "stockname", r.get("name"), "stockcode", r.get("code"), "nowv", r.get("now"),
                    "Sign", c > 0 ? "+" : c < 0 ? "-" : "", "Updown", signed(c, ""), "UpdownRate", signed(changeRate(r), "%"),
                    "liTotalValueTrade", amount(d(r, "value"))));
        }
        return json(obj("Lists", list));
    }

    // ---------------------------------------------------------------- series

    static Map<String, String> byInnercode(String code) {
        return code == null ? null : find("stocks", "innercode", code.trim());
    }

    static String today(Calendar c) {
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd", Locale.US);
        f.setTimeZone(BEIJING);
        return f.format(c.getTime());
    }

    /** Minutes traded so far today: all 240 outside trading hours. */
    static int minutesTraded() {
        if (!marketOpen()) {
            return 240;
        }
        Calendar c = Calendar.getInstance(BEIJING);
        int m = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
        return Math.max(1, m < 690 ? m - 570 + 1 : 120 + m - 780 + 1);
    }

    /** The clock time (HHmm) of minute slot k: 9:30-11:29, then 13:00-14:59. */
    static int slotTime(int k) {
        int m = k < 120 ? 570 + k : 780 + k - 120;
        return m / 60 * 100 + m % 60;
    }

    /**
     * The row's minutes so far today, newest first, running from its open to its current price
     * within its high and low: price ×100, the minute's traded value in 元 and its volume in 手 ×100
     * (the chart's average line is Σvalue / Σvolume).
     */
    static List<Object> minuteSeries(Map<String, String> r) {
        double open = d(r, "open"), now = d(r, "now"), high = d(r, "high"), low = d(r, "low");
        int n = minutesTraded();
        double perMinute = d(r, "volume") / n;
        String day = today(Calendar.getInstance(BEIJING));
        List<Object> series = new ArrayList<>();
        for (int k = 0; k < n; k++) {
            double p = open + (now - open) * k / Math.max(1, n - 1) + (high - low) / 4 * Math.sin(k * Math.PI / 40);
            p = Math.max(low, Math.min(high, p));
            series.add(0, obj("curp", String.format(Locale.US, "%.0f", p * 100),
                    "curvalue", String.format(Locale.US, "%.0f", p * perMinute * 100),
                    "curvol", String.format(Locale.US, "%.0f", perMinute * 100),
                    "times", day + String.format(Locale.US, "%04d00", slotTime(k))));
        }
        return series;
    }

    /** A stock's shares in free float, from its volume and turnover rate (its volume if it has none). */
    static double floatShares(Map<String, String> r) {
        return r.get("turnover").isEmpty() ? d(r, "volume") * 100 : d(r, "volume") * 100 / (d(r, "turnover") / 100);
    }

    /**
     * code: the stock's inner code. The quote, plus "timedata" minute by minute (minuteSeries);
     * cantransactionvalue is the P/E (price over the earnings per share of stubs/data/companies.tsv).
     * The current price's key is blank, as the app reads it.
     */
    static Response stockShare(Request req) {
        Map<String, String> r = byInnercode(req.param("code"));
        if (r == null) {
            return status(404);
        }
        double now = d(r, "now");
        List<Object> series = minuteSeries(r);
        double shares = floatShares(r);
        Map<String, String> company = find("companies", "innercode", r.get("innercode"));
        return json(obj("preclose", r.get("preclose"), "openp", r.get("open"), "highp", r.get("high"), "lowp", r.get("low"),
                "", r.get("now"), "Updown", signed(change(r), ""), "UpdownRate", signed(changeRate(r), "%"),
                "liTotalValueTrade", amount(d(r, "value")), "liTotalVolumeTrade", amount(d(r, "volume")),
                "qRatio", String.format(Locale.US, "%.2f", volumeRatio(r)),
                "cantransactionvalue", String.format(Locale.US, "%.2f", company == null ? 0 : now / d(company, "eps")),
                "TurnoverRate", r.get("turnover").isEmpty() ? "0" : r.get("turnover"),
                "totalstockvalue", amount(shares), "earningsrate", amount(shares * now),
                "timedata", series));
    }

    /**
     * code: an index's inner code (blocks 0). Its quote, with its rising, flat and falling stock
     * counts, the float value of the stand-in's stocks as cantransactionvalue, plus "timedata"
     * (minuteSeries). The current value's key is blank, as the app reads it.
     */
    static Response markShare(Request req) {
        Map<String, String> r = byInnercode(req.param("code"));
        if (r == null || !r.get("blocks").equals("0")) {
            return status(404);
        }
        double floatValue = 0;
        for (Map<String, String> s : stocks()) {
            floatValue += floatShares(s) * d(s, "now");
        }
        String[] counts = r.get("counts").split("/");
        return json(obj("cantransactionvalue", amount(floatValue), "downCount", counts[2], "highp", r.get("high"),
                "innercode", r.get("innercode"), "liTotalValueTrade", amount(d(r, "value")),
                "liTotalVolumeTrade", amount(d(r, "volume")), "lowp", r.get("low"), "MidCount", counts[1],
                "name", r.get("name"), "", r.get("now"), "openp", r.get("open"), "openstatus", openStatus(),
                "preclose", r.get("preclose"), "qRatio", "--", "stockcode", r.get("code"), "stockname", r.get("name"),
                "UpCount", counts[0], "Updown", signed(change(r), ""), "UpdownRate", signed(changeRate(r), "%"),
                "timedata", minuteSeries(r)));
    }

    /**
     * code: inner code; count: bars. Day bars of the weekdays before today, newest first, the
     * newest closing at the stock's previous close; prices ×100, volume in 手 ×100. The close's
     * key is blank, as the app reads it (so is the period type it sends: every type gets days).
     */
    static Response kline(Request req) {
        Map<String, String> r = byInnercode(req.param("code"));
        if (r == null) {
            return status(404);
        }
        int count = Math.max(1, Math.min(300, req.intParam("count", 300)));
        Random rnd = new Random(Long.parseLong(r.get("innercode")));
        Calendar c = Calendar.getInstance(BEIJING);
        double close = d(r, "preclose");
        double volume = d(r, "volume");
        List<Object> bars = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            do {
                c.add(Calendar.DAY_OF_MONTH, -1);
            } while (c.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY);
            double pre = close / (1 + (rnd.nextDouble() - 0.5) * 0.06);
            double open = pre * (1 + (rnd.nextDouble() - 0.5) * 0.02);
            double high = Math.max(open, close) * (1 + rnd.nextDouble() * 0.015);
            double low = Math.min(open, close) * (1 - rnd.nextDouble() * 0.015);
            double vol = volume * (0.5 + rnd.nextDouble());
            bars.add(obj("times", today(c) + "000000", "openp", cents(open), "", cents(close), "highp", cents(high),
                    "lowp", cents(low), "preclose", cents(pre), "curvol", String.format(Locale.US, "%.0f", vol * 100)));
            close = pre;
        }
        return json(obj("timedata", bars));
    }

    static String cents(double yuan) {
        return String.format(Locale.US, "%.0f", yuan * 100);
    }

    // ---------------------------------------------------------------- code list

    /**
     * stockversion: the version the app holds (blank: none). The stocks added or changed since,
     * with the newest version as timestamp. Each row's status goes out blank, the value the app's
     * sync compares it with.
     */
    static Response stockSyn(Request req) {
        long since;
        try {
            since = Long.parseLong(req.param("stockversion", "").trim());
        } catch (NumberFormatException e) {
            since = 0;
        }
        long newest = since;
        List<Object> list = new ArrayList<>();
        for (Map<String, String> r : stocks()) {
            long v = Long.parseLong(r.get("version"));
            newest = Math.max(newest, v);
            if (v > since) {
                list.add(obj("status:", "", "innercode", r.get("innercode"), "stockcode", r.get("code"),
                        "stockname", r.get("name"), "pinyin", r.get("pinyin")));
            }
        }
        return json(obj("timestamp", String.valueOf(newest), "stockdata", list));
    }

    // ---------------------------------------------------------------- white list

    /** ryhclienttoken: a live session whose user is on whitelist.tsv. */
    static Response whiteList(Request req) {
        Map<String, String> user = userByToken(req.param("ryhclienttoken"));
        if (user != null && find("whitelist", "userId", user.get("userId")) != null) {
            return json(obj("status", "success"));
        }
        return json(obj("status", "false", "message", user == null ? "请先登录" : "您不在白名单中"));
    }
}
