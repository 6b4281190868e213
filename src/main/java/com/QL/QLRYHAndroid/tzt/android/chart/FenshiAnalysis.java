/*
 * Keeps an intraday minute chart as nine parallel per-slot int arrays (price, volume, average,
 * ratio, outer and inner volume, two extra series and trade counts) and feeds them to three child
 * panels: a price indicator, a volume grid and an auxiliary depth chart. sendRequest and
 * collectRequests build request packets and send them as one batch through the handler. Replies
 * come back through onData, which switches on the header type to parse a whole series or apply
 * pushed ticks, then calls refreshChart and refreshCursor. SetDataNum, ensureCapacity and
 * getPreCount size the arrays, and onData's parsers call ensureCapacity before they write any
 * slot. setParams lays out the panels, and onEvent, canHandle and onMessage move the cursor that
 * fills the lower price panel.
 */
package com.QL.QLRYHAndroid.tzt.android.chart;

import android.util.Log;

import com.QL.QLRYHAndroid.tzt.android.app.ActivityLauncher;
import com.QL.QLRYHAndroid.tzt.android.protocol.CodeList;
import com.QL.QLRYHAndroid.tzt.android.protocol.CompoundRecord;
import com.QL.QLRYHAndroid.tzt.android.protocol.DisplayType;
import com.QL.QLRYHAndroid.tzt.android.protocol.FixedString2;
import com.QL.QLRYHAndroid.tzt.android.protocol.FullQuote;
import com.QL.QLRYHAndroid.tzt.android.protocol.ItemBlock;
import com.QL.QLRYHAndroid.tzt.android.protocol.KeyedIntRecord;
import com.QL.QLRYHAndroid.tzt.android.protocol.KeyedShortRecord;
import com.QL.QLRYHAndroid.tzt.android.protocol.LeftNode;
import com.QL.QLRYHAndroid.tzt.android.protocol.RightNode;
import com.QL.QLRYHAndroid.tzt.android.protocol.PacketBody;
import com.QL.QLRYHAndroid.tzt.android.protocol.ProtocolHeader;
import com.QL.QLRYHAndroid.tzt.android.protocol.QueryResponse;
import com.QL.QLRYHAndroid.tzt.android.protocol.QuoteBlock;
import com.QL.QLRYHAndroid.tzt.android.protocol.QuoteList;
import com.QL.QLRYHAndroid.tzt.android.protocol.QuoteRecord;
import com.QL.QLRYHAndroid.tzt.android.protocol.QuoteSnapshot;
import com.QL.QLRYHAndroid.tzt.android.protocol.RawTradeHeader;
import com.QL.QLRYHAndroid.tzt.android.protocol.RecordList;
import com.QL.QLRYHAndroid.tzt.android.protocol.RecordList3;
import com.QL.QLRYHAndroid.tzt.android.protocol.SectionPair;
import com.QL.QLRYHAndroid.tzt.android.protocol.StockSnapshot;
import com.QL.QLRYHAndroid.tzt.android.protocol.TableBlock;
import com.QL.QLRYHAndroid.tzt.android.protocol.TradeRecord;
import com.QL.QLRYHAndroid.tzt.android.protocol.TradingSession;
import com.QL.QLRYHAndroid.tzt.android.common.AppConfig;
import com.QL.QLRYHAndroid.tzt.android.common.ByteCodec;
import com.QL.QLRYHAndroid.tzt.android.common.Canvas2;
import com.QL.QLRYHAndroid.tzt.android.common.ConnectionManager;
import com.QL.QLRYHAndroid.tzt.android.common.KeyEvent2;
import com.QL.QLRYHAndroid.tzt.android.common.Logger;
import com.QL.QLRYHAndroid.tzt.android.common.PacketBits;
import com.QL.QLRYHAndroid.tzt.android.common.Region;

import java.util.LinkedList;

/**
 * The three child panels share the handler and style inherited from TreeNode, and every array
 * below is indexed by the same slot number from 0 to dataCount - 1.
 */
public class FenshiAnalysis extends TreeNode
{
	/**
	 * Outer and inner volume per slot. They come from type 771 replies, from pushed ticks, or, for
	 * indicator status 5, from the auxiliary series.
	 */
	int[] outerVolumes;
	int[] innerVolumes;
	/**
	 * Count of trades whose time maps to each minute slot. Type 780 replies fill it and
	 * drawVolumes reads it to place markers.
	 */
	int[] tradeCounts;
	/**
	 * Series shown in the auxiliary chart when the indicator status is 3.
	 */
	int[] extraA;
	/**
	 * Series shown in the auxiliary chart when the indicator status is 4; each slot holds a
	 * difference of two counts.
	 */
	int[] extraB;

	/**
	 * Stock whose header filters incoming replies. Its seq field is the reference price: slots
	 * with no price fall back to it, and the cursor panel measures change against it.
	 */
	QueryResponse stock;
	public DepthChart auxChart;
	int[] prices;
	int[] volumes;
	/**
	 * Running sum of price times per-slot volume, divided by cumulative volume to give each
	 * average.
	 */
	long totalAmount;
	/**
	 * Most recent cumulative volume seen. Each new cumulative value minus this field gives the
	 * volume for one slot.
	 */
	long prevAmount;
	/**
	 * Paging offset for the detail list. Requests read it and type 1539/1548 replies move it; it
	 * wraps to 0 instead of reaching 32767, the largest short value.
	 */
	int scrollOffset;
	/**
	 * Number of filled slots. It is never larger than capacity once ensureCapacity has succeeded.
	 */
	int dataCount;
	/**
	 * Action passed to the last buildRequest, including its 0x1000 bit. It decides how the
	 * matching detail reply moves scrollOffset.
	 */
	int lastFlag;
	/**
	 * Slot count chosen by getPreCount for the current stock. When dataCount reaches it and a tick
	 * arrives for an earlier slot, the tick appliers clear the arrays and start over.
	 */
	int maxIndex;
	/**
	 * Length of every per-slot array. SetDataNum changes it together with the arrays.
	 */
	int capacity;
	/**
	 * Fixed point count used in the ratio formula of applyTickData, which divides by totalPoints -
	 * 1.
	 */
	int totalPoints;
	public PercentRuler indicator;
	public GridPanel volumeChart;
	/**
	 * Slot index under the cursor. Handlers clamp it to dataCount - 1 and moveCursorTo clamps it
	 * below at 0.
	 */
	int cursorPos;
	short lastPos;
	long lastTime;
	/**
	 * Set when the user has tapped the chart to inspect past slots. While it is false, the cursor
	 * panel shows the latest slot and onConfigure draws no cursor line.
	 */
	boolean historyMode;
	int[] averages;
	int[] ratios;
	/**
	 * Extra gap subtracted from the bottom of the vertical cursor line drawn in onConfigure.
	 */
	int baseOffset;
	short selectedIndex;
	/**
	 * Number of detail ticks asked for per page. It is also the size of the handler's tick slots
	 * that mergeTicks fills.
	 */
	int pageCount;

	/**
	 * The indicator must be created first because the volume grid and the auxiliary chart are
	 * attached to it. The arrays start at 241 slots, which matches the 0 to 240 range produced by
	 * the trade-time mapping in onData.
	 */
	public void initialize(Region region, ChartController request)
	{
		super.init(region, request, null);
		this.indicator = new PercentRuler();
		this.indicator.init(region, request);
		this.volumeChart = new GridPanel();
		this.volumeChart.attach(region, request, this.indicator);
		this.auxChart = new DepthChart();
		this.auxChart.init2(region, request, this.indicator);
		addChild(this.indicator);
		addChild(this.volumeChart);
		addChild(this.auxChart);
		this.dataCount = 0;
		this.baseOffset = 0;
		this.totalPoints = 241;
		this.pageCount = 16;
		// The handler's scroll offset starts at one page of ticks.
		this.handler.scrollOffset = this.pageCount;
		this.prices = null;
		this.volumes = null;
		this.averages = null;
		this.ratios = null;
		this.outerVolumes = null;
		this.innerVolumes = null;
		this.extraA = null;
		this.extraB = null;
		this.tradeCounts = null;
		// Action 0 releases any old arrays and allocates all nine at 241 slots, then zeroes them.
		SetDataNum(0, 241);
		this.totalAmount = 0L;
		this.prevAmount = 0L;
		this.stock = new QueryResponse();
		this.cursorPos = 0;
		this.lastPos = 0;
		this.lastTime = 0L;
		this.historyMode = false;
		this.selectedIndex = -1;
	}

	/**
	 * Releases every child through the children list, then drops the named panel and array
	 * references. After this, refreshChart and onConfigure return early because they test those
	 * fields for null.
	 */
	@Override
	public void onRelease()
	{
		for (int i = 0; i < this.children.size(); i++)
		{
			TreeNode basePanel = (TreeNode)this.children.elementAt(i);
			if (basePanel != null)
				basePanel.onRelease();
		}
		if (this.indicator != null)
		{
			this.indicator.onRelease();
			this.indicator = null;
		}
		if (this.volumeChart != null)
		{
			this.volumeChart.onRelease();
			this.volumeChart = null;
		}
		if (this.auxChart != null)
		{
			this.auxChart.onRelease();
			this.auxChart = null;
		}
		if (this.prices != null)
			this.prices = null;
		if (this.volumes != null)
			this.volumes = null;
		if (this.averages != null)
			this.averages = null;
		if (this.ratios != null)
			this.ratios = null;
		if (this.outerVolumes != null)
			this.outerVolumes = null;
		if (this.innerVolumes != null)
			this.innerVolumes = null;
		if (this.extraA != null)
			this.extraA = null;
		if (this.extraB != null)
			this.extraB = null;
	}

	/**
	 * Sets indicator.kind to 1 when checkTypeChange reports a special code for the current stock,
	 * or when the given header's name equals one of the two literal names; otherwise kind becomes
	 * 0. A kind already at 2 is left unchanged.
	 */
	public void updateTrendMode(FixedString2 header)
	{
		// checkTypeChange runs on the current stock's header, while the two name tests use the
		// argument. It may also re-run the layout as a side effect.
		if ((checkTypeChange(this.stock.header) == 1) || (header.name.compareTo("2A01") == 0) || (header.name.compareTo("1A0001") == 0))
		{
			if (!this.indicator.isKind((short)2))
				this.indicator.kind = 1;
		}
		else
			this.indicator.kind = 0;
	}

	/**
	 * Builds a detail-page request and sends it at once, using the handler's data flag for byte 1.
	 */
	public void requestPage(QueryResponse response, int action, int posX)
	{
		buildRequest(response, action, posX, true, this.handler.getDataFlag((byte)1));
	}

	/**
	 * Builds a detail-page request for the given stock, or for none when response is null. It
	 * returns null for codes whose top nibble differs from 4096's. With append set, the packet is
	 * also sent straight away; collectRequests passes false so the packet joins a batch instead.
	 */
	public byte[] buildRequest(QueryResponse response, int action, int posX, boolean append, int flag)
	{
		if ((response == null) || (PacketBits.sameTopNibble(response.header.code, (short)4096)))
		{
			// bodySize is the body length in FixedString2 units, rounded up. For instance, a
			// 14-byte body measured in 8-byte units gives 1 with a remainder, so bodySize becomes
			// 2.
			int bodySize = KeyedShortRecord.getSize() / FixedString2.size();
			if (KeyedShortRecord.getSize() % FixedString2.size() != 0)
				bodySize = bodySize + 1;
			// The TradeRecord ends with one FixedString2 slot that the body replaces, so only
			// bodySize - 1 extra units are added to its size.
			int totalSize = TradeRecord.size() + FixedString2.size() * (bodySize - 1);
			if (totalSize > 0)
			{
				TradeRecord header = new TradeRecord();
				// Replies echo orderId, and onData accepts only those that carry this object's
				// hashCode (type 2561 pushes excepted).
				header.orderId = hashCode();
				header.type = 1548;
				header.price = (short)bodySize;
				header.side = (byte)flag;
				header.header = this.stock.header;
				KeyedShortRecord pkg = new KeyedShortRecord();
				if (response != null)
					pkg.key = response.header;
				pkg.value1 = (short)posX;
				// The full action is saved, including bit 0x1000. The reply handler reads it later
				// to reset and move scrollOffset.
				this.lastFlag = action;
				int offset;
				// Masking with -4097 clears bit 0x1000, so 4100 is handled here as action 4 and
				// falls to the default case, which asks for offset 0.
				switch (action &= -4097)
				{
				// Action 1 pages forward by posX and wraps to 0 at the short limit. For example,
				// offset 32760 with posX 16 gives 0, and offset 32 with posX 16 gives 48.
				case 1:
					if (this.scrollOffset + posX >= 32767)
						offset = 0;
					else
						offset = this.scrollOffset + (short)posX;
					pkg.value2 = (short)offset;
					break;
				// Action 2 pages back and stops at 0. For example, offset 10 with posX 16 gives 0,
				// not -6.
				case 2:
					if (this.scrollOffset - posX < 0)
						offset = 0;
					else
						offset = this.scrollOffset - (short)posX;
					pkg.value2 = (short)offset;
					break;
				// Action 8 asks for the largest short offset and action 16 for the current one.
				case 8:
					pkg.value2 = 32767;
					break;
				case 16:
					pkg.value2 = (short)this.scrollOffset;
					break;
				default:
					pkg.value2 = 0;
				}
				byte[] pData = new byte[totalSize];
				// The header is copied without its trailing FixedString2 slot, and the body is
				// written straight after it.
				System.arraycopy(header.toBytes(), 0, pData, 0, TradeRecord.size() - FixedString2.size());
				System.arraycopy(pkg.toBytes(), 0, pData, 0 + (TradeRecord.size() - FixedString2.size()), KeyedShortRecord.getSize());
				// The handler sends the packet directly; the returned array is the same bytes for
				// callers that batch them.
				if (append)
					this.handler.sendPacket(pData, totalSize);
				return pData;
			}
		}
		return null;
	}

