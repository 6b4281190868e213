package tzttrade;

// Stand-in for the trading server's bank transfers, fund collection, passwords, customer info, account adding, OTC and exchange-listed funds, fund lists and fund (TA) accounts (per account from stubs/data/trade_more.tsv, trade_funds.tsv, trade_fundholdings.tsv).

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
 * Actions 126/128 (bank ↔ securities, bank balance), 194/195/196 (sub fund accounts, collection,
 * internal transfer), 112/173/186/205 (passwords), 13 (customer info), 200/201/208/209 (brokers,
 * branches, adding an account) and the fund actions 132-157 and 191. Every answer is computed from the
 * account's state, which each request changes.
 */
public class MoreTradeActions {
	/** What an account keeps besides TradeServer.Account. */
	public static class More {
		public String fundPassword, bank, bankPassword, servicePassword, comPassword, mobile, email, state, city, street;
		public double bankBalance;
		public final Map<String, Double> subAccounts = new LinkedHashMap<String, Double>();
		public final Map<String, int[]> funds = new LinkedHashMap<String, int[]>(); // code → {shares, dividend mode}
		public final List<String> added = new ArrayList<String>();
		public final Map<String, String> taAccounts = new LinkedHashMap<String, String>(); // fund company → TA (fund) account
	}

	/** A fund order: subscription (money) or redemption (shares). */
	public static class FundOrder {
		public String contract, account, code, kind, date;
		public double money;
		public int shares;
		public boolean canceled;
	}

	static final String[] ACTIONS = { "126", "128", "194", "195", "196", "112", "173", "186", "205", "13", "200", "201",
			"208", "209", "132", "134", "135", "136", "137", "139", "140", "141", "142", "144", "145", "146", "147", "148", "149", "153", "154", "157", "191" };

	public static boolean handles(String action) {
		return Arrays.asList(ACTIONS).contains(action);
	}

	final TradeServer server;
	public final Map<String, More> more = new LinkedHashMap<String, More>();
	final Map<String, String[]> funds = new LinkedHashMap<String, String[]>(); // code → {name, company, companyname, nav, status}
	public final List<FundOrder> fundOrders = new ArrayList<FundOrder>();
	int nextContract = 5001;

