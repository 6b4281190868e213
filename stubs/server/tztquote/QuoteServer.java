package tztquote;

// Stand-in for the embedded client's quote server: its binary "2003" protocol on plain sockets, answering from stubs/data/stocks.tsv.

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.DeflaterOutputStream;

/**
 * Frames: client → server "2003" + int32 LE N + N bytes (a 20-byte request header then 8-byte code
 * blocks, or a 0x8FFE batch of such requests); server → client "2003" + int32 LE (16 + payload) +
 * 16-byte reply header (type, side, flag, orderId, code, name) + payload. Every reply echoes the
 * request's type, side, orderId and stock. Prices are sent ×1000, volumes in lots.
 * Run alone: java tztquote.QuoteServer [port] (default 8001).
 */
public class QuoteServer {
	static final Charset GBK = Charset.forName("GBK");

	/** One instrument of the data file, as the client names it. */
	public static class Stock {
		public String symbol, name, pinyin;
		public short market;
		public int preClose, open, high, low, now, volume;
		public long value;
		double turnover;
		boolean index;

		/** The price at minute i of the 241-minute day: from the open to the last price, with a small swing. */
		int priceAt(int i, int minutes) {
			if (minutes <= 1)
				return now;
			int base = open + (int) ((long) (now - open) * i / (minutes - 1));
			int swing = (int) ((high - low) / 4 * Math.sin(i / 20.0));
			return Math.max(low, Math.min(high, base + swing));
		}

		/** The volume traded up to minute i of the day: more at the open and the close than at noon. */
		int volumeTo(int i, int minutes) {
			double done = 0, all = 0;
			for (int m = 0; m < minutes; m++) {
				double w = 2 + Math.cos(2 * Math.PI * m / Math.max(1, minutes - 1)) + Math.abs(Math.sin(m / 3.0));
				all += w;
				if (m <= i)
					done += w;
			}
			return (int) (volume * done / all);
		}

		/** The close of day d before today (d = 0 is today), moving around the previous close. */
		int closeOfDay(int d) {
			if (d == 0)
				return now;
			return preClose + (int) (preClose * 0.02 * Math.sin(d * 0.7)) - (int) (preClose * 0.002 * d % 5);
		}

		/** The volume of the day K-line's bar d (d days before today). */
		int volumeOfDay(int d) {
			return volume / 2 + (int) (volume / 4 * Math.sin(d));
		}

		/** The five-level book's volume on the bid side and the ask side at level 1 to 5. */
		int bidVolume(int level) {
			return 100 * level;
		}

		int askVolume(int level) {
			return 120 * level;
		}
	}

	final List<Stock> stocks = new ArrayList<Stock>();
	ServerSocket server;
	/** Requests received, by type, for tests. */
	public final List<Integer> received = Collections.synchronizedList(new ArrayList<Integer>());

	public static QuoteServer start(int port) throws IOException {
		QuoteServer s = new QuoteServer();
		s.load(new File("stubs/data/stocks.tsv"));
		s.server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		s.server.setReuseAddress(true);
		Thread t = new Thread(new Runnable() {
			public void run() {
				s.acceptLoop();
			}
		}, "tzt-quote-stand-in");
		t.setDaemon(true);
		t.start();
		return s;
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public void stop() throws IOException {
		server.close();
	}

	public static void main(String[] args) throws Exception {
		QuoteServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8001);
		System.out.println("tzt quote stand-in on 127.0.0.1:" + s.getPort());
		Thread.currentThread().join();
	}

	void load(File f) throws IOException {
		String[] head = null;
		for (String line : Files.readAllLines(f.toPath())) {
			if (line.startsWith("#") || line.trim().length() == 0)
				continue;
			String[] c = line.split("\t", -1);
			if (head == null) {
				head = c;
				continue;
			}
			Map<String, String> r = new LinkedHashMap<String, String>();
			for (int i = 0; i < head.length && i < c.length; i++)
				r.put(head[i], c[i]);
			Stock s = new Stock();
			String code = r.get("code"), blocks = r.get("blocks");
			s.name = r.get("name");
			s.pinyin = r.get("pinyin");
			s.index = "0".equals(blocks);
			if (s.index) {
				// the client's index symbols: 1A0001 上证指数, 2A01 深证成指, ...
				boolean sh = code.startsWith("000");
				s.symbol = sh ? "1A" + code.substring(2) : "2A" + code.substring(4);
				s.market = (short) (sh ? 0x1100 : 0x1200);
			} else {
				s.symbol = code;
				boolean sh = code.startsWith("6") || "3".equals(blocks);
				s.market = (short) ((sh ? 0x1100 : 0x1200) | ("3".equals(blocks) || "4".equals(blocks) ? 2 : 1));
			}
			s.preClose = price(r.get("preclose"));
			s.open = price(r.get("open"));
			s.high = price(r.get("high"));
			s.low = price(r.get("low"));
			s.now = price(r.get("now"));
			s.volume = (int) Math.min(Integer.MAX_VALUE, Long.parseLong(r.get("volume")));
			s.value = Long.parseLong(r.get("value"));
			s.turnover = r.get("turnover").isEmpty() ? 0 : Double.parseDouble(r.get("turnover"));
			stocks.add(s);
		}
	}