	/**
	 * Special codes are asked for as type 777 and all others as 772. onData parses both types in
	 * its type-five branch.
	 */
	public int getRequestType(FixedString2 header)
	{
		return PacketBits.isSpecialPacket(header.code) ? 777 : 772;
	}

	/**
	 * Builds a trend request in the same unit-rounded layout as buildRequest, but with a
	 * KeyedIntRecord body that carries the handler's scroll position. response must not be null
	 * because its header is read to choose the type.
	 */
	public byte[] buildTrendRequest(QueryResponse response, int flag)
	{
		int bodySize = KeyedIntRecord.getSize() / FixedString2.size();
		if (KeyedIntRecord.getSize() % FixedString2.size() != 0)
			bodySize = bodySize + 1;
		int totalSize = TradeRecord.size() + FixedString2.size() * (bodySize - 1);
		if (totalSize > 0)
		{
			TradeRecord header = new TradeRecord();
			header.orderId = hashCode();
			header.type = (short)getRequestType(response.header);
			header.price = (short)bodySize;
			header.side = (byte)flag;
			header.header = response.header;
			KeyedIntRecord pkg = new KeyedIntRecord();
			if (response != null)
				pkg.key = response.header;
			pkg.value = this.handler.scrollPosition;
			byte[] pData = new byte[totalSize];
			// As in buildRequest, the body overwrites the header's trailing FixedString2 slot.
			System.arraycopy(header.toBytes(), 0, pData, 0, TradeRecord.size() - FixedString2.size());
			System.arraycopy(pkg.toBytes(), 0, pData, 0 + (TradeRecord.size() - FixedString2.size()), KeyedIntRecord.getSize());
			return pData;
		}
		return null;
	}

	/**
	 * Builds the trend request packet whose type follows the indicator's kind and status.
	 */
	public byte[] buildSimpleRequest(QueryResponse response, int flag)
	{
		// Returns null while the indicator is missing, because the packet type depends on the
		// indicator's kind and status.
		byte[] pData = null;
		if (this.indicator == null)
			return null;
		if (response == null)
			response = this.handler.getActiveStock();
		// updateTrendMode must run first, since it sets the kind that the type choice below reads.
		updateTrendMode(response.header);
		int totalSize = TradeRecord.size();
		TradeRecord header = new TradeRecord();
		// Type choice: kind 0 gives 771 when status is 2 and 769 otherwise; kind 1 gives 1796,
		// 1797 or 1798 for status 3, 4 or 5 and 1795 for any other status; kind 2 gives 1794. Any
		// other kind returns null.
		if (this.indicator.isKind((short)0))
		{
			header.type = (this.indicator.status == 2) ? (short)771 : (short)769;
		}
		else if (this.indicator.isKind((short)1))
		{
			if (this.indicator.status == 3)
				header.type = (short)1796;
			else if (this.indicator.status == 4)
				header.type = (short)1797;
			else if (this.indicator.status == 5)
				header.type = (short)1798;
			else
				header.type = (short)1795;
		}
		else if (this.indicator.isKind((short)2))
		{
			header.type = (short)1794;
		}
		else
		{
			return null;
		}
		header.side = (byte)flag;
		// The body is exactly one FixedString2 (the stock code), so the unit count is 1 and the
		// packet is one TradeRecord long.
		header.price = (short)1;
		header.orderId = hashCode();
		header.header = response.header;
		pData = new byte[totalSize];
		System.arraycopy(header.toBytes(), 0, pData, 0, TradeRecord.size() - FixedString2.size());
		System.arraycopy(response.header.toFixedBytes(), 0, pData, 0 + (TradeRecord.size() - FixedString2.size()), FixedString2.size());
		return pData;
	}

	/**
	 * Appends this chart's request packets to entries and its stock code to codes.
	 */
	public void collectRequests(QueryResponse response, int flag, LinkedList<byte[]> entries, LinkedList<FixedString2> codes)
	{
		if (this.indicator == null)
			return;
		// The stock is taken from the argument, then from this chart, then from the handler.
		// setStock stores it so that onData's header match accepts the replies.
		QueryResponse stock;
		if (response == null)
		{
			if (this.getStock() != null)
				stock = this.getStock();
			else
				stock = this.handler.getActiveStock();
		}
		else
			stock = response;
		setStock(stock);
		// In type-five mode one trend request covers the chart. Otherwise the simple request is
		// sent, with extras added below.
		if (this.handler.isTypeFive())
		{
			byte[] pData = buildTrendRequest(stock, flag);
			if (pData == null)
				return;
			if ((entries != null) && (pData != null) && (pData.length > 0))
				entries.add(pData);
		}
		else
		{
			byte[] pData = buildSimpleRequest(stock, flag);
			if (pData == null)
				return;
			// Kind 0 with status 2 sends type 771, which returns only the outer and inner volumes.
			// A second type 769 request is therefore added to bring back the prices.
			int volumeFlag = 0;
			if (this.indicator.isKind((short)0))
				volumeFlag = (this.indicator.status == 2) ? 1 : 0;
			if ((entries != null) && (pData != null) && (pData.length > 0))
				entries.add(pData);
			if (volumeFlag != 0)
			{
				TradeRecord header = new TradeRecord();
				header.type = 769;
				header.side = (byte)flag;
				header.price = (short)1;
				header.orderId = hashCode();
				header.header = stock.header;
				pData = new byte[TradeRecord.size()];
				System.arraycopy(header.toBytes(), 0, pData, 0, TradeRecord.size() - FixedString2.size());
				System.arraycopy(stock.header.toFixedBytes(), 0, pData, 0 + (TradeRecord.size() - FixedString2.size()), FixedString2.size());
				if ((entries != null) && (pData != null) && (pData.length > 0))
					entries.add(pData);
			}
			// Types one and three also ask for the first detail page. Action 4100 carries bit
			// 0x1000, so the reply resets scrollOffset to 0 and posts the detail message.
			if (this.handler.isTypeOneOrThree())
			{
				pData = buildRequest(stock, 4100, this.pageCount, false, flag);
				if ((entries != null) && (pData != null) && (pData.length > 0))
					entries.add(pData);
			}
		}
		// The stock code is listed even when no packet was added, so the compact multi-request in
		// sendRequest still covers it.
		if (codes != null)
			codes.add(stock.header);
	}

	/**
	 * Makes response the handler's active stock when its header differs from the current one, then
	 * sends every request for it in one batch packet.
	 */
	public void sendRequest(QueryResponse response)
	{
		Logger.log("CFenshiAnalysis", "RequestData");
		// With a null argument, the handler's active stock is used, and it must exist since its
		// header is read next.
		if (response != null)
		{
			QueryResponse stock = this.handler.getActiveStock();
			if ((stock != null) && (response.header.matches(stock.header)))
				;
			else
			{
				this.handler.setStock(response);
			}
		}
		else
		{
			response = this.handler.getActiveStock();
		}
		updateTrendMode(response.header);
		LinkedList entries = new LinkedList();
		LinkedList<FixedString2> codes = new LinkedList<FixedString2>();
		int flag = this.handler.getDataFlag((byte)1);
		// Outside fullscreen and service mode, a general packet from ConnectionManager goes first,
		// and the handler's page offset resets to 0 until a type 1292 reply sets it.
		if (!this.handler.isFullscreenMode())
		{
			if (!AppConfig.isServiceMode())
			{
				byte[] pData = ConnectionManager.buildPacket(response.header, hashCode(), flag);
				this.handler.pageOffset = 0;
				if ((entries != null) && (pData != null) && (pData.length > 0))
					entries.add(pData);
			}
		}
		collectRequests(response, flag, entries, codes);
		// Compact style outside fullscreen adds one multi-stock packet built from the codes that
		// collectRequests gathered.
		if ((this.style.isCompact) && (!this.handler.isFullscreenMode()))
		{
			byte[] pData = this.handler.settings.buildMultiPacket(codes, flag, 1);
			if ((entries != null) && (pData != null) && (pData.length > 0))
				entries.add(pData);
		}
		// Nothing is sent when the batch comes back empty. Otherwise the handler's pending data is
		// flushed before the new batch goes out.
		byte[] pData = this.handler.settings.buildBatchPacket(entries);
		if ((pData != null) && (pData.length > 0))
		{
			Logger.log("CFenshiAnalysis", "StarProcess");
			this.handler.flushData();
			this.handler.sendPacket(pData, pData.length);
		}
	}

