/*
 * Shows a paged quote list of securities. It keeps one SeriesHolder per security, each with a
 * numeric buffer of quote fields, and splits the list into pages of 20 rows. It asks the server
 * for the current page, fills the buffers from the replies, and writes formatted text and colors
 * into a CellGrid painter. applyConfig or onCommand set mode, stockType and sortKey; refresh and
 * loadItems then rebuild the items and the page table, and onPacket sends the page request through
 * buildOrderRequest. onData accepts replies by type and by this object's hashCode, decodes them
 * with parseRows, parseRowsFull or applyRecords, then repaints and notifies the host activity. The
 * mode char, the rows page table, currentPage and syncState are the shared state these steps read
 * and change.
 */
package com.QL.QLRYHAndroid.tzt.android.chart;

import com.QL.QLRYHAndroid.tzt.android.common.AppConfig;
import com.QL.QLRYHAndroid.tzt.android.common.ByteCodec;
import com.QL.QLRYHAndroid.tzt.android.common.Canvas2;
import com.QL.QLRYHAndroid.tzt.android.common.ConnectionManager;
import com.QL.QLRYHAndroid.tzt.android.common.KeyEvent2;
import com.QL.QLRYHAndroid.tzt.android.common.Logger;
import com.QL.QLRYHAndroid.tzt.android.common.PacketBits;
import com.QL.QLRYHAndroid.tzt.android.common.Point2;
import com.QL.QLRYHAndroid.tzt.android.common.Region;
import com.QL.QLRYHAndroid.tzt.android.common.ScoredItem;
import com.QL.QLRYHAndroid.tzt.android.common.ThemeStyle;
import com.QL.QLRYHAndroid.tzt.android.protocol.DisplayType;
import com.QL.QLRYHAndroid.tzt.android.protocol.ExtendedList;
import com.QL.QLRYHAndroid.tzt.android.protocol.FixedString2;
import com.QL.QLRYHAndroid.tzt.android.protocol.IndexInfo;
import com.QL.QLRYHAndroid.tzt.android.protocol.IndexInfo2;
import com.QL.QLRYHAndroid.tzt.android.protocol.ItemList;
import com.QL.QLRYHAndroid.tzt.android.protocol.MarketInfo;
import com.QL.QLRYHAndroid.tzt.android.protocol.MultiRecord;
import com.QL.QLRYHAndroid.tzt.android.protocol.NameRecord;
import com.QL.QLRYHAndroid.tzt.android.protocol.PriceInfo;
import com.QL.QLRYHAndroid.tzt.android.protocol.QueryResponse;
import com.QL.QLRYHAndroid.tzt.android.protocol.QuoteDetail;
import com.QL.QLRYHAndroid.tzt.android.protocol.QuoteSnapshot;
import com.QL.QLRYHAndroid.tzt.android.protocol.ListSnapshot;
import com.QL.QLRYHAndroid.tzt.android.protocol.RawTradeHeader;
import com.QL.QLRYHAndroid.tzt.android.protocol.RecordList3;
import com.QL.QLRYHAndroid.tzt.android.protocol.StockSnapshot;
import com.QL.QLRYHAndroid.tzt.android.protocol.TradeRecord;

import java.util.Date;
import java.util.LinkedList;

/**
 * Holds the state of one list screen. handler, params and init are not declared here and come from
 * TreeNode, and the grid reaches the network only through handler.sendPacket.
 */
public class StockGrid extends TreeNode {
	/**
	 * Shared by all grids. initialize overwrites both from cellPadding, giving 8 and 16 with the
	 * padding of 16 set there.
	 */
	public static int charWidth = 6;
	public static int rowHeight = 12;
	/**
	 * Byte sizes of one security entry and of a request header. Every request buffer built here is
	 * the header minus one entry, followed by the entries, so its length is packetHeaderSize +
	 * packetItemSize × (n − 1).
	 */
	public static final int packetItemSize = FixedString2.size();
	public static final int packetHeaderSize = TradeRecord.size();

	/**
	 * Theme values used for cell colors, plus the isCompact switch that decides whether a type
	 * 2561 request follows the page request.
	 */
	ThemeStyle colors = AppConfig.clientState;
	/**
	 * Session object: addChecksum supplies the side byte of requests and of accepted replies, and
	 * buildBatchPacket merges several request buffers into one.
	 */
	ConnectionManager sortSpec = AppConfig.session;
	int viewHeight;
	int pageOffset;
	short subMode;
	/**
	 * One entry per security, in display order. Each holds its header info and a long buffer whose
	 * slots are written by fillRow, parseRowsFull and updateRow and read by the paint and sort
	 * code.
	 */
	public SeriesHolder[] items = null;
    public CellGrid painter = null;
    /**
     * Page table: for page i, xPos is the first and yPos the last item index, both inclusive.
     * setItemCount builds it, and every paint, request and lookup method reads the current page's
     * range from it.
     */
    public PointShort[] rows;
	public int itemCount;
	int selectedIndex;
	/**
	 * Index into rows of the page on screen. It is -1 until setItemCount and clampSelection choose
	 * a page, and the page-range checks elsewhere turn that into an early return.
	 */
	public int currentPage;
	/**
	 * countPages sets this to 20 on every call.
	 */
	public int rowsPerPage;
	public int pageCount = 0;
	public String[] columnTitles = null;
	int[] columnWidths;
	int columnCount;
	Point2 cellPadding = new Point2();
	int headerHeight;
	int scrollOffset;
	Region rect = new Region();
	Region viewport;
	/**
	 * Screen kind, as tested by the is...Mode methods: 0 block, 1 report, 2 loading, 3 user list,
	 * 4 recent list.
	 */
	char mode;
	public short stockType;
	public String typeName;
	/**
	 * Report sort field. It chooses the server order code through ChartTypeResolver, the column 1
	 * title, and the local formula in computeColumn.
	 */
	short sortKey;
	/**
	 * In recent mode only the value 3 selects StockListStore.recentStocks; any other value gives
	 * an empty list.
	 */
	int blockType;
	public boolean descending;
	char pressed;
	short sortKeyX;
	/**
	 * 0 after a report request is sent, 1 after a batch or type 2561 request is sent, and 2 once a
	 * type 2561 update has been applied. paintGrid switches the report column to local computation
	 * at 2.
	 */
	char syncState;
	/**
	 * Set when a page reply has been parsed and cleared before each new request. Type 2561 updates
	 * are ignored while it is false, so they are never applied before the page they belong to.
	 */
	boolean reportPending;
	int columnMinWidth;
	Region savedViewport;
	/**
	 * Set to this grid by refresh. getCurrentItem reads the selection through it and returns null
	 * until refresh has run.
	 */
	StockGrid activeGrid = null;
	TradeRecord packetHeader = new TradeRecord();

	/**
	 * Resets to an empty grid with no pages and a fresh painter. Arrays stay null until refresh or
	 * loadItems fill them.
	 */
	public void initialize(Region bounds, ChartController controller) {
		init(bounds, controller, null);
		rows = null;
		items = null;
		painter = null;
		pageCount = 0;
		currentPage = -1;
		itemCount = 0;
		columnCount = 0;
		columnTitles = null;
		columnWidths = null;
		headerHeight = 18;
		scrollOffset = 0;
		viewHeight = 16;
		selectedIndex = 0;
		rowsPerPage = 0;
		viewport = new Region(bounds);
		if (rect == null)
			rect = new Region();
		rect.clear();
		savedViewport = new Region(rect);
		// This assignment is overwritten by setMode below, so the grid starts in mode 0, the block
		// mode.
		mode = 1;
		stockType = 4353;
		typeName = "上证A股";
		activeGrid = null;
		blockType = 0;
		sortKey = (short) 0;
		sortKeyX = (short) 0;
		pageOffset = 0;
		subMode = (short) 0;
		setMode((char) 0);
		descending = false;
		pressed = 0;
		syncState = 0;
		reportPending = false;
		cellPadding.x = 16;
		cellPadding.y = 16;
		columnMinWidth = 40;
		// viewHeight gets 16 above and ends at 40 here; setParams later sets it to 0.
		viewHeight = 40;
		// With cellPadding 16 this gives charWidth 8, rowHeight 16 and headerHeight 16 + 16 / 2 =
		// 24. loadItems uses charWidth for the column widths.
		charWidth = this.cellPadding.x / 2;
		rowHeight = this.cellPadding.y;
		headerHeight = this.cellPadding.y + rowHeight / 2;
		painter = new CellGrid();
	}

	/**
	 * Drops the arrays and clears the painter. setItemCount calls painter.resize directly, so
	 * initialize must run again before the grid is reused.
	 */
	@Override
	public void onRelease() {
		super.onRelease();
		items = null;
		rows = null;
		columnWidths = null;
		columnTitles = null;
		if (painter != null) {
			painter.clear();
		}
		painter = null;
	}

	/**
	 * An empty offset keeps the previous params. viewport then refers to the same Region object as
	 * params, so changing viewport.right also changes params.
	 */
	@Override
	public void setParams(Region offset) {
		if (!Region.isEmpty(offset)) {
			params = offset;
		}
		viewport = params;
		if (columnMinWidth < cellPadding.x)
			columnMinWidth = cellPadding.x;
		if (viewHeight < cellPadding.x)
			viewHeight = cellPadding.x;
		// The minimums checked just above are then set to 0. The right edge is therefore reduced
		// by 0, and the header height becomes 35.
		columnMinWidth = 0;
		viewHeight = 0;
		headerHeight = 35;
		viewport.right = viewport.right - viewHeight;
	}

	public void paintCell(Canvas2 buf, int x, int y, int gridY) {
	}