	public MoreTradeActions(TradeServer server) {
		this.server = server;
		try {
			for (String[] r : TradeServer.rows(new File("stubs/data/trade_more.tsv"))) {
				More m = new More();
				m.fundPassword = r[1];
				m.bank = r[2];
				m.bankPassword = r[3];
				m.bankBalance = Double.parseDouble(r[4]);
				m.servicePassword = r[5];
				m.comPassword = r[6];
				m.mobile = r[7];
				m.email = r[8];
				m.state = r[9];
				m.city = r[10];
				m.street = r[11];
				for (String s : r[12].split(",")) {
					String[] c = s.split(":");
					if (c.length == 2)
						m.subAccounts.put(c[0], Double.parseDouble(c[1]));
				}
				more.put(r[0], m);
			}
			for (String[] r : TradeServer.rows(new File("stubs/data/trade_funds.tsv")))
				funds.put(r[0], new String[] { r[1], r[2], r[3], r[4], r[5] });
			for (String[] r : TradeServer.rows(new File("stubs/data/trade_fundholdings.tsv")))
				more.get(r[0]).funds.put(r[1], new int[] { Integer.parseInt(r[2]), Integer.parseInt(r[3]) });
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	static String ok(String msg) {
		return TradeServer.error(0, msg);
	}

	/** The session is found by its token: 208/209 carry the account to add before the header's own. */
	String handle(String action, Map<String, String> f) {
		TradeServer.Account a = server.session(f);
		if (a == null)
			return TradeServer.error(-204007, "会话已过期，请重新登录");
		More m = more.get(a.account);
		if (action.equals("126") || action.equals("128")) {
			if (!m.bank.equals(f.get("bankindent")))
				return TradeServer.error(-126001, "银行代码不正确");
			if (action.equals("128")) {
				if (!m.bankPassword.equals(f.get("bankpassword")))
					return TradeServer.error(-126002, "银行密码错误");
				return ok("银行余额：" + TradeServer.money(m.bankBalance));
			}
			double v = Double.parseDouble(f.get("bankvolume"));
			if (v <= 0)
				return TradeServer.error(-126003, "转账金额不正确");
			if ("0".equals(f.get("bankdirection"))) {
				if (!m.bankPassword.equals(f.get("bankpassword")))
					return TradeServer.error(-126002, "银行密码错误");
				if (v > m.bankBalance)
					return TradeServer.error(-126004, "银行余额不足");
				m.bankBalance -= v;
				a.cash += v;
				return ok("银行转证券成功，金额：" + TradeServer.money(v));
			}
			if (!m.fundPassword.equals(f.get("password")))
				return TradeServer.error(-126005, "资金密码错误");
			if (v > a.cash)
				return TradeServer.error(-126006, "可取资金不足");
			a.cash -= v;
			m.bankBalance += v;
			return ok("证券转银行成功，金额：" + TradeServer.money(v));
		}
		if (action.equals("194")) {
			List<String> rows = new ArrayList<String>();
			for (Map.Entry<String, Double> e : m.subAccounts.entrySet())
				rows.add(e.getKey() + "|0|" + TradeServer.money(e.getValue()));
			return TradeServer.page(f, "资金账号|币种|可用资金", rows, TradeServer.line("JJZJZH", 0) + TradeServer.line("JJMoneyType", 1));
		}
		if (action.equals("195") || action.equals("196")) {
			String out = f.get("outfundaccount"), in = action.equals("195") ? a.fundAccount : f.get("infundaccount");
			double have = out.equals(a.fundAccount) ? a.cash : m.subAccounts.containsKey(out) ? m.subAccounts.get(out) : -1;
			if (have < 0 || !(in.equals(a.fundAccount) || m.subAccounts.containsKey(in)) || in.equals(out))
				return TradeServer.error(-196001, "资金账号不正确");
			double v = action.equals("195") ? have : Double.parseDouble(f.get("bankvolume"));
			if (v <= 0 || v > have)
				return TradeServer.error(-196002, "可用资金不足");
			if (out.equals(a.fundAccount))
				a.cash -= v;
			else
				m.subAccounts.put(out, have - v);
			if (in.equals(a.fundAccount))
				a.cash += v;
			else
				m.subAccounts.put(in, m.subAccounts.get(in) + v);
			return ok((action.equals("195") ? "归集成功" : "内转成功") + "，金额：" + TradeServer.money(v))
					+ TradeServer.grid(Arrays.asList("转出账号|转入账号", out + "|" + in));
		}
		if (action.equals("112") || action.equals("173") || action.equals("186") || action.equals("205")) {
			String old = action.equals("205") ? f.get("compassword") : f.get("password"), now = f.get("newpassword");
			String type = action.equals("186") ? "4" : action.equals("205") ? "0" : f.get("passwordtype");
			String current = type.equals("2") ? a.password : type.equals("1") ? m.fundPassword
					: type.equals("4") ? m.servicePassword : m.comPassword;
			if (!current.equals(old))
				return TradeServer.error(-112001, "原密码错误");
			if (now == null || now.length() == 0)
				return TradeServer.error(-112002, "新密码不能为空");
			if (type.equals("2"))
				a.password = now;
			else if (type.equals("1"))
				m.fundPassword = now;
			else if (type.equals("4"))
				m.servicePassword = now;
			else
				m.comPassword = now;
			return ok("密码修改成功");
		}
		if (action.equals("13")) {
			if (!a.password.equals(f.get("password")))
				return TradeServer.error(-13001, "交易密码错误");
			if ("1".equals(f.get("direction"))) {
				m.mobile = f.get("mobilecode");
				m.email = f.get("email");
				m.state = f.get("state");
				m.city = f.get("city");
				m.street = f.get("street");
				return TradeServer.line("Direction", 1) + ok("客户资料修改成功");
			}
			return TradeServer.line("Direction", 0) + TradeServer.line("ErrorNo", 0) + TradeServer.line("userName", a.name)
					+ TradeServer.line("mobileNo", m.mobile) + TradeServer.line("email", m.email)
					+ TradeServer.line("state", m.state) + TradeServer.line("city", m.city) + TradeServer.line("street", m.street);
		}
		if (action.equals("200"))
			return TradeServer.line("ErrorNo", 0) + TradeServer.grid(Arrays.asList("1|示例证券")); // no title row: read from row 0
		if (action.equals("201")) {
			if (!"1".equals(f.get("yybcode")))
				return TradeServer.error(-201001, "无此券商");
			// the branch asks an account that has a communication password (trade_more.tsv) for it on 208
			return TradeServer.line("accounttype", "ZJACCOUNT|资金账号|SHACCOUNT|上海股东账号") + TradeServer.line("ComPassword", 1)
					+ TradeServer.line("ErrorNo", 0) + TradeServer.grid(Arrays.asList("0101|济南营业部"));
		}
		if (action.equals("208") || action.equals("209")) {
			// the caller's account lines come first: the account to add, not the logged-in one
			String other = f.get("account");
			String password = server.accounts.containsKey(other) ? server.accounts.get(other).password
					: server.margin.accounts.containsKey(other) ? server.margin.accounts.get(other).password : null;
			if (password == null || !"0101".equals(f.get("yybcode")))
				return TradeServer.error(-208001, "账号不存在");
			if (action.equals("209"))
				return ok("账号可以添加");
			if (!password.equals(f.get("password")))
				return TradeServer.error(-208002, "账号密码错误");
			if (more.containsKey(other) && !more.get(other).comPassword.equals(f.get("compassword")))
				return TradeServer.error(-208003, "通讯密码错误");
			if (!m.added.contains(other))
				m.added.add(other);
			return ok("添加账号成功");
		}
		return funds(a, m, action, f);
	}

	String funds(TradeServer.Account a, More m, String action, Map<String, String> f) {
		String code = f.get("fundcode");
		String[] fund = code == null ? null : funds.get(code);
		if (action.equals("145") || action.equals("149")) { // one fund, or all of them for an empty FUNDCODE (4009) and 149
			if (fund == null && code != null && code.length() > 0)
				return TradeServer.error(-145001, "无此基金");
			List<String> rows = new ArrayList<String>();
			for (Map.Entry<String, String[]> e : funds.entrySet())
				if (fund == null || e.getKey().equals(code))
					rows.add(e.getKey() + "|" + e.getValue()[0] + "|" + e.getValue()[1] + "|" + e.getValue()[4] + "|" + e.getValue()[3] + "|" + e.getValue()[2]);
			return TradeServer.page(f, "基金代码|基金名称|基金公司代码|基金状态|净值|基金公司名称", rows,
					TradeServer.line("JJGSMC", 5) + TradeServer.line("JJDMIndex", 0) + TradeServer.line("JJMCIndex", 1) + TradeServer.line("JJGSDM", 2)
							+ TradeServer.line("JJStateIndex", 3) + TradeServer.line("PriceIndex", 4));
		}
		if (action.equals("132"))
			return TradeServer.page(f, "币种|资金余额|可用资金", Arrays.asList("人民币|" + TradeServer.money(a.cash) + "|" + TradeServer.money(a.cash)),
					TradeServer.line("CurrencyIndex", 0) + TradeServer.line("balanceIndex", 1) + TradeServer.line("UsableIndex", 2));
		if (action.equals("137") || action.equals("191")) { // 191: the same holdings, for redeem / apply (4022)
			List<String> rows = new ArrayList<String>();
			for (Map.Entry<String, int[]> e : m.funds.entrySet())
				if (e.getValue()[0] > 0)
					rows.add(e.getKey() + "|" + funds.get(e.getKey())[0] + "|" + e.getValue()[0] + "|" + e.getValue()[0] + "|"
							+ funds.get(e.getKey())[1] + "|" + e.getValue()[1] + "|1");
			String h = TradeServer.line("StockIndex", 0) + TradeServer.line("JJDMIndex", 0) + TradeServer.line("JJMCIndex", 1)
					+ TradeServer.line("StockNumIndex", 2) + TradeServer.line("JJKYIndex", 3) + TradeServer.line("JJGSDM", 4)
					+ TradeServer.line("CurrentSet", 5) + TradeServer.line("DrawIndex", 6);
			return TradeServer.page(f, "基金代码|基金名称|基金份额|可用份额|基金公司|分红方式|可赎回", rows, h);
		}
		if (action.equals("144") || action.equals("139") || action.equals("140")) {
			if (fund == null || !fund[1].equals(f.get("jjdjgsdm")))
				return TradeServer.error(-144001, "基金代码或基金公司不正确");
			boolean redeem = action.equals("140");
			double v = Double.parseDouble(redeem ? f.get("price") : f.get("money"));
			int[] held = m.funds.get(code);
			if (v <= 0 || (redeem ? held == null || held[0] < v : v > a.cash))
				return TradeServer.error(-144002, redeem ? "可用份额不足" : "可用资金不足");
			FundOrder o = new FundOrder();
			o.contract = String.valueOf(nextContract++);
			o.account = a.account;
			o.code = code;
			o.kind = action.equals("144") ? "认购" : redeem ? "赎回" : "申购";
			o.date = new SimpleDateFormat("yyyyMMdd").format(new Date());
			if (redeem) {
				o.shares = (int) v;
				held[0] -= o.shares;
			} else {
				o.money = v;
				a.cash -= v;
			}
			fundOrders.add(o);
			return ok("委托已提交，合同号：" + o.contract);
		}
		if (action.equals("146") || action.equals("147") || action.equals("148")) {
			// on-exchange: 146 subscribe at PRICE (VOLUME = 认购金额), 147 purchase (VOLUME = 申购金额) and 148 redeem (shares) at the last price
			String[] s = server.stocks.get(code);
			double vol = Double.parseDouble(f.get("volume"));
			double price = action.equals("146") ? Double.parseDouble(f.get("price")) : s == null ? 0 : Double.parseDouble(s[1]);
			double money = action.equals("148") ? price * vol : vol;
			int[] p = server.accounts.get(a.account).positions.get(code);
			if (vol <= 0 || price <= 0)
				return TradeServer.error(-146001, "基金代码或数量不正确");
			if (action.equals("148") ? p == null || p[0] < vol : money > a.cash)
				return TradeServer.error(-146002, action.equals("148") ? "可用份额不足" : "可用资金不足");
			FundOrder o = new FundOrder();
			o.contract = String.valueOf(nextContract++);
			o.account = a.account;
			o.code = code;
			o.kind = action.equals("146") ? "场内认购" : action.equals("147") ? "场内申购" : "场内赎回";
			o.date = new SimpleDateFormat("yyyyMMdd").format(new Date());
			o.shares = (int) (action.equals("148") ? vol : vol / price);
			o.money = money;
			if (action.equals("148")) {
				p[0] -= o.shares;
				a.cash += o.money;
			} else
				a.cash -= o.money;
			fundOrders.add(o);
			return ok("委托已提交，合同号：" + o.contract);
		}
		if (action.equals("134") || action.equals("157") || action.equals("135") || action.equals("136")) {
			// 136: the fund orders within BeginDate..EndDate, 135: those of them not canceled
			long from = f.containsKey("begindate") ? Long.parseLong(f.get("begindate")) : 0;
			long to = f.containsKey("enddate") ? Long.parseLong(f.get("enddate")) : 0;
			boolean dated = action.equals("135") || action.equals("136");
			List<String> rows = new ArrayList<String>();
			for (FundOrder o : fundOrders)
				if (o.account.equals(a.account) && (action.equals("157") || action.equals("136") || !o.canceled)
						&& (!dated || (from == 0 || Long.parseLong(o.date) >= from) && (to == 0 || Long.parseLong(o.date) <= to))) {
					String[] fd = funds.containsKey(o.code) ? funds.get(o.code) : new String[] { server.stocks.get(o.code)[0], "" };
					rows.add(o.contract + "|" + o.code + "|" + fd[0] + "|" + o.kind + "|" + TradeServer.money(o.money)
							+ "|" + o.shares + "|" + o.date + "|" + a.fundAccount + "|" + fd[1] + "|"
							+ (o.canceled ? "已撤" : "已报") + "|" + (o.shares == 0 ? 1 : 0));
				}
			String h = TradeServer.line("ContactIndex", 0) + TradeServer.line("JJDMIndex", 1) + TradeServer.line("JJMCIndex", 2)
					+ TradeServer.line("AmountIndex", 4) + TradeServer.line("FEAmountIndex", 5) + TradeServer.line("DateIndex", 6)
					+ TradeServer.line("JJAccountIndex", 7) + TradeServer.line("JJGSDM", 8) + TradeServer.line("IsJERG", 10);
			return TradeServer.page(f, "合同号|基金代码|基金名称|业务|委托金额|委托份额|委托日期|基金账号|基金公司|状态|金额委托", rows, h);
		}
		if (action.equals("141")) {
			for (FundOrder o : fundOrders)
				if (o.account.equals(a.account) && o.contract.equals(f.get("contactid")) && !o.canceled
						&& !o.kind.startsWith("场内")) { // on-exchange orders are done at once
					o.canceled = true;
					if (o.shares > 0)
						m.funds.get(o.code)[0] += o.shares;
					else
						a.cash += o.money;
					return ok("撤单成功，合同号：" + o.contract);
				}
			return TradeServer.error(-141001, "该委托不能撤单");
		}
		if (action.equals("142")) {
			int[] held = m.funds.get(code);
			int mode = Integer.parseInt(f.get("fhtype"));
			if (held == null || mode < 0 || mode > 1)
				return TradeServer.error(-142001, "没有该基金的份额或分红方式不正确");
			held[1] = mode;
			return ok("分红方式设置成功");
		}
		if (action.equals("154")) {
			List<String> rows = new ArrayList<String>();
			for (String[] fd : funds.values())
				if (!rows.contains(fd[1] + "|" + fd[2]))
					rows.add(fd[1] + "|" + fd[2]);
			return TradeServer.page(f, "基金公司代码|基金公司名称", rows, TradeServer.line("JJGSDM", 0) + TradeServer.line("JJGSMC", 1));
		}
		// 153: open (0) or register (1) a TA account with a fund company
		String company = f.get("jjdjgsdm");
		boolean known = false;
		for (String[] fd : funds.values())
			known |= fd[1].equals(company);
		if (!known)
			return TradeServer.error(-153001, "无此基金公司");
		if (m.taAccounts.containsKey(company))
			return TradeServer.error(-153002, "已开立该基金公司账户");
		boolean register = "1".equals(f.get("action_in"));
		String ta = register ? f.get("jjtadm") : company + a.account;
		if (ta == null || ta.trim().length() == 0)
			return TradeServer.error(-153003, "请输入已有的基金账号");
		m.taAccounts.put(company, ta);
		return ok((register ? "基金账户登记成功" : "基金账户开户成功") + "，基金账号：" + ta);
	}
}