	/**
	 * Dispatches one reply by its header type. After every branch except those that return early,
	 * the cursor moves to the newest slot.
	 */
	@Override
	public void onData(byte[] data, RawTradeHeader pHeader, int pos)
	{
		if (data == null)
			return;
		// Type 2561 pushes are always taken. Other replies must carry this object's hashCode, and
		// their side byte must equal the handler's checksum, or lie within 2 of it in fullscreen
		// mode.
		if ((pHeader.type == 2561) || ((pHeader.orderId == hashCode()) && ((pHeader.side == this.handler.settings.checksum) || ((this.handler.isFullscreenMode()) && (Math.abs(this.handler.settings.checksum - pHeader.side) <= 2)))))
		{
			// Replies for a stock other than the current one are dropped, so an answer to an old
			// request cannot overwrite the new stock's data.
			if ((pHeader.header.matches(this.stock.header)) || (pHeader.type == 2561))
			{
				// Any direct reply closes the progress indicator; pushes leave it alone.
				if (pHeader.type != 2561)
					ActivityLauncher.closeProgress(null);
				// Type 1292 only sets the handler's page offset from the first code, and returns
				// before the cursor refresh at the end.
				if (pHeader.type == 1292)
				{
					CodeList pkg = new CodeList();
					if ((CodeList.parse(pkg, data, 0) > 0) && (pkg.count > 0))
						this.handler.pageOffset = pkg.codes[0];
					return;
				}
				// In type-five mode only types 772 and 777 are used, and every other type falls
				// through to the cursor refresh.
				if (this.handler.isTypeFive())
				{
					if ((pHeader.type == 772) || (pHeader.type == 777))
					{
						CompoundRecord pkg = new CompoundRecord();
						QueryResponse stock = this.handler.getActiveStock();
						// With no active stock, the parse is given code 4096.
						CompoundRecord.parse(pkg, data, 0, stock != null ? stock.header.code : (short)4096);
						AppConfig.clearIntsFrom(this.outerVolumes, 0);
						AppConfig.clearIntsFrom(this.innerVolumes, 0);
						// If the reported slot count exceeds what getPreCount allows, the reply is
						// dropped and the arrays stay as they were.
						if (!ensureCapacity(pkg.response.kind))
							return;
						if (pkg.response.id > 0)
							this.stock.seq = pkg.response.id;
						if (this.stock.seq == 0)
							this.stock.seq = pkg.response.body.getFirstField();
						if (pHeader.type == 777)
							this.handler.setTouchListener(pkg.response.body.snapshot);
						this.handler.setDrawListener(pkg.response.body);
						// dataCount is set before the loop, so the loop covers exactly the reply's
						// slots.
						this.dataCount = pkg.response.kind;
						if (this.cursorPos > this.dataCount - 1)
							this.cursorPos = (this.dataCount - 1);
						this.totalAmount = 0L;
						this.prevAmount = 0L;
						// Entries hold cumulative volume, so each slot's volume is the change
						// since the last non-zero value. Cumulative 100, 250, 0, 400 give volumes
						// 100, 150, 0, 150. A slot with no volume and no price takes the previous
						// slot's price; slot 0 takes the body's first field, or the response id if
						// that field is not positive.
						for (int j = 0; j < this.dataCount; j++)
						{
							if (pkg.entries[j].volume != 0)
							{
								this.volumes[j] = (int)(pkg.entries[j].volume - this.prevAmount);
								this.prevAmount = pkg.entries[j].volume;
							}
							else
								this.volumes[j] = 0;
							if ((this.volumes[j] != 0) || (pkg.entries[j].price != 0))
								this.prices[j] = pkg.entries[j].price;
							else if (j == 0)
							{
								if (pkg.response.body.getFirstField() > 0)
									this.prices[j] = pkg.response.body.getFirstField();
								else
									this.prices[j] = pkg.response.id;
							}
							else
								this.prices[j] = this.prices[(j - 1)];
							this.totalAmount += (long)this.prices[j] * this.volumes[j];
							// For type 777 the average is the reference id scaled by a change
							// given in ten-thousandths; position 150 with id 1000 gives 1015.
							// Otherwise it is the running amount over cumulative volume: prices
							// 1000 and 1010 with volumes 100 and 150 give 251500 / 250 = 1006.
							if (pHeader.type == 777)
								this.averages[j] = (int)((pkg.entries[j].position / 10000.0D + 1.0D) * pkg.response.id);
							else if (this.prevAmount != 0L)
								this.averages[j] = (int)(this.totalAmount / this.prevAmount + 0.5D);
							else
								this.averages[j] = pkg.response.id;
						}
						// The panels are redrawn before the cursor is placed after the last slot.
						refreshChart();
						this.handler.postMessage(3599, DisplayType.TDisHistoryTrend, 4);
						this.cursorPos = this.dataCount;
					}
				}
				else if (pHeader.type == 2561)
				{
					// Pushes are ignored in type-five mode and when the first int of the payload
					// is below 1. Otherwise the indicator kind picks the tick applier.
					if ((!this.handler.isTypeFive()) && (ByteCodec.bytesToInt(data, 0) >= 1))
					{
						if (this.indicator.isKind((short)0))
							applyTickData(data, pHeader, pos);
						else if (this.indicator.isKind((short)1))
							applyTickBatch(data, pHeader, pos);
						else if (this.indicator.isKind((short)2))
							applySingleTick(data, pHeader, pos);
						refreshCursor();
					}
					return;
				}
				else if (pHeader.type == 779)
				{
					// Type 779 carries the price series only. It clears the volume split and trade
					// counts, and leaves the volumes array as it was.
					QuoteBlock pkg = new QuoteBlock();

					QueryResponse stock = this.handler.getActiveStock();

					// With no active stock the parse is given code 4096.
					short code = 4096;
					if (stock != null)
						code = stock.header.code;

					if (QuoteBlock.parse(pkg, data, 0, code) < 0)
						return;

					AppConfig.clearIntsFrom(this.outerVolumes, 0);
					AppConfig.clearIntsFrom(this.innerVolumes, 0);
					AppConfig.clearIntsFrom(this.tradeCounts, 0);

					if (!ensureCapacity(pkg.count))
						return;

					this.dataCount = pkg.count;
					if (this.cursorPos > this.dataCount - 1)
						this.cursorPos = (this.dataCount - 1);

					this.handler.setEventListener(pkg.dataSection);
					this.handler.setDrawListener(pkg.indexSection);

					// The reference price comes from the data section's session id when it is
					// positive, otherwise from the index section's first field. Code 16384 always
					// uses the preClose of the draw listener that was set just above.
					if (pkg.dataSection.sessionId > 0)
						this.stock.seq = pkg.dataSection.sessionId;
					if (this.stock.seq == 0)
						this.stock.seq = pkg.indexSection.getFirstField();
					if (code == 16384)
						this.stock.seq = this.handler.drawListener.extended.preClose;

					this.totalAmount = 0L;
					this.prevAmount = 0L;

					int[] pDatas = pkg.values;
					if ((pDatas == null) || (pDatas.length < this.dataCount))
						return;
					// A slot whose price and existing volume are both zero copies the previous
					// price, or the reference price for slot 0. Volumes from an earlier type 780
					// reply therefore take part in this choice.
					for (int j = 0; j < this.dataCount; j++)
					{
						int v = pDatas[j];

						if ((this.volumes[j] == 0) && (v == 0))
						{
							if (j == 0)
								this.prices[j] = this.stock.seq;
							else
								this.prices[j] = this.prices[(j - 1)];
						}
						else
							this.prices[j] = v;
					}

					Log.e("FenShi", "TZTFenshiAnalysis RT_TRENDSimple_price SetData");
					refreshChart();

					// chartType 2 posts the new-price message, type-five mode posts the history
					// trend, and any type other than 3 posts the plain trend.
					if (this.handler.chartType == 2)
						this.handler.postMessage(3599, DisplayType.TDisNewPrice, 4);
					else if (this.handler.isTypeFive())
						this.handler.postMessage(3599, DisplayType.TDisHistoryTrend, 4);
					else if (this.handler.chartType != 3)
						this.handler.postMessage(3599, DisplayType.TDisTrend, 4);
					else if (this.handler.chartType != 3)
						this.handler.postMessage(3599, DisplayType.TDisTrend, 4);
				}
				else if (pHeader.type == 780)
				{
					// Type 780 carries cumulative volumes only. It multiplies them by the prices
					// already in the arrays, so its averages depend on a type 779 reply having
					// been applied first.
					QuoteBlock pkg = new QuoteBlock();

					QueryResponse stock = this.handler.getActiveStock();

					short code = 4096;
					if (stock != null)
						code = stock.header.code;

					if (QuoteBlock.parse(pkg, data, 0, code) < 0)
						return;

					if (!ensureCapacity(pkg.count))
						return;

					this.dataCount = pkg.count;
					if (this.cursorPos > this.dataCount - 1)
						this.cursorPos = (this.dataCount - 1);

					if (pkg.dataSection.sessionId > 0)
						this.stock.seq = pkg.dataSection.sessionId;
					if (this.stock.seq == 0)
						this.stock.seq = pkg.indexSection.getFirstField();
					if (code == 16384)
						this.stock.seq = this.handler.drawListener.extended.preClose;

					this.totalAmount = 0L;
					this.prevAmount = 0L;

					int[] pDatas = pkg.values;
					if ((pDatas == null) || (pDatas.length < this.dataCount))
						return;

					// Per-slot volume is the change in cumulative volume, as in the type-five
					// branch. A zero entry gives 0 and keeps the previous cumulative value.
					for (int j = 0; j < this.dataCount; j++)
					{
						long v = pDatas[j];

						if (v != 0)
						{
							this.volumes[j] = (int)(v - this.prevAmount);
							this.prevAmount = v;
						}
						else
						{
							this.volumes[j] = 0;
						}

						// The amount is built in double precision and truncated to long at each
						// step.
						this.totalAmount = (long)(this.totalAmount + (double)this.prices[j] * this.volumes[j]);

						if (this.prevAmount != 0L)
							this.averages[j] = (int)(this.totalAmount / this.prevAmount + 0.5D);
						else
							this.averages[j] = this.stock.seq;

						// The ratio compares cumulative volume with the stock's flag value spread
						// evenly over the slots. Cumulative 20000, 241 slots, flag 400000 and slot
						// 9 give 20000 * 240 / (400000 * 10) = 1.2, stored as 1. A zero flag gives
						// 0.
						if (this.stock.flag != 0)
							this.ratios[j] = (int)((double)this.prevAmount * 1 * (this.dataCount - 1) / ((double)this.stock.flag * (j + 1)));
						else
							this.ratios[j] = 0;
					}

					// Trade times are counted only for codes whose top nibble matches 4096's, and
					// only up to the section's bound and the array length.
					if ((pkg.offsetSection.upperBound > 0) && (pkg.extras != null) && (PacketBits.sameTopNibble(code, (short)4096)))
					{
						int[] pVtemp = pkg.extras;
						for (int j = 0; (j < pkg.offsetSection.upperBound) && (j < pVtemp.length); j++)
						{
							long dwTime = pVtemp[j];

							// map the HHMMSS trade time to a minute slot of the trading day
							int index = 0;
							// Worked examples: 101530 gives 10*60 + 15 - 570 = 45, and 140500
							// gives 14*60 + 5 - 780 + 120 = 185. Times up to 93000 map to slot 0,
							// times between 113000 and 130000 to slot 120, and times after 150000
							// to slot 240.
							if (dwTime <= 93000L)
								index = 0;
							else if (dwTime <= 113000L)
								index = (int)(dwTime / 10000L * 60L + dwTime % 10000L / 100L - (9L * 60L + 30L));
							else if (dwTime <= 130000L)
								index = 120;
							else if (dwTime <= 150000L)
								index = (int)(dwTime / 10000L * 60L + dwTime % 10000L / 100L - 13L * 60L + 120L);
							else
							{
								index = 240;
							}

							// Counts outside the array are dropped rather than thrown.
							if ((this.tradeCounts != null) && (index >= 0) && (index < this.tradeCounts.length))
								this.tradeCounts[index] += 1;
						}
					}

					Log.e("FenShi", "TZTFenshiAnalysis RT_TRENDSimple_volume SetData");
					refreshChart();
				}
				else if (pHeader.type == 769)
				{
					// Type 769 carries the whole series. Each entry's upperBound is treated as
					// cumulative volume and its lowerBound as price.
					FullQuote pkg = new FullQuote();
					QueryResponse stock = this.handler.getActiveStock();
					if (FullQuote.parse(pkg, data, 0, stock != null ? stock.header.code : (short)4096) < 0)
						return;

					AppConfig.clearIntsFrom(this.outerVolumes, 0);
					AppConfig.clearIntsFrom(this.innerVolumes, 0);
					if (!ensureCapacity(pkg.count))
						return;
					this.dataCount = pkg.count;
					if (this.cursorPos > this.dataCount - 1)
						this.cursorPos = (this.dataCount - 1);
					this.handler.setEventListener(pkg.header);
					this.handler.setDrawListener(pkg.body);
					if (pkg.header.sessionId != 0)
						this.stock.seq = pkg.header.sessionId;
					if (this.stock.seq == 0)
						this.stock.seq = pkg.body.getFirstField();
					this.totalAmount = 0L;
					this.prevAmount = 0L;
					for (int j = 0; j < this.dataCount; j++)
					{
						// Volume and price fallback follow the type-five branch. A slot with zero
						// volume and zero price copies the previous slot, or the reference price
						// at slot 0.
						if (pkg.entries[j].upperBound != 0)
						{
							this.volumes[j] = (int)(pkg.entries[j].upperBound - this.prevAmount);
							this.prevAmount = pkg.entries[j].upperBound;
						}
						else
							this.volumes[j] = 0;
						if ((this.volumes[j] != 0) || (pkg.entries[j].lowerBound != 0))
							this.prices[j] = pkg.entries[j].lowerBound;
						else if (j == 0)
							this.prices[j] = this.stock.seq;
						else
							this.prices[j] = this.prices[(j - 1)];
						this.totalAmount += (long)this.prices[j] * this.volumes[j];
						if (this.prevAmount != 0L)
							this.averages[j] = (int)(this.totalAmount / this.prevAmount + 0.5D);
						else
							this.averages[j] = this.stock.seq;
						// Same ratio formula as the type 780 branch.
						if (this.stock.flag != 0)
							this.ratios[j] = (int)((double)this.prevAmount * 1 * (this.dataCount - 1) / ((double)this.stock.flag * (j + 1)));
						else
							this.ratios[j] = 0;
					}
					refreshChart();
					if (this.handler.chartType == 2)
						this.handler.postMessage(3599, DisplayType.TDisNewPrice, 4);
					else if (this.handler.isTypeFive())
						this.handler.postMessage(3599, DisplayType.TDisHistoryTrend, 4);
					else if (this.handler.chartType != 3)
						this.handler.postMessage(3599, DisplayType.TDisTrend, 4);
					else if (this.handler.chartType != 3)
						this.handler.postMessage(3599, DisplayType.TDisTrend, 4);
				}
				else if (pHeader.type == 771)
				{
					// Type 771 copies each record's start and end into the outer and inner
					// volumes. It changes no prices and does not clamp the cursor.
					RecordList pkg = new RecordList();
					if ((RecordList.parse(pkg, data, 0) < 0) || (!ensureCapacity(pkg.count)))
						return;
					this.dataCount = pkg.count;
					for (int j = 0; j < pkg.count; j++)
					{
						this.outerVolumes[j] = pkg.items[j].start;
						this.innerVolumes[j] = pkg.items[j].end;
					}
					refreshChart();
					if (this.handler.chartType == 2)
						this.handler.postMessage(3599, DisplayType.TDisNewPrice, 4);
					else if (this.handler.chartType != 3)
						this.handler.postMessage(3599, DisplayType.TDisTrend, 4);
				}
				else if (pHeader.type == 1794)
				{
					// Type 1794 feeds indicator kind 2. The item's id is treated as cumulative
					// volume, its time as price, its status as a change from the reference in
					// ten-thousandths, and kind minus level as the ratio.
					ItemBlock pkg = new ItemBlock();
					if (ItemBlock.parse(pkg, data, 0) < 0)
						return;
					this.handler.setTouchListener(pkg.header);
					if (!ensureCapacity(pkg.count))
						return;
					this.dataCount = pkg.count;
					if (this.cursorPos > this.dataCount - 1)
						this.cursorPos = (this.dataCount - 1);
					this.prevAmount = 0L;
					// The reference price is the header's code, or its close when code is zero.
					this.stock.seq = pkg.header.code;
					if (this.stock.seq == 0)
						this.stock.seq = pkg.header.close;
					for (int j = 0; j < this.dataCount; j++)
					{
						if (pkg.items[j].id != 0)
						{
							this.volumes[j] = (int)(pkg.items[j].id - this.prevAmount);
							this.prevAmount = pkg.items[j].id;
						}
						else
							this.volumes[j] = 0;
						if ((this.volumes[j] != 0) || (pkg.items[j].time != 0))
							this.prices[j] = pkg.items[j].time;
						else if (j == 0)
							this.prices[j] = this.stock.seq;
						else
							this.prices[j] = this.prices[(j - 1)];
						// A zero status carries the previous slot's status forward, so the average
						// line stays flat across slots with no change reported.
						if ((pkg.items[j].status == 0) && (j > 0))
							pkg.items[j].status = pkg.items[(j - 1)].status;
						// For example, status 50 with reference 2000 gives (50 + 10000) * 2000 /
						// 10000 = 2010.
						this.averages[j] = (int)((pkg.items[j].status + 10000.0D) * this.stock.seq / 10000.0D);
						this.ratios[j] = (pkg.items[j].kind - pkg.items[j].level);
					}
					// After the loop, prevAmount holds the header's volume instead of the last
					// cumulative value.
					this.prevAmount = pkg.header.volume;
					refreshChart();
					if (this.handler.chartType == 2)
						this.handler.postMessage(3599, DisplayType.TDisNewPrice, 4);
					else if (this.handler.chartType != 3)
						this.handler.postMessage(3599, DisplayType.TDisTrend, 4);
				}
				else if (pHeader.type == 1795)
				{
					// Type 1795 feeds indicator kind 1 without extra series. It fills only prices
					// and volumes from the four-int records.
					TableBlock pkg = new TableBlock();
					if (TableBlock.parse(pkg, data, 0) < 0)
						return;
					this.handler.setTouchListener(pkg.header);
					if (!ensureCapacity(pkg.count))
						return;
					this.dataCount = pkg.count;
					this.prevAmount = 0L;

					if (this.cursorPos > this.dataCount - 1)
						this.cursorPos = (this.dataCount - 1);

					this.stock.seq = pkg.header.code;
					if (this.stock.seq == 0)
						this.stock.seq = pkg.header.close;

					// TableBlock keeps 4 ints per slot (price, cumulative volume and two extras), so
					// it must hold 4 x dataCount ints.
					if ((pkg.values == null) || (pkg.values.length < this.dataCount * 4))
						return;

					for (int j = 0; j < this.dataCount; j++)
					{
						if (pkg.values[(j * 4 + 1)] != 0)
						{
							this.volumes[j] = (int)(pkg.values[(j * 4 + 1)] - this.prevAmount);
							this.prevAmount = pkg.values[(j * 4 + 1)];
						}
						else
						{
							this.volumes[j] = 0;
						}

						if ((this.volumes[j] != 0) || (pkg.values[(j * 4)] != 0))
							this.prices[j] = pkg.values[(j * 4)];
						else if (j == 0)
							this.prices[j] = this.stock.seq;
						else
							this.prices[j] = this.prices[(j - 1)];
					}

					// As with type 1794, the header's volume replaces the last cumulative value in
					// prevAmount.
					this.prevAmount = pkg.header.volume;
					refreshChart();

					if (this.handler.chartType == 2)
						this.handler.postMessage(3599, DisplayType.TDisNewPrice, 4);
					else if (this.handler.isTypeFive())
						this.handler.postMessage(3599, DisplayType.TDisHistoryTrend, 4);
					else if (this.handler.chartType != 3)
						this.handler.postMessage(3599, DisplayType.TDisTrend, 4);
				}
				else if (((pHeader.type == 1797) || (pHeader.type == 1798) || (pHeader.type == 1796)) && ((this.indicator.status == 3) || (this.indicator.status == 4) || (this.indicator.status == 5)))
				{
					// Types 1796 to 1798 are used only while the indicator status is 3, 4 or 5.
					// Otherwise they fall through to the cursor refresh.
					TableBlock pkg = new TableBlock();

					AppConfig.clearIntsFrom(this.outerVolumes, 0);
					AppConfig.clearIntsFrom(this.innerVolumes, 0);

					if (TableBlock.parse(pkg, data, 0) < 0)
						return;

					this.handler.setTouchListener(pkg.header);
					this.stock.seq = pkg.header.code;
					if (this.stock.seq == 0)
						this.stock.seq = pkg.header.close;

					// wNum is a short, so counts above 32767 would come through negative;
					// ensureCapacity then accepts them and dataCount becomes negative.
					short wNum = pkg.count;
					if (!ensureCapacity(wNum))
						return;
					this.dataCount = wNum;
					this.prevAmount = 0L;
					int pDatas = 0;
					int[] piTemp = pkg.values;
					// Each record is price, cumulative volume, then the extra int for status 3, or
					// the two extra ints for status 4 or 5; TableBlock keeps 4 ints per record.
					int stride = 4;
					if ((piTemp == null) || (piTemp.length < this.dataCount * stride))
						return;
					for (int j = 0; j < this.dataCount; j++)
					{
						if (piTemp[pDatas + 1] != 0)
						{
							this.volumes[j] = (int)(piTemp[pDatas + 1] - this.prevAmount);
							this.prevAmount = piTemp[pDatas + 1];
						}
						else
						{
							this.volumes[j] = 0;
						}

						if ((this.volumes[j] != 0) || (piTemp[pDatas] != 0))
							this.prices[j] = piTemp[pDatas];
						else if (j == 0)
							this.prices[j] = this.stock.seq;
						else
							this.prices[j] = this.prices[(j - 1)];

						// Status 4 splits the two extra ints into shorts and stores one half of
						// the first minus one half of the second.
						if (this.indicator.status == 3)
						{
							this.extraA[j] = piTemp[pDatas + 2];
							pDatas += 4;
						}
						else if (this.indicator.status == 4)
						{
							short[] bytes = ByteCodec.intToShorts(piTemp[pDatas + 2]);
							short[] bytes3 = ByteCodec.intToShorts(piTemp[pDatas + 3]);
							this.extraB[j] = (bytes[1] - bytes3[0]);
							pDatas += 4;
						}
						else if (this.indicator.status == 5)
						{
							this.outerVolumes[j] = piTemp[pDatas + 2];
							this.innerVolumes[j] = piTemp[pDatas + 3];
							pDatas += 4;
						}
					}

					this.prevAmount = pkg.header.volume;

					// The scale is set here instead of in refreshChart so that the auxiliary chart
					// can be given the series that matches the status.
					this.indicator.updateLines(this.prices, this.averages, 0, this.dataCount, 0, 0, this.stock.seq);
					this.indicator.center = this.stock.seq;
					this.indicator.offset = this.indicator.series.maxDeviation(this.prices, 0, this.dataCount, this.indicator.center, 0);
					// When the largest deviation is not a whole percent of the center, the range
					// rounds up to the next whole percent. Center 1000 and offset 23 give 230 %
					// 100 = 30, so the range becomes 3% = 30 and, with 4 segments, the step is 2 *
					// 30 / 4 = 15. Offset 20 is exact and gives 20 * 2 / 4 = 10.
					if ((this.indicator.offset * 10000 / this.indicator.center) % 100 != 0)
					{
						if (this.indicator.series.segmentCount > 0)
							this.indicator.series.stepWidth = 2.0F * (((int)(this.indicator.offset * 100.0F / this.indicator.center) + 1) / 100.0F * this.indicator.center) / this.indicator.series.segmentCount;
					}
					else
					{
						if (this.indicator.series.segmentCount > 0)
							this.indicator.series.stepWidth = (this.indicator.offset * 2 / this.indicator.series.segmentCount);
					}

					// The volume grid takes prices too, with the same 0..dataCount range as the
					// indicator.
					this.volumeChart.setData(this.volumes, this.prices, 0, this.dataCount);

					if (this.indicator.status == 3)
						this.auxChart.setData(this.extraA, this.prices, 0, this.dataCount);
					else if (this.indicator.status == 4)
						this.auxChart.setData(this.extraB, this.prices, 0, this.dataCount);
					else if (this.indicator.status == 5)
					{
						this.auxChart.setData(this.outerVolumes, this.innerVolumes, 0, this.dataCount);
					}

					if (this.handler.chartType == 2)
						this.handler.postMessage(3599, DisplayType.TDisNewPrice, 4);
					else if (this.handler.chartType != 3)
						this.handler.postMessage(3599, DisplayType.TDisTrend, 4);
				}
				else if ((pHeader.type == 1539) || (pHeader.type == 1548))
				{
					// Types 1539 and 1548 carry a detail page. Ticks merge into the handler's
					// fixed tick slots, then scrollOffset moves by the number of ticks taken.
					QuoteList pkg = new QuoteList();
					if ((QuoteList.parse(pkg, data, 0) < 0) || (pkg.count <= 0))
						return;
					int count = pkg.count;
					// A full page may lead with records from outside the current run. The scan
					// walks back from the end while records have a market value from 0 to 1440, no
					// later than the last one, and a positive high, low or price.
					if (pkg.count == this.pageCount)
					{
						int nLastTime = pkg.items[(pkg.count - 1)].market;
						int k;
						for (k = pkg.count - 1; k >= 0; k--)
							if ((pkg.items[k].market < 0) || (pkg.items[k].market > nLastTime) || (pkg.items[k].market > 1440) || ((pkg.items[k].high <= 0) && (pkg.items[k].low <= 0) && (pkg.items[k].price <= 0)))
								break;
						// k moves from the first rejected record to the start of the valid tail.
						// With 16 records where 0 to 2 are rejected, k becomes 3 and count 13.
						k++;
						count = pkg.count - k;
						QuoteRecord[] diffQuote = new QuoteRecord[count];
						System.arraycopy(pkg.items, pkg.count - count, diffQuote, 0, count);
						if (count > 0)
							mergeTicks(this.handler.indicatorSlots, this.pageCount, diffQuote, count);
					}
					else
					{
						mergeTicks(this.handler.indicatorSlots, this.pageCount, pkg.items, pkg.count);
					}
					// Bit 0x1000 of the saved action means a fresh page, so the offset restarts
					// from 0 before it moves.
					int op = this.lastFlag;
					if ((op & 0x1000) == 4096)
						this.scrollOffset = 0;
					// The offset moves by the number of ticks actually kept, with the same wrap
					// and clamp as buildRequest.
					switch (op & -4097)
					{
					case 1:
						if (this.scrollOffset + count >= 32767)
							this.scrollOffset = 0;
						else
							this.scrollOffset += (short)count;
						break;
					case 2:
						if (this.scrollOffset - count < 0)
							this.scrollOffset = 0;
						else
							this.scrollOffset -= (short)count;
					}
					// Only fresh-page requests post the detail message.
					if ((this.lastFlag & 0x1000) != 0)
						this.handler.postMessage(3599, DisplayType.TDisDetail, 4);
				}
				// Every handled reply leaves the cursor after the newest slot. refreshCursor then
				// clamps it to the last slot and updates the price panel.
				this.cursorPos = this.dataCount;
				Logger.log("CFenshiAnalysis", "OnUpdateData DrawCursorLine");
				refreshCursor();
			}
		}
	}