	/**
	 * Writes the current page into the painter. Fund-like codes go to paintFundRows, other special
	 * codes to paintRows, and everything else through the column loop below. The canvas is not
	 * read, and callers here pass null. A NullPointerException during the pass is caught, leaving
	 * whatever cells were already written.
	 */
	public void paintGrid(Canvas2 canvas) {
		TickRecord item = null;
		try {
			// stockType chooses the layout for the whole page, while the branch inside the loop
			// looks at each item's own code.
			if (PacketBits.isSpecialCode(stockType)) {
				if (4 == PacketBits.getLowNibble(stockType)) {
					paintFundRows(canvas);
				} else {
					paintRows(canvas);
				}
			} else if (itemCount != 0 && items != null && rows != null
					&& columnWidths != null && painter != null) {
				item = new TickRecord();
				// Nothing is painted until setItemCount has chosen a valid page.
				if (currentPage < 0 || currentPage >= pageCount)
					return;
				short index = rows[currentPage].xPos;
				short end = rows[currentPage].yPos;
				// The page must end inside itemCount and there must be at least four columns,
				// because columns 1 to 3 are written below.
				if (end >= itemCount || index < 0 || 4 > columnCount)
					return;
				// Painter rows are addressed by j − index, so the first row of the page is painter
				// row 0 whatever its position in items.
				painter.resetRow(-1);
				long millis = new Date().getTime();
				Logger.log("GridData Cal TIME", millis + "");
				SeriesHolder holder = items[index];
				for (int j = index; j <= end && j < itemCount; j++) {
					String valueText;
					SeriesHolder e = items[j];
					if (e == null)
						continue;
					valueText = e.getName();
					painter.setCell(valueText, colors.columnWidth, j - index, 0);
					// Rows without detail show only the name in column 0.
					if (!e.hasDetail())
						continue;
					// Only columns 1 to 3 are filled; isColumnShown answers true for each of them.
					for (int column = 1; column < 4; column++) {
						int valueFmtFlags = 0;
						int c = -1;
						if (!isColumnShown(column))
							continue;
						if (column >= columnCount)
							break;
						// For special codes each value is decoded with PriceInfo and formatted
						// against 10000. Items whose low nibble is 4 get only columns 1 and 3; the
						// others get columns 1, 2 and 3.
						if (PacketBits.isSpecialCode(e.info.header.code)) {
							if (4 == PacketBits
									.getLowNibble(e.info.header.code)) {
								switch (column) {
								case 1:
									item.timestamp = PriceInfo.decodeSigned(
											e.buffer[0], 1);
									valueText = AppConfig.formatPriceWithScale(
											item.timestamp, 0, 10000, 4, 1);
									painter.setCell(valueText,
											colors.whiteFrameColor, j - index,
											column);
									break;
								case 3:
									item.timestamp = PriceInfo.decodeSigned(
											e.buffer[3], 1);
									valueText = AppConfig
											.formatPriceWithScale(
													item.timestamp, 0, 10000,
													2, 69);
									c = trendOf(item.timestamp);
									painter.setCell(valueText, c, j - index,
											column);
									break;
								}
							} else {
								switch (column) {
								case 1:
									item.timestamp = PriceInfo.decodeSigned(
											e.buffer[0], 1);
									valueText = AppConfig.formatPriceWithScale(
											item.timestamp, 0, 10000, 4, 1);
									painter.setCell(valueText,
											colors.whiteFrameColor, j - index,
											column);
									break;
								case 2:
									item.timestamp = PriceInfo.decodeSigned(
											e.buffer[7], 1);
									valueText = AppConfig.formatPrice(
											item.timestamp, 10000, 4, 1);
									painter.setCell(valueText,
											colors.highRiseColor, j - index, column);
									break;
								// Change column: the decoded price minus slot 23, times 100,
								// formatted over slot 23. Price 10500 against 10000 gives 50000
								// over 10000. A non-positive price zeroes both numbers, so the
								// cell shows no change in the plain color.
								case 3:
									item.timestamp = PriceInfo.decodeSigned(
											e.buffer[0], 1);
									int temp = (int) e.buffer[23];
									if (item.timestamp <= 0) {
										item.timestamp = 0;
										temp = 0;
									}
									c = trendOf(item.timestamp - temp);
									valueText = AppConfig.formatPriceWithScale(
											(item.timestamp - temp) * 100, 0,
											temp, 2, 69);
									painter.setCell(valueText, c, j - index,
											column);
									break;
								}
							}
						} else {
							// Slots 0 to 2 all hold the same price, so columns 1 to 3 each start
							// from that value before their own adjustment.
							item.timestamp = e.buffer[column - 1];
							// For columns 4 and 5 the divisor is slot 10 and the color is flat or
							// down. Format flag 16 applies once slot 0 holds a price.
							if (column == 4 || column == 5) {
								item.volume = 0;
								item.price = (int) e.buffer[10];
								item.status = 0;
								if (column == 4)
									c = colors.flatColor;
								else
									c = colors.downColor;
								if (e.buffer[0] != 0)
									valueFmtFlags = 16;

							} else {
								// The reference value comes from info.seq, the divisor from the
								// market code, and the decimal mode from the security type. All
								// three feed the formatter for columns 1 to 3.
								item.volume = e.info.seq;
								item.price = AppConfig.getMarketCode(e.info.header.code);
								item.status = (short) (AppConfig
										.resolveSecurityType(e.info.header, 0));
								// Column 2 shows the price minus the reference; last 1050 and
								// reference 1000 give 50. With a non-zero price it is colored by
								// sign and uses flags 497.
								if (column == 2 && item.timestamp != 0) {
									item.timestamp = item.timestamp - item.volume;
									item.volume = 0;
								}
								if (column == 2 && e.buffer[0] != 0) {
									c = trendOf(item.timestamp);
									valueFmtFlags = 497;
								}
							}
							// Keeps the divisor handed to the formatter positive.
							if (item.price <= 0)
								item.price = 1;
							// In report mode column 3 shows the sort field. computeColumn uses the
							// server value in slot 22 until a type 2561 update has been applied
							// (syncState 2); after that it recomputes the value from the buffer.
							// It also leaves the cell color in item.rank.
							if (this.isReportMode() && column == 3) {
								valueFmtFlags = this.syncState == 2 ? this
										.computeColumn(e, item, false)
										: this.computeColumn(e, item, true);
								c = item.rank;
							} else if (column == 1) {
								// A price above the reference gets the rise color, a positive
								// price below it gets green, and a zero or equal price gets the
								// plain color.
								if (item.timestamp > item.volume) {
									c = colors.highRiseColor;
								} else if (item.timestamp > 0
										&& item.timestamp != item.volume) {
									c = colors.greenColor;
								} else {
									c = colors.whiteFrameColor;
								}
								item.volume = 0;
								valueFmtFlags = 3;
							} else if (column == 3) {
								// Percentage change: last 1050 with reference 1000 hands the
								// formatter 5000 over 1000 with decimal mode 2. Without a
								// reference or a price the cell is zero in the plain color.
								if (item.volume != 0 && e.buffer[1] != 0) {
									item.timestamp = (e.buffer[1] - item.volume) * 100;
									item.price = item.volume;
									item.volume = 0;
									item.status = 2;
									c = trendOf(item.timestamp);
								} else {
									c = colors.whiteFrameColor;
									item.timestamp = 0;
								}
								if (e.buffer[0] != 0)
									valueFmtFlags = 69;
							} else if (column == 11) {
								item.timestamp = e.buffer[23];
								item.volume = 0;
							}
							// Both branches format the number the same way. The only difference is
							// column 12 in list and report modes, which shows the item label after
							// a space.
							if (isRecentBlockMode() || isUserStockMode()
									|| this.isReportMode()) {
								if (column == 12) {
									valueText = " " + e.getLabel();
									c = colors.whiteColor;
								} else {
									valueText = AppConfig.formatPriceWithScale(
											item.timestamp, item.volume,
											item.price, item.status,
											valueFmtFlags);
								}
							} else {
								valueText = AppConfig.formatPriceWithScale(
										item.timestamp, item.volume,
										item.price, item.status, valueFmtFlags);
							}
							painter.setCell(valueText, c, j - index, column);
						}
					}
				}

				// The start and end times of the pass go to the log under the same tag.
				long millis2 = new Date().getTime();
				Logger.log("GridData Cal TIME", millis2 + "");
			}
		} catch (NullPointerException e) {
		}
	}

	/**
	 * Three fixed columns for special codes that are not fund-like: decoded slot 0, decoded slot
	 * 7, and the change of decoded slot 0 against slot 23. Unlike paintGrid it does not skip null
	 * items; a null entry ends the pass through the caught exception.
	 */
	public void paintRows(Canvas2 canvas) {
		try {
			if (itemCount != 0 && items != null && rows != null
					&& columnWidths != null && painter != null) {
				if (currentPage < 0 || currentPage >= pageCount)
					return;
				short index = rows[currentPage].xPos;
				short end = rows[currentPage].yPos;
				if (end < itemCount && index >= 0 && columnCount >= 4
						&& 4 <= columnCount) {
					painter.resetRow(-1);
					SeriesHolder holder = items[index];
					for (int j = index; j <= end; j++) {
						SeriesHolder e = items[j];
						String valueText = e.getName();
						painter.setCell(valueText, colors.columnWidth, j
								- index, 0);
						if (!e.hasDetail())
							continue;
						int v;
						v = PriceInfo.decodeSigned(e.buffer[0], 1);
						valueText = AppConfig.formatPriceWithScale(v, 0, 10000,
								4, 1);
						painter.updateCell(valueText, colors.whiteFrameColor, j
								- index, 1);
						v = PriceInfo.decodeSigned(e.buffer[7], 1);
						// Here the decoded value is passed as both the first and the second
						// formatter argument.
						valueText = AppConfig.formatPriceWithScale(v, v, 10000,
								4, 1);
						painter.updateCell(valueText, colors.highRiseColor, j
								- index, 2);
						int v1 = PriceInfo.decodeSigned(e.buffer[0], 1);
						int v0 = (int) e.buffer[23];
						// A non-positive value zeroes both numbers, so the change cell shows 0 in
						// the plain color.
						if (v1 <= 0) {
							v1 = 0;
							v0 = 0;
						}
						valueText = AppConfig.formatPriceWithScale((v1 - v0) * 100, 0,
								v0, 2, 69);
						int c = trendOf(v1 - v0);
						painter.updateCell(valueText, c, j - index, 3);
					}

				}
			}
		} catch (NullPointerException e) {
		}
	}

