package tzttrade;

// Stand-in for the embedded client's trading server: the "2003" Key=Value protocol on plain sockets, answering from stubs/data/trade_*.tsv and stocks.tsv (exchange-listed funds: trade_exchangefunds.tsv).

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.DeflaterOutputStream;

import com.QL.QLRYHAndroid.tzt.android.common.ByteCodec;

/**
 * Frames: client → server "2003" (LE short) + int32 LE N + N bytes of request text through the
 * client's own RC4 variant (ByteCodec.rc4Transform, same key); server → client "2003" + int32 LE N
 * + "ZLIB!" + int32 LE text length + zlib stream of the UTF-8 reply (plain text when the request
 * has no ZLib=2). Every reply echoes Action, Reqno and IphoneKey and carries ErrorNo.
 * Run alone: java -cp <app classes>:<test classes> tzttrade.TradeServer [port] (default 7779).
 */
public class TradeServer {
	/** A trading account with its cash and positions. */
	public static class Account {
		public String account, password, name, fundAccount, branch, shAccount, szAccount, token = "";
		public double cash;
		public final Map<String, int[]> positions = new LinkedHashMap<String, int[]>(); // code → {shares, cost×1000}
	}

	/** An order (and, when filled, its deal at dealPrice). */
	public static class Order {
		public String contract, account, code, name, direction, holder, date, time;
		public double price, dealPrice;
		public int volume, filled;
		public boolean canceled;
	}

	final Map<String, String[]> mobiles = new HashMap<String, String[]>();
	public final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	final Map<String, String[]> stocks = new HashMap<String, String[]>(); // code → {name, now, high, low}
	public final List<Order> orders = Collections.synchronizedList(new ArrayList<Order>());
	/** Past days' orders and deals (trade_history.tsv), for the dated lists. */
	public final List<Order> history = new ArrayList<Order>();
	/** Actions received, in order, for tests. */
	public final List<String> received = Collections.synchronizedList(new ArrayList<String>());
	ServerSocket server;
	final List<Socket> clients = new ArrayList<Socket>();
	int nextContract = 1;

	public static TradeServer start(int port) throws IOException {
		final TradeServer s = new TradeServer();
		s.load(new File("stubs/data"));
		s.server = new ServerSocket();
		s.server.setReuseAddress(true);
		s.server.bind(new java.net.InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
		Thread t = new Thread(new Runnable() {
			public void run() {
				s.acceptLoop();
			}
		}, "tzt-trade-stand-in");
		t.setDaemon(true);
		t.start();
		return s;
	}

	public static void main(String[] args) throws Exception {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 7779);
		Thread.currentThread().join();
	}

	/** Closes the listening socket and every open connection. */
	public void stop() throws IOException {
		server.close();
		synchronized (clients) {
			for (Socket c : clients)
				c.close();
		}
	}

	static List<String[]> rows(File f) throws IOException {
		List<String[]> out = new ArrayList<String[]>();
		boolean title = true;
		for (String l : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
			if (l.startsWith("#") || l.trim().length() == 0)
				continue;
			if (title) {
				title = false;
				continue;
			}
			out.add(l.split("\t", -1));
		}
		return out;
	}

	void load(File dir) throws IOException {
		for (String[] r : rows(new File(dir, "trade_mobiles.tsv")))
			mobiles.put(r[0], r);
		for (String[] r : rows(new File(dir, "stocks.tsv")))
			stocks.put(r[1], new String[] { r[2], r[9], r[7], r[8] });
		for (String[] r : rows(new File(dir, "trade_exchangefunds.tsv")))
			stocks.put(r[0], new String[] { r[1], r[2], r[3], r[4] });
		for (String[] r : rows(new File(dir, "trade_accounts.tsv"))) {
			Account a = new Account();
			a.account = r[0];
			a.password = r[1];
			a.name = r[2];
			a.fundAccount = r[3];
			a.branch = r[4];
			a.cash = Double.parseDouble(r[5]);
			a.shAccount = r[6];
			a.szAccount = r[7];
			accounts.put(a.account, a);
		}
		for (String[] r : rows(new File(dir, "trade_history.tsv"))) {
			Order o = new Order();
			o.account = r[0];
			o.contract = r[1];
			o.date = r[2];
			o.time = r[3];
			o.code = r[4];
			o.name = stocks.get(r[4])[0];
			o.direction = r[5].equals("B") ? "买入" : "卖出";
			o.holder = accounts.get(r[0]).shAccount;
			o.price = o.dealPrice = Double.parseDouble(r[6]);
			o.volume = Integer.parseInt(r[7]);
			o.filled = Integer.parseInt(r[8]);
			o.canceled = r[9].equals("1");
			history.add(o);
		}
		for (String[] r : rows(new File(dir, "trade_positions.tsv")))
			accounts.get(r[0]).positions.put(r[1],
					new int[] { Integer.parseInt(r[2]), (int) Math.round(Double.parseDouble(r[3]) * 1000) });
	}