	/**
	 * Applies pushed quotes for indicator kind 0. Each block for the current stock updates the
	 * newest slot, or opens a new slot when its time index is past the end.
	 */
	public void applyTickData(byte[] pData, RawTradeHeader pHeader, int pos)
	{
		RecordList3 pkg = new RecordList3();
		RecordList3.parse(pkg, pData, 0);
		if (pkg.count >= 1)
		{
			QuoteSnapshot[] pBlocks = pkg.items;
			QuoteRecord[] pTicks = null;
			if (pkg.count > 0)
				pTicks = new QuoteRecord[pkg.count];
			int index = 0;
			for (int j = 0; j < pkg.count; j++)
			{
				if (pBlocks[j].header.matches(this.stock.header))
				{
					if (this.handler.isTypeOneOrThree())
					{
						pTicks[index] = new QuoteRecord();
						pTicks[index].market = ((short)pBlocks[j].dataSection.getUnsignedSessionId());
						pTicks[index].open = pBlocks[j].dataSection.userId;
						pTicks[index].price = pBlocks[j].indexSection.header.lastPrice;
						pTicks[index].open = pBlocks[j].indexSection.header.volume;
						pTicks[index].high = pBlocks[j].indexSection.header.tickVolume;
						pTicks[index].low = pBlocks[j].indexSection.header.openInterest;
						index++;
					}
					// The handler's listeners are set before the slot update, so refreshChart
					// reads bounds from this tick.
					this.handler.setDrawListener(pBlocks[j].indexSection);
					this.handler.setEventListener(pBlocks[j].dataSection);
					// The timestamp is split into two shorts. The first is the slot index, and the
					// second must be zero for the rollover test below.
					short[] values = ByteCodec.intToShorts(pBlocks[j].dataSection.timestamp);

					// If the arrays are full and the tick points at an earlier slot, a new run has
					// started: the arrays are cleared, cumulative volume restarts, and dataCount
					// becomes the tick's slot plus 1.
					if ((this.dataCount >= this.maxIndex) && (values[0] < this.dataCount - 1) && (values[1] == 0))
					{
						SetDataNum(1, 0);
						this.prevAmount = 0L;
						this.dataCount = (values[0] + 1);
					}
					short sIndex = values[0];

					// The push is dropped if the slot lies beyond the market's allowed count.
					if (!ensureCapacity(sIndex + 1))
						return;

					SectionPair pkg1 = new SectionPair();
					// convertPacket fills only the left node for the codes it handles here. For
					// other codes pHqi stays null.
					convertPacket(pBlocks[j], pkg1);
					LeftNode pHqi = pkg1.first;

					// Slots skipped since the last tick repeat the previous price and average with
					// zero volume. For example, dataCount 10 and index 13 fill slots 10 to 12,
					// then dataCount becomes 14 and slot 13 is updated.
					if (sIndex >= this.dataCount)
					{
						while (this.dataCount < sIndex)
						{
							if (this.dataCount >= 0)
							{
								if (this.dataCount > 0)
									this.prices[this.dataCount] = this.prices[(this.dataCount - 1)];
								else
									this.prices[this.dataCount] = this.prices[this.dataCount];
								this.volumes[this.dataCount] = 0;
								if (this.stock.flag != 0)
									this.ratios[this.dataCount] = ((int)((double)this.prevAmount * 1 * (this.totalPoints - 1) / ((double)this.stock.flag * (this.dataCount + 1))));
								else
									this.ratios[this.dataCount] = 0;
								if (this.dataCount > 0)
								{
									this.averages[this.dataCount] = this.averages[(this.dataCount - 1)];
									this.outerVolumes[this.dataCount] = 0;
									this.innerVolumes[this.dataCount] = 0;
								}
								else if (this.dataCount == 0)
								{
									this.averages[this.dataCount] = this.averages[this.dataCount];
									this.outerVolumes[this.dataCount] = 0;
									this.innerVolumes[this.dataCount] = 0;
								}
							}
							this.dataCount += 1;
						}
						this.dataCount += 1;
					}
					// An index below dataCount still updates the newest slot, not the slot named
					// by the tick.
					int lastIndex = this.dataCount - 1;

					if ((this.volumes[lastIndex] != 0) || ((pHqi != null) && (pHqi.newPrice != 0)))
						this.prices[lastIndex] = pHqi.newPrice;
					else if (lastIndex == 0)
						this.prices[lastIndex] = this.stock.seq;
					else
						this.prices[lastIndex] = this.prices[(lastIndex - 1)];
					// Volume is the change in cumulative volume added to the slot, so several
					// ticks within one minute add up. Previous 5000 and new 5300 add 300.
					if (this.prices[lastIndex] != 0)
					{
						int jVolume = (int)(pHqi.totalVolume - this.prevAmount);
						this.totalAmount = (long)(this.totalAmount + (double)this.prices[lastIndex] * jVolume);
						this.prevAmount = pHqi.totalVolume;
						this.volumes[lastIndex] += jVolume;
					}
					if (this.prevAmount != 0L)
						this.averages[lastIndex] = (int)(this.totalAmount / this.prevAmount + 0.5D);
					else
						this.averages[lastIndex] = this.stock.seq;
					this.outerVolumes[lastIndex] = pHqi.buyVolume;
					this.innerVolumes[lastIndex] = pHqi.sellVolume;
					// Here the ratio spreads the flag value over totalPoints - 1 slots instead of
					// dataCount - 1.
					if (this.stock.flag != 0)
						this.ratios[lastIndex] = ((int)((double)this.prevAmount * 1 * (this.totalPoints - 1) / ((double)this.stock.flag * (lastIndex + 1))));
				}
			}
			refreshChart();
		}
	}