	/**
	 * Fund-like layout for codes whose low nibble is 4. Column 1 is decoded slot 0 with four
	 * decimals. Column 3 is decoded slot 3 with two decimals, colored by sign. Column 2 is not
	 * written.
	 */
	public void paintFundRows(Canvas2 canvas) {
		try {
			if (itemCount != 0 && items != null && rows != null
					&& columnWidths != null && painter != null) {
				if (currentPage < 0 || currentPage >= pageCount)
					return;
				short index = rows[currentPage].xPos;
				short end = rows[currentPage].yPos;
				if (end < itemCount && index >= 0 && columnCount >= 4
						&& 4 <= columnCount) {
					painter.resetRow(-1);
					SeriesHolder holder = items[index];
					for (int j = index; j <= end; j++) {
						SeriesHolder e = items[j];
						String valueText = e.getName();
						painter.setCell(valueText, colors.columnWidth, j
								- index, 0);
						if (!e.hasDetail())
							continue;
						int v;
						v = PriceInfo.decodeSigned(e.buffer[0], 1);
						valueText = AppConfig.formatPriceWithScale(v, 0, 10000,
								4, 1);
						painter.updateCell(valueText, colors.whiteFrameColor, j
								- index, 1);
						v = PriceInfo.decodeSigned(e.buffer[3], 1);
						valueText = AppConfig.formatPriceWithScale(v, 0, 10000, 2, 69);
						int c = trendOf(v);
						painter.updateCell(valueText, c, j - index, 3);
					}

				}
			}
		} catch (NullPointerException e) {
		}
	}

	/**
	 * Does no layout work and returns early when no handler is attached.
	 */
	@Override
	public void onConfigure(Canvas2 canvas) {
		if (handler == null)
			return;
	}

	/**
	 * Ceiling division by 20 rows per page: 45 items give 2 full pages plus 1 partial, so 3. A
	 * positive argument replaces itemCount, zero or negative uses itemCount, and a negative count
	 * is treated as empty. rowsPerPage is set as a side effect.
	 */
	public int countPages(int recordCount) {
		rowsPerPage = 20;

		int itemCount = this.itemCount;
		if (recordCount > 0) {
			itemCount = recordCount;
		}
		if (itemCount < 0)
			itemCount = 0;

		int pageCount = itemCount / rowsPerPage;
		if (itemCount % rowsPerPage != 0) {
			pageCount++;
		}
		return pageCount;
	}

	/**
	 * Settles itemCount, rebuilds items when the count changed, and recomputes the page table.
	 * List modes take the count from StockListStore. stockType 2048 keeps the current count. Other
	 * kinds take a positive argument, and 0 keeps the count.
	 */
	public void setItemCount(int itemCount) {
		int oldPageCount = pageCount;
		int oldItemCount = this.itemCount;
		if (isRecentBlockMode()) {
			if (3 == this.blockType)
				this.itemCount = StockListStore.recentStocks.size();
			else
				this.itemCount = 0;
		} else if (isUserStockMode()) {
			this.itemCount = StockListStore.selectedStocks.size();
		} else if (stockType != 2048) {
			if (itemCount > 0) {
				this.itemCount = itemCount;
			}
		}
		// A new count discards every item, including its info, and allocates fresh buffers of
		// columnCount + 13 slots. With 13 columns that is 26, enough for slots 0 to 23.
		if (this.itemCount != oldItemCount) {
			items = new SeriesHolder[this.itemCount];
			for (int j = 0; j < this.itemCount; j++) {
				items[j] = new SeriesHolder();
				items[j].allocate(columnCount + 7 + 5 + 1);
			}
		}
		pageCount = countPages(0);
		// The painter is always sized to 20 rows by 4 columns, whatever columnCount is.
		painter.resize(rowsPerPage, 4);
		// When neither count changed, the existing page table stays. refresh sets pageCount to 0
		// beforehand so the table is rebuilt after a reload.
		if (this.itemCount == oldItemCount && pageCount == oldPageCount)
			return;
		rows = new PointShort[pageCount];
		// Zero items give zero pages. The page-range checks elsewhere then return early.
		if (rows == null || pageCount == 0) {
			return;
		}
		for (int i = 0; i < rows.length; i++) {
			rows[i] = new PointShort();
		}
		// Pages cover consecutive inclusive ranges of 20 items, with the last page clamped to
		// itemCount − 1. 45 items give 0–19, 20–39 and 40–44; 10 items give a single page 0–9.
		rows[0].xPos = 0;
		rows[0].yPos = (short) (rowsPerPage - 1);
		if (rows[0].yPos < this.itemCount - 1) {
			for (int i = 1; i < pageCount; i++) {
				rows[i].xPos = (short) (rows[i - 1].yPos + 1);
				rows[i].yPos = (short) (rows[i].xPos + (rowsPerPage - 1));
				if (rows[i].yPos >= this.itemCount - 1) {
					rows[i].yPos = (short) (this.itemCount - 1);
					break;
				}
			}
		} else {
			rows[0].yPos = (short) (this.itemCount - 1);
		}
		clampSelection();
	}

	/**
	 * Points currentPage at the page whose range holds selectedIndex. If no page holds it and
	 * currentPage is out of range, it falls back to page 0 and selects that page's first row. rows
	 * must have pageCount entries.
	 */
	public void clampSelection() {
		for (int i = 0; i < pageCount; i++) {
			if (selectedIndex > rows[i].yPos)
				continue;
			if (selectedIndex < rows[i].xPos)
				continue;
			currentPage = i;
		}
		if (currentPage >= pageCount || pageCount < 0) {
			currentPage = 0;
			selectedIndex = rows[currentPage].xPos;
		}
	}

	/**
	 * Relabels columns 1 to 3 for the current mode and stockType. In report mode column 1 names
	 * the sort field by sortKey, and keys without a case keep the previous label. columnTitles
	 * needs at least four entries.
	 */
	public void updateColumnTitles() {
		if (isRecentBlockMode() || isUserStockMode()) {
			columnTitles[1] = "最新";
			columnTitles[2] = "涨幅";
		} else if (PacketBits.isSpecialCode(stockType)) {
			if (4 == PacketBits.getLowNibble(stockType)) {
				columnTitles[1] = "万份收益";
				columnTitles[2] = " ";
				columnTitles[3] = "七日年化收益";
			} else {
				columnTitles[1] = "净值";
				columnTitles[2] = "累计净值";
				columnTitles[3] = "涨跌";
			}
		} else {
			columnTitles[2] = "最新";
			if (isReportMode()) {
				switch (sortKey) {
				case 0:
					columnTitles[1] = "涨幅";
					break;
				case 1:
					columnTitles[1] = "振幅";
					break;
				case 2:
					columnTitles[1] = "成交量";
					break;
				case 3:
					columnTitles[1] = "量比";
					break;
				case 4:
					// The label for sort field 4 depends on whether stockType shares its top
					// nibble with 16384 or 20480.
					if (PacketBits.sameTopNibble(stockType, (short) 16384)
							|| PacketBits.sameTopNibble(stockType, (short) 20480)) {
						columnTitles[1] = "总持仓";
					} else {
						columnTitles[1] = "总值";
					}
					break;
				case 5:
					columnTitles[1] = "委比";
					break;
				case 6:
					columnTitles[1] = "换手率";
					break;
				case 4104:
					columnTitles[1] = "市盈率";
					break;
				case 4105:
					columnTitles[1] = "强弱度";
					break;
				case 4112:
					columnTitles[1] = "强弱度";
					break;
				case 4113:
					columnTitles[1] = "多头停损";
					break;
				case 4114:
					columnTitles[1] = "空头停损";
					break;

				}
			}
		}
	}

	/**
	 * Fills items from the handler when refresh has not already done so, then sets titles and
	 * widths and builds the page table through setItemCount(0), which keeps the count just set. In
	 * loading mode it only triggers the request.
	 */
	public void loadItems() {
		int types;
		if (isLoadingMode()) {
			onEmptyLoad();
			onPacket(null);
			return;
		}
		if (items == null) {
			QueryResponse[] bbs;
			// The handler supplies the count and the security array. Entries whose code has a zero
			// low nibble are skipped and the rest are packed to the front, so itemCount ends as
			// the number kept and the trailing slots stay null. These buffers have only
			// columnCount slots, 13 here.
			types = handler.resolveIndicator(stockType);
			columnCount = 13;
			itemCount = types;
			items = new SeriesHolder[itemCount];
			bbs = handler.buildStockArray("", stockType, 1);
			int k = 0;
			for (int j = 0; j < itemCount; j++) {
				if (bbs == null)
					break;
				if ((bbs[j].header.code & 0xF) == 0)
					continue;
				items[k] = new SeriesHolder();
				items[k].allocate(columnCount);
				items[k].setInfo(bbs[j]);
				++k;
			}
			itemCount = k;
		}
		// Titles are created only once, with columnCount entries. Index 12 is assigned, so
		// columnCount must be at least 13 at this point.
		if (columnTitles == null) {
			columnTitles = new String[columnCount];
			columnTitles[0] = "名称";
			columnTitles[1] = "涨幅";
			columnTitles[2] = "成交";
			columnTitles[3] = "涨跌";
			columnTitles[4] = "成交量";
			columnTitles[5] = "现手";
			columnTitles[6] = "最高";
			columnTitles[7] = "最低";
			columnTitles[8] = "买入";
			columnTitles[9] = "卖出";
			columnTitles[10] = "开盘";
			columnTitles[11] = "昨收";
			columnTitles[12] = "代码";
		}
		updateColumnTitles();
		if (columnWidths == null)
			columnWidths = new int[columnCount];
		// Widths are reset on every load. With charWidth 8 they are 60, 102, 72, 70, and 56 for
		// each remaining column.
		columnWidths[0] = 60;
		columnWidths[1] = 110 - charWidth;
		columnWidths[2] = 80 - charWidth;
		columnWidths[3] = 70;
		for (int j = 4; j < columnCount; j++) {
			columnWidths[j] = charWidth * 7;
		}
		getPanelCount();
		setItemCount(0);
	}

	public boolean isColumnShown(int aburl) {
		return true;
	}

	/**
	 * Starts a fresh request for the current page. It clears reportPending so type 2561 updates
	 * wait for the page reply, tells the handler the view is visible, and sends at once (flag
	 * true) with the side byte from addChecksum(1). The argument is not read.
	 */
	@Override
	public void onPacket(FixedString2 p) {
		if (handler == null) {
			return;
		}
		this.reportPending = false;
		handler.onVisibilityChanged(true);
		byte addr = sortSpec.addChecksum((byte) 1);
		buildOrderRequest(null, addr, null, null, true);
	}

