/*
 * Hosts four child pages, a FenshiAnalysis, a TechAnalysis, a StockGrid and a NoticePanel, and
 * routes requests, raw data, layout, drawing and key events to the page picked by state: 1 market,
 * 2 price, 3 ADL, 6 list. init must run first, since it creates every page and starts in market
 * mode. onMessage turns menu command numbers into page switches, kind and status changes on the
 * market page's PercentRuler, and price-page periods or codes, then asks showQuote to load the
 * record in the new mode. Switching through setState with resetMode true re-lays out via reset2
 * and setParams.
 */
package com.QL.QLRYHAndroid.tzt.android.chart;

import com.QL.QLRYHAndroid.tzt.android.common.Canvas2;
import com.QL.QLRYHAndroid.tzt.android.common.KeyEvent2;
import com.QL.QLRYHAndroid.tzt.android.common.PacketBits;
import com.QL.QLRYHAndroid.tzt.android.common.Region;
import com.QL.QLRYHAndroid.tzt.android.protocol.FixedString2;
import com.QL.QLRYHAndroid.tzt.android.protocol.QueryResponse;
import com.QL.QLRYHAndroid.tzt.android.protocol.RawTradeHeader;

// 分析窗口管理类，按当前模式把请求、数据、绘制和按键事件分发给对应的子页面
public class TradeTabs extends TreeNode {

	FenshiAnalysis marketPage;
	TechAnalysis pricePage;
	StockGrid adlPage;
	NoticePanel listPage;

	/**
	 * The is...Mode checks recognise only 1, 2, 3 and 6; any other value routes nothing to a page.
	 */
	short state;
	short pendingState;
	short subMode;

	public TradeTabs() {
		super();
	}

	public void init(Region r, ChartController h) {
		super.init(r, h, null);

		pendingState = 0;
		subMode = 0;
		// Starts in market mode without a layout pass, as the pages are created below; setState
		// records the mode only when handler is non-null.
		setState((short) 1, false);

		FenshiAnalysis fs = new FenshiAnalysis();
		// Each page gets the same region and handler and is added as a child, so onRelease reaches
		// all four.
		fs.initialize(params, h);
		addChild(fs);
		marketPage = fs;

		TechAnalysis ta = new TechAnalysis();
		ta.initialize(params, h);
		addChild(ta);
		pricePage = ta;

		StockGrid qh = new StockGrid();
		qh.initialize(params, h);
		addChild(qh);
		adlPage = qh;

		NoticePanel np = new NoticePanel();
		np.init(params, h);
		addChild(np);
		listPage = np;
	}

	@Override
	public void onRelease() {
		// 删除所有子节点
		for (int i = 0; i < children.size(); i++) {
			// Each child frees its own resources before the vector is emptied.
			TreeNode child = children.elementAt(i);
			if (child != null) {
				child.onRelease();
			}
		}
		children.removeAllElements();
	}

	public void doReq(QueryResponse pRecord) {

		// The current page gets the record first, even when it is null; ADL mode then refreshes
		// from a null packet and returns before handler.setStock, and a null record stops the
		// other modes before that call too.
		updateRecord(pRecord);

		if (isMarketMode()) {
			if (pRecord == null)
				return;
			marketPage.sendRequest(pRecord);
		} else if (isPriceMode()) {
			if (pRecord == null)
				return;
			pricePage.requestData(pRecord);
		} else if (isAdlMode()) {
			adlPage.onPacket((FixedString2) null);
			return;
		} else if (isListMode()) {
			if (pRecord == null)
				return;
			listPage.request(pRecord);
		}

		handler.setStock(pRecord);
	}

	public boolean isDataReady() {
		if (isPriceMode()) {
			// Price mode is ready when its crosshair is on and market mode when it shows history;
			// ADL, list and other states report false.
			return pricePage.isCrosshairOn();

		} else if (isMarketMode())
			return marketPage.isHistoryMode();
		else if (isAdlMode()) {

		}

		return false;
	}

	@Override
	public void onData(byte[] buf, final RawTradeHeader hdr, int count) {
		if (isPriceMode()) {
			pricePage.onData(buf, hdr, count);
		} else if (isMarketMode()) {
			marketPage.onData(buf, hdr, count);
		} else if (isAdlMode()) {
			adlPage.onData(buf, hdr, count);
		} else if (isListMode()) {
			listPage.onData(buf, hdr, count);
		}
	}