	void acceptLoop() {
		while (!server.isClosed()) {
			try {
				final Socket c = server.accept();
				synchronized (clients) {
					clients.add(c);
					if (server.isClosed())
						c.close(); // accepted while stop() closed the others: it would keep the port taken
				}
				Thread t = new Thread(new Runnable() {
					public void run() {
						serve(c);
					}
				}, "tzt-trade-conn");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	void serve(Socket c) {
		try {
			DataInputStream in = new DataInputStream(c.getInputStream());
			OutputStream out = c.getOutputStream();
			byte[] head = new byte[6];
			while (true) {
				in.readFully(head);
				int len = ByteCodec.bytesToInt(head, 2);
				byte[] body = new byte[len];
				in.readFully(body);
				if (len == 0)
					continue; // heartbeat
				String text = new String(ByteCodec.rc4Transform(body, len, ""), StandardCharsets.UTF_8);
				String reply = answer(text);
				byte[] r = reply.getBytes(StandardCharsets.UTF_8);
				if (text.contains("\r\nZLib=2\r\n")) {
					ByteArrayOutputStream z = new ByteArrayOutputStream();
					z.write("ZLIB!".getBytes(StandardCharsets.ISO_8859_1));
					z.write(ByteCodec.intToBytes(r.length));
					DeflaterOutputStream d = new DeflaterOutputStream(z);
					d.write(r);
					d.close();
					r = z.toByteArray();
				}
				synchronized (out) {
					out.write(head, 0, 2);
					out.write(ByteCodec.intToBytes(r.length));
					out.write(r);
					out.flush();
				}
			}
		} catch (IOException e) {
			try {
				c.close();
			} catch (IOException e2) {
			}
		}
	}

	/** Request fields: the first line of a key wins (the caller's and builder's lines come before the header). */
	static Map<String, String> fields(String text) {
		Map<String, String> f = new HashMap<String, String>();
		for (String l : text.split("\r\n")) {
			int i = l.indexOf('=');
			if (i <= 0)
				continue;
			String k = l.substring(0, i).toLowerCase();
			if (!f.containsKey(k))
				f.put(k, l.substring(i + 1));
			if (l.startsWith("Reqno="))
				f.put("reqno", l.substring(i + 1));
		}
		return f;
	}

	static String line(String k, Object v) {
		return k + "=" + v + "\r\n";
	}

	static String grid(List<String> lines) {
		StringBuilder b = new StringBuilder("<GRID0>");
		for (String l : lines)
			b.append(l).append("\r\n");
		return b.append("</GRID0>").toString();
	}

	static String money(double v) {
		return String.format("%.2f", v);
	}

	synchronized String answer(String text) {
		Map<String, String> f = fields(text);
		String action = f.containsKey("action") ? f.get("action") : "";
		received.add(action);
		StringBuilder r = new StringBuilder();
		r.append(line("Action", action)).append(line("Reqno", f.get("reqno"))).append(line("IphoneKey", f.get("iphonekey")));
		try {
			r.append(handle(action, f));
		} catch (RuntimeException e) {
			r.append(line("ErrorNo", -1)).append(line("ErrorMessage", "请求参数不正确"));
		}
		return r.toString();
	}

	static String error(int no, String msg) {
		return line("ErrorNo", no) + line("ErrorMessage", msg);
	}

	public final MarginActions margin = new MarginActions(this);
	public final MoreTradeActions more = new MoreTradeActions(this);
	public final SanbanActions sanban = new SanbanActions(this);
	public final ServiceActions service = new ServiceActions(this);

	String handle(String action, Map<String, String> f) {
		if (MarginActions.handles(action))
			return margin.handle(action, f);
		if (action.equals("46"))
			return line("ErrorNo", 0);
		if (action.equals("224") || action.equals("223")) {
			String[] m = mobiles.get(f.get("mobilecode"));
			if (m == null)
				return error(-1, "该手机号码未开通");
			if (action.equals("224"))
				return error(0, "激活码已发送到手机" + m[0]);
			return line("ErrorNo", 0) + line("Password", m[2]);
		}
		if (MoreTradeActions.handles(action))
			return more.handle(action, f);
		if (ServiceActions.handles(action))
			return service.handle(action, f);
		Account a = accounts.get(f.get("account"));
		if (action.equals("100")) {
			if (a == null || !a.password.equals(service.tradePassword(a, f)))
				return error(-100, "账号或密码错误");
			a.token = "TK" + a.account + System.nanoTime();
			return line("ErrorNo", 0) + line("Token", a.token) + line("fundaccount", a.fundAccount)
					+ line("UserCode", a.account) + line("UserName", a.name) + line("KHBranch", a.branch)
					+ line("DisplayPreset", service.displayPreset(a.account)) + line("LastLoginTime", "") + line("LastNetAddr", "127.0.0.1")
					+ grid(java.util.Arrays.asList("银行代码|银行名称|币种代码|币种", "ICBC|工商银行|0|人民币"));
		}
		if (a == null || !a.token.equals(f.get("token")) || a.token.length() == 0)
			return error(-204007, "会话已过期，请重新登录");
		if (action.equals("150") || action.equals("151"))
			return quote(a, action.equals("150"), f);
		if (action.equals("110"))
			return order(a, f);
		if (SanbanActions.handles(action))
			return sanban.handle(a, action, f);
		if (action.equalsIgnoreCase("BATCHWITHDRAW"))
			return cancel(a, f);
		return list(a, action, f);
	}

	String quote(Account a, boolean buy, Map<String, String> f) {
		String code = f.get("stockcode");
		String[] s = stocks.get(code);
		if (s == null)
			return error(-1, "无此证券代码");
		double now = Double.parseDouble(s[1]);
		String holder = code.startsWith("6") ? a.shAccount : a.szAccount;
		int[] p = a.positions.get(code);
		int can = buy ? (int) (a.cash / now / 100) * 100 : (p == null ? 0 : p[0]);
		return line("ErrorNo", 0) + line("StockCode", code) + line("Title", s[0]) + line("Price", s[1])
				+ line("Volume", 2) + line("BuySell", book(s)) + line("BankVolume", money(a.cash))
				+ line("CommBatchEntrustInfo", 1)
				+ grid(java.util.Arrays.asList("股东帐号|股东类别|可用数量",
						holder + "|" + (code.startsWith("6") ? "SHACCOUNT" : "SZACCOUNT") + "|" + can));
	}

	/**
	 * The five-level book around the last price s[1] (high s[2], low s[3]) in the client's BuySell
	 * slots: 0 the current hand, 1-4 bid 1 and its volume, ask 1 and its volume, 5 the last price,
	 * 6-7 high and low, 8-15 bids 2-5, 16-23 asks 2-5. Levels are a step apart, the larger of one
	 * tick and 0.1% of the price (as the quote stand-in's book); bid k holds 100·k shares, ask k 120·k.
	 */
	static String book(String[] s) {
		BigDecimal now = new BigDecimal(s[1]), tick = BigDecimal.ONE.movePointLeft(now.scale());
		BigDecimal step = now.divide(BigDecimal.valueOf(1000), now.scale(), RoundingMode.DOWN).max(tick);
		String[] bid = new String[6], ask = new String[6];
		for (int k = 1; k <= 5; k++) {
			bid[k] = now.subtract(step.multiply(BigDecimal.valueOf(k))).max(tick) + "|" + 100 * k;
			ask[k] = now.add(step.multiply(BigDecimal.valueOf(k))) + "|" + 120 * k;
		}
		StringBuilder b = new StringBuilder("100|" + bid[1] + "|" + ask[1] + "|" + now + "|" + s[2] + "|" + s[3]);
		for (int k = 2; k <= 5; k++)
			b.append('|').append(bid[k]);
		for (int k = 2; k <= 5; k++)
			b.append('|').append(ask[k]);
		return b.toString();
	}

	String order(Account a, Map<String, String> f) {
		String code = f.get("stockcode");
		String[] s = stocks.get(code);
		if (s == null)
			return error(-1, "无此证券代码");
		boolean buy = "B".equalsIgnoreCase(f.get("direction"));
		double price = Double.parseDouble(f.get("price"));
		int vol = Integer.parseInt(f.get("volume"));
		if (vol <= 0 || price <= 0)
			return error(-1, "委托价格或数量不正确");
		int[] p = a.positions.get(code);
		if (buy && price * vol > a.cash)
			return error(-150906, "可用资金不足");
		if (!buy && (p == null || p[0] < vol))
			return error(-150907, "可卖股份不足");
		Order o = new Order();
		o.contract = String.valueOf(nextContract++);
		o.account = a.account;
		o.code = code;
		o.name = s[0];
		o.direction = buy ? "买入" : "卖出";
		o.holder = f.get("wtaccount");
		o.price = price;
		o.volume = vol;
		o.date = new SimpleDateFormat("yyyyMMdd").format(new Date());
		o.time = new SimpleDateFormat("HH:mm:ss").format(new Date());
		double now = Double.parseDouble(s[1]);
		if (buy ? price >= now : price <= now) {
			o.filled = vol;
			o.dealPrice = now;
			if (buy) {
				a.cash -= now * vol;
				if (p == null)
					a.positions.put(code, new int[] { vol, (int) Math.round(now * 1000) });
				else
					p[1] = (int) Math.round((p[0] * (p[1] / 1000.0) + vol * now) / (p[0] + vol) * 1000);
				if (p != null)
					p[0] += vol;
			} else {
				a.cash += now * vol;
				p[0] -= vol;
			}
		} else if (buy) {
			a.cash -= price * vol; // frozen until filled or canceled
		}
		orders.add(o);
		return error(0, "委托已成功提交，合同号：" + o.contract);
	}

	String cancel(Account a, Map<String, String> f) {
		List<String> lines = new ArrayList<String>();
		lines.add("合同号|撤单结果");
		String spec = f.containsKey("commbatchentrustinfo") ? f.get("commbatchentrustinfo") : "";
		for (String item : spec.split(";")) {
			String[] parts = item.split(",", -1);
			if (parts.length < 3)
				continue;
			String result = "撤单失败";
			for (Order o : orders)
				if (o.account.equals(a.account) && o.contract.equals(parts[2]) && !o.canceled && o.filled < o.volume) {
					o.canceled = true;
					if (o.direction.equals("买入"))
						a.cash += o.price * (o.volume - o.filled);
					result = "撤单成功";
				}
			lines.add(parts[2] + "|" + result);
		}
		return line("ErrorNo", 0) + grid(lines);
	}

	/** The past and today's orders within the request's BeginDate..EndDate (yyyymmdd; 0 leaves that end open). */
	List<Order> dated(Map<String, String> f) {
		long from = f.containsKey("begindate") ? Long.parseLong(f.get("begindate")) : 0;
		long to = f.containsKey("enddate") ? Long.parseLong(f.get("enddate")) : 0;
		String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
		List<Order> out = new ArrayList<Order>();
		List<Order> all = new ArrayList<Order>(history);
		all.addAll(orders);
		for (Order o : all) {
			long day = Long.parseLong(o.date != null ? o.date : today);
			if ((from == 0 || day >= from) && (to == 0 || day <= to))
				out.add(o);
		}
		return out;
	}

	/** The list actions: holdings, funds, cancellable orders, orders and deals, paged by StartPos/MaxCount. */
	String list(Account a, String action, Map<String, String> f) {
		List<String> rows = new ArrayList<String>();
		String title, hints = "";
		if (action.equals("117")) {
			title = "证券代码|证券名称|股票余额|可用余额|成本价|当前价|盈亏";
			hints = line("StockIndex", 0) + line("StockName", 1) + line("StockNumIndex", 2) + line("KYIndex", 3)
					+ line("KeepPriceIndex", 4);
			for (Map.Entry<String, int[]> e : a.positions.entrySet()) {
				if (e.getValue()[0] <= 0)
					continue;
				String[] s = stocks.get(e.getKey());
				double now = Double.parseDouble(s[1]), cost = e.getValue()[1] / 1000.0;
				rows.add(e.getKey() + "|" + s[0] + "|" + e.getValue()[0] + "|" + e.getValue()[0] + "|" + money(cost)
						+ "|" + s[1] + "|" + money((now - cost) * e.getValue()[0]));
			}
		} else if (action.equals("116")) {
			title = "币种|资金余额|可用资金";
			hints = line("CurrencyIndex", 0) + line("balanceIndex", 1) + line("UsableIndex", 2);
			rows.add("人民币|" + money(a.cash) + "|" + money(a.cash));
		} else if (action.equals("152") || action.equals("113") || action.equals("114") || action.equals("115")) { // 115: history
			boolean open = action.equals("152") || action.equals("113");
			title = "合同号|证券代码|证券名称|买卖|委托价格|委托数量|成交数量|股东帐号|可撤|状态";
			hints = line("ContactIndex", 0) + line("StockIndex", 1) + line("AccountIndex", 7) + line("DrawIndex", 8);
			for (Order o : action.equals("115") ? dated(f) : orders) {
				boolean live = !o.canceled && o.filled < o.volume;
				if (!o.account.equals(a.account) || (open && !live))
					continue;
				rows.add(o.contract + "|" + o.code + "|" + o.name + "|" + o.direction + "|" + money(o.price) + "|"
						+ o.volume + "|" + o.filled + "|" + o.holder + "|" + (live ? 1 : 0) + "|"
						+ (o.canceled ? "已撤" : live ? "已报" : "已成"));
			}
		} else if (action.equals("122") || action.equals("123") || action.equals("125") || action.equals("121")) {
			title = "成交日期|成交时间|证券代码|证券名称|买卖|成交价格|成交数量|合同号";
			if (action.equals("121"))
				hints = line("BuyDirection", 4);
			for (Order o : action.equals("122") ? orders : dated(f)) // 122 today's, the others dated
				if (o.account.equals(a.account) && o.filled > 0)
					rows.add(o.date + "|" + o.time + "|" + o.code + "|" + o.name + "|" + o.direction + "|"
							+ money(o.dealPrice) + "|" + o.filled + "|" + o.contract);
		} else if (action.equals("127") || action.equals("197")) { // money movements of the deals, dated
			title = "日期|时间|摘要|证券代码|证券名称|发生金额|合同号";
			for (Order o : dated(f))
				if (o.account.equals(a.account) && o.filled > 0)
					rows.add(o.date + "|" + o.time + "|证券" + o.direction + "|" + o.code + "|" + o.name + "|"
							+ money((o.direction.equals("买入") ? -1 : 1) * o.dealPrice * o.filled) + "|" + o.contract);
		} else {
			title = "日期|摘要|金额";
		}
		return page(f, title, rows, hints);
	}

	/** The logged-in account whose token the request carries, or null. */
	Account session(Map<String, String> f) {
		for (Account x : accounts.values())
			if (x.token.length() > 0 && x.token.equals(f.get("token")))
				return x;
		return null;
	}

	/** A list's page as the request asks it (StartPos, MaxCount), the title row on the first page. */
	static String page(Map<String, String> f, String title, List<String> rows, String hints) {
		int start = f.containsKey("startpos") ? Integer.parseInt(f.get("startpos")) : 0;
		int max = f.containsKey("maxcount") ? Integer.parseInt(f.get("maxcount")) : 20;
		List<String> page = new ArrayList<String>();
		if (start == 0)
			page.add(title);
		for (int i = start; i < rows.size() && page.size() < max + (start == 0 ? 1 : 0); i++)
			page.add(rows.get(i));
		return line("ErrorNo", 0) + line("MaxCount", rows.size()) + hints + grid(page);
	}
}