	/**
	 * Builds a type 513 request naming the header of every item on the current page and appends it
	 * to reqs; headers also go to forms when that list is given. With isUserPeg and the compact
	 * theme, a type 2561 copy follows. Also moves selectedIndex to the page's first row.
	 */
	public void buildRequest(int specifier, LinkedList<byte[]> reqs, LinkedList<FixedString2> forms,
			boolean isUserPeg) {
		if (rows == null)
			return;

		if (currentPage < 0 || currentPage >= pageCount)
			return;
		short count = (short) (rows[currentPage].yPos - rows[currentPage].xPos + 1);
		if (count < 1)
			return;
		int indSize = 0;
		byte[] buf;
		selectedIndex = rows[currentPage].xPos;
		// Header bytes minus one entry, plus one entry per row. A full page of 20 takes
		// packetHeaderSize + 19 × packetItemSize bytes, which the copies below fill exactly.
		indSize = packetHeaderSize + packetItemSize * (count - 1);
		buf = new byte[indSize];
		TradeRecord head = new TradeRecord();
		head.type = 513;
		head.side = (byte) specifier;
		head.price = count;
		// The hashCode tag lets onData accept only replies meant for this grid.
		head.orderId = hashCode();
		byte[] bb = head.toBytes();
		int offset = 0;
		System.arraycopy(bb, 0, buf, offset, packetHeaderSize - packetItemSize);
		offset += (packetHeaderSize - packetItemSize);
		short start = rows[currentPage].xPos;
		for (int n = 0, j = start; n < count; n++, j++) {
			FixedString2 ds = items[j].info.header;
			byte[] dsb = ds.toFixedBytes();
			System.arraycopy(dsb, 0, buf, offset, packetItemSize);
			offset += packetItemSize;
			if (forms != null)
				forms.add(items[j].info.header);
		}

		while (offset < indSize) {
			buf[offset] = 0;
			offset++;
		}
		if (reqs == null)
			reqs = new LinkedList<byte[]>();
		reqs.add(buf);

		// The copy differs only in its header type, so both requests name the same securities.
		if (isUserPeg && colors.isCompact) {
			byte[] buf2 = new byte[indSize];
			System.arraycopy(buf, 0, buf2, 0, buf.length);
			head.type = 2561;
			bb = head.toBytes();
			System.arraycopy(bb, 0, buf2, 0, packetHeaderSize - packetItemSize);
			reqs.add(buf2);
		}
	}

	/**
	 * Same layout as buildRequest but with header type 2561 only and no header list. onData calls
	 * it after a report page reply when the compact theme is on.
	 */
	public void buildPacket(int specifier, LinkedList<byte[]> reqs) {
		if (rows == null)
			return;

		if (currentPage >= pageCount)
			return;
		short s = rows[currentPage].xPos;
		short count = (short) (rows[currentPage].yPos - s + 1);
		if (count < 1)
			return;
		int indSize = 0;
		byte[] buf;
		indSize = packetHeaderSize + packetItemSize * (count - 1);
		buf = new byte[indSize];
		TradeRecord head = new TradeRecord();
		head.type = 2561;
		head.side = (byte) specifier;
		head.price = count;
		head.orderId = hashCode();
		byte[] bb = head.toBytes();
		int offset = 0;
		System.arraycopy(bb, 0, buf, offset, packetHeaderSize - packetItemSize);
		offset += (packetHeaderSize - packetItemSize);
		for (int n = 0; n < count; n++) {
			FixedString2 ds = items[s + n].info.header;
			byte[] dsb = ds.toFixedBytes();
			System.arraycopy(dsb, 0, buf, offset, packetItemSize);
			offset += packetItemSize;
		}

		while (offset < indSize) {
			buf[offset] = 0;
			offset++;
		}
		if (reqs == null)
			reqs = new LinkedList<byte[]>();
		reqs.add(buf);

	}

	/**
	 * Sends the page request according to mode. List modes send a batch of buildRequest buffers.
	 * Report mode sends a type 3333 ranking request for the page range. Other modes send nothing.
	 * With flag false the report buffer is appended to list instead of sent. The item and forms
	 * arguments are not read.
	 */
	public void buildOrderRequest(QueryResponse item, int specifier, LinkedList<byte[]> list,
			LinkedList<FixedString2> forms, boolean flag) {
		if (handler == null)
			return;
		if (isRecentBlockMode() || isUserStockMode()) {
			LinkedList<byte[]> reqs = new LinkedList<byte[]>();
			buildRequest(specifier, reqs, null, flag);
			// After a batch is sent, syncState 1 lets type 2561 updates be applied once the page
			// reply has set reportPending.
			if (flag) {
				byte[] total = sortSpec.buildBatchPacket(reqs);
				if (total != null && total.length > 0) {
					handler.flushData();
					handler.sendPacket(total, total.length);
					syncState = 1;
				}
			}
			return;
		}
		if (isReportMode()) {
			if (rows == null)
				return;
			if (currentPage < 0 || currentPage >= pageCount)
				return;
			short count = (short) (rows[currentPage].yPos - rows[currentPage].xPos + 1);
			if (count == 0)
				return;

			// The server order code comes from sortKey and stockType; -1 means no request is sent.
			int typeCode = ChartTypeResolver.resolveCode(sortKey, stockType);
			if (typeCode == -1) {
				return;
			}

			int itemsToRead = 0;
			int fieldCount = 0;
			int offset = 0;
			int indSize = 0;
			// itemsToRead counts the body in entry-sized units, rounding up only when the
			// remainder exceeds 1 byte. Example with 10-byte entries, a 36-byte NameRecord and a
			// 24-byte MultiRecord header: the name takes 4 units (fieldCount); the total is 46 +
			// 24 − 10 = 60 bytes, which is 6 units; the last 10 bytes are zero padding.
			if (stockType != 2048) {
				if (stockType == -28673) {
					itemsToRead = (short) NameRecord.getSize();

					if (NameRecord.getSize() % packetItemSize > 1) {
						itemsToRead = itemsToRead + packetItemSize;
					}
					fieldCount = itemsToRead / packetItemSize;
					itemsToRead = itemsToRead + MultiRecord.getHeaderSize()
							- packetItemSize;
					if (itemsToRead % packetItemSize > 1) {
						itemsToRead += packetItemSize;
					}
					itemsToRead = itemsToRead / packetItemSize;
				} else {
					fieldCount = 0;
					itemsToRead = (MultiRecord.getHeaderSize() / packetItemSize)
							+ (MultiRecord.getHeaderSize() % packetItemSize > 1 ? 1
									: 0);
				}
			} else {
				itemsToRead = (MultiRecord.getHeaderSize() / packetItemSize)
						+ (MultiRecord.getHeaderSize() % packetItemSize > 1 ? 1
								: 0);
			}

			indSize = packetHeaderSize + packetItemSize * (itemsToRead - 1);
			byte[] buf = new byte[indSize];
			TradeRecord head = new TradeRecord();
			head.type = 3333;
			head.side = (byte) specifier;
			head.price = (short) itemsToRead;
			head.orderId = hashCode();
			byte[] bb = head.toBytes();
			offset = 0;
			System.arraycopy(bb, 0, buf, offset, packetHeaderSize
					- packetItemSize);
			offset += (packetHeaderSize - packetItemSize);
			MultiRecord pack = new MultiRecord();
			pack.marketId = stockType;
			// sequence carries the first row index of the page and version the row count, both
			// taken from the page table.
			pack.sequence = rows[currentPage].xPos;
			pack.version = (short) (rows[currentPage].yPos
					- rows[currentPage].xPos + 1);
			pack.orderId = typeCode;
			// flagA is 0 for descending and 1 for ascending order.
			if (this.descending) {
				pack.flagA = 0;
			} else {
				pack.flagA = 1;
			}
			pack.itemCount = (short) fieldCount;
            bb = pack.toBytes();
            System.arraycopy(bb, 0, buf, offset, MultiRecord.getHeaderSize()
                    - packetItemSize);
			offset += (MultiRecord.getHeaderSize() - packetItemSize);
			// For stockType -28673 the block name, with .blk appended, follows the MultiRecord.
			// The 2048 test is already implied by the equality test.
			if (stockType != 2048 && stockType == -28673) {
				NameRecord pack1 = new NameRecord();
				pack1.id = 0;
				pack1.text = typeName;
				pack1.text = pack1.text + ".blk";
				bb = pack1.toBytes();
				System.arraycopy(bb, 0, buf, offset, NameRecord.getSize());
				offset += NameRecord.getSize();
			}
			while (offset < indSize) {
				buf[offset] = 0;
				offset++;
			}
			// Sending resets syncState to 0, so no type 2561 update is applied until a new
			// follow-up request has been sent.
			if (flag) {
				syncState = 0;
				handler.flushData();
				handler.sendPacket(buf, buf.length);
			} else if (list != null) {
				if (head != null && indSize > 0) {
					list.add(buf);
				}
			}
			return;
		}
		if (isLoadingMode()) {
			return;
		}
	}

