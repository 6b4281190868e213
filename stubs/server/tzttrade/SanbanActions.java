package tzttrade;

// Stand-in for the trading server's third-board (三板) actions: orders 178, quote list 199, order list 179 and cancel 198 (stocks from stubs/data/trade_sanban.tsv, other seats' offers from trade_sanban_offers.tsv).

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Third-board orders are offers: 意向 (PRICETYPE a) is only listed; 定价 (b) deals at once with a
 * standing opposite 定价 offer whose price it meets, else it is listed; 确认 (c) deals with the offer
 * named by CONFERNO (约定号) and OPPOSEATNO (席位号). A listed offer freezes the buyer's money or the
 * seller's shares until it deals or is canceled (198). 199 lists the live offers of one kind
 * (YXMMLB: OB/OS 定价 buy/sell, HB/HS 意向 buy/sell), 179 the account's own orders.
 */
public class SanbanActions {
	/** A third-board offer: one of ours (account set) or another seat's (account null). */
	public static class Offer {
		public String contract, account, seat, holder, code, direction, type, date;
		public double price;
		public int volume, filled;
		public boolean canceled;

		boolean live() {
			return !canceled && filled < volume;
		}
	}

	static final String OUR_SEAT = "000001";

	public static boolean handles(String action) {
		return Arrays.asList("178", "179", "198", "199").contains(action);
	}

	final TradeServer server;
	public final List<Offer> offers = new ArrayList<Offer>();
	int nextContract = 7001;