	static int price(String v) {
		return (int) Math.round(Double.parseDouble(v) * 1000);
	}

	Stock find(short market, String symbol) {
		for (Stock s : stocks)
			if (s.symbol.equalsIgnoreCase(symbol.trim()))
				return s;
		return null;
	}

	void acceptLoop() {
		while (!server.isClosed()) {
			try {
				final Socket c = server.accept();
				Thread t = new Thread(new Runnable() {
					public void run() {
						serve(c);
					}
				}, "tzt-quote-client");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	/** A connection: its frames, and the codes it subscribed to with 2561 for the pushes. */
	class Client {
		final Socket socket;
		final OutputStream out;
		final List<byte[]> subscribed = new ArrayList<byte[]>();

		Client(Socket s) throws IOException {
			socket = s;
			out = s.getOutputStream();
		}

		synchronized void send(Frame req, int type, byte[] header8, byte[] payload) throws IOException {
			Buf b = new Buf();
			b.bytes("2003".getBytes());
			b.i32(16 + payload.length);
			b.i16(type).i8(req.side).i8(req.flag).i32(req.orderId);
			b.bytes(header8);
			b.bytes(payload);
			out.write(b.toBytes());
			out.flush();
		}
	}

	void serve(Socket socket) {
		try {
			final Client client = new Client(socket);
			DataInputStream in = new DataInputStream(socket.getInputStream());
			Thread pusher = new Thread(new Runnable() {
				public void run() {
					push(client);
				}
			}, "tzt-quote-push");
			pusher.setDaemon(true);
			pusher.start();
			byte[] magic = new byte[4];
			while (true) {
				in.readFully(magic);
				if (!"2003".equals(new String(magic)))
					break;
				byte[] len = new byte[4];
				in.readFully(len);
				byte[] body = new byte[le32(len, 0)];
				in.readFully(body);
				if (body.length >= 2 && (le16(body, 0) & 0xFFFF) == 0x8FFE) {
					int n = le16(body, 16);
					int off = 18 + 2 * n;
					for (int i = 0; i < n && off < body.length; i++) {
						int l = le16(body, 18 + 2 * i);
						byte[] sub = new byte[Math.min(l, body.length - off)];
						System.arraycopy(body, off, sub, 0, sub.length);
						off += l;
						answer(client, sub);
					}
				} else {
					answer(client, body);
				}
			}
		} catch (IOException e) {
			// the client went away
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	/** A request: its 20-byte header and the 8-byte blocks after it. */
	static class Frame {
		int type, side, flag, orderId, price, quantity;
		byte[] header8 = new byte[8];
		byte[] body;

		Frame(byte[] b) {
			body = b;
			if (b.length < 4) {
				type = b.length >= 2 ? le16(b, 0) & 0xFFFF : 0;
				return;
			}
			type = le16(b, 0) & 0xFFFF;
			side = b[2];
			flag = b[3];
			orderId = b.length >= 8 ? le32(b, 4) : 0;
			if (b.length >= 16)
				System.arraycopy(b, 8, header8, 0, 8);
			price = b.length >= 18 ? le16(b, 16) : 0;
			quantity = b.length >= 20 ? le16(b, 18) : 0;
		}

		short code(int off) {
			return (short) le16(body, off);
		}

		String name(int off) {
			int end = off + 2;
			while (end < off + 8 && end < body.length && body[end] != 0)
				end++;
			return new String(body, off + 2, end - off - 2, GBK);
		}
	}

	void answer(Client c, byte[] bytes) throws IOException {
		Frame f = new Frame(bytes);
		received.add(f.type);
		switch (f.type) {
		case 0x162: // login → 0x122
			c.send(f, 0x122, f.header8, new byte[] { 1 });
			break;
		case 0x905: // heartbeat: any reply keeps the link alive
			c.send(f, 0x905, f.header8, new byte[] { 0 });
			break;
		case 0x709: // market sessions, one per market
			c.send(f, 0x709, f.header8, sessions((short) 0x1100, "上海证券交易所"));
			c.send(f, 0x709, f.header8, sessions((short) 0x1200, "深圳证券交易所"));
			break;
		case 0x201: // snapshots of the codes asked for
			c.send(f, 0x201, f.header8, snapshots(codes(f)));
			break;
		case 0xA01: // subscription to pushes of these codes
			synchronized (c.subscribed) {
				c.subscribed.clear();
				for (int i = 0; i < f.price; i++)
					c.subscribed.add(java.util.Arrays.copyOfRange(f.body, 20 + 8 * i, 28 + 8 * i));
			}
			break;
		case 0xD05:
			c.send(f, 0xD05, f.header8, ranking(f));
			break;
		case 0x50C: // code list: the first minute to request from
			c.send(f, 0x50C, f.header8, new Buf().i32(f.code(20)).i32(1).i32(0).toBytes());
			break;
		case 0x301:
			c.send(f, 0x301, f.header8, trend(f));
			break;
		case 0x303: // outer and inner volume per minute
			c.send(f, 0x303, f.header8, flows(f));
			break;
		case 0x702: // index trend with its rising and falling counts
		case 0x703:
		case 0x704:
		case 0x705:
		case 0x706:
			c.send(f, f.type, f.header8, indexTrend(f));
			break;
		case 0x304: // trend of an earlier day
		case 0x309:
			c.send(f, f.type, f.header8, history(f));
			break;
		case 0x40A:
			c.send(f, 0x40A, f.header8, kline(f));
			break;
		case 0x60C:
			c.send(f, 0x60C, f.header8, ticks(f));
			break;
		case 0xE01:
			c.send(f, 0xE01, f.header8, search(f));
			break;
		default:
			break;
		}
	}

	List<Stock> codes(Frame f) {
		List<Stock> list = new ArrayList<Stock>();
		for (int i = 0; i < f.price && 20 + 8 * i + 8 <= f.body.length; i++) {
			Stock s = find(f.code(20 + 8 * i), f.name(20 + 8 * i));
			if (s != null)
				list.add(s);
		}
		return list;
	}

	static byte[] fixed(Stock s) {
		Buf b = new Buf().i16(s.market);
		byte[] n = new byte[6];
		byte[] sym = s.symbol.getBytes(GBK);
		System.arraycopy(sym, 0, n, 0, Math.min(6, sym.length));
		return b.bytes(n).toBytes();
	}

	/**
	 * The quote body the client reads for the stock's market code. Both start with the previous
	 * close, high, low, last price, open, as the client reads fields 0 to 4. The stock's sixth int is
	 * the amount in 元 as a float's bits (a ranking's 总值 after a push); ints 12, 13 and 19 to 26
	 * (from 0) are the five-level book's volumes, as the trend reads them.
	 */
	static byte[] body(Stock s) {
		Buf b = new Buf();
		if ((s.market & 0xF) == 0) { // index snapshot, 80 bytes
			b.i32(s.preClose).i32(s.high).i32(s.low).i32(s.now).i32(s.open).i32(s.volume);
			b.i16(0).i16(0).i32((int) (s.value / 10000)).i32(s.now).i32(s.now);
			b.i16(0).i16(0).i16(0).i16(0).i32(0).bytes(new byte[6]).i16(0).i32(0).bytes(new byte[12]).i32(0);
		} else { // stock detail, 28 ints
			int step = Math.max(10, s.now / 1000);
			b.i32(s.preClose).i32(s.high).i32(s.low).i32(s.now).i32(s.open).i32(Float.floatToIntBits(s.value));
			b.i32(s.volume).i32((int) (s.value / 10000)).i32(0).i32(s.now + step).i32(0).i32(0);
			b.i32(s.bidVolume(1)).i32(s.askVolume(1)).i32(100).i32(s.volume / 50).i32(s.now - step).i32(0).i32(0);
			for (int i = 2; i <= 5; i++)
				b.i32(s.bidVolume(i));
			for (int i = 2; i <= 5; i++)
				b.i32(s.askVolume(i));
			b.i32(s.volume / 241);
		}
		return b.toBytes();
	}

	/** The 24-byte info block: base price (read by the trend), 0, minutes traded, turnover, rank, previous close (the lists' base). */
	static byte[] info(Stock s, int rank) {
		return new Buf().i32(s.preClose).i32(0).i32(241).i32((int) (s.value / 10000)).i32(rank).i32(s.preClose).toBytes();
	}

	byte[] snapshots(List<Stock> list) {
		Buf b = new Buf().i16(list.size()).i16(0);
		for (Stock s : list)
			b.bytes(fixed(s)).bytes(info(s, 0)).bytes(body(s));
		return b.toBytes();
	}

	byte[] sessions(short market, String name) {
		Buf b = new Buf().bytes(gbk(name, 20)).i16(market).i16(3).i32(20260101).i32(20261231);
		for (int i = 0; i < 3; i++) {
			b.bytes(gbk(name, 20)).i16(market).i16(i).i16(1).i16(2).i16(240).i16(0);
			b.i16(570).i16(690).i16(780).i16(900);
			for (int k = 0; k < 10; k++)
				b.i16(0).i16(0);
		}
		return b.toBytes();
	}

	/** Ranking: the market's stocks sorted by the asked column and order, the asked page of rows. */
	byte[] ranking(Frame f) {
		final short market = f.code(20);
		int first = f.code(22), rows = f.code(24);
		final boolean ascending = f.body.length > 26 && f.body[26] == 1;
		final int sort = f.body.length >= 32 ? le32(f.body, 28) : 10057;
		List<Stock> list = new ArrayList<Stock>();
		for (Stock s : stocks)
			if (!s.index && (s.market == market || (market & 0xFF) == 0))
				list.add(s);
		Collections.sort(list, new Comparator<Stock>() {
			public int compare(Stock a, Stock b) {
				int c = Double.compare(key(a, sort), key(b, sort));
				return ascending ? c : -c;
			}
		});
		int end = Math.min(list.size(), first + Math.max(rows, 1));
		Buf b = new Buf().i16(Math.max(0, end - first)).i16(list.size());
		for (int i = first; i < end; i++) {
			Stock s = list.get(i);
			byte[] info = new byte[24];
			System.arraycopy(gbk(s.name, 16), 0, info, 0, 16);
			// the name, the asked column's value (the table shows it until the first push), the previous close
			Buf ib = new Buf().bytes(java.util.Arrays.copyOf(info, 16)).i32((int) Math.round(key(s, sort))).i32(s.preClose);
			b.bytes(fixed(s)).bytes(ib.toBytes());
			b.i32(s.now).i32(s.open).i32((int) (s.value / 10000)).i32(s.high).i32(s.low).i32(s.volume).i32((int) (s.value / 10000)).i32(s.preClose).i32(0).i32(s.preClose);
		}
		return b.toBytes();
	}

	/**
	 * The sort columns as the table shows them from a row: 振幅 (10070, the day's range against the
	 * previous close) in hundredths of a percent, 成交量 (10051) in shares (the table divides by its
	 * lot of 100), the amount (10067) in 万, 量比 (10060: today's volume per minute over 241 minutes
	 * traded against the past 5 days' per minute over 240, their volumes as the day K-line gives them)
	 * in hundredths, 委比 (10071: bid against ask volume of the five levels) in hundredths of a
	 * percent, 换手率 (10122, stocks.tsv's percentage) in millionths of a percent and (the default) the
	 * change rate in thousandths of a percent.
	 */
	static double key(Stock s, int sort) {
		switch (sort) {
		case 10060:
			double past = 0;
			for (int d = 1; d <= 5; d++)
				past += s.volumeOfDay(d) / 5.0;
			return past == 0 ? 0 : s.volume * 240.0 * 100 / (241 * past);
		case 10071:
			double bid = 0, ask = 0;
			for (int i = 1; i <= 5; i++) {
				bid += s.bidVolume(i);
				ask += s.askVolume(i);
			}
			return (bid - ask) * 10000 / (bid + ask);
		case 10122:
			return s.turnover * 1000000;
		case 10051:
			return s.volume * 100.0;
		case 10070:
			return s.preClose == 0 ? 0 : (s.high - s.low) * 10000.0 / s.preClose;
		case 10067:
			return s.value / 10000.0;
		default:
			return s.preClose == 0 ? 0 : (s.now - s.preClose) * 100000.0 / s.preClose;
		}
	}

	/** Intraday trend: 241 minutes of price and cumulative volume. */
	byte[] trend(Frame f) {
		Stock s = find(f.code(20), f.name(20));
		if (s == null)
			return new Buf().i16(0).i16(0).toBytes();
		int minutes = 241;
		Buf b = new Buf().i16(minutes).i16(0).bytes(info(s, 0)).bytes(body(s));
		for (int i = 0; i < minutes; i++)
			b.i32(s.priceAt(i, minutes)).i32(s.volumeTo(i, minutes));
		return b.toBytes();
	}

	byte[] flows(Frame f) {
		Stock s = find(f.code(20), f.name(20));
		int n = s == null ? 0 : 241;
		Buf b = new Buf().i16(n).i16(0);
		for (int i = 0; i < n; i++)
			b.i32(s.volume * (i + 1) / 482).i32(s.volume * (i + 1) / 482 - s.volume * (i + 1) / 2410);
		return b.toBytes();
	}

	/** An index's minutes: the snapshot, then per minute the volume, price, change and rising/falling counts (0x702) or price, volume and two extras (0x703-0x706). */
	byte[] indexTrend(Frame f) {
		Stock s = find(f.code(20), f.name(20));
		if (s == null)
			return new Buf().toBytes();
		Buf b = new Buf().bytes(java.util.Arrays.copyOf(body(s), 80)).i16(241).i16(0);
		for (int i = 0; i < 241; i++) {
			int p = s.priceAt(i, 241), vol = (int) ((long) s.volume * (i + 1) / 241);
			if (f.type == 0x702)
				b.i32(vol).i32(p).i16((int) ((p - s.preClose) * 10000L / Math.max(1, s.preClose))).i16(500 + i).i16(400 - i / 2).i16(0);
			else
				b.i32(p).i32(vol).i32(0).i32(0);
		}
		return b.toBytes();
	}

	/** The trend of the asked day (yyyymmdd): the day's base price, body, then its minutes. */
	byte[] history(Frame f) {
		Stock s = find(f.code(20), f.name(20));
		int day = f.body.length >= 32 ? le32(f.body, 28) : 0;
		if (s == null)
			return new Buf().i32(0).i32(0).bytes(new byte[112]).i16(0).i16(0).toBytes();
		int shift = (day % 7) + 1;
		Stock d = new Stock();
		d.preClose = s.closeOfDay(shift + 1);
		d.now = s.closeOfDay(shift);
		d.open = d.preClose;
		d.high = Math.max(d.open, d.now) + d.now / 100;
		d.low = Math.min(d.open, d.now) - d.now / 100;
		d.volume = s.volume;
		byte[] slot = java.util.Arrays.copyOf(body(s), 112);
		Buf b = new Buf().i32(d.preClose).i32(day).bytes(slot).i16(241).i16(0);
		for (int i = 0; i < 241; i++) {
			int p = d.priceAt(i, 241);
			b.i32(0).i32(i).i32(p).i32(d.volumeTo(i, 241)).i32((int) ((p - d.preClose) * 10000L / Math.max(1, d.preClose)));
		}
		return b.toBytes();
	}

	/** K-line: count bars of the asked period (1/7/30 days; minutes for the minute periods), oldest first. */
	byte[] kline(Frame f) {
		Stock s = find(f.code(32), f.name(32));
		int kind = f.code(20), wanted = f.code(28);
		int count = s == null ? 0 : Math.min(Math.max(wanted, 1), 200);
		Buf b = new Buf().i16(count).i16(0);
		for (int i = count - 1; i >= 0; i--) {
			int close = s.closeOfDay(i * Math.max(kind, 1)), prev = s.closeOfDay(i * Math.max(kind, 1) + 1);
			int open = prev, high = Math.max(open, close) + close / 100, low = Math.min(open, close) - close / 100;
			java.util.Calendar day = java.util.Calendar.getInstance();
			day.set(2026, 11, 15);
			day.add(java.util.Calendar.DATE, -i * Math.max(kind, 1));
			int date = day.get(java.util.Calendar.YEAR) * 10000 + (day.get(java.util.Calendar.MONTH) + 1) * 100 + day.get(java.util.Calendar.DATE);
			int vol = s.volumeOfDay(i);
			b.i32(date).i32(open).i32(high).i32(low).i32(close).i32(vol).i32(vol).i32(0);
		}
		return b.toBytes();
	}

	/** Tick pages: pageSize ticks before the asked position (32767 = the latest). */
	byte[] ticks(Frame f) {
		Stock s = find(f.code(20), f.name(20));
		int pageSize = f.code(28), pos = f.code(30);
		if (s == null || pageSize <= 0)
			return new Buf().i32(0).toBytes();
		int last = pos == 32767 || pos > 240 ? 240 : Math.max(pos, 0);
		int from = Math.max(0, last - pageSize + 1);
		Buf b = new Buf().i32(last - from + 1);
		for (int m = from; m <= last; m++) {
			int minute = m < 120 ? 570 + m : 780 + (m - 120);
			int p = s.priceAt(m, 241);
			b.i16(minute).i16(0).i32(p).i32(p).i32(p).i32(p).i32(s.volume / 241);
		}
		return b.toBytes();
	}

	/** Code lookup: stocks whose code or pinyin starts with the typed text, in the asked market group. */
	byte[] search(Frame f) {
		short group = f.code(20);
		String text = f.name(20).toUpperCase();
		if (text.startsWith("H") && group != 0x1000)
			text = text.substring(1);
		List<Stock> hits = new ArrayList<Stock>();
		if ((group & 0xF000) == 0x1000 && text.length() > 0)
			for (Stock s : stocks)
				if (!s.index && (s.symbol.startsWith(text) || s.pinyin.startsWith(text)))
					hits.add(s);
		Buf b = new Buf().i16(hits.size()).i16(0);
		for (int i = 0; i < hits.size(); i++) {
			Stock s = hits.get(i);
			byte[] key = gbk(s.name, 16);
			byte[] py = s.pinyin.getBytes(GBK);
			System.arraycopy(py, 0, key, 12, Math.min(4, py.length));
			b.bytes(key).bytes(fixed(s)).i32(i).i32(0);
		}
		return b.toBytes();
	}

	/** Every few seconds, the subscribed codes' snapshots as a 2561 push. */
	void push(Client c) {
		while (!c.socket.isClosed() && !server.isClosed()) {
			try {
				Thread.sleep(3000);
				List<Stock> list = new ArrayList<Stock>();
				synchronized (c.subscribed) {
					for (byte[] code : c.subscribed) {
						Frame f = new Frame(concat(new byte[20], code));
						Stock s = find(f.code(20), f.name(20));
						if (s != null)
							list.add(s);
					}
				}
				if (!list.isEmpty()) {
					Frame none = new Frame(new byte[20]);
					c.send(none, 0xA01, new byte[8], snapshots(list));
				}
			} catch (Exception e) {
				return;
			}
		}
	}

	static byte[] concat(byte[] a, byte[] b) {
		byte[] r = java.util.Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}

	static byte[] gbk(String s, int size) {
		byte[] b = s.getBytes(GBK);
		return java.util.Arrays.copyOf(b, size);
	}

	/** A zlib-compressed reply (type 0x8001): 12-byte header then the deflated frame body. */
	public static byte[] zlibFrame(byte[] header16AndPayload) throws IOException {
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		DeflaterOutputStream d = new DeflaterOutputStream(z);
		d.write(header16AndPayload);
		d.close();
		byte[] packed = z.toByteArray();
		return new Buf().bytes("2003".getBytes()).i32(12 + packed.length).i16(0x8001).i16(0).i32(0)
				.i32(header16AndPayload.length).bytes(packed).toBytes();
	}

	static int le16(byte[] b, int off) {
		return (short) ((b[off] & 0xFF) | (b[off + 1] & 0xFF) << 8);
	}

	static int le32(byte[] b, int off) {
		return (b[off] & 0xFF) | (b[off + 1] & 0xFF) << 8 | (b[off + 2] & 0xFF) << 16 | (b[off + 3] & 0xFF) << 24;
	}

	/** Little-endian writer. */
	public static class Buf {
		final ByteArrayOutputStream o = new ByteArrayOutputStream();

		public Buf i8(int v) {
			o.write(v);
			return this;
		}

		public Buf i16(int v) {
			o.write(v);
			o.write(v >> 8);
			return this;
		}

		public Buf i32(int v) {
			return i16(v).i16(v >> 16);
		}

		public Buf bytes(byte[] b) {
			o.write(b, 0, b.length);
			return this;
		}

		public byte[] toBytes() {
			return o.toByteArray();
		}
	}

}