	/**
	 * Routes replies. Type 2561 is a live update, applied only while syncState is non-zero and
	 * reportPending is set. Other types must carry the side from addChecksum(0) and this grid's
	 * hashCode. 513 fills list rows and 3333 fills report rows. Each type except a report 3333
	 * ends with updateViewBounds.
	 */
	@Override
	public void onData(byte[] data, RawTradeHeader head, int totalDataLength) {
		if (rows == null)
			return;
		if (data == null)
			return;
		if (head.type == 2561) {
			if (syncState != 0 && reportPending) {
				ItemList snapshot = new ItemList();
				int idx = ItemList.parse(snapshot, data, 0);
				if (idx < 0)
					return;
				if (snapshot.count <= 0)
					return;
				// Setting syncState to 2 makes paintGrid recompute the report column from the
				// buffer, because updateRow does not rewrite slot 22.
				syncState = 2;
				applyRecords(snapshot);
				if (handler.hostActivity == null)
					return;
				paintGrid(null);
				handler.hostActivity.onDataChanged();
			}
		} else {
			if (head.side != sortSpec.addChecksum((byte) 0)
					|| head.orderId != hashCode())
				return;
			if (head.type == 513
					&& (isRecentBlockMode() || isUserStockMode())) {
				this.reportPending = true;
				parseRows(data, head, totalDataLength);
				if (isUserStockMode()) {
					handler.postMessage(3599, DisplayType.TDisUserStock, 4);
				} else if (3 == this.blockType)// "最近浏览"
				{
					handler.postMessage(3599, DisplayType.TDisRecentBlk, 4);
				} else {
					handler.postMessage(3599, DisplayType.TDisUserBlock, 4);
				}

				if (handler.hostActivity != null) {
					paintGrid(null);
					handler.hostActivity.onDataChanged();
				}
			} else if (head.type != 261) {
				if (head.type == 3333 && isReportMode()) {
					this.reportPending = true;
					parseRowsFull(data, head, totalDataLength);
					// After a report page arrives, the compact theme sends one type 2561 request
					// for the same rows and moves syncState to 1. This happens at most once per
					// report request, since only a new request resets syncState to 0.
					if (colors.isCompact && this.syncState == 0) {
						byte addr = sortSpec.addChecksum((byte) 1);
						LinkedList<byte[]> list = new LinkedList<byte[]>();
						buildPacket(addr, list);
						byte[] total = sortSpec.buildBatchPacket(list);
						if (total != null && total.length > 0) {
							handler.sendPacket(total, total.length);
						}
						syncState = 1;
					}
					handler.postMessage(3599, DisplayType.TDisReport, 4);
					if (handler.hostActivity == null)
						return;
					paintGrid(null);
					handler.hostActivity.onDataChanged();
				} else if (head.type == 3331 && isReportMode()) {
					// In report mode a 3331 reply calls updateViewBounds here and again after the
					// branch.
					handler.updateViewBounds(null);
				}
			}
			if (!(head.type == 3333 && isReportMode())) {
				handler.updateViewBounds(null);
			}
		}
	}

	/**
	 * 将实时行情信息填入图表
	 * @param quote
	 * @param index 记录下标
	 */
	public void fillRow(QuoteSnapshot quote, int index) {
		// index is an offset within the current page; offsets past the page end are dropped.
		int i = rows[currentPage].xPos + index;
		if (i > rows[currentPage].yPos)
			return;
		if (quote == null) {
			return;
		}
		// A zero code marks an empty record, which leaves the row untouched.
		if (quote.header.code == 0)
			return;
		SeriesHolder holder = null;
		holder = items[i];
		if (true) {
			holder.setPriceInfo(quote.header);
			holder.setLevel(quote.dataSection.status);
		} else {
			holder.setInfo(null);
		}
		// The quote's code picks the layout. The 4096 top-nibble family uses the stock snapshot
		// (special packets) or the quote detail. The -32768 family uses the index record. The
		// 16384 and 20480 families use the extended record. Any other code leaves the buffer
		// unchanged. The buffer needs 24 slots.
		long[] buf = holder.buffer;
		// Slots 0 to 2 all receive the same price because paint columns 1 to 3 read buffer[column -
		// 1]. Slot 22 holds the server rank value and slot 23 the trade volume.
		if (PacketBits.sameTopNibble(quote.header.code, (short) 4096)) {
			if (PacketBits.isSpecialPacket(quote.header.code)) {
				StockSnapshot details = quote.indexSection.snapshot;
				buf[0] = details.low;
				buf[1] = details.low;
				buf[2] = details.low;
				buf[3] = details.close;
				buf[4] = quote.dataSection.length;
				buf[5] = details.open;
				buf[6] = details.high;
				buf[7] = 0;
				buf[8] = 0;
				buf[9] = details.code;
				buf[10] = details.extra;
				buf[11] = details.volume;
				buf[12] = details.bidPrice;
				buf[13] = 0;
				buf[14] = 0;
				buf[15] = details.askPrice;
				buf[16] = 0;
				buf[17] = 0;
				buf[18] = 0;
				buf[19] = 0;
				buf[20] = 0;
				buf[21] = 0;
				buf[22] = quote.dataSection.checksum;
				buf[23] = quote.dataSection.status;
			} else {
				QuoteDetail details = quote.indexSection.header;
				buf[0] = details.lastPrice;
				buf[1] = details.lastPrice;
				buf[2] = details.lastPrice;
				buf[3] = details.openPrice;
				buf[4] = quote.dataSection.length;
				buf[5] = details.high;
				buf[6] = details.low;
				buf[7] = details.volume;
				buf[8] = details.turnover;
				buf[9] = details.prevClose;
				buf[10] = details.settlement;
				buf[11] = details.changeRateBits;
				buf[12] = details.amount;
				buf[13] = details.openInterest;
				buf[14] = details.bidVolume;
				buf[15] = details.askPrice;
				buf[16] = details.askVolume;
				buf[17] = details.lotSize;
				buf[18] = details.tradeCount;
				buf[19] = details.bidPrice;
				buf[20] = details.prevSettle;
				buf[21] = details.prevOpenInterest;
				buf[22] = quote.dataSection.checksum;
				buf[23] = quote.dataSection.status;
			}
		} else if (!PacketBits.sameTopNibble(quote.header.code, (short) 16384)
				&& !PacketBits.sameTopNibble(quote.header.code, (short) 20480)) {
			if (PacketBits.sameTopNibble(quote.header.code, (short) -32768)) {
				IndexInfo details = quote.indexSection.signal;
				buf[0] = details.lastPrice;
				buf[1] = details.lastPrice;
				buf[2] = details.lastPrice;
				buf[3] = 0;
				buf[4] = quote.dataSection.length;
				buf[5] = details.high;
				buf[6] = details.low;
				buf[7] = details.volume;
				buf[8] = details.volume;
				buf[9] = details.prevClose;
				buf[10] = 0;
				buf[11] = 0;
				buf[12] = 0;
				buf[13] = 0;
				buf[14] = 0;
				buf[15] = 0;
				buf[16] = 0;
				buf[17] = 0;
				buf[18] = 0;
				buf[19] = 0;
				buf[20] = 0;
				buf[21] = 0;
				buf[22] = quote.dataSection.checksum;
				buf[23] = quote.dataSection.status;
			}
		} else {
			IndexInfo2 details = quote.indexSection.extended;
			buf[0] = details.newPrice;
			buf[1] = details.newPrice;
			buf[2] = details.newPrice;
			buf[3] = details.open;
			buf[4] = quote.dataSection.length;
			buf[5] = details.high;
			buf[6] = details.low;
			buf[7] = details.totalVolume;
			buf[8] = details.value9;
			buf[9] = details.preClose;
			buf[10] = details.value18;
			buf[11] = details.value6;
			buf[12] = details.amount;
			buf[13] = 0;
			buf[14] = 0;
			buf[15] = details.value10;
			buf[16] = 0;
			buf[17] = 0;
			buf[18] = 0;
			buf[19] = 0;
			buf[20] = 0;
			buf[21] = details.value11;
			buf[22] = quote.dataSection.checksum;
			buf[23] = quote.dataSection.status;
		}
	}

	/**
	 * Decodes a RecordList3 reply and fills page rows in order, record i going to offset i of the
	 * current page. A null record ends the loop.
	 */
	public void parseRows(byte[] rawData, RawTradeHeader head, int totalDataLength) {
		if (rawData == null)
			return;
		RecordList3 packet = new RecordList3();
		RecordList3.parse(packet, rawData, 0);
		if (packet == null)
			return;
		if (packet.count <= 0)
			return;
		if (packet.items == null)
			return;
		for (int i = 0; i < packet.count; i++) {
			QuoteSnapshot item = packet.items[i];
			if (item == null)
				return;
			fillRow(item, i);
		}
	}

	/**
	 * Decodes a report reply. packet.kind, when positive and different from itemCount, first
	 * resizes the list and the page table. Each record then replaces the info and buffer of the
	 * next row from the page start, stopping at the page end or at a record whose code is 0.
	 */
	public void parseRowsFull(byte[] rawData, RawTradeHeader head, int totalDataLength) {
		ListSnapshot item;
		ExtendedList packet = new ExtendedList();
		ExtendedList.parse(packet, rawData, 0, 1);
		if (packet == null)
			return;
		if (packet.count <= 0)
			return;
		if (packet.details == null)
			return;
		// setItemCount discards all items when the count changes, so the resize must happen before
		// rows are filled.
		if (itemCount != packet.kind && packet.kind > 0) {
			setItemCount(packet.kind);
		}
		short itemsInPacket = (short) packet.count;
		short index = rows[currentPage].xPos;
		short end = rows[currentPage].yPos;
		int i = 0;
		// The selection moves back to the first row of the page.
		selectedIndex = index;
		SeriesHolder item2 = items[index];
		for (int j = index; i < itemsInPacket; j++, i++) {
			if (j > end)
				break;
			item2 = items[j];
			item = packet.details[i];
			if (item.header.code == 0)
				break;
			QueryResponse oldInfo = null;
			if (true) {
				// The name is decoded as GBK from at most the first 16 bytes of the data section.
				// info.seq takes the section's status, which paintGrid uses as the reference
				// value.
				oldInfo = new QueryResponse();
				oldInfo.header = item.header;
				byte[] zb = item.dataSection.toBytes();
				oldInfo.name = ByteCodec.bytesToGbkString(zb, 0, Math.min(
						zb.length, 16));
				oldInfo.seq = item.dataSection.status;
				item2.setInfo(oldInfo);
			} else {
				item2.setInfo(null);
			}
			long[] buf = item2.buffer;
			MarketInfo quoteData = item.tableSection;
			buf[0] = quoteData.value1;
			buf[1] = quoteData.value1;
			buf[2] = quoteData.value1;
			// The -32768 family gets zero in slots 3 and 4, and special packets get zero in slots
			// 7 and 8.
			if (PacketBits.sameTopNibble(item.header.code, (short) -32768)) {
				buf[3] = 0;
				buf[4] = 0;
			} else {
				buf[3] = quoteData.value2;
				buf[4] = quoteData.value3;
			}
			buf[5] = quoteData.value4;
			buf[6] = quoteData.value5;
			if (PacketBits.isSpecialPacket((short) item.header.code)) {
				buf[7] = 0;
				buf[8] = 0;
			} else {
				buf[7] = quoteData.value6;
				buf[8] = quoteData.value7;
			}
			buf[9] = quoteData.value8;
			// Slot 10 holds the decimal setting from AppConfig, computed with value9 only for the
			// 4096 family. computeColumn uses it as the divisor for sort fields 2 and 3.
			if (PacketBits.sameTopNibble(item.header.code, (short) 4096)) {
				buf[10] = AppConfig.getDecimalPlaces(oldInfo.header,
						quoteData.value9);
			} else {
				buf[10] = AppConfig.getDecimalPlaces(oldInfo.header, 0);
			}
			buf[11] = quoteData.value10;
			buf[12] = 0;
			buf[13] = 0;
			buf[14] = 0;
			buf[15] = 0;
			buf[16] = 0;
			buf[17] = 0;
			buf[18] = 0;
			buf[19] = 0;
			buf[20] = 0;
			// For the 16384 family slot 21 repeats value3; scoreItem reads slot 21 as the
			// reference for that family.
			if (PacketBits.sameTopNibble(item.header.code, (short) 16384)) {
				buf[21] = quoteData.value3;
			} else {
				buf[21] = 0;
			}
			buf[22] = item.dataSection.checksum;
			buf[23] = item.dataSection.status;
			item2.setInfo(oldInfo);
		}
		handler.updateViewBounds(null);
	}