	/**
	 * Applies pushed quotes for indicator kind 1. The right node from convertPacket supplies
	 * price, cumulative volume and, for status 3 to 5, the extra series.
	 */
	public void applyTickBatch(byte[] pData, RawTradeHeader pHeader, int pos)
	{
		RecordList3 pkg = new RecordList3();
		RecordList3.parse(pkg, pData, 0);
		if (pkg.count < 1)
			return;
		QuoteSnapshot[] pBlocks = pkg.items;
		for (int j = 0; j < pkg.count; j++)
		{
			if (!pBlocks[j].header.matches(this.stock.header))
				continue;
			this.handler.setEventListener(pBlocks[j].dataSection);
			this.handler.setTouchListener(pBlocks[j].indexSection.snapshot);
			this.handler.setDrawListener(pBlocks[j].indexSection);
			// Rollover detection matches applyTickData, except that the whole timestamp is
			// compared with dataCount - 1.
			short[] values = ByteCodec.intToShorts(pBlocks[j].dataSection.timestamp);
			if ((this.dataCount >= this.maxIndex) && (pBlocks[j].dataSection.timestamp < this.dataCount - 1) && (values[1] == 0))
			{
				SetDataNum(1, 0);
				this.prevAmount = 0L;
				this.dataCount = (values[0] + 1);
			}
			short sIndex = values[0];

			if (!ensureCapacity(sIndex + 1))
				return;

			SectionPair pkg1 = new SectionPair();
			convertPacket(pBlocks[j], pkg1);
			RightNode pHqi = pkg1.second;

			// Gap slots repeat the previous price and the extra series for the current status,
			// with zero volume. Slot 0 is skipped and keeps what it holds.
			if (sIndex >= this.dataCount)
			{
				while (this.dataCount < sIndex)
				{
					if (this.dataCount != 0)
					{
						if (this.dataCount > 0)
						{
							this.prices[this.dataCount] = this.prices[(this.dataCount - 1)];
							this.volumes[this.dataCount] = 0;
							if ((this.indicator.status == 3) || (this.indicator.status == 4) || (this.indicator.status == 5))
							{
								if (this.indicator.status == 3)
									this.extraA[this.dataCount] = this.extraA[(this.dataCount - 1)];
								else if (this.indicator.status == 4)
									this.extraB[this.dataCount] = this.extraB[(this.dataCount - 1)];
								else if (this.indicator.status == 5)
								{
									this.outerVolumes[this.dataCount] = this.outerVolumes[(this.dataCount - 1)];
									this.innerVolumes[this.dataCount] = this.innerVolumes[(this.dataCount - 1)];
								}
							}
						}
					}
					this.dataCount += 1;
				}
				this.dataCount += 1;
			}

			int lastIndex = this.dataCount - 1;
			if ((this.volumes[lastIndex] != 0) || (pHqi.newPrice != 0))
			{
				this.prices[lastIndex] = pHqi.newPrice;
			}
			else if (lastIndex == 0)
			{
				this.prices[lastIndex] = this.stock.seq;
			}
			else
			{
				this.prices[lastIndex] = this.prices[(lastIndex - 1)];
			}
			// A zero cumulative volume clears the slot's volume instead of adding to it.
			if (pHqi.totalVolume != 0)
			{
				this.volumes[lastIndex] += (int)(pHqi.totalVolume - this.prevAmount);
				this.prevAmount = pHqi.totalVolume;
			}
			else
			{
				this.volumes[lastIndex] = 0;
			}

			// Status 3 stores the trend value, status 4 the up count minus the down count, and
			// status 5 the outer and inner volumes.
			if ((this.indicator.status == 3) || (this.indicator.status == 4) || (this.indicator.status == 5))
			{
				if (this.indicator.status == 3)
					this.extraA[lastIndex] = pHqi.trendValue;
				else if (this.indicator.status == 4)
					this.extraB[lastIndex] = (pHqi.upCount - pHqi.downCount);
				else
				{
					if (this.indicator.status != 5)
						continue;
					this.outerVolumes[lastIndex] = pHqi.outerVolume;
					this.innerVolumes[lastIndex] = pHqi.innerVolume;
				}
			}
		}

		// For status 3 to 5 the scale is set as in the type 1796 to 1798 reply, and nothing is
		// scaled while the reference price is zero.
		if ((this.indicator.status == 3) || (this.indicator.status == 4) || (this.indicator.status == 5))
		{
			this.indicator.center = this.stock.seq;
			if (this.indicator.center != 0)
			{
				this.indicator.offset = this.indicator.series.maxDeviation(this.prices, 0, this.dataCount, this.indicator.center, 0);
				if ((this.indicator.offset * 10000 / this.indicator.center) % 100 != 0)
				{
					if (this.indicator.series.segmentCount > 0)
						this.indicator.series.stepWidth = 2.0F * (((int)(this.indicator.offset * 100.0F / this.indicator.center) + 1) / 100.0F * this.indicator.center) / this.indicator.series.segmentCount;
				}
				else
				{
					if (this.indicator.series.segmentCount > 0)
						this.indicator.series.stepWidth = (this.indicator.offset * 2 / this.indicator.series.segmentCount);
				}

				this.volumeChart.setData(this.volumes, this.prices, 0, this.dataCount);

				if (this.indicator.status == 3)
					this.auxChart.setData(this.extraA, this.prices, 0, this.dataCount);
				else if (this.indicator.status == 4)
					this.auxChart.setData(this.extraB, this.prices, 0, this.dataCount);
				else if (this.indicator.status == 5)
				{
					this.auxChart.setData(this.outerVolumes, this.innerVolumes, 0, this.dataCount);
				}

				// An empty region is passed to the handler's updateViewBounds; resetState and
				// moveCursorTo do the same or pass an area.
				this.handler.updateViewBounds(new Region(0, 0, 0, 0));
			}
		}
		else
			refreshChart();
	}

	/**
	 * Applies pushed quotes for indicator kind 2. A push is used only when it holds exactly one
	 * record.
	 */
	public void applySingleTick(byte[] pData, RawTradeHeader pHeader, int pos)
	{
		RecordList3 pkg = new RecordList3();
		RecordList3.parse(pkg, pData, 0);
		// Any other record count is ignored and no redraw happens.
		if (pkg.count != 1)
			return;

		QuoteSnapshot[] pBlocks = pkg.items;
		for (int j = 0; j < pkg.count; j++)
		{
			if (pBlocks[j].header.matches(this.stock.header))
			{
				this.handler.setEventListener(pBlocks[j].dataSection);
				this.handler.setTouchListener(pBlocks[j].indexSection.snapshot);
				this.handler.setDrawListener(pBlocks[j].indexSection);
				short[] values = ByteCodec.intToShorts(pBlocks[j].dataSection.timestamp);
				if ((this.dataCount >= this.maxIndex) && (pBlocks[j].dataSection.timestamp < this.dataCount - 1) && (values[1] == 0))
				{
					SetDataNum(1, 0);
					this.prevAmount = 0L;
					this.dataCount = (values[0] + 1);
				}

				short sIndex = values[0];

				if (!ensureCapacity(sIndex + 1))
					return;

				SectionPair pkg1 = new SectionPair();
				convertPacket(pBlocks[j], pkg1);
				// The right node supplies price, cumulative volume, average change and the up and
				// down counts.
				RightNode pHqi = pkg1.second;
				if (sIndex >= this.dataCount)
				{
					while (this.dataCount < sIndex)
					{
						if (this.dataCount >= 0)
						{
							if (this.dataCount > 0)
								this.prices[this.dataCount] = this.prices[(this.dataCount - 1)];
							else
								this.prices[this.dataCount] = this.prices[this.dataCount];
							this.volumes[this.dataCount] = 0;
							if (this.dataCount > 0)
							{
								this.averages[this.dataCount] = this.averages[(this.dataCount - 1)];
								this.ratios[this.dataCount] = this.ratios[(this.dataCount - 1)];
							}
							else if (this.dataCount == 0)
							{
								this.averages[this.dataCount] = this.averages[this.dataCount];
								this.ratios[this.dataCount] = this.ratios[this.dataCount];
							}
						}
						this.dataCount += 1;
					}
					this.dataCount += 1;
				}
				int lastIndex = this.dataCount - 1;
				if ((this.volumes[lastIndex] != 0) || (pHqi.newPrice != 0))
					this.prices[lastIndex] = pHqi.newPrice;
				else if (lastIndex == 0)
					this.prices[lastIndex] = this.stock.seq;
				else
					this.prices[lastIndex] = this.prices[(lastIndex - 1)];
				if (pHqi.totalVolume != 0)
				{
					this.volumes[lastIndex] += (int)(pHqi.totalVolume - this.prevAmount);
					this.prevAmount = pHqi.totalVolume;
				}
				// A zero change keeps the previous average. For a non-zero change, 120 with
				// reference 2500 gives (0.012 + 1) * 2500 = 2530.
				if (pHqi.avgChange == 0)
				{
					if (lastIndex > 0)
						this.averages[lastIndex] = this.averages[(lastIndex - 1)];
					else
						this.averages[lastIndex] = (int)((pHqi.avgChange / 10000.0D + 1.0D) * this.stock.seq);
				}
				else
				{
					this.averages[lastIndex] = (int)((pHqi.avgChange / 10000.0D + 1.0D) * this.stock.seq);
				}
				// The ratio here is the up count minus the down count, drawn by refreshChart as
				// the indicator's extra line.
				this.ratios[lastIndex] = (pHqi.upCount - pHqi.downCount);
			}
		}

		refreshChart();
	}