	@Override
	public void onConfigure(Canvas2 canvas) {
		if (Region.isEmpty(params))
			return;

		// ADL always draws; price and market pages draw only outside fullscreen, and list mode
		// draws nothing here.
		if (isAdlMode()) {
			adlPage.onConfigure(canvas);
		} else {
			if (!handler.isFullscreenMode()) {
				if (isPriceMode()) {
					pricePage.onConfigure(canvas);
				} else if (isMarketMode()) {
					marketPage.onConfigure(canvas);
				}
			}
		}

	}

	public void reset2() {
		// setParams ignores its argument, so null is enough to re-lay out from the handler's last
		// bounds.
		setParams((Region) null);
	}

	@Override
	public void setParams(Region r) {
		// The region always comes from handler.getLastBounds(), and the upper chart is marked
		// covered whenever fullscreen is on.
		params = new Region(handler.getLastBounds());

		boolean isAHChart = isAdlMode();

		if (handler.upperChart != null) {
			handler.upperChart.setCovered(handler.isFullscreenMode());
		}

		if (isAHChart) {
			if (adlPage != null)
				adlPage.setParams(params);
		} else {
			if (isPriceMode()) {
				if (pricePage != null)
					pricePage.setParams(params);
			} else if (isMarketMode()) {
				// In market mode the bottom edge stops at the bottom chart's top so the two do not
				// overlap; list mode gets no layout here.
				if (handler.bottomChart != null)
					params.bottom = handler.bottomChart.getBounds().top;
				if (marketPage != null)
					marketPage.setParams(params);
			}
		}
	}

	public void update(Message2 msg) {
		if (isPriceMode()) {
			pricePage.onEvent(msg);
		} else if (isMarketMode()) {
			marketPage.onMessage(msg);
		} else {
			isListMode();
		}
	}

	/**
	 * subMode only reaches the market page's switchPeriod; ADL mode and a null record do nothing.
	 */
	public void showQuote(QueryResponse pRecord, int subMode) {
		if (pRecord != null) {
			if (isPriceMode()) {
				pricePage.requestData(pRecord);
			} else if (isMarketMode()) {
				marketPage.switchPeriod(pRecord, subMode);
			} else if (isListMode()) {
				listPage.setStock(pRecord);
			}
		}
	}

	@Override
	public boolean onEvent(int msg, KeyEvent2 detail) {
		if (isPriceMode()) {
			pricePage.onEvent(msg, detail);
		} else if (isMarketMode()) {
			marketPage.onEvent(msg, detail);
		} else if (isAdlMode()) {
			adlPage.onEvent(msg, detail);
		}
		// Returns false in every mode, whatever the page did with the event.
		return false;
	}

	@Override
	public boolean canHandle(int id, KeyEvent2 detail) {
		if (isPriceMode()) {
			return pricePage.canHandle(id, detail);
		} else if (isMarketMode()) {
			return marketPage.canHandle(id, detail);
		}
		return false;
	}

	/**
	 * Only ADL mode takes a selection, passing it on as a key repeat.
	 */
	public boolean onSelect(int id, KeyEvent2 detail) {
		if (isAdlMode()) {
			return adlPage.onKeyRepeat(id, detail);
		}
		return false;
	}

	////////////////////////////////////////
	//
	// Mode manipulation
	//
	////////////////////////////////////////

	public void setState(short mode, boolean resetMode) {
		if (handler != null) {
			// Mode 0 falls back to market mode (1); resetMode reruns the layout for the newly
			// selected page.
			state = mode == 0 ? (short) 1 : mode;
			if (resetMode)
				reset2();
		}
	}

	public short getState() {
		return state;
	}

	public boolean isPriceMode() {
		return getState() == 2;
	}

	public boolean isMarketMode() {
		return getState() == 1;
	}

	public boolean isAdlMode() {
		return getState() == 3;
	}

	public boolean isListMode() {
		return getState() == 6;
	}