	/**
	 * Applies a live-update list to the current page. Each snapshot is matched by header within
	 * the page and copied into that row. If any row changed in report mode, the page is re-sorted.
	 * Nothing happens while syncState is 0.
	 */
	public void applyRecords(ItemList items) {
		int p = 0;
		boolean n = false;
		if (items == null)
			return;
		if (items.count < 1)
			return;
		if (rows == null)
			return;
		if (currentPage < 0 || currentPage >= pageCount)
			return;
		if (syncState == 0)
			return;
		short index = rows[currentPage].xPos;
		// count is an exclusive end index, one past the page's last row, not a row count.
		int count = rows[currentPage].yPos + 1;
		QuoteSnapshot[] increments = items.items;
		for (int k = 0; k < items.count; k++) {
			p = findRowIndex(increments[k], index, count);
			if (p == -1)
				continue;
			updateRow(increments[k], p);
			n = true;
		}
		if (n) {
			if (isReportMode()) {
				sortRange(index, count);
			}
		}
	}

	/**
	 * Linear search of [start, end), also bounded by itemCount, for the first item whose header
	 * matches. Returns -1 when there is no match or the quote is null.
	 */
	public int findRowIndex(QuoteSnapshot quotes, int start, int end) {
		int i = -1;
		if (quotes == null)
			return i;
		while (start < end && start < itemCount) {
			if (items[start].info.header.matches(quotes.header)) {
				i = start;
				break;
			}
			start++;
		}
		return i;
	}

	/**
	 * Like fillRow, but for an absolute index and without touching info or slot 22, so the rank
	 * from the last report reply stays in place. Slot 11 gets the float read from the int bits,
	 * truncated toward zero: the bits of 2.75f give 2.
	 */
	public void updateRow(QuoteSnapshot quotes, int index) {
		if (quotes == null)
			return;
		if (index < 0 || index >= itemCount)
			return;
		if (rows == null)
			return;
		if (quotes.header.code == 0)
			return;
		SeriesHolder o = items[index];
		long[] n = o.buffer;
		o.setLevel(quotes.dataSection.status);
		if (PacketBits.sameTopNibble(quotes.header.code, (short) 4096)) {
			if (PacketBits.isSpecialPacket((short) quotes.header.code)) {
				StockSnapshot details = quotes.indexSection.snapshot;
				n[0] = details.low;
				n[1] = details.low;
				n[2] = details.low;
				n[3] = details.close;
				n[4] = quotes.dataSection.length;
				n[5] = details.open;
				n[6] = details.high;
				n[7] = 0;
				n[8] = 0;
				n[9] = details.code;
				n[10] = details.extra;
				n[11] = (long) Float.intBitsToFloat(details.volume);
				n[12] = details.bidPrice;
				n[13] = 0;
				n[14] = 0;
				n[15] = details.askPrice;
				n[16] = 0;
				n[17] = 0;
				n[18] = 0;
				n[19] = 0;
				n[20] = 0;
				n[21] = 0;
				n[23] = quotes.dataSection.status;
			} else {
				QuoteDetail details = quotes.indexSection.header;
				n[0] = details.lastPrice;
				n[1] = details.lastPrice;
				n[2] = details.lastPrice;
				n[3] = details.openPrice;
				n[4] = quotes.dataSection.length;
				n[5] = details.high;
				n[6] = details.low;
				n[7] = details.volume;
				n[8] = details.turnover;
				n[9] = details.prevClose;
				n[10] = details.settlement;
				n[11] = (long) Float.intBitsToFloat(details.changeRateBits);
				n[12] = details.amount;
				n[13] = details.openInterest;
				n[14] = details.bidVolume;
				n[15] = details.askPrice;
				n[16] = details.askVolume;
				n[17] = details.lotSize;
				n[18] = details.tradeCount;
				n[19] = details.bidPrice;
				n[20] = details.prevSettle;
				n[21] = details.prevOpenInterest;
				n[23] = quotes.dataSection.status;
			}
		} else if (!PacketBits.sameTopNibble(quotes.header.code, (short) 16384)
				&& !PacketBits.sameTopNibble(quotes.header.code, (short) 20480)) {
			if (PacketBits.sameTopNibble(quotes.header.code, (short) -32768)) {
				IndexInfo details = quotes.indexSection.signal;
				n[0] = details.lastPrice;
				n[1] = details.lastPrice;
				n[2] = details.lastPrice;
				n[3] = 0;
				n[4] = quotes.dataSection.length;
				n[5] = details.high;
				n[6] = details.low;
				n[7] = details.volume;
				n[8] = details.volume;
				n[9] = details.prevClose;
				n[10] = 0;
				n[11] = 0;
				n[12] = 0;
				n[13] = 0;
				n[14] = 0;
				n[15] = 0;
				n[16] = 0;
				n[17] = 0;
				n[18] = 0;
				n[19] = 0;
				n[20] = 0;
				n[21] = 0;
				n[23] = quotes.dataSection.status;
			}
		} else {
			IndexInfo2 details = quotes.indexSection.extended;
			n[0] = details.newPrice;
			n[1] = details.newPrice;
			n[2] = details.newPrice;
			n[3] = details.open;
			n[4] = quotes.dataSection.length;
			n[5] = details.high;
			n[6] = details.low;
			n[7] = details.totalVolume;
			n[8] = details.value9;
			n[9] = details.preClose;
			n[10] = details.value18;
			n[11] = details.value6;
			n[12] = details.amount;
			n[13] = 0;
			n[14] = 0;
			n[15] = details.value10;
			n[16] = 0;
			n[17] = 0;
			n[18] = 0;
			n[19] = 0;
			n[20] = 0;
			n[21] = details.value11;
			n[23] = quotes.dataSection.status;
		}
	}

	/**
	 * Answers false in every mode.
	 */
	public boolean checkPending(KeyEvent2 ie) {
		if (isReportMode() || isRecentBlockMode() || isUserStockMode()) {

		}
		return false;
	}

	/**
	 * Clears pressed and reports the event as consumed, whatever onKeyRepeat returns.
	 */
	@Override
	public boolean onEvent(int id, KeyEvent2 ie) {
		if (!checkPending(ie)) {
			pressed = 0;
			if (onKeyRepeat(0, ie)) {

			}

		}
		return true;
	}

	@Override
	public boolean canHandle(int id, KeyEvent2 ie) {
		return false;
	}

	public boolean onKeyRepeat(int id, KeyEvent2 ie) {
		return true;
	}

	/**
	 * Steps one page with wrap-around: with 3 pages, forward from page 2 goes to 0 and back from 0
	 * goes to 2. It then selects the new page's first row and requests that page. Needs a built
	 * page table with at least one page.
	 */
	public void moveSelection(boolean isMoveUp) {
		if (isMoveUp) {
			currentPage--;
			if (currentPage < 0) {
				currentPage = pageCount - 1;
			}
		} else {
			currentPage++;
			if (currentPage > pageCount - 1) {
				currentPage = 0;
			}
		}
		selectedIndex = rows[currentPage].xPos;
		handler.updateViewBounds(null);
		onPacket(null);
	}

	public void onEmptyLoad() {
	}

	/**
	 * Reloads the list for the current mode. It resets selection and page state, rebuilds items
	 * from the store or the handler according to mode, then lets loadItems set titles and pages.
	 * In report mode it sends no request, so onCommand follows it with onPacket. In loading mode
	 * it only asks for data.
	 */
	public void refresh() {
		if (handler == null)
			return;
		reportPending = false;
		handler.onVisibilityChanged(true);
		handler.updateViewBounds(null);
		if (isLoadingMode()) {
			onEmptyLoad();
			onPacket(null);
		} else {
			selectedIndex = 0;
			// pageCount 0 forces setItemCount to rebuild the page table even when the item count
			// is unchanged.
			pageCount = 0;
			currentPage = 0;
			if (isRecentBlockMode()) {
				activeGrid = this;
				items = null;
				int total = 0;
				LinkedList<QueryResponse> recentItems = null;
				if (3 == this.blockType)// "最近浏览"
				{
					total = StockListStore.recentStocks.size();
					recentItems = StockListStore.recentStocks;
				} else {
					total = 0;
				}
				// With no recent stocks, items stays null and loadItems fills the list from the
				// handler's block data instead.
				if (total > 0) {
					columnCount = 13;
					itemCount = total;
					items = new SeriesHolder[itemCount];
					if (items == null)
						return;
					for (int i = 0; i < itemCount; i++) {
						QueryResponse info = recentItems.get(i);
						items[i] = new SeriesHolder();
						items[i].allocate(columnCount + 7 + 5 + 1);
						items[i].setInfo(info);
					}
				}
			} else if (isBlockMode()) // 其他板块
			{
				activeGrid = this;
				items = null;
				columnCount = 13;
				itemCount = handler.resolveIndicator(stockType);
				items = new SeriesHolder[itemCount];
				QueryResponse[] bbs = handler.buildStockArray("", stockType, 1);
				int k = 0;
				for (int i = 0; i < itemCount; i++) {
					if (bbs == null)
						break;
					// Same packing as loadItems: codes with a zero low nibble are skipped, and
					// itemCount ends as the number kept.
					if ((bbs[i].header.code & 0xF) == 0)
						continue;
					items[k] = new SeriesHolder();
					items[k].allocate(columnCount);
					items[k].setInfo(bbs[i]);
					++k;
				}
				itemCount = k;
			} else if (isUserStockMode()) // 自选股
			{
				activeGrid = this;
				items = null;
				int total = 0;
				total = StockListStore.selectedStocks.size();
				if (total > 0) {
					columnCount = 13;
					itemCount = total;
					items = new SeriesHolder[itemCount];
					if (items == null)
						return;
					for (int i = 0; i < itemCount; i++) {
						QueryResponse info = StockListStore.selectedStocks
								.get(i);
						items[i] = new SeriesHolder();
						items[i].allocate(columnCount + 7 + 5 + 1);
						items[i].setInfo(info);
					}
				}
			} else if (isReportMode())
			{
				activeGrid = this;
				items = null;
				columnCount = 13;
				// Report mode starts with 20 empty rows; the kind field of the server reply can
				// resize the list in parseRowsFull.
				itemCount = 20;
				items = new SeriesHolder[itemCount];
				if (items == null)
					return;
				for (int i = 0; i < itemCount; i++) {
					items[i] = new SeriesHolder();
					items[i].allocate(columnCount + 7 + 5 + 1);
				}
			}
			loadItems();
		}
	}