	/**
	 * Pushes the current arrays into the panels in the layout for the indicator's kind.
	 */
	public void refreshChart()
	{
		// Nothing is drawn until a reference price is known, since the scale and the percent
		// values divide by it.
		if ((this.volumeChart == null) || (this.indicator == null) || (this.stock == null) || (this.stock.seq == 0) || (this.handler == null) || (this.dataCount < 0) || ((this.prices == null) && (this.volumes != null) && (this.averages != null)))
		{
			return;
		}
		// Kind 0 draws the price and average lines between two fields of the draw listener. The
		// auxiliary chart shows ratios for status 1 and outer volumes for status 2.
		if ((this.indicator.isKind((short)0)) && (this.auxChart != null) && (this.handler.drawListener != null))
		{
			this.indicator.updateLines(this.prices, this.averages, 0, this.dataCount, this.handler.drawListener.getField((short)1), this.handler.drawListener.getField((short)2), this.stock.seq);
			this.volumeChart.setData(this.volumes, this.prices, 0, this.dataCount);
			if ((this.indicator.status == 1) && (this.ratios != null))
				this.auxChart.setData(this.ratios, this.prices, 0, this.dataCount);
			else if ((this.indicator.status == 2) && (this.outerVolumes != null))
				this.auxChart.setData(this.outerVolumes, this.prices, 0, this.dataCount);
		}
		else
		{
			// Kind 1 scales around the reference price with the whole-percent rounding used in
			// onData.
			if ((this.indicator.isKind((short)1)) && (this.indicator.series != null) && (!this.indicator.isStatus((short)3)) || this.indicator.isStatus((short)4) || this.indicator.isStatus((short)5))
			{
				this.indicator.updateLines(this.prices, this.averages, 0, this.dataCount, 0, 0, this.stock.seq);
				this.indicator.center = this.stock.seq;
				this.indicator.offset = this.indicator.series.maxDeviation(this.prices, 0, this.dataCount, this.indicator.center, 0);
				if ((this.indicator.offset * 10000 / this.indicator.center) % 100 != 0)
				{
					if (this.indicator.series.segmentCount > 0)
						this.indicator.series.stepWidth = 2.0F * (((int)(this.indicator.offset * 100.0F / this.indicator.center) + 1) / 100.0F * this.indicator.center) / this.indicator.series.segmentCount;
				}
				else
				{
					if (this.indicator.series.segmentCount > 0)
						this.indicator.series.stepWidth = (this.indicator.offset * 2 / this.indicator.series.segmentCount);
				}
				this.volumeChart.setData(this.volumes, this.prices, 0, this.dataCount);
			}
			else if ((this.indicator.isKind((short)2)) && (this.handler.touchListener != null) && (this.ratios != null))
			{
				// Kind 2 takes its line bounds from the touch listener's high and low, and draws
				// the ratios as an extra line.
				this.indicator.updateLines(this.prices, this.averages, 0, this.dataCount, this.handler.touchListener.high, this.handler.touchListener.low, this.stock.seq);
				this.indicator.setExtraLine(this.ratios);
				this.volumeChart.setData(this.volumes, this.prices, 0, this.dataCount);
			}
		}
	}

	/**
	 * Empties the chart for a new stock. The arrays keep their size and are zeroed, and the
	 * handler drops its stored sections and tick slots.
	 */
	public void resetState()
	{
		// Action 1 zeroes the arrays; it returns -1 and clears nothing when capacity is zero or
		// below dataCount.
		SetDataNum(1, 0);
		if (this.indicator != null)
			this.indicator.resetState();
		if (this.volumeChart != null)
			this.volumeChart.reset6();
		this.handler.setEventListener((ProtocolHeader)null);
		this.handler.setDrawListener((PacketBody)null);
		this.handler.restoreSlots((QuoteList)null);
		this.handler.setTouchListener((StockSnapshot)null);
		this.handler.updateViewBounds(getParams());
	}

	/**
	 * An empty region is not copied by setParams, so this re-runs the layout on the current area.
	 */
	public void clearSelection()
	{
		setParams((Region)null);
	}

	/**
	 * Splits the area between the indicator, the volume grid and the auxiliary chart. The left
	 * margin width depends on a market kind taken from the stock code's nibbles and on the
	 * indicator kind.
	 */
	@Override
	public void setParams(Region pWnd)
	{
		int widthUnits = 6;
		int marketKind = 0;
		if (!Region.isEmpty(pWnd))
			this.params = new Region(pWnd);
		// Market kind 1 covers codes whose top nibble is 20480 or -32768. The tests that follow
		// set kind 2 for the listed nibble combinations, overriding kind 1.
		if ((PacketBits.getTopNibble(this.stock.header.code) == 20480) || (PacketBits.getTopNibble(this.stock.header.code) == -32768))
			marketKind = 1;
		if ((PacketBits.getSecondNibble(this.stock.header.code) == 256) && (PacketBits.getLowNibble(this.stock.header.code) == 1) || (PacketBits.getSecondNibble(this.stock.header.code) == 256) && (PacketBits.getLowNibble(this.stock.header.code) == 2) || (PacketBits.getSecondNibble(this.stock.header.code) == 512) && (PacketBits.getLowNibble(this.stock.header.code) == 1) && (PacketBits.getTopTwelveBits(this.stock.header.code) == 4096))
			marketKind = 2;
		Region bounds = new Region(this.params);
		int totalHeight = bounds.height();
		Region area = new Region(bounds);
		int leftPad = 0;
		// The left margin grows by a settings value when the style's flag is set.
		if (this.style.styleParams.getZsFlag() != 0)
			leftPad = this.handler.settings.sessionId;
		// In fullscreen the indicator and volume grid share the whole area. Width units are 6 or 7
		// for market kind 0, 7 or 8 for kind 1, and 5 or 6 for kind 2, picking the smaller when
		// the indicator kind is 0.
		if (this.handler.isFullscreenMode())
		{
			area.top += 0;
			if (this.indicator != null)
			{
				int units = 4;
				if (marketKind == 1)
					units = this.indicator.isKind((short)0) ? 7 : 8;
				if (marketKind == 2)
					units = this.indicator.isKind((short)0) ? 5 : 6;
				if (marketKind == 0)
				{
					if (!this.indicator.isKind((short)0))
						widthUnits = 7;
				}
				else
					widthUnits = units;
			}
			else
				widthUnits = 4;
			area.left += computeWidth(leftPad, widthUnits);

			area.right -= computeHeight(leftPad, 4);
			if (this.indicator != null)
				this.indicator.setParams(area);

			if (this.volumeChart != null)
				this.volumeChart.setParams(area);
		}
		else if ((this.indicator != null) && (this.indicator.isActive()))
		{
			// With an active indicator the chart is split into three: the indicator takes half the
			// height, the volume grid the next sixth, and the auxiliary chart the rest above the
			// bottom spacing.
			area.top += 0;
			if (marketKind == 1)
				area.left = computeWidth(leftPad, this.indicator.isKind((short)0) ? 7 : 8);
			if (marketKind == 2)
				area.left = computeWidth(leftPad, this.indicator.isKind((short)0) ? 5 : 6);
			if (marketKind == 0)
				area.left += computeWidth(leftPad, this.indicator.isKind((short)0) ? widthUnits : 7);

			area.right -= computeHeight(leftPad, 4);
			// Each region starts as a copy of the area, so changing its top or bottom does not
			// move the others.
			Region rExt = new Region(area);
			rExt.bottom = (rExt.top + totalHeight / 2);
			this.indicator.setParams(rExt);
			Region rTick = new Region(area);
			rTick.top = this.indicator.getParams().bottom;
			rTick.bottom = (rTick.top + totalHeight / 6);
			if (this.volumeChart != null)
				this.volumeChart.setParams(rTick);
			Region rAux = new Region(area);
			rAux.top = this.volumeChart.getParams().bottom;
			rAux.bottom = (bounds.bottom - computeSpacing(this.handler.settings.heartbeatInterval, 1));
			this.auxChart.setParams(rAux);
			this.auxChart.setEnabled(true);
		}
		else
		{
			// Otherwise the indicator takes two thirds of the height and the volume grid the rest,
			// and the auxiliary chart is disabled.
			area.top += 0;
			if (marketKind == 1)
				area.left = computeWidth(leftPad, this.indicator.isKind((short)0) ? 7 : 8);
			if (marketKind == 2)
				area.left += computeWidth(leftPad, this.indicator.isKind((short)0) ? 5 : 6);
			if (marketKind == 0)
				area.left += computeWidth(leftPad, this.indicator.isKind((short)0) ? widthUnits : 7);
			area.right -= computeHeight(leftPad, 4);
			Region r2Tmp = new Region(area);
			r2Tmp.bottom = (r2Tmp.top + totalHeight / 3 * 2);
			this.indicator.setParams(r2Tmp);
			Region r2Ind = new Region(area);
			r2Ind.top = this.indicator.getParams().bottom;
			r2Ind.bottom = (bounds.bottom - computeSpacing(this.handler.settings.heartbeatInterval, 1));
			this.volumeChart.setParams(r2Ind);
			// When volume is hidden, the indicator stretches to the bottom spacing and the volume
			// grid is disabled.
			if (!this.style.styleParams.isVolumeShown())
			{
				this.volumeChart.setEnabled(false);
				Region r2Vol = new Region(area);
				r2Vol.bottom = (bounds.bottom - computeSpacing(this.handler.settings.heartbeatInterval, 1));
				this.indicator.setParams(r2Vol);
			}
			else
			{
				this.volumeChart.setEnabled(true);
			}
			this.auxChart.setEnabled(false);
		}
	}

	/**
	 * Draws according to the handler's chart type: type 6 draws the indicator and the volume grid,
	 * type 8 the upper overlay, types 7 and 9 nothing past onDrawTop, and any other type the full
	 * chart.
	 */
	@Override
	public void onConfigure(Canvas2 paint)
	{
		if (paint == null)
			return;
		onDrawTop(paint);
		if ((Region.isEmpty(this.params)) || (this.indicator == null) || (this.volumeChart == null) || (this.auxChart == null))
			return;
		if (this.handler.chartType == 6)
		{
			this.indicator.onConfigure(paint);
			this.volumeChart.onConfigure(paint);
		}
		else if (this.handler.chartType == 7)
		{
		}
		else if (this.handler.chartType == 8)
			drawOverlay(paint);
		else if (this.handler.chartType == 9)
		{
		}
		else
		{
			// Trade markers come first for chart type 0, then volume, the auxiliary chart and the
			// indicator, so later panels draw over earlier ones.
			if ((this.handler.chartType == 0) && (this.indicator != null))
				drawVolumes(paint);
			if (this.style.styleParams.isVolumeShown())
				this.volumeChart.onConfigure(paint);
			this.auxChart.onConfigure(paint);
			this.indicator.onConfigure(paint);
			// The vertical cursor line is drawn only in history mode and once moveCursorTo has set
			// posX.
			if ((this.posX != 0) && (this.historyMode))
			{
				int topOffset = AppConfig.getConstantOne(this.handler.settings.heartbeatInterval, 0);
				paint.setColor(this.style.silverColor);
				paint.drawLine(this.posX, this.params.top + topOffset, this.posX, this.params.bottom - this.baseOffset - this.handler.settings.heartbeatInterval);
			}
		}
	}

	public void onDrawTop(Canvas2 pDC)
	{
	}

	/**
	 * Draws the handler's upper chart, but only after the arrays have been allocated.
	 */
	public void drawOverlay(Canvas2 pDC)
	{
		if (pDC == null)
			return;
		QuotePanel pView = this.handler.getUpperChart();
		if (pView == null)
			return;
		if (this.prices != null)
			pView.onConfigure(pDC);
	}

	/**
	 * A forced sync does not map the point to a slot. It only clamps cursorPos and refreshes the
	 * price panel.
	 */
	public void refreshCursor()
	{
		KeyEvent2 pt = new KeyEvent2();
		pt.x = 0;
		pt.y = 0;
		moveCursorTo(pt, true);
	}