	public SanbanActions(TradeServer server) {
		this.server = server;
		try {
			for (String[] r : TradeServer.rows(new File("stubs/data/trade_sanban.tsv")))
				server.stocks.put(r[0], new String[] { r[1], r[2], r[3], r[4] });
			for (String[] r : TradeServer.rows(new File("stubs/data/trade_sanban_offers.tsv"))) {
				Offer o = new Offer();
				o.contract = r[0];
				o.seat = r[1];
				o.holder = r[2];
				o.code = r[3];
				o.direction = r[4];
				o.type = r[5];
				o.price = Double.parseDouble(r[6]);
				o.volume = Integer.parseInt(r[7]);
				o.date = new SimpleDateFormat("yyyyMMdd").format(new Date());
				offers.add(o);
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	String handle(TradeServer.Account a, String action, Map<String, String> f) {
		if (action.equals("178"))
			return order(a, f);
		if (action.equals("198")) {
			for (Offer o : offers)
				if (a.account.equals(o.account) && o.contract.equals(f.get("contactid")) && o.live()) {
					o.canceled = true;
					release(a, o);
					return TradeServer.line("ErrorNo", 0)
							+ TradeServer.grid(Arrays.asList("合同号|撤单结果", o.contract + "|撤单成功"));
				}
			return TradeServer.error(-198001, "该委托不能撤单");
		}
		String code = f.containsKey("stockcode") ? f.get("stockcode") : "";
		List<String> rows = new ArrayList<String>();
		String title, hints = TradeServer.line("ContactIndex", 0) + TradeServer.line("ydhindex", 0)
				+ TradeServer.line("StockIndex", 1);
		if (action.equals("199")) {
			String kind = f.containsKey("yxmmlb") ? f.get("yxmmlb") : "";
			title = "约定号|证券代码|证券名称|买卖|价格|数量|席位号|股东帐号";
			hints += TradeServer.line("xwhindex", 6) + TradeServer.line("AccountIndex", 7);
			for (Offer o : offers)
				if (o.live() && kind.length() == 2 && o.type.equals(kind.charAt(0) == 'O' ? "b" : "a")
						&& o.direction.equals(kind.substring(1)) && (code.length() == 0 || code.equals(o.code)))
					rows.add(o.contract + "|" + o.code + "|" + server.stocks.get(o.code)[0] + "|" + name(o) + "|"
							+ TradeServer.money(o.price) + "|" + (o.volume - o.filled) + "|" + o.seat + "|" + o.holder);
		} else { // 179
			title = "合同号|证券代码|证券名称|买卖|报价类型|委托价格|委托数量|成交数量|股东帐号|席位号|可撤|状态";
			hints += TradeServer.line("AccountIndex", 8) + TradeServer.line("xwhindex", 9) + TradeServer.line("DrawIndex", 10);
			for (Offer o : offers)
				if (a.account.equals(o.account) && (code.length() == 0 || code.equals(o.code)))
					rows.add(o.contract + "|" + o.code + "|" + server.stocks.get(o.code)[0] + "|" + name(o) + "|"
							+ (o.type.equals("a") ? "意向" : o.type.equals("b") ? "定价" : "确认") + "|"
							+ TradeServer.money(o.price) + "|" + o.volume + "|" + o.filled + "|" + o.holder + "|" + o.seat + "|"
							+ (o.live() ? 1 : 0) + "|" + (o.canceled ? "已撤" : o.live() ? "已报" : "已成"));
		}
		return TradeServer.page(f, title, rows, hints);
	}

	static String name(Offer o) {
		return o.direction.equals("B") ? "买入" : "卖出";
	}

	String order(TradeServer.Account a, Map<String, String> f) {
		Offer o = new Offer();
		o.code = f.get("stockcode");
		o.holder = f.get("stockaccount");
		o.direction = "B".equalsIgnoreCase(f.get("direction")) ? "B" : "S";
		o.type = f.containsKey("pricetype") ? f.get("pricetype").toLowerCase() : "";
		String[] s = server.stocks.get(o.code);
		if (s == null || o.code.length() != 6 || !(o.code.startsWith("4") || o.code.startsWith("8")))
			return TradeServer.error(-178001, "不是三板证券代码");
		if (!a.szAccount.equals(o.holder))
			return TradeServer.error(-178002, "股东帐号不正确");
		try {
			o.price = Double.parseDouble(f.get("price"));
			o.volume = Integer.parseInt(f.get("volume"));
		} catch (RuntimeException e) {
			o.volume = 0;
		}
		if (o.price <= 0 || o.volume <= 0 || !Arrays.asList("a", "b", "c").contains(o.type))
			return TradeServer.error(-178003, "委托价格、数量或报价类型不正确");
		Offer other = null;
		if (o.type.equals("c")) { // 确认: the named offer, at its price
			for (Offer x : offers)
				if (x.live() && x.contract.equals(f.get("conferno")) && x.seat.equals(f.get("opposeatno"))
						&& x.code.equals(o.code) && !x.direction.equals(o.direction))
					other = x;
			if (other == null)
				return TradeServer.error(-178004, "约定号或对方席位号不正确");
			o.price = other.price;
		} else if (o.type.equals("b")) {
			for (Offer x : offers)
				if (other == null && x.live() && x.type.equals("b") && x.code.equals(o.code) && !a.account.equals(x.account)
						&& !x.direction.equals(o.direction) && (o.direction.equals("B") ? o.price >= x.price : o.price <= x.price))
					other = x;
		}
		int[] p = a.positions.get(o.code);
		if (o.direction.equals("B") && o.price * o.volume > a.cash)
			return TradeServer.error(-150906, "可用资金不足");
		if (o.direction.equals("S") && (p == null || p[0] < o.volume))
			return TradeServer.error(-150907, "可卖股份不足");
		o.contract = String.valueOf(nextContract++);
		o.account = a.account;
		o.seat = OUR_SEAT;
		o.date = new SimpleDateFormat("yyyyMMdd").format(new Date());
		offers.add(o);
		if (!o.type.equals("a")) { // a binding offer freezes money or shares
			if (o.direction.equals("B"))
				a.cash -= o.price * o.volume;
			else
				p[0] -= o.volume;
		}
		if (other != null)
			deal(a, o, other, Math.min(o.volume, other.volume - other.filled));
		return TradeServer.error(0, "委托已成功提交，合同号：" + o.contract);
	}

	/** Fills q shares of our offer o against `other` at the other's price; the deal shows in the deal lists. */
	void deal(TradeServer.Account a, Offer o, Offer other, int q) {
		double price = other.price;
		o.filled += q;
		other.filled += q;
		int[] p = a.positions.get(o.code);
		if (o.direction.equals("B")) {
			a.cash += (o.price - price) * q; // frozen at the offer's price, paid at the deal's
			if (p == null)
				a.positions.put(o.code, new int[] { q, (int) Math.round(price * 1000) });
			else {
				p[1] = (int) Math.round((p[0] * (p[1] / 1000.0) + q * price) / (p[0] + q) * 1000);
				p[0] += q;
			}
		} else
			a.cash += price * q;
		TradeServer.Order d = new TradeServer.Order();
		d.contract = o.contract;
		d.account = a.account;
		d.code = o.code;
		d.name = server.stocks.get(o.code)[0];
		d.direction = name(o);
		d.holder = o.holder;
		d.price = price;
		d.volume = q;
		d.filled = q;
		d.date = o.date;
		d.time = new SimpleDateFormat("HH:mm:ss").format(new Date());
		server.orders.add(d);
	}

	/** Gives back what a canceled binding offer froze. */
	void release(TradeServer.Account a, Offer o) {
		int rest = o.volume - o.filled;
		if (o.type.equals("a"))
			return;
		if (o.direction.equals("B"))
			a.cash += o.price * rest;
		else
			a.positions.get(o.code)[0] += rest;
	}
}