	/**
	 * Applies a menu selection. config.open is the mode, high the stockType, low the sortKey
	 * unless it is -1, and close the block type; a non-empty name replaces typeName. Mode 1 resets
	 * the order to ascending. After refresh the titles are adjusted for the new kind. No request
	 * is sent here.
	 */
	public void applyConfig(SecurityInfo config, int mode) {
		setMode((char) config.open);
		stockType = config.high;
		if (config.name.length() > 0)
			typeName = config.name;
		if (config.low != -1)
			sortKey = (short) config.low;
		if (mode == 1)
			descending = false;
		isRecentBlockMode();
		setBlockType(config.close);

		refresh();
		if (columnTitles == null)
			return;
		if (isRecentBlockMode()) {
			columnTitles[1] = "最新";
			columnTitles[2] = "涨幅";
		} else if (PacketBits.isSpecialCode(stockType)) {
			if (4 == PacketBits.getLowNibble(stockType)) {
				columnTitles[1] = "万份收益";
				columnTitles[2] = " ";
				columnTitles[3] = "七日年化收益";
			} else {
				columnTitles[1] = "净值";
				columnTitles[2] = "累计净值";
				columnTitles[3] = "涨跌";
			}
		} else {
			if (PacketBits.sameTopNibble(stockType, (short) -32768)) {
				columnTitles[2] = "最新";
			} else if (PacketBits.sameTopNibble(stockType, (short) 16384)
					|| PacketBits.sameTopNibble(stockType, (short) 20480)) {
				columnTitles[2] = "最新";
				columnTitles[4] = "成交量";
			}
		}
	}

	public void setBlockType(int type) {
		if (this.blockType != type)
			this.blockType = type;
	}

	/**
	 * Returns the selected item's info through activeGrid. Returns null when no grid is active or
	 * the selection lies outside the current page.
	 */
	QueryResponse getCurrentItem() {
		if (activeGrid == null)
			return null;
		if (activeGrid.rows == null)
			return null;
		if (activeGrid.items == null)
			return null;
		if (activeGrid.currentPage < 0
				|| activeGrid.currentPage >= activeGrid.pageCount)
			return null;
		if (activeGrid.selectedIndex < activeGrid.rows[activeGrid.currentPage].xPos
				|| activeGrid.selectedIndex > activeGrid.rows[activeGrid.currentPage].yPos)
			return null;
		QueryResponse item = activeGrid.items[activeGrid.selectedIndex].info;
		return item;
	}

	public int getPanelCount() {
		return 1;
	}

	public void setMode(char newMode) {
		mode = newMode;
	}

	public boolean isBlockMode() // 板块数据
	{
		return mode == 0;
	}

	/**
	 * 报表
	 */
	public boolean isReportMode() {
		return mode == 1;
	}

	public boolean isLoadingMode() {
		return mode == 2;
	}

	public boolean isUserStockMode() // 自选股
	{
		return mode == 3;
	}

	public boolean isRecentBlockMode() //最近浏览
	{
		return mode == 4;
	}

	/**
	 * 1738 and 1739 page forward and back. 1740 flips the order, reloads and requests. 1741 to
	 * 1752 pick a report sort field by offset (1743 is field 2) through
	 * ChartTypeResolver.resolveMode; the grid reloads and requests only when the resulting key
	 * differs from sortKey.
	 */
	public void onCommand(int id) {
		switch (id) {
		case 1738:
			moveSelection(false);
			break;
		case 1739:
			moveSelection(true);
			break;
		case 1740:
			descending = descending ? false : true;
			refresh();
			onPacket(null);
			break;
		case 1741:
		case 1742:
		case 1743:
		case 1744:
		case 1745:
		case 1746:
		case 1747:
		case 1748:
		case 1749:
		case 1750:
		case 1751:
		case 1752:
			if (isReportMode()) {
				int newKey = ChartTypeResolver.resolveMode(id - 1741, stockType);
				if (newKey != sortKey) {
					sortKey = (short) newKey;
					refresh();
					// refresh has already run updateColumnTitles through loadItems. These lines
					// overwrite its labels for the special, -32768, 16384 and 20480 kinds.
					if (PacketBits.isSpecialCode(stockType)) {
						if (4 == PacketBits.getLowNibble(stockType)) {
							columnTitles[1] = "万份收益";
							columnTitles[2] = " ";
							columnTitles[3] = "七日年化收益";
						} else {
							columnTitles[1] = "净值";
							columnTitles[2] = "累计净值";
							columnTitles[3] = "涨跌";
						}
					} else {
						if (PacketBits.sameTopNibble(stockType, (short) -32768)) {
							columnTitles[2] = "最新";
						} else if (PacketBits.sameTopNibble(stockType, (short) 16384)
								|| PacketBits.sameTopNibble(stockType, (short) 20480)) {
							columnTitles[2] = "最新";
							columnTitles[4] = "成交量";
						}
					}

					onPacket(null);
				}
			}
			break;
		}
	}

	/**
	 * Sets up the report column for the current sortKey. item receives the numerator (timestamp),
	 * reference (volume), divisor (price) and decimal mode (status), item.rank gets the cell
	 * color, and format flags are returned. With dataSet the server value in slot 22 is used over
	 * a fixed divisor; otherwise the value is derived from the buffer. Keys without a case leave
	 * item alone and return 0. An empty price in slot 0 forces flags 0.
	 */
	public int computeColumn(SeriesHolder e, TickRecord item, boolean dataSet) {
		short valueFmtFlags = 0;
		if (e != null) {
			switch (sortKey) {
			case 0:
				valueFmtFlags = 69;
				if (dataSet) {
					item.timestamp = e.buffer[22];
					item.volume = 0;
					item.price = 1000;
					item.status = 2;
				} else {
					// Change against the reference held in item.volume: last 1050 with reference
					// 1000 gives 5000 over 1000. Without a reference or a price the value is 0.
					if (item.volume != 0 && e.buffer[1] != 0) {
						item.timestamp = (e.buffer[1] - item.volume) * 100;
						item.price = item.volume;
						item.volume = 0;
						item.status = 2;
					} else {
						item.timestamp = 0;
					}
				}
				item.rank = trendOf(item.timestamp);
				break;
			case 1:
				valueFmtFlags = 65;
				if (dataSet) {
					item.timestamp = e.buffer[22];
					item.volume = 0;
					item.price = 100;
					item.status = 2;
				} else {
					// Range: (slot 5 − slot 6) × 100 over the reference, or 0 when there is no
					// reference.
					if (item.volume == 0)
						item.timestamp = 0;
					else {
						item.timestamp = (e.buffer[5] - e.buffer[6]) * 100;
						item.price = item.volume;
						item.volume = 0;
						item.status = 2;
					}
				}
				item.rank = trendOf(item.timestamp);
				break;
			case 2:
				valueFmtFlags = 17;
				if (dataSet) {
					item.timestamp = e.buffer[22];
					item.volume = 0;
					item.price = (int) e.buffer[10];
					item.status = 0;
				} else {
					// Slot 3 over the decimal setting in slot 10. For the 16384 and 20480 families
					// that divisor becomes 1 when it is 0.
					item.timestamp = e.buffer[3];
					item.volume = 0;
					item.price = (int) e.buffer[10];
					if ((PacketBits.sameTopNibble(e.info.header.code, (short) 16384) || PacketBits.sameTopNibble(
							e.info.header.code, (short) 20480))
							&& item.price == 0)
						item.price = 1;
					item.status = 0;
				}
				item.rank = colors.flatColor;
				break;
			case 3:
				valueFmtFlags = 65;
				if (dataSet == true) {
					item.timestamp = e.buffer[22];
					item.volume = 0;
					item.price = 100;
					item.status = 2;
				} else {
					if (e.info.flag == 0)
						item.timestamp = 0;
					else {
						// Slot 3 × slot 10 × 240, divided by info.flag × (handler time + 1),
						// rounded by adding 0.5. The divisor handed on is slot 10 squared. A zero
						// info.flag gives 0.
						item.timestamp = (int) ((float) e.buffer[3] * e.buffer[10]
								* 240.0F / ((float) e.info.flag * (handler.eventListener.timestamp + 1)) + 0.5);
						item.volume = 0;
						item.price = (int) (e.buffer[10]);
						item.price *= item.price;
						item.status = 2;
					}
				}
				item.rank = trendOf(item.timestamp);
				break;
			case 4:
				valueFmtFlags = 65;
				if (dataSet) {
					item.timestamp = e.buffer[22];
					item.volume = 0;
					item.price = 1;
					item.status = 2;
				} else {
					item.timestamp = e.buffer[11];
					item.volume = 0;
					item.price = 10000;
					item.status = 2;
					if (PacketBits.sameTopNibble(e.info.header.code, (short) 16384)
							|| PacketBits.sameTopNibble(e.info.header.code, (short) 20480)) {
						item.price = 1;
						item.status = 0;
						valueFmtFlags = 16;
					}
				}
				item.rank = colors.upColor;
				break;
			case 5:
				valueFmtFlags = 69;
				if (dataSet) {
					item.timestamp = e.buffer[22];
					item.volume = 0;
					item.price = 100;
					item.status = 2;
				} else {
					// Two groups of five slots: a sums 12, 13, 14, 18 and 19; b sums 15, 16, 17,
					// 20 and 21. a = 300 and b = 100 give 20000 over 400. When both sums are zero
					// the value is 0.
					long a = e.buffer[12] + e.buffer[13] + e.buffer[14]
							+ e.buffer[18] + e.buffer[19];
					long b = e.buffer[15] + e.buffer[16] + e.buffer[17]
							+ e.buffer[20] + e.buffer[21];
					if (a + b == 0)
						item.timestamp = 0;
					else {
						item.timestamp = (a - b) * 100;
						item.volume = 0;
						item.price = (int) (a + b);
						item.status = 2;
					}
				}
				item.rank = trendOf(item.timestamp);
				break;
			case 6:
				valueFmtFlags = 69;
				short code = e.info.header.code;
				// Only 4096-family codes that are not special packets and whose low nibble is not
				// 3 use the server value; all others show 0.
				if (PacketBits.sameTopNibble(code, (short) 4096)
						&& PacketBits.isSpecialPacket(code) == false
						&& PacketBits.getLowNibble(code) != 3) {
					item.timestamp = e.buffer[22];
				} else {
					item.timestamp = 0;
				}
				item.volume = 0;
				item.price = 1000000;
				item.status = 2;
				item.rank = colors.flatColor;
				break;
			case 7:
				valueFmtFlags = 65;
				code = e.info.header.code;
				// Same test as sort field 6, and low nibble 10 is also excluded.
				if (PacketBits.sameTopNibble(code, (short) 4096)
						&& PacketBits.isSpecialPacket(code) == false
						&& PacketBits.getLowNibble(code) != 3
						&& PacketBits.getLowNibble(code) != 10) {
					item.timestamp = e.buffer[22];
				} else {
					item.timestamp = 0;
				}
				item.volume = 0;
				item.price = 1000;
				item.status = 2;
				item.rank = trendOf(item.timestamp);
				break;
			case 4104:
				valueFmtFlags = 65;
				code = e.info.header.code;
				if (PacketBits.sameTopNibble(code, (short) 4096)
						&& PacketBits.isSpecialPacket(code) == false
						&& PacketBits.getLowNibble(code) != 3
						&& PacketBits.getLowNibble(code) != 10) {
					item.timestamp = e.buffer[22];
				} else {
					item.timestamp = 0;
				}
				item.volume = 0;
				item.price = 1000;
				item.status = 2;
				item.rank = trendOf(item.timestamp);
				break;
			default:
				break;
			}
			if (e.buffer[0] == 0)
				valueFmtFlags = 0;
		}
		return valueFmtFlags;
	}