	/**
	 * Moves the cursor and fills the lower price panel. It returns false when there is no
	 * renderer, the point falls outside both chart areas, or there are no slots.
	 */
	public boolean moveCursorTo(KeyEvent2 pt, boolean forceSync)
	{
		if ((this.handler == null) || (this.handler.mainChart == null))
			return false;
		ChartRenderer pAdapter = this.indicator.getSeries();
		if (pAdapter == null)
			return false;
		if ((this.indicator == null) || (this.indicator.series == null))
			return false;

		// Without a forced sync, the slot comes from the point's x position. Sub-charts pin it to
		// the last slot, and a position that maps to no slot (-1) gives slot 0.
		if (!forceSync)
		{
			if (this.handler.hasSubCharts())
				this.cursorPos = (this.dataCount - 1);
			else
			{
				KeyEvent2 point = new KeyEvent2();
				point.setPoint(pt.x, pt.y);
				// pt.x is replaced by the slot index, while point keeps the original coordinates
				// for the area tests.
				pt.x = this.indicator.series.indexOfPosition(pt);
				Region seriesArea = this.indicator.series.bounds;
				// A point is accepted if it lies in either the price series area or the volume
				// grid's area.
				if (((seriesArea == null) || ((pt.x != -1) && (!seriesArea.contains(point.x, point.y)))) && (this.volumeChart != null))
				{
					Region rPagination = this.volumeChart.getParams();
					if ((rPagination == null) || ((pt.x != -1) && (!rPagination.contains(point.x, point.y))))
						return false;
				}

				if (pt.x == -1)
					this.cursorPos = 0;
				else
					this.cursorPos = pt.x;
			}
		}
		// With dataCount 0 the cursor becomes -1 and the method returns false below.
		if (this.cursorPos >= this.dataCount)
			this.cursorPos = (this.dataCount - 1);
		else if ((forceSync) && (this.cursorPos < 0))
			this.cursorPos = 0;
		if (this.cursorPos < 0)
			return false;
		PriceInfoPanel pTrendTitle = this.handler.getLowerChart();
		if (pTrendTitle != null)
		{
			String strTime;
			if ((this.prices != null) && (this.averages != null) && (this.volumes != null))
			{
				// Outside history mode the panel always shows the latest slot, whatever cursorPos
				// holds.
				int index = this.cursorPos;
				if (!isHistoryMode())
					index = this.dataCount - 1;
				if ((index < 0) || (index >= this.prices.length))
					return false;
				strTime = pAdapter.formatTime(index);
				pTrendTitle.label = strTime;
				pTrendTitle.values[0] = this.prices[index];
				pTrendTitle.values[1] = (this.prices[index] - this.stock.seq);
				// Values are the price, its change from the reference and the whole-number percent
				// change. Price 1030 with reference 1000 gives 30 and 3.
				if (this.stock.seq == 0)
					pTrendTitle.values[2] = 0;
				else
					pTrendTitle.values[2] = ((this.prices[index] - this.stock.seq) * 100 / this.stock.seq);
				// Kind 0 shows the average in the fourth value; other kinds show the volume.
				pTrendTitle.values[3] = (this.indicator.isKind((short)0) ? this.averages[index] : this.volumes[index]);
				// Volume is shown divided by getScale. Volume 12345 with scale 100 shows 123.
				pTrendTitle.values[4] = (this.volumes[index] / getScale());
				// pt.x becomes the slot's screen position, so the cursor line is drawn on the slot
				// rather than at the touch point.
				pt.x = pAdapter.getPointPosition(index);
				if (this.auxChart.isEnabled())
					this.auxChart.setSelected(index);
			}
			else
			{
				pTrendTitle.label = "";
			}
		}
		this.posX = pt.x;
		this.posY = pt.y;
		this.handler.updateViewBounds(new Region(0, 0, 0, 0));
		return true;
	}

	/**
	 * A null argument leaves the current stock in place.
	 */
	public void setStock(QueryResponse newStock)
	{
		if (newStock != null)
			this.stock = newStock;
	}

	public QueryResponse getStock()
	{
		return this.stock;
	}

	/**
	 * Switches the indicator to status pos for the given stock. The layout re-runs when the status
	 * changes, and the arrays are resized to the stock's slot count without keeping their data.
	 */
	public void switchPeriod(QueryResponse response, int pos)
	{
		if (response == null)
			return;
		boolean flag = pos != this.indicator.getStatus();
		this.indicator.setStatus((short)pos);
		if (flag)
			clearSelection();
		// A new stock clears old data, except in status 2.
		if ((pos != 2) && (!response.header.matches(this.stock.header)))
			resetState();
		if (!response.header.matches(this.stock.header))
			this.stock = response;
		// maxIndex follows the new stock so rollover detection uses its slot count.
		int newCount = getPreCount(response.header.code);
		this.maxIndex = newCount;
		if (!hasCapacity(newCount))
			SetDataNum(4, newCount);
		if (this.stock != null)
			updateTrendMode(this.stock.header);
		this.indicator.showPercent = false;
	}

	/**
	 * Returns true for taps it consumes or ignores, and false only for detail chart types.
	 */
	@Override
	public boolean onEvent(int op, KeyEvent2 pt)
	{
		// Taps are ignored for chart types other than 6, 0 and type five, and also on the
		// trade-marker band at the indicator's top edge while not in history mode.
		if ((this.handler == null) || ((this.handler.chartType != 6) && (this.handler.chartType != 0) && (!this.handler.isTypeFive())) || ((this.handler.chartType == 0) && (!this.historyMode) && (findTickIndex(pt) > 0)))
			return true;
		if (this.handler.isDetailType())
			return false;

		// When the style flag is set, the strip between the chart's left edge and the indicator
		// toggles the percent display.
		if (this.style.styleParams.getZsFlag() != 0)
		{
			Region rPivot = new Region(this.indicator.params);
			rPivot.right = rPivot.left;
			rPivot.left = this.params.left;
			if (rPivot.contains(pt.x, pt.y))
			{
				toggleTick(rPivot);
				return true;
			}
		}

		Region seriesArea = null;
		if ((this.indicator != null) && (this.indicator.series != null))
			seriesArea = this.indicator.series.bounds;
		// Taps outside both the price series and the volume grid are consumed without effect.
		if (((seriesArea == null) || ((pt.x != -1) && (!seriesArea.contains(pt.x, pt.y)))) && (this.volumeChart != null))
		{
			Region rPagination = this.volumeChart.getParams();
			if ((rPagination == null) || ((pt.x != -1) && (!rPagination.contains(pt.x, pt.y))))
				return true;
		}
		// Each tap inside the chart toggles history mode and places the cursor at the tap.
		this.historyMode = (!this.historyMode);
		moveCursorTo(pt, false);
		return true;
	}

	/**
	 * Handles drags only in history mode, and enables the lower price panel if it is off before
	 * moving the cursor.
	 */
	@Override
	public boolean canHandle(int op, KeyEvent2 pt)
	{
		boolean flag = false;
		if (!isHistoryMode())
			return false;
		PriceInfoPanel pTrendTitle = this.handler.getLowerChart();
		if ((pTrendTitle != null) && (!pTrendTitle.isEnabled()))
			pTrendTitle.setEnabled(true);
		flag = moveCursorTo(pt, false);
		return flag;
	}

	/**
	 * Divisor for displayed volume: field 6 of the draw listener when positive, otherwise 1.
	 */
	public short getScale()
	{
		if ((this.handler != null) && (this.handler.drawListener != null))
		{
			int k = this.handler.drawListener.getField((short)6);
			return (k > 0 ? (short)k : 1);
		}
		return 1;
	}

	/**
	 * Returns 1 only for special codes. It also re-runs the layout when the indicator's status
	 * does not suit the stock.
	 */
	public int checkTypeChange(FixedString2 pStock)
	{
		// For the two literal names, only status 1 triggers the layout.
		if ((pStock.name.compareToIgnoreCase("2A01") == 0) || (pStock.name.compareToIgnoreCase("1A0001") == 0))
		{
			if ((this.indicator.status < 2) && (this.indicator.status != 0))
				clearSelection();
		}
		else
		{
			// Special codes re-run the layout for any non-zero status, and other codes for status
			// above 2.
			if (PacketBits.isSpecialPacket(pStock.code))
			{
				if (this.indicator.status != 0)
					clearSelection();
				return 1;
			}
			if (this.indicator.status > 2)
				clearSelection();
		}
		return 0;
	}

	/**
	 * Merges newly received ticks into the fixed-size tick slots.
	 */
	public void mergeTicks(QuoteRecord[] pTarget, int iTag, QuoteRecord[] pSource, int iCount)
	{
		// iTag is the number of target slots and iCount the number of new ticks.
		int iMoved = 0;
		if ((pTarget == null) || (pSource == null) || (iTag < 1) || (iCount < 1))
			return;
		// When the new ticks fill the slots, only the last iTag are kept. With 16 slots and 20
		// ticks, ticks 4 to 19 are copied.
		if (iTag <= iCount)
		{
			System.arraycopy(pSource, iCount - iTag, pTarget, 0, iTag);
		}
		else
		{
			// An empty target takes all new ticks from slot 0.
			if (pTarget[0] == null)
			{
				System.arraycopy(pSource, 0, pTarget, 0, iCount);
				return;
			}
			// k moves forward over target slots that are occupied, differ from the source tick in
			// any compared field, and are not later by market than it. The new ticks are then
			// written from slot k.
			int k = 0;
			int j;
			for (j = iCount - 1; j >= 0; j--)
			{
				for (; (k <= iTag) && (pTarget[k] != null) && ((pSource[j].market != pTarget[k].market) || (pSource[j].high != pTarget[k].high) || (pSource[j].low != pTarget[k].low) || (pSource[j].price != pTarget[k].price) || (pSource[j].open != pTarget[k].open) || (pSource[j].type != pTarget[k].type) || (pSource[j].volume != pTarget[k].volume)) && (pSource[j].market >= pTarget[k].market); k++)
				{
				}
			}
			// The scan loop has no early exit, so it always ends with j at -1.
			if (j == -1)
			{
				System.arraycopy(pSource, 0, pTarget, k, iCount);
				// When the ticks overflow the slots, the newest iTag are moved to the front. With
				// k 10, 8 ticks and 16 slots, slots 2 to 17 move to 0 to 15.
				if (k + iCount <= iTag)
					return;
				int n = 0;
				for (int m = k + iCount - iTag; (m < k + iCount) && (n < iTag); m++, n++)
					pTarget[n] = pTarget[m];
			}
			int first = j + 1;
			if (first > 0)
			{
				System.arraycopy(pSource, first, pTarget, k, iCount - first);
				if (k + iCount - first > iTag)
				{
					for (int m = k + k + iCount - first - iTag; (m < k + iCount - first) && (iMoved < iTag); m++, iMoved++)
						pTarget[iMoved] = pTarget[m];
				}
			}
		}
	}

	/**
	 * Returns the page size.
	 */
	public int getLastVisibleCount()
	{
		return this.pageCount;
	}

	/**
	 * Returns the formatted time of the last filled slot, or an empty string when no renderer
	 * exists.
	 */
	public String getLastTime()
	{
		if ((this.handler == null) || (this.handler.mainChart == null))
			return "";
		ChartRenderer pAdapter = this.indicator.getSeries();
		if (pAdapter == null)
			return "";
		return pAdapter.formatTime(this.dataCount - 1);
	}

	// action: 0 allocate, 1 clear, 2 release, 3 grow keeping data, 4 grow without keeping data
	public int SetDataNum(int action, int pos)
	{
		// Every action returns a size or status, and the default returns the unchanged capacity.
		int old = this.capacity;
		switch (action)
		{
		default:
			return old;
		// Allocation never goes below 241. A smaller request takes the current capacity if that is
		// at least 241, so pos 100 with capacity 300 allocates 300.
		case 0:
			SetDataNum(2, 0);
			if (pos < 241)
			{
				if (this.capacity >= 241)
					pos = this.capacity;
				else
					pos = 241;
			}
			this.prices = new int[pos];
			this.volumes = new int[pos];
			this.averages = new int[pos];
			this.ratios = new int[pos];
			this.outerVolumes = new int[pos];
			this.innerVolumes = new int[pos];
			this.extraA = new int[pos];
			this.extraB = new int[pos];
			this.tradeCounts = new int[pos];
			this.capacity = pos;
			SetDataNum(1, 0);
			return this.capacity;
		// Arrays smaller than 241 are reallocated at the larger of capacity and pos. Arrays
		// already big enough are just zeroed.
		case 4:
			if ((pos < 0) || (!hasCapacity(-1)))
				return SetDataNum(0, Math.max(this.capacity, pos));
			if (hasCapacity(pos))
				return SetDataNum(1, 0);
			// Growth is rounded up in steps of 60 above the current capacity. Capacity 241 with
			// pos 300 gives 241 + 60 = 301.
			int pos2 = pos - this.capacity;
			pos = pos2 / 60 * 60 + this.capacity;
			if (pos2 % 60 != 0)
				pos += 60;
			return SetDataNum(0, pos);
		// Growth that keeps data uses the same 60-step rounding. When the arrays are already big
		// enough, slots from pos onward are zeroed and 0 is returned.
		case 3:
			boolean bSign = hasCapacity(-1);
			if ((pos < 0) || (!bSign))
				return SetDataNum(0, Math.max(this.capacity, pos));
			if (hasCapacity(pos))
			{
				AppConfig.clearIntsFrom(this.prices, pos);
				AppConfig.clearIntsFrom(this.volumes, pos);
				AppConfig.clearIntsFrom(this.averages, pos);
				AppConfig.clearIntsFrom(this.ratios, pos);
				AppConfig.clearIntsFrom(this.outerVolumes, pos);
				AppConfig.clearIntsFrom(this.innerVolumes, pos);
				AppConfig.clearIntsFrom(this.extraA, pos);
				AppConfig.clearIntsFrom(this.extraB, pos);
				AppConfig.clearIntsFrom(this.tradeCounts, pos);
				return 0;
			}
			// Example: capacity 241 with pos 400 gives 159 extra, rounded up to 180, so the new
			// capacity is 421.
			int pos3 = pos - this.capacity;
			pos = this.capacity + pos3 / 60 * 60;
			if (pos3 % 60 != 0)
				pos += 60;
			int[] prices = new int[pos];
			int[] volumes = new int[pos];
			int[] averages = new int[pos];
			int[] ratios = new int[pos];
			int[] outerVolumes = new int[pos];
			int[] innerVolumes = new int[pos];
			int[] extraA = new int[pos];
			int[] extraB = new int[pos];
			int[] tradeCounts = new int[pos];
			// Only the old capacity's slots are copied; the new tail stays zero.
			for (int i = 0; i < this.capacity; i++)
			{
				prices[i] = this.prices[i];
				volumes[i] = this.volumes[i];
				averages[i] = this.averages[i];
				ratios[i] = this.ratios[i];
				outerVolumes[i] = this.outerVolumes[i];
				innerVolumes[i] = this.innerVolumes[i];
				extraA[i] = this.extraA[i];
				extraB[i] = this.extraB[i];
				tradeCounts[i] = this.tradeCounts[i];
			}
			SetDataNum(2, 0);
			this.prices = prices;
			this.volumes = volumes;
			this.averages = averages;
			this.ratios = ratios;
			this.outerVolumes = outerVolumes;
			this.innerVolumes = innerVolumes;
			this.extraA = extraA;
			this.extraB = extraB;
			this.tradeCounts = tradeCounts;
			this.capacity = pos;
			return this.capacity;
		// All references are dropped and capacity becomes 0, so hasCapacity(-1) is false
		// afterwards.
		case 2:
			this.prices = null;
			this.volumes = null;
			this.averages = null;
			this.ratios = null;
			this.outerVolumes = null;
			this.innerVolumes = null;
			this.extraA = null;
			this.extraB = null;
			this.tradeCounts = null;
			this.capacity = 0;
			return 0;
		case 1:
		}
		// Clearing fails with -1 when nothing is allocated or dataCount is larger than the arrays.
		if ((this.capacity <= 0) || (this.capacity < this.dataCount))
			return -1;
		for (int i = 0; i < this.capacity; i++)
		{
			this.prices[i] = 0;
			this.volumes[i] = 0;
			this.averages[i] = 0;
			this.ratios[i] = 0;
			this.outerVolumes[i] = 0;
			this.innerVolumes[i] = 0;
			this.extraA[i] = 0;
			this.extraB[i] = 0;
			this.tradeCounts[i] = 0;
		}
		return 0;
	}