	//
	// 响应功能菜单命令
	// 输入：action 为命令号，pRecord 为当前记录
	// 返回：无
	//
	public void onMessage(int action, QueryResponse pRecord) {

		if (handler == null)
			return;

		// These four commands only switch pages, then reach the final else, whose pCode "null;5;"
		// is longer than two characters, so showQuote loads the record in the new mode with type
		// 0.
		if (action == 2676) {
			setState((short) 2, true);
		} else if (action == 2675) {
			setState((short) 1, true);
		} else if (action == 2677) {
			setState((short) 3, true);
		} else if (action == 2679) {
			setState((short) 6, true);
		}

		// Opening market mode remaps the command from the record: header name 2A01 becomes 1713,
		// 1A0001 becomes 1704, and otherwise a special packet code becomes 1710 when its second
		// nibble is 0x0100 and 1719 if not; the chain below then handles the new number.
		if (action == 2675 && pRecord != null) {
			String key = pRecord.getHeaderName();
			if (key.compareToIgnoreCase("2A01") == 0) {
				action = 1713;
			} else if (key.compareToIgnoreCase("1A0001") == 0) {
				action = 1704;
			} else {
				if (PacketBits.isSpecialPacket(pRecord.header.code)) {
					if (PacketBits.getSecondNibble(pRecord.header.code) == 0x0100) {
						action = 1710;
					} else {
						action = 1719;
					}
				}
			}
		}

		// 这些命令只交给 adlPage 处理
		if (action == 1741 || action == 1742 || action == 1743
				|| action == 1744 || action == 1745 || action == 1746
				|| action == 1747 || action == 1748 || action == 1738
				|| action == 1739 || action == 1740) {
			// ADL-only commands are dropped outside ADL mode, and in either case no quote is
			// loaded.
			if (isAdlMode()) {
				adlPage.onCommand(action);
			}
			return;
		}

		// pCode is read only for its length at the end: more than two characters with a non-null
		// record calls showQuote, so "none", a code or a "null;..." string all load the record,
		// while 1720's empty string does not.
		String pCode = "none";
		// type carries the status chosen by 1641, 1707 to 1709 and 1716 to 1718 into showQuote for
		// the market page's switchPeriod; that status is the PercentRuler field DepthChart
		// switches on, where 3 is ADL, 4 多空 and 5 buy/sell.
		int type = 0;
		if (action == 1700) {
			pCode = "1B0007";
			getMarketParams().setKind((short) 1);
			getMarketParams().setStatus((short) 0);
			setState((short) 1, true);
		} else if (action == 1703) {
			pCode = "1A0001";
			getMarketParams().setKind((short) 1);
			getMarketParams().setStatus((short) 0);
			setState((short) 1, true);
		} else if (action == 1704) {
			pCode = "1A0001";
			getMarketParams().setKind((short) 2);
			getMarketParams().setStatus((short) 0);
			setState((short) 1, true);
		} else if (action == 1705) {
			pCode = "1A0002";
			getMarketParams().setKind((short) 1);
			getMarketParams().setStatus((short) 0);
			setState((short) 1, true);
		} else if (action == 1706) {
			// 1706 and 1713 change only the kind and keep the previous status.
			pCode = "1A0003";
			getMarketParams().setKind((short) 1);
			setState((short) 1, true);
		} else if (action == 1707) {
			pCode = "1A0001";
			getMarketParams().setKind((short) 1);
			getMarketParams().setStatus((short) 3);
			setState((short) 1, true);
			type = 3;
		} else if (action == 1708) {
			pCode = "1A0001";
			getMarketParams().setKind((short) 1);
			getMarketParams().setStatus((short) 4);
			setState((short) 1, true);
			type = 4;
		} else if (action == 1709) {
			pCode = "1A0001";
			getMarketParams().setKind((short) 1);
			getMarketParams().setStatus((short) 5);
			type = 5;
			setState((short) 1, true);
		} else if (action == 1710) {
			// 1710 and 1719 arrive only through the 2675 remap, which has already switched to
			// market mode, so only the indicator is reset here.
			getMarketParams().setKind((short) 1);
			getMarketParams().setStatus((short) 0);
		} else if (action == 1711) {
			pCode = "2C01";
			getMarketParams().setKind((short) 1);
			getMarketParams().setStatus((short) 0);
			setState((short) 1, true);
		} else if (action == 1712) {
			pCode = "2A01";
			getMarketParams().setKind((short) 1);
			getMarketParams().setStatus((short) 0);
			setState((short) 1, true);
		} else if (action == 1713) {
			pCode = "2A01";
			getMarketParams().setKind((short) 2);
			setState((short) 1, true);
		} else if (action == 1714) {
			pCode = "2A02";
			getMarketParams().setKind((short) 1);
			getMarketParams().setStatus((short) 0);
			setState((short) 1, true);
		} else if (action == 1715) {
			pCode = "2A03";
			getMarketParams().setKind((short) 1);
			getMarketParams().setStatus((short) 0);
			setState((short) 1, true);
		} else if (action == 1716) {
			pCode = "2A01";
			getMarketParams().setKind((short) 1);
			getMarketParams().setStatus((short) 3);
			setState((short) 1, true);
			type = 3;
		} else if (action == 1717) {
			pCode = "2A01";
			getMarketParams().setKind((short) 1);
			getMarketParams().setStatus((short) 4);
			setState((short) 1, true);
			type = 4;
		} else if (action == 1718) {
			pCode = "2A01";
			getMarketParams().setKind((short) 1);
			getMarketParams().setStatus((short) 5);
			type = 5;
			setState((short) 1, true);
		} else if (action == 1719) {
			getMarketParams().setKind((short) 1);
			getMarketParams().setStatus((short) 0);
		} else if (action == 1720) {
			pCode = "";
		} else if (action == 1721) {
			pCode = "1A0300";
			getMarketParams().setKind((short) 1);
			getMarketParams().setStatus((short) 0);
			setState((short) 1, true);
		} else if (action == 1640) {
			pCode = "null;0";
			getMarketParams().status = 0;
			setState((short) 1, true);
			// After the switch the record is taken from the market page, so these commands work
			// without a caller record.
			pRecord = getCurrentRecord();
		} else if (action == 1641) {
			pCode = "null;2";
			getMarketParams().status = 2;
			setState((short) 1, true);
			pRecord = getCurrentRecord();
			type = 2;
		} else if (action == 1642) {
			// Status 1 needs only a redraw of the market page, so this returns before showQuote.
			getMarketParams().status = 1;
			setState((short) 1, true);
			getCurrentRecord();
			if (isMarketMode())
				marketPage.refreshChart();
			return;
		} else if (action == 1658) {
			pCode = "null;1";
			setState((short) 2, true);
			// Commands 1658 to 1664 select price-page periods 1 to 7.
			pricePage.setPeriodType((short) 1);
		} else if (action == 1659) {
			pCode = "null;2";
			setState((short) 2, true);
			pricePage.setPeriodType((short) 2);
		} else if (action == 1660) {
			pCode = "null;3";
			setState((short) 2, true);
			pricePage.setPeriodType((short) 3);
		} else if (action == 1661) {
			pCode = "null;4";
			setState((short) 2, true);
			pricePage.setPeriodType((short) 4);
		} else if (action == 1662) {
			pCode = "null;5";
			setState((short) 2, true);
			pricePage.setPeriodType((short) 5);
		} else if (action == 1663) {
			pCode = "null;6";
			setState((short) 2, true);
			pricePage.setPeriodType((short) 6);
		} else if (action == 1664) {
			pCode = "null;7";
			setState((short) 2, true);
			pricePage.setPeriodType((short) 7);
		} else if (action == 1677
				|| action == 1678
				|| action == 1679
				|| action == 1695
				|| action == 1680
				|| action == 1681
				|| action == 1694
				|| action == 1682
				|| action == 1683
				|| action == 1684
				|| action == 1685
				|| action == 1686
				|| action == 1687
				|| action == 1688
				|| action == 1693
				|| action == 1689
				|| action == 1690
				|| action == 1691
				|| action == 1693
				|| action == 1692) {

			// The command number itself is the indicator code; reset2 runs again after setCode so
			// the layout reflects the new code, and the handler then gets an empty view region.
			// pCode stays "none", so showQuote still requests the record.
			int index = action;
			setState((short) 2, true);
			pricePage.setCode(index);
			// 切换后重设区域并刷新
			reset2();
			handler.updateViewBounds(new Region(0, 0, 0, 0));
		} else {
			pCode = "null;5;";
		}

		if (pCode.length() > 2 && pRecord != null) {
			showQuote(pRecord, type);
		}
	}

	public void updateRecord(QueryResponse pRecord) {
		if (isMarketMode()) {
			// Only the market and price pages take the record here; the ADL and list pages are not
			// updated.
			marketPage.setStock(pRecord);
		} else if (isPriceMode()) {
			pricePage.setRequest(pRecord);
		}
	}

	public QueryResponse getCurrentRecord() {
		QueryResponse pRecord = null;
		if (isMarketMode()) {
			// Returns null in ADL mode or any unknown state.
			pRecord = marketPage.getStock();
		} else if (isPriceMode()) {
			pRecord = pricePage.getRequest();
		} else if (isListMode()) {
			pRecord = listPage.getStock();
		}

		return pRecord;
	}
	
	public PercentRuler getMarketParams(){
		// Works only after init has created the market page.
		return marketPage.indicator;
	}

	public TechAnalysis getPricePage() {
		return pricePage;
	}


	public StockGrid getAdlPage() {
		return adlPage;
	}
}
