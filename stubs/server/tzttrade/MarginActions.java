package tzttrade;

// Stand-in for the trading server's margin (credit) actions 104 and 400-449, per margin account from stubs/data/trade_margin.tsv.

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Each margin account keeps cash, collateral, financing debt, securities borrowed, credit limits,
 * orders and bank transfers; every answer is computed from them. Orders priced through the
 * current price fill at once (at that price), others stay open until cancelled (401).
 * Credit types (CREDITTYPE of 428/429/400): 1 信用买入, 2 信用卖出, 3 融资买入, 4 融券卖出,
 * 5 买券还券, 6 卖券还款; 422 is 现券还券.
 */
public class MarginActions {
	/** A margin account. Positions and borrowed: code → {shares, cost×1000}. */
	public static class Account {
		public String account, password, fundPassword, name, fundAccount, shAccount, szAccount, bank,
				bankPassword, token = "";
		public double cash, financeLimit, shortLimit, debt, bankBalance;
		public final Map<String, int[]> collateral = new LinkedHashMap<String, int[]>();
		public final Map<String, int[]> borrowed = new LinkedHashMap<String, int[]>();
		public final List<String> transfers = new ArrayList<String>();
	}

	/** A margin order, with its credit type, the price it filled at and (when financed or lent) its contract amount. */
	public static class Order {
		public String contract, account, code, name, kind, holder, date, time;
		public double price, dealPrice;
		public int volume, filled, creditType;
		public boolean canceled;
	}

	static final String[] KINDS = { "现券还券", "信用买入", "信用卖出", "融资买入", "融券卖出", "买券还券", "卖券还款" };

	final TradeServer server;
	public final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	public final List<Order> orders = new ArrayList<Order>();
	int nextContract = 9001;