	/**
	 * Reorders items[index, count) by score, count being an exclusive end. Rows whose slot 9 is
	 * zero score -Integer.MAX_VALUE. If every score is within 0.00001 of zero, the order is kept.
	 * The ScoredItem array holds entries at positions 1 to l after an empty one at 0, and the
	 * write-back reads positions 1 to l.
	 */
	public void sortRange(int index, int count) {
		int l = count - index;
		if (l < 2)
			return;
		ScoredItem[] ss = new ScoredItem[l + 1];
		if (ss == null)
			return;
		int k = 0;
		ss[k] = new ScoredItem();
		double val;
		boolean isZero = true;
		for (int i = index; i < count; i++) {
			++k;
			if (items[i].buffer[9] == 0)
				val = -Integer.MAX_VALUE;
			else
				val = scoreItem(items[i]);
			if (val > 0.00001 || val < -0.00001)
				isZero = false;
			ss[k] = new ScoredItem(items[i], val);
		}
		if (isZero == true)
			return;
		ScoredItem.sort(ss, descending);
		for (int i = 0; i < l; i++) {
			if (ss[i + 1].item == null)
				continue;
			items[index + i] = (SeriesHolder) ss[i + 1].item;
		}
	}

	/**
	 * Score used by sortRange. It starts from the price in slot 2 and the reference (slot 21 for
	 * the 16384 family, slot 23 otherwise), lets computeColumn derive the sort field from the
	 * buffer, then reduces the result through computeRatio.
	 */
	double scoreItem(SeriesHolder item) {
		if (item == null)
			return 0;
		TickRecord rec = new TickRecord();
		rec.timestamp = item.buffer[2];
		if (PacketBits.sameTopNibble(item.info.header.code, (short) 16384)) {
			rec.volume = (int) item.buffer[21];
		} else {
			rec.volume = (int) item.buffer[23];
		}
		rec.price = AppConfig.getMarketCode(item.info.header.code);
		rec.status = (short) (AppConfig.resolveSecurityType(item.info.header, 0));
		if (rec.price <= 0)
			rec.price = 1;
		computeColumn(item, rec, false);
		return computeRatio(rec.price, rec.status, rec.volume, rec.timestamp);
	}

	/**
	 * |fVal / priceScale|, made negative when fVal is below refValue; 0 when fVal is 0 or the
	 * scale is not positive. With scale 1000 and reference 0, 5000 gives 5.0 and −3000 gives −3.0.
	 */
	public static double computeRatio(int priceScale, short dec, int refValue,
			long fVal) {
		double val = 0;
		if (fVal != 0 && priceScale > 0) {
			val = Math.abs(((double) fVal) / priceScale);
			if (fVal < refValue)
				val *= -1;
		}
		return val;
	}

	/**
	 * Finds current on the current page and returns the item before it, wrapping from the first
	 * row to the last: on a 20–39 page, 20 gives 39. Returns null if current is not on the page.
	 * current must be non-null.
	 */
	public QueryResponse findPrevItem(QueryResponse current) {
		if (items == null)
			return null;
		if (rows == null)
			return null;
		if (currentPage >= pageCount)
			return null;
		short index = rows[currentPage].xPos;
		short endIndex = rows[currentPage].yPos;
		int fIndex = -1;
		for (int i = index; i <= endIndex; i++) {
			if (items[i].info.header.matches(current.header)) {
				fIndex = i;
				break;
			}
		}
		if (fIndex == -1)
			return null;
		int tIndex = -1;
		fIndex = fIndex - 1;// 上一条
		if (fIndex < index)
			fIndex = endIndex;
		tIndex = fIndex;

		if (tIndex == -1)
			return null;
		QueryResponse target = items[tIndex].info;
		return target;
	}

	/**
	 * Finds current on the current page and returns the item after it, wrapping from the last row
	 * to the first: on a 20–39 page, 39 gives 20. Returns null if current is not on the page.
	 */
	public QueryResponse findNextItem(QueryResponse current) {
		if (items == null)
			return null;
		if (rows == null)
			return null;
		if (currentPage >= pageCount)
			return null;
		int index = rows[currentPage].xPos;
		short endIndex = rows[currentPage].yPos;
		int fIndex = -1;
		for (int i = index; i <= endIndex; i++) {
			if (items[i].info.header.matches(current.header)) {
				fIndex = i;
				break;
			}
		}
		if (fIndex == -1)
			return null;
		int tIndex = -1;
		fIndex = fIndex + 1;// 下一条
		if (fIndex > endIndex)
			fIndex = index;
		tIndex = fIndex;

		if (tIndex == -1)
			return null;
		QueryResponse target = items[tIndex].info;
		return target;
	}

	/**
	 * Positive values get the rise color, zero gets the plain color, and negative values get
	 * green.
	 */
	public int trendOf(long val) {
		if (val > 0)
			return colors.highRiseColor;
		if (val == 0)
			return colors.whiteFrameColor;
		return colors.greenColor;
	}

	/**
	 * Returns pageCount, the number of pages from the last setItemCount.
	 */
	public int getItemCount() {
		return pageCount;
	}

	public int getCurrentRowSize() {
		if (rows != null && currentPage >= 0 && currentPage < pageCount) {
			return (short) (rows[currentPage].yPos - rows[currentPage].xPos + 1);
		} else {
			return 0;
		}
	}

	/**
	 * 获取第aburl行的数据
	 */
	public QueryResponse getItemAt(int aburl) {
		// aburl is an offset within the current page. Returns null past the page end, past
		// itemCount, or when no page is chosen.
		QueryResponse item = null;
		if (rows != null && currentPage >= 0 && currentPage < pageCount) {
			short end = (short) (rows[currentPage].xPos + aburl);
			if (end > rows[currentPage].yPos) {
				return null;
			}
			if (end >= itemCount) {
				return null;
			}
			item = items[end].info;
		}
		return item;
	}

	/**
	 * Rows on the current page. For the last page this is itemCount minus its first index, so 45
	 * items give 5 on page 2.
	 */
	public int getVisibleCount() {
		int executeCount = 0;
		if (rows != null && currentPage >= 0 && currentPage < pageCount) {
			executeCount = rows[currentPage].yPos + 1 - rows[currentPage].xPos;
			if (currentPage == pageCount - 1) {
				executeCount = itemCount - rows[currentPage].xPos;
			}
		}
		return executeCount;
	}

	/**
	 * Swaps the item at page offset aburl with its neighbour above (up) or below, and moves the
	 * painter row the same way. Swaps stay within the page and send no request. The top row cannot
	 * move up, and a row at the page end or at itemCount − 1 cannot move down.
	 */
	public void moveItem(int aburl, boolean up) {
		if (rows == null)
			return;
		if (currentPage < 0 || currentPage >= pageCount)
			return;
		if (items == null)
			return;
		if (this.painter == null)
			return;
		if (up) {
			if (aburl > 0) {
				painter.moveRow(aburl, up);
				int op = rows[currentPage].xPos + aburl;
				SeriesHolder t = items[op];
				items[op] = items[op - 1];
				items[op - 1] = t;
			}
		} else {
			int op = rows[currentPage].xPos + aburl;
			if (op >= rows[currentPage].yPos)
				return;
			if (op >= itemCount - 1)
				return;
			painter.moveRow(aburl, up);
			SeriesHolder t = items[op];
			items[op] = items[op + 1];
			items[op + 1] = t;
		}
	}
}