	public boolean hasCapacity(int needSize)
	{
		// -1 asks whether the arrays reach the 241-slot minimum; any other value is compared with
		// capacity directly.
		if (needSize == -1)
		{
			if (this.capacity < 241)
				return false;
		}
		else if (this.capacity < needSize)
			return false;
		return true;
	}

	/**
	 * On a shortfall it grows the arrays to the stock's slot count, keeping data. It returns false
	 * when needSize is beyond that count, and callers then drop the reply or tick.
	 */
	public boolean ensureCapacity(int needSize)
	{
		// For example, needSize 250 with a slot count of 241 returns false and leaves the arrays
		// untouched.
		if (!hasCapacity(needSize))
		{
			int newSize = getPreCount(getStock().header.code);
			if (needSize > newSize)
				return false;
			this.maxIndex = newSize;
			return SetDataNum(3, newSize) > 0;
		}
		return true;
	}

	/**
	 * For the five listed top nibbles, the slot count is the session info's prevClose plus 1, with
	 * 241 as the minimum. prevClose 270 gives 271. Other codes, and codes without session info,
	 * use 241.
	 */
	public int getPreCount(short code)
	{
		switch ((short)PacketBits.getTopNibble(code))
		{
		case 4096:
		case 16384:
		case 8192:
		case 20480:
		case -32768:
			TradingSession info = AppConfig.getSecurityInfo(code);
			if (info != null)
			{
				int preCount = info.prevClose + 1;
				return preCount >= 241 ? preCount : 241;
			}
		}
		return 241;
	}

	/**
	 * Copies the quote fields that the tick appliers read into a LeftNode or RightNode, chosen by
	 * the code's market nibble, and returns the body size.
	 */
	public int convertPacket(QuoteSnapshot pBlock, SectionPair output)
	{
		PacketBody pSnapshot = pBlock.indexSection;
		// Special codes fill the right node, which feeds kinds 1 and 2. Other codes under 4096
		// fill the left node, with buy and sell volume summed over five levels.
		if (PacketBits.sameTopNibble(pBlock.header.code, (short)4096))
		{
			if (PacketBits.isSpecialPacket(pBlock.header.code))
			{
				output.second = new RightNode();
				output.second.open = pSnapshot.snapshot.open;
				output.second.high = pSnapshot.snapshot.high;
				output.second.low = pSnapshot.snapshot.low;
				output.second.newPrice = pSnapshot.snapshot.close;
				output.second.totalVolume = pSnapshot.snapshot.volume;
				output.second.outerVolume = pSnapshot.snapshot.bidVolume;
				output.second.innerVolume = pSnapshot.snapshot.askVolume;
				output.second.avgChange = pSnapshot.snapshot.settlement;
				output.second.upCount = pSnapshot.snapshot.flagA;
				output.second.downCount = pSnapshot.snapshot.flagB;
				output.second.trendValue = pSnapshot.snapshot.extra;
				output.second.amount = pSnapshot.snapshot.amount;
			}
			else
			{
				output.first = new LeftNode();
				output.first.open = pSnapshot.header.openPrice;
				output.first.high = pSnapshot.header.high;
				output.first.low = pSnapshot.header.low;
				output.first.newPrice = pSnapshot.header.lastPrice;
				output.first.totalVolume = pSnapshot.header.volume;
				output.first.amount = pSnapshot.header.amount;
				output.first.tickVolume = pSnapshot.header.tickVolume;
				output.first.holding = pSnapshot.header.openInterest;
				output.first.buyVolume = (pSnapshot.header.bidVolume + pSnapshot.header.buyVolume2 + pSnapshot.header.buyVolume3 + pSnapshot.header.buyVolume4 + pSnapshot.header.buyVolume5);

				output.first.sellVolume = (pSnapshot.header.askVolume + pSnapshot.header.sellVolume2 + pSnapshot.header.sellVolume3 + pSnapshot.header.sellVolume4 + pSnapshot.header.sellVolume5);

				output.first.tradeCount = pSnapshot.header.tradeCount;
			}
		}
		else if ((PacketBits.sameTopNibble(pBlock.header.code, (short)16384)) || (PacketBits.sameTopNibble(pBlock.header.code, (short)20480)))
		{
			output.first = new LeftNode();
			// For these two markets the reference price is also replaced by the extended preClose
			// as a side effect.
			this.stock.seq = pSnapshot.extended.preClose;

			output.first.open = pSnapshot.extended.open;
			output.first.high = pSnapshot.extended.high;
			output.first.low = pSnapshot.extended.low;
			output.first.newPrice = pSnapshot.extended.newPrice;
			output.first.totalVolume = pSnapshot.extended.totalVolume;
			output.first.amount = pSnapshot.extended.amount;
			output.first.tickVolume = pSnapshot.extended.tickVolume;
			output.first.holding = pSnapshot.extended.holding;
			output.first.buyVolume = pSnapshot.extended.buyVolume;
			output.first.sellVolume = pSnapshot.extended.sellVolume;
			output.first.tradeCount = pSnapshot.extended.tradeCount;
		}
		else if (PacketBits.sameTopNibble(pBlock.header.code, (short)-32768))
		{
			output.first = new LeftNode();
			output.first.open = pSnapshot.signal.open;
			output.first.high = pSnapshot.signal.high;
			output.first.low = pSnapshot.signal.low;
			output.first.newPrice = pSnapshot.signal.lastPrice;
			// This market reports no cumulative volume, amount or split, so those fields stay 0.
			output.first.totalVolume = 0;
			output.first.amount = 0;
			output.first.tickVolume = pSnapshot.signal.volume;
			output.first.holding = pSnapshot.signal.volume;
			output.first.buyVolume = 0;
			output.first.sellVolume = 0;
			output.first.tradeCount = 0;
		}
		else if (PacketBits.sameTopNibble(pBlock.header.code, (short)8192))
		{
			output.first = new LeftNode();
			output.first.open = pSnapshot.index.value2;
			output.first.high = pSnapshot.index.value3;
			output.first.low = pSnapshot.index.value4;
			output.first.newPrice = pSnapshot.index.value5;
			output.first.totalVolume = pSnapshot.index.value6;
			output.first.amount = pSnapshot.index.value7;
			output.first.tickVolume = pSnapshot.index.value8;
			output.first.holding = pSnapshot.index.value9;
			output.first.buyVolume = (pSnapshot.index.value10 + pSnapshot.index.value11 + pSnapshot.index.value12 + pSnapshot.index.value13 + pSnapshot.index.value14);

			output.first.sellVolume = (pSnapshot.index.value15 + pSnapshot.index.value16 + pSnapshot.index.value17 + pSnapshot.index.value18 + pSnapshot.index.value19);

			output.first.tradeCount = 0;
		}
		// Codes matching no branch leave both nodes unset, and the tick appliers then find a null
		// node.
		return pSnapshot.getBodySize();
	}

	public boolean isHistoryMode()
	{
		return this.historyMode;
	}

	/**
	 * Flips between percent and absolute scale labels and asks the handler to redraw the given
	 * area.
	 */
	public void toggleTick(Region target)
	{
		if (this.indicator != null)
		{
			this.indicator.showPercent = (!this.indicator.showPercent);
			this.handler.updateViewBounds(target);
		}
	}

	/**
	 * Returns 1 when the point lies within 5 pixels of the indicator's top edge and its horizontal
	 * span, which is where onEvent ignores taps. Only codes under 4096 qualify.
	 */
	public int findTickIndex(KeyEvent2 pt)
	{
		if ((this.indicator != null) && (PacketBits.sameTopNibble(this.stock.header.code, (short)4096)))
		{
			ChartRenderer pAdapter = this.indicator.getSeries();
			if (pAdapter == null)
				return 0;
			if ((pt.x < this.indicator.params.right + 5) && (pt.x > this.indicator.params.left - 5) && (pt.y > this.indicator.params.top - 5) && (pt.y < this.indicator.params.top + 5))
			{
				int indexSaved = -1;
				for (int j = pt.x - 5; j <= pt.x + 5; j++)
				{
					int k = pAdapter.indexOfPosition(pt);
					if ((k >= 0) && (indexSaved != k))
					{
						int iCount = this.tradeCounts[k];
						indexSaved = k;
					}
				}
				return 1;
			}
		}
		return 0;
	}

	/**
	 * Draws a marker at each filled slot with a non-zero trade count, but only for codes under
	 * 4096.
	 */
	public void drawVolumes(Canvas2 pDC)
	{
		if (this.dataCount < 1)
			return;
		if (!PacketBits.sameTopNibble(this.stock.header.code, (short)4096))
			return;
		ChartRenderer pAdapter = this.indicator.getSeries();
		if (pAdapter == null)
			return;
		for (int j = 0; j < this.dataCount; j++)
		{
			if ((this.tradeCounts == null) || (this.tradeCounts.length <= j) || (this.tradeCounts[j] == 0))
				continue;
			int iSaveX = pAdapter.getPointPosition(j);
			drawMarker(pDC, iSaveX);
		}
	}

	public void drawMarker(Canvas2 pDC, int x2)
	{
	}

	/**
	 * Handles message 256 carrying an Integer: 39 moves the cursor one slot forward and 37 one
	 * slot back.
	 */
	public void onMessage(Message2 msg)
	{
		// Other messages, and those without a payload, are ignored.
		if (msg.msgId != 256)
			return;
		if (msg.payload == null)
			return;
		Integer param = (Integer)msg.payload;
		switch (param.intValue())
		{
		case 39:
			if (this.handler == null)
				return;
			PriceInfoPanel pTrendTitle = this.handler.getLowerChart();
			if (pTrendTitle == null)
				return;
			if (!pTrendTitle.isEnabled())
			{
				pTrendTitle.setEnabled(true);
				return;
			}
			// The first press only enables a disabled price panel. The cursor then stops at the
			// last slot without refreshing.
			this.cursorPos += 1;
			if (this.cursorPos >= this.dataCount)
			{
				this.cursorPos = (this.dataCount - 1);
				return;
			}
			refreshCursor();

			break;
		case 37:
			if (this.handler == null)
				return;
			pTrendTitle = this.handler.getLowerChart();
			if (pTrendTitle == null)
				return;
			if (!pTrendTitle.isEnabled())
			{
				pTrendTitle.setEnabled(true);
				return;
			}
			// Moving back stops at slot 0. refreshCursor keeps the new position, but outside
			// history mode the panel still shows the latest slot.
			this.cursorPos -= 1;
			if (this.cursorPos < 0)
			{
				this.cursorPos = 0;
				return;
			}
			refreshCursor();
		}
	}
}