	public MarginActions(TradeServer server) {
		this.server = server;
		try {
			for (String[] r : TradeServer.rows(new File("stubs/data/trade_margin.tsv"))) {
				Account a = new Account();
				a.account = r[0];
				a.password = r[1];
				a.fundPassword = r[2];
				a.name = r[3];
				a.fundAccount = r[4];
				a.cash = Double.parseDouble(r[5]);
				a.shAccount = r[6];
				a.szAccount = r[7];
				a.financeLimit = Double.parseDouble(r[8]);
				a.shortLimit = Double.parseDouble(r[9]);
				a.debt = Double.parseDouble(r[10]);
				a.bank = r[11];
				a.bankBalance = Double.parseDouble(r[12]);
				a.bankPassword = r[13];
				for (String p : r[14].split(",")) {
					String[] c = p.split(":");
					if (c.length == 3)
						a.collateral.put(c[0], new int[] { Integer.parseInt(c[1]), (int) Math.round(Double.parseDouble(c[2]) * 1000) });
				}
				for (String p : r[15].split(",")) {
					String[] c = p.split(":");
					if (c.length == 2)
						a.borrowed.put(c[0], new int[] { Integer.parseInt(c[1]), 0 });
				}
				accounts.put(a.account, a);
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** The actions answered here: margin login and the credit range (header set A). */
	public static boolean handles(String action) {
		if (action.equals("104"))
			return true;
		try {
			int n = Integer.parseInt(action);
			return n >= 400 && n <= 449;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	static String line(String k, Object v) {
		return TradeServer.line(k, v);
	}

	static String ok(String msg) {
		return TradeServer.error(0, msg);
	}

	static String fail(String msg) {
		return TradeServer.error(-1, msg);
	}

	double now(String code) {
		return Double.parseDouble(server.stocks.get(code)[1]);
	}

	String holder(Account a, String code) {
		return code.startsWith("6") ? a.shAccount : a.szAccount;
	}

	static int shares(Map<String, int[]> m, String code) {
		int[] p = m.get(code);
		return p == null ? 0 : p[0];
	}

	static void add(Map<String, int[]> m, String code, int vol, double price) {
		int[] p = m.get(code);
		if (p == null)
			m.put(code, new int[] { vol, (int) Math.round(price * 1000) });
		else {
			if (vol > 0 && p[0] + vol > 0)
				p[1] = (int) Math.round((p[0] * (p[1] / 1000.0) + vol * price) / (p[0] + vol) * 1000);
			p[0] += vol;
		}
	}

	/** Value of the collateral at current prices plus cash. */
	double assets(Account a) {
		double v = a.cash;
		for (Map.Entry<String, int[]> e : a.collateral.entrySet())
			v += e.getValue()[0] * now(e.getKey());
		return v;
	}

	double shortDebt(Account a) {
		double v = 0;
		for (Map.Entry<String, int[]> e : a.borrowed.entrySet())
			v += e.getValue()[0] * now(e.getKey());
		return v;
	}

	public String handle(String action, Map<String, String> f) {
		if (action.equals("104")) {
			Account a = accounts.get(f.get("account"));
			if (a == null || !a.password.equals(f.get("password")))
				return TradeServer.error(-100, "信用账号或密码错误");
			a.token = "TKR" + a.account + System.nanoTime();
			return line("ErrorNo", 0) + line("Token", a.token) + line("QsName", "信用交易") + line("fundaccount", a.fundAccount)
					+ line("UserCode", a.account) + line("UserName", a.name) + line("DisplayPreset", 0)
					+ TradeServer.grid(Arrays.asList("银行代码|银行名称|币种代码|币种|银行密码", "ICBC|" + a.bank + "|0|人民币|1"));
		}
		Account a = null;
		for (Account x : accounts.values())
			if (x.token.length() > 0 && x.token.equals(f.get("token")))
				a = x;
		if (a == null)
			return TradeServer.error(-204007, "会话已过期，请重新登录");
		if (action.equals("428") || action.equals("429"))
			return quote(a, action.equals("428"), f);
		if (action.equals("400") || action.equals("422"))
			return order(a, action.equals("422") ? 0 : Integer.parseInt(f.get("credittype")), f);
		if (action.equals("401"))
			return cancel(a, f);
		if (action.equals("421"))
			return repay(a, Double.parseDouble(f.get("volume")));
		if (action.equals("425"))
			return bank(a, f);
		if (action.equals("430"))
			return collateral(a, f);
		if (action.equals("432"))
			return password(a, f);
		if (action.equals("440"))
			return vote(a, f);
		return list(a, action, f);
	}

	/** 428 / 429: the stock, its book, and per credit shareholder account what the credit type allows. */
	String quote(Account a, boolean buy, Map<String, String> f) {
		String code = f.get("stockcode");
		String[] s = server.stocks.get(code);
		if (s == null)
			return TradeServer.error(-1, "无此证券代码");
		int type = f.containsKey("credittype") ? Integer.parseInt(f.get("credittype")) : 1;
		double price = f.containsKey("price") && f.get("price").length() > 0 ? Double.parseDouble(f.get("price")) : now(code);
		StringBuilder bs = new StringBuilder("100");
		for (int i = 1; i <= 23; i++)
			bs.append('|').append(i == 5 ? s[1] : i == 6 ? s[2] : i == 7 ? s[3] : (i < 8) == (i % 2 == 1) ? s[1] : "100");
		long can;
		if (type == 3)
			can = (long) ((a.financeLimit - a.debt) / price / 100) * 100;
		else if (type == 4)
			can = (long) ((a.shortLimit - shortDebt(a)) / price / 100) * 100;
		else if (buy)
			can = (long) (a.cash / price / 100) * 100;
		else
			can = shares(a.collateral, code);
		return line("ErrorNo", 0) + line("StockCode", code) + line("Title", s[0]) + line("Price", s[1]) + line("Volume", 2)
				+ line("BuySell", bs) + line("BankVolume", TradeServer.money(a.cash))
				+ TradeServer.grid(Arrays.asList("股东帐号|股东类别|可用",
						holder(a, code) + "|" + (code.startsWith("6") ? "SHACCOUNT" : "SZACCOUNT") + "|" + can));
	}

	/** 400 (credit types 1-6) and 422 (现券还券): checks the limits, fills at the current price when the order crosses it. */
	String order(Account a, int type, Map<String, String> f) {
		String code = f.get("stockcode");
		String[] s = server.stocks.get(code);
		if (s == null)
			return TradeServer.error(-1, "无此证券代码");
		int vol = Integer.parseInt(f.get("volume"));
		double price = type == 0 ? now(code) : Double.parseDouble(f.get("price"));
		if (vol <= 0 || price <= 0)
			return fail("委托价格或数量不正确");
		boolean buy = type == 1 || type == 3 || type == 5;
		if (type == 1 || type == 5) {
			if (price * vol > a.cash)
				return TradeServer.error(-150906, "可用资金不足");
		} else if (type == 3) {
			if (a.debt + price * vol > a.financeLimit)
				return fail("融资额度不足");
		} else if (type == 4) {
			if (shortDebt(a) + price * vol > a.shortLimit)
				return fail("融券额度不足");
		} else if (type == 2 || type == 6 || type == 0) {
			if (shares(a.collateral, code) < vol)
				return TradeServer.error(-150907, "可用股份不足");
			if (type == 0 && shares(a.borrowed, code) < vol)
				return fail("融券负债不足");
		} else
			return fail("交易类别不正确");
		Order o = new Order();
		o.contract = String.valueOf(nextContract++);
		o.account = a.account;
		o.code = code;
		o.name = s[0];
		o.creditType = type;
		o.kind = KINDS[type];
		o.holder = f.get("wtaccount");
		o.price = price;
		o.volume = vol;
		o.date = new SimpleDateFormat("yyyyMMdd").format(new Date());
		o.time = new SimpleDateFormat("HH:mm:ss").format(new Date());
		double now = now(code);
		if (type == 0 || (buy ? price >= now : price <= now)) {
			o.filled = vol;
			o.dealPrice = type == 0 ? price : now;
			double amount = o.dealPrice * vol;
			if (type == 1 || type == 3) {
				add(a.collateral, code, vol, now);
				if (type == 1)
					a.cash -= amount;
				else
					a.debt += amount;
			} else if (type == 5) {
				a.cash -= amount;
				int back = Math.min(vol, shares(a.borrowed, code));
				add(a.borrowed, code, -back, 0);
				add(a.collateral, code, vol - back, now);
			} else if (type == 2 || type == 6) {
				add(a.collateral, code, -vol, 0);
				double repaid = type == 6 ? Math.min(a.debt, amount) : 0;
				a.debt -= repaid;
				a.cash += amount - repaid;
			} else if (type == 4) {
				add(a.borrowed, code, vol, now);
				a.cash += amount;
			} else {
				add(a.collateral, code, -vol, 0);
				add(a.borrowed, code, -vol, 0);
			}
		}
		orders.add(o);
		return ok("委托已成功提交，合同号：" + o.contract);
	}

	/** 401: only an open (unfilled, not cancelled) order of this account, found by contract and shareholder account. */
	String cancel(Account a, Map<String, String> f) {
		for (Order o : orders)
			if (o.account.equals(a.account) && o.contract.equals(f.get("contactid"))) {
				if (!o.holder.equals(f.get("account")))
					return fail("股东帐号与委托不符");
				if (o.canceled || o.filled >= o.volume)
					return TradeServer.error(-1, "该委托已成交或已撤，不能撤单");
				o.canceled = true;
				return ok("撤单已成功提交，合同号：" + o.contract);
			}
		return fail("无此委托");
	}

	/** 421: direct repayment from cash, at most the debt. */
	String repay(Account a, double amount) {
		if (amount <= 0 || amount > a.cash)
			return fail("还款金额超过可用资金");
		double repaid = Math.min(amount, a.debt);
		a.debt -= repaid;
		a.cash -= repaid;
		return ok("还款成功，还款金额：" + TradeServer.money(repaid));
	}

	/** 425: BANKDIRECTION 0 bank → securities (bank password), 1 securities → bank (fund password). */
	String bank(Account a, Map<String, String> f) {
		double v = Double.parseDouble(f.get("bankvolume"));
		boolean in = "0".equals(f.get("bankdirection"));
		if (v <= 0)
			return fail("转账金额不正确");
		if (in ? !a.bankPassword.equals(f.get("bankpassword")) : !a.fundPassword.equals(f.get("fetchpassword")))
			return fail(in ? "银行密码错误" : "资金密码错误");
		if (v > (in ? a.bankBalance : a.cash))
			return fail(in ? "银行余额不足" : "可取资金不足");
		a.bankBalance += in ? -v : v;
		a.cash += in ? v : -v;
		a.transfers.add(new SimpleDateFormat("yyyyMMdd").format(new Date()) + "|" + (in ? "银行转证券" : "证券转银行") + "|"
				+ TradeServer.money(v) + "|" + a.bank);
		return ok("转账申请已提交");
	}

	/** 430: Direction 1 ordinary → credit, 2 credit → ordinary; the ordinary account is found by its shareholder account (PWTACCOUNT). */
	String collateral(Account a, Map<String, String> f) {
		String code = f.get("stockcode");
		int vol = Integer.parseInt(f.get("volume"));
		TradeServer.Account n = null;
		for (TradeServer.Account x : server.accounts.values())
			if (x.shAccount.equals(f.get("pwtaccount")) || x.szAccount.equals(f.get("pwtaccount")))
				n = x;
		if (n == null || server.stocks.get(code) == null || vol <= 0)
			return fail("普通帐号或证券代码不正确");
		boolean toCredit = "1".equals(f.get("direction"));
		int[] p = n.positions.get(code);
		int have = toCredit ? (p == null ? 0 : p[0]) : shares(a.collateral, code);
		if (have < vol)
			return fail("可划转数量不足");
		if (toCredit) {
			p[0] -= vol;
			add(a.collateral, code, vol, p[1] / 1000.0);
		} else {
			int[] c = a.collateral.get(code);
			if (p == null)
				n.positions.put(code, new int[] { vol, c[1] });
			else
				p[0] += vol;
			c[0] -= vol;
		}
		return ok("担保品划转已提交");
	}

	/** 432: PasswordType 2 trade password, 1 fund password. */
	String password(Account a, Map<String, String> f) {
		boolean trade = "2".equals(f.get("passwordtype"));
		if (!(trade ? a.password : a.fundPassword).equals(f.get("password")))
			return fail("原密码错误");
		if (trade)
			a.password = f.get("newpassword");
		else
			a.fundPassword = f.get("newpassword");
		return ok("密码修改成功");
	}

	/** 440: a vote entrust for a stock held as collateral; recorded as an order that cannot be cancelled. */
	String vote(Account a, Map<String, String> f) {
		String code = f.get("stockcode");
		if (server.stocks.get(code) == null || shares(a.collateral, code) <= 0)
			return fail("未持有该证券，不能投票");
		Order o = new Order();
		o.contract = String.valueOf(nextContract++);
		o.account = a.account;
		o.code = code;
		o.name = server.stocks.get(code)[0];
		o.creditType = -1;
		o.kind = "投票";
		o.holder = f.get("wtaccount");
		o.price = o.dealPrice = Double.parseDouble(f.get("price"));
		o.volume = Integer.parseInt(f.get("volume"));
		o.filled = o.volume;
		o.date = new SimpleDateFormat("yyyyMMdd").format(new Date());
		o.time = new SimpleDateFormat("HH:mm:ss").format(new Date());
		orders.add(o);
		return ok("投票委托已提交，合同号：" + o.contract);
	}

	String orderRow(Order o) {
		boolean live = !o.canceled && o.filled < o.volume;
		return o.date + "|" + o.contract + "|" + o.holder + "|" + o.code + "|" + o.name + "|" + (o.creditType == 1 || o.creditType == 3 || o.creditType == 5 ? "买入" : "卖出")
				+ "|" + TradeServer.money(o.price) + "|" + o.volume + "|" + o.filled + "|" + o.kind + "|"
				+ (o.canceled ? "已撤" : live ? "已报" : "已成") + "|" + o.time + "|" + (live ? 1 : 0);
	}

	/** The margin list actions, paged by StartPos/MaxCount; 403/408 filtered by StockCode when given. */
	String list(Account a, String action, Map<String, String> f) {
		List<String> rows = new ArrayList<String>();
		String title, hints = "";
		String only = f.containsKey("stockcode") && f.get("stockcode").length() > 0 ? f.get("stockcode") : null;
		if (action.equals("402") || action.equals("406")) {
			title = "币种|资金余额|可用资金|融资额度|融资负债|融券负债|可还金额";
			hints = line("CurrencyIndex", 0) + line("ZFZIndex", 4) + line("KYIndex", 6);
			rows.add("人民币|" + TradeServer.money(a.cash) + "|" + TradeServer.money(a.cash) + "|" + TradeServer.money(a.financeLimit)
					+ "|" + TradeServer.money(a.debt) + "|" + TradeServer.money(shortDebt(a)) + "|"
					+ TradeServer.money(Math.min(a.cash, a.debt)));
		} else if (action.equals("403") || action.equals("412")) {
			title = "证券代码|证券名称|股票余额|可用余额|成本价|当前价|盈亏|股东帐号";
			hints = line("StockIndex", 0) + line("StockName", 1) + line("StockCodeIndex", 0) + line("KYIndex", 3);
			for (Map.Entry<String, int[]> e : a.collateral.entrySet()) {
				int n = e.getValue()[0];
				if (n <= 0 || (only != null && !only.equals(e.getKey())))
					continue;
				double now = now(e.getKey()), cost = e.getValue()[1] / 1000.0;
				rows.add(e.getKey() + "|" + server.stocks.get(e.getKey())[0] + "|" + n + "|" + n + "|" + TradeServer.money(cost) + "|"
						+ TradeServer.money(now) + "|" + TradeServer.money((now - cost) * n) + "|" + holder(a, e.getKey()));
			}
		} else if (action.equals("408")) {
			title = "证券代码|证券名称|股东帐号|融券数量|当前价|市值|未还数量";
			hints = line("StockIndex", 0) + line("StockName", 1) + line("StockCodeIndex", 0) + line("DebitAmountIndex", 6);
			for (Map.Entry<String, int[]> e : a.borrowed.entrySet()) {
				int n = e.getValue()[0];
				if (n <= 0 || (only != null && !only.equals(e.getKey())))
					continue;
				rows.add(e.getKey() + "|" + server.stocks.get(e.getKey())[0] + "|" + holder(a, e.getKey()) + "|" + n + "|"
						+ TradeServer.money(now(e.getKey())) + "|" + TradeServer.money(n * now(e.getKey())) + "|" + n);
			}
		} else if (action.equals("416")) {
			title = "证券代码|证券名称|融券保证金比例";
			hints = line("StockIndex", 0) + line("StockName", 1);
			for (Map.Entry<String, String[]> e : new java.util.TreeMap<String, String[]>(server.stocks).entrySet())
				rows.add(e.getKey() + "|" + e.getValue()[0] + "|0.50");
		} else if (action.equals("404") || action.equals("413") || action.equals("414") || action.equals("407")) {
			title = "委托日期|合同号|股东帐号|证券代码|证券名称|买卖|委托价格|委托数量|成交数量|交易类型|状态|委托时间|可撤";
			hints = line("DateIndex", 0) + line("ContactIndex", 1) + line("AccountIndex", 2) + line("StockIndex", 3)
					+ line("PriceIndex", 6) + line("AmountIndex", 7) + line("DrawIndex", 12);
			for (Order o : orders)
				if (o.account.equals(a.account))
					rows.add(orderRow(o));
		} else if (action.equals("405") || action.equals("411")) {
			title = "成交日期|成交时间|合同号|证券代码|证券名称|成交价格|成交数量|交易类型";
			for (Order o : orders)
				if (o.account.equals(a.account) && o.filled > 0)
					rows.add(o.date + "|" + o.time + "|" + o.contract + "|" + o.code + "|" + o.name + "|" + TradeServer.money(o.dealPrice)
							+ "|" + o.filled + "|" + o.kind);
		} else if (action.equals("426")) {
			title = "合约日期|合同号|证券代码|证券名称|合约类型|合约数量|合约金额";
			for (Order o : orders)
				if (o.account.equals(a.account) && o.filled > 0 && (o.creditType == 3 || o.creditType == 4))
					rows.add(o.date + "|" + o.contract + "|" + o.code + "|" + o.name + "|" + (o.creditType == 3 ? "融资" : "融券") + "|"
							+ o.filled + "|" + TradeServer.money(o.filled * o.dealPrice));
		} else if (action.equals("433")) {
			title = "日期|业务|金额|银行";
			rows.addAll(a.transfers);
		} else if (action.equals("437")) {
			title = "银行|币种|银行余额";
			rows.add(a.bank + "|人民币|" + TradeServer.money(a.bankBalance));
		} else if (action.equals("441")) {
			double debt = a.debt + shortDebt(a);
			title = "资产总值|负债总额|维持担保比例|融资额度|融券额度";
			rows.add(TradeServer.money(assets(a)) + "|" + TradeServer.money(debt) + "|"
					+ (debt > 0 ? String.format("%.2f%%", assets(a) / debt * 100) : "--") + "|" + TradeServer.money(a.financeLimit) + "|"
					+ TradeServer.money(a.shortLimit));
		} else {
			title = "日期|摘要|金额";
		}
		return TradeServer.page(f, title, rows, hints);
	}
}
