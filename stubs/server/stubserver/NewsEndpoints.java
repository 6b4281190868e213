package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static stubserver.StubServer.*;

/**
 * Stand-in of the news service (InformationTest.ashx on info.example): the news lists of
 * stubs/data/news.tsv by category, page (pagenum from 1, pagesize) and filter (search = industry
 * code, catcode = market column, stocks = a stock's inner code: its own items, or its industry's by
 * stubs/data/companies.tsv, with the industry's name), in the list's own answer shape, and an empty
 * page as no list at all; and the plain article pages of those items.
 */
class NewsEndpoints {

    static void register() {
        route("info.example", "/service/ios/InformationTest.ashx", NewsEndpoints::information);
        route("portal.example", "/service/ios/DocumentDetail.aspx", NewsEndpoints::article);
        route("portal.example", "/service/ios/ReportDetail.aspx", NewsEndpoints::article);
        route("portal.example", "/weixin/android/article.aspx", NewsEndpoints::article);
        route("info.example", "/news/mobile/hgsj.aspx", req -> page("宏观数据", "示例宏观数据页"));
        route("info.example", "/news/mobile/zbzx.aspx", req -> page("周边市场", "示例周边市场页"));
    }

    /** The article page of a news item (docID, or newsid of the share link). */
    static Response article(Request req) {
        Map<String, String> row = find("news", "id", req.param("docID", req.param("newsid", "")));
        return row == null ? status(404) : page(row.get("title"), row.get("date"));
    }

    private static Response page(String title, String body) {
        return text("<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title
                + "</h3><p>" + body + "</p></body></html>", "text/html; charset=utf-8");
    }

    static Response information(Request req) {
        String category = req.param("category", "");
        String search = req.param("search");
        String catcode = req.param("catcode");
        String stocks = req.param("stocks");
        // a stock's lists: its own items, or its industry's (companies.tsv)
        Map<String, String> company = stocks == null ? null : find("companies", "innercode", stocks);
        if (stocks != null && category.startsWith("industry")) {
            search = company == null ? "-" : company.get("industryCode");
        }
        List<Map<String, String>> hits = new ArrayList<>();
        for (Map<String, String> row : table("news")) {
            if (!row.get("category").equals(category)
                    || (search != null && !search.isEmpty() && !row.get("industryCode").equals(search))
                    || (stocks != null && !category.startsWith("industry") && !row.get("stocks").equals(stocks))
                    || (catcode != null && !row.get("catcode").equals(catcode))) {
                continue;
            }
            hits.add(row);
        }
        int size = Math.max(1, req.intParam("pagesize", 20));
        int from = Math.max(0, (req.intParam("pagenum", 1) - 1) * size);
        List<Map<String, String>> page = hits.subList(Math.min(from, hits.size()), Math.min(from + size, hits.size()));
        if (page.isEmpty()) {
            return json(obj()); // no list at all: the parsers' no-data answer
        }
        List<Object> items = new ArrayList<>();
        if (category.equals("marketcomment")) {
            for (int i = 0; i < page.size(); i++) {
                Map<String, String> r = page.get(i);
                items.add(obj("DOC_ID", r.get("id"), "TITLE", r.get("title"), "ROWNUMER", String.valueOf(from + i + 1),
                        "PUB_DATE", r.get("date")));
            }
            return json(obj("list", items));
        }
        if (category.startsWith("industry")) {
            for (Map<String, String> r : page) {
                items.add(obj("id", r.get("id"), "title", r.get("title"), "industryCode", r.get("industryCode"),
                        "industryName", r.get("industryName"), "date", r.get("date")));
            }
            return json(stocks == null ? obj("items", items)
                    : obj("industryNames", Collections.singletonList(company.get("industryName")), "items", items));
        }
        for (Map<String, String> r : page) {
            items.add(obj("id", r.get("id"), "date", r.get("date"), "title", r.get("title")));
        }
        return json(obj("totalCount", hits.size(), "items", items));
    }
}
