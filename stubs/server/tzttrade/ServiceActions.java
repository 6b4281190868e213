package tzttrade;

// Stand-in for the trading server's dynamic-password token (681-683), reserved message (514/515) and news (80-82), from stubs/data/trade_service.tsv and trade_news.tsv.
// The token service is a plain table: each account's token has one current code, the one in the data file.

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 681 checks the account (and, with Direction=1, the token's code, as the trade login 100 does) before the trade login and
 * answers the account status; 682 synchronises the token when the first of its two passwords is the current code; 683 stops (7)
 * or starts (0) the token. 514/515 read and set the reserved message of the logged-in account. 80
 * lists a menu's items or gives an article, 81 lists a stock's items, 82 gives a stock's article.
 */
public class ServiceActions {
	/** What an account keeps for its token and reserved message. */
	public static class Service {
		public String code, preset;
		public int status, tokenStatus;
	}

	static final String[] ACTIONS = { "681", "682", "683", "514", "515", "80", "81", "82" };

	public static boolean handles(String action) {
		return Arrays.asList(ACTIONS).contains(action);
	}

	final TradeServer server;
	public final Map<String, Service> service = new LinkedHashMap<String, Service>();
	final List<String[]> news;

	public ServiceActions(TradeServer server) {
		this.server = server;
		try {
			for (String[] r : TradeServer.rows(new File("stubs/data/trade_service.tsv"))) {
				Service s = new Service();
				s.code = r[1];
				s.status = Integer.parseInt(r[2]);
				s.tokenStatus = Integer.parseInt(r[3]);
				s.preset = r[4];
				service.put(r[0], s);
			}
			news = TradeServer.rows(new File("stubs/data/trade_news.tsv"));
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** 1 when the account has a reserved message, which the trade login (100) then asks the client to show. */
	int displayPreset(String account) {
		Service s = service.get(account);
		return s != null && s.preset.length() > 0 ? 1 : 0;
	}

	/**
	 * The trade password of a login (100): with Direction=1 the 6-digit dynamic password comes as
	 * ComPassword or typed before the trade password, and is split off as for 681; while the token is
	 * on it must be the token's current code. Null when it isn't.
	 */
	String tradePassword(TradeServer.Account a, Map<String, String> f) {
		String pwd = f.containsKey("password") ? f.get("password") : "", dyn = f.get("compassword");
		if (!"1".equals(f.get("direction")))
			return pwd;
		if ((dyn == null || dyn.length() == 0) && pwd.length() > 6) {
			dyn = pwd.substring(0, 6);
			pwd = pwd.substring(6);
		}
		Service s = a == null ? null : service.get(a.account);
		return s != null && s.tokenStatus == 0 && !s.code.equals(dyn) ? null : pwd;
	}

	String handle(String action, Map<String, String> f) {
		if (action.startsWith("8"))
			return news(action, f);
		if (action.startsWith("51")) {
			TradeServer.Account a = server.session(f);
			if (a == null)
				return TradeServer.error(-204007, "会话已过期，请重新登录");
			Service s = service.get(a.account);
			if (action.equals("514"))
				return TradeServer.line("ErrorNo", 0) + TradeServer.grid(Arrays.asList("预留信息", s.preset));
			String text = f.get("presetinfo");
			if (text == null || text.length() == 0 || text.length() > 30)
				return TradeServer.error(-515001, "预留信息内容不正确");
			s.preset = text;
			return TradeServer.error(0, "预留信息设置成功");
		}
		// the token's actions carry the account and its password in the body, before the trade login
		String pwd = f.containsKey("password") ? f.get("password") : "", dyn = f.get("compassword");
		boolean withToken = "1".equals(f.get("direction"));
		if (withToken && (dyn == null || dyn.length() == 0) && pwd.length() > 6) {
			dyn = pwd.substring(0, 6); // the 6-digit dynamic password typed before the trade password
			pwd = pwd.substring(6);
		}
		TradeServer.Account a = server.accounts.get(f.get("account"));
		if (a == null || !a.password.equals(pwd))
			return TradeServer.error(-100, "账号或密码错误");
		Service s = service.get(a.account);
		if (action.equals("681")) {
			if (withToken && s.tokenStatus == 0 && !s.code.equals(dyn))
				return TradeServer.error(-681001, "动态密码错误");
			return TradeServer.line("ErrorNo", 0) + TradeServer.line("Answerno", s.status)
					+ TradeServer.line("tokenuser", 1);
		}
		if (action.equals("682")) {
			if (!s.code.equals(f.get("dynpwd1")))
				return TradeServer.error(-682001, "动态密码同步失败，请重新输入");
			return TradeServer.error(0, "动态密码同步成功") + TradeServer.line("answerno", 410306);
		}
		if (s.status == 3)
			return TradeServer.error(-683001, "该账户不能停用或启用动态令牌");
		if (!s.code.equals(f.get("dynpwd")))
			return TradeServer.error(-683002, "动态密码错误");
		s.tokenStatus = Integer.parseInt(f.get("tokenstatus"));
		return TradeServer.error(0, s.tokenStatus == 7 ? "动态令牌已停用" : "动态令牌已启用");
	}

	/** Lists are rows "id|title|date|source|type", paged by StartPos/MaxCount; an article is its lines. */
	String news(String action, Map<String, String> f) {
		String id = f.containsKey("hsstring") ? f.get("hsstring") : "", stock = f.get("stockcode");
		List<String> rows = new ArrayList<String>();
		for (String[] r : news) {
			if (r[0].equals(id) && r[6].equals("0") && !action.equals("81")) {
				List<String> lines = new ArrayList<String>(Arrays.asList(r[3], r[4] + " " + r[5]));
				lines.addAll(Arrays.asList(r[7].split("\\\\n")));
				return TradeServer.line("ErrorNo", 0) + TradeServer.line("MaxCount", 1) + TradeServer.grid(lines);
			}
			String[] s = r[2].length() > 0 ? server.stocks.get(r[2]) : null;
			boolean ofStock = s != null && (r[2].equals(stock) || s[0].equals(stock));
			if (action.equals("81") ? ofStock : r[1].length() > 0 && r[1].equals(id))
				rows.add(r[0] + "|" + r[3] + "|" + r[4] + "|" + r[5] + "|" + r[6]);
		}
		if (!action.equals("81") && rows.isEmpty())
			return TradeServer.error(-80001, "没有找到该资讯");
		int start = f.containsKey("startpos") ? Integer.parseInt(f.get("startpos")) : 0;
		int max = f.containsKey("maxcount") ? Integer.parseInt(f.get("maxcount")) : 15;
		List<String> page = rows.subList(Math.min(start, rows.size()), Math.min(start + max, rows.size()));
		return TradeServer.line("ErrorNo", 0) + TradeServer.line("MaxCount", rows.size()) + TradeServer.grid(page);
	}
}
