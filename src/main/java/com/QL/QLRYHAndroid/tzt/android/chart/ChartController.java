/*
 * Drives a chart made of several panels for one stock. requestWithType maps a request type to a
 * trade-date mode and hands off to requestData, which stores the stock in the session and creates
 * the main tab panel once. Depending on chartType and that mode it also creates the price-info,
 * quote and indicator panels, lays them all out and feeds the incoming data to the main panel.
 * layoutCharts cuts the caller's region into stacked bands and keeps the chart area in lastBounds,
 * which drawChart frames before asking each existing panel to draw itself. Key and pointer events
 * go to whichever panel holds the point, or to onCommand, which steps between stocks, cycles
 * chartType or sends a message to the main panel. Subscribe and query packets carry this object's
 * hashCode so onDataReceived can pick out its own replies; static helpers build preset stocks and
 * turn a minute index into a clock time.
 */
package com.QL.QLRYHAndroid.tzt.android.chart;

import com.QL.QLRYHAndroid.tzt.android.app.ActivityLauncher;
import com.QL.QLRYHAndroid.tzt.android.app.UIBaseView;
import com.QL.QLRYHAndroid.tzt.android.app.tztActivityTztHqBase;
import com.QL.QLRYHAndroid.tzt.android.common.AppConfig;
import com.QL.QLRYHAndroid.tzt.android.common.ByteCodec;
import com.QL.QLRYHAndroid.tzt.android.common.Canvas2;
import com.QL.QLRYHAndroid.tzt.android.common.ConnectionManager;
import com.QL.QLRYHAndroid.tzt.android.common.KeyEvent2;
import com.QL.QLRYHAndroid.tzt.android.common.Logger;
import com.QL.QLRYHAndroid.tzt.android.common.MessageDispatcher;
import com.QL.QLRYHAndroid.tzt.android.common.PacketBits;
import com.QL.QLRYHAndroid.tzt.android.common.QuoteDispatcher;
import com.QL.QLRYHAndroid.tzt.android.common.Region;
import com.QL.QLRYHAndroid.tzt.android.common.ResponseListener;
import com.QL.QLRYHAndroid.tzt.android.common.ThemeStyle;
import com.QL.QLRYHAndroid.tzt.android.common.Point2;
import com.QL.QLRYHAndroid.tzt.android.protocol.ExtendedInfo;
import com.QL.QLRYHAndroid.tzt.android.protocol.FixedString2;
import com.QL.QLRYHAndroid.tzt.android.protocol.PacketBody;
import com.QL.QLRYHAndroid.tzt.android.protocol.ProtocolHeader;
import com.QL.QLRYHAndroid.tzt.android.protocol.QueryResponse;
import com.QL.QLRYHAndroid.tzt.android.protocol.QueryResult;
import com.QL.QLRYHAndroid.tzt.android.protocol.QuoteList;
import com.QL.QLRYHAndroid.tzt.android.protocol.QuoteRecord;
import com.QL.QLRYHAndroid.tzt.android.protocol.RangeRecord;
import com.QL.QLRYHAndroid.tzt.android.protocol.RawTradeHeader;
import com.QL.QLRYHAndroid.tzt.android.protocol.SecurityRecord;
import com.QL.QLRYHAndroid.tzt.android.protocol.StockSnapshot;
import com.QL.QLRYHAndroid.tzt.android.protocol.TradeRecord;
import com.QL.QLRYHAndroid.tzt.android.protocol.TradingSession;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * Implementing ResponseListener lets the session hand responses to onDataReceived; requestData
 * registers this controller with the session only in fullscreen mode.
 */
public class ChartController implements ResponseListener
{
    /**
     * Read by getSelectedStock through selectedIndex, bounded by stockCount; reset sets it back to
     * null.
     */
    private QueryResponse[] stockArray = null;
    FixedString2 requestPacket = new FixedString2();
    short rangeStart = 0;
    short rangeEnd = 0;
    /**
     * Picks the trade-date mode before delegating: 2675 gives 1, 2676 gives 2 and 2677 gives 3. A
     * listed group of 17xx and 164x codes forces 1, a group of 16xx codes forces 2, and any other
     * type keeps the default 1. For example, type 1662 is in the second group, so requestData
     * receives 2. The return value always comes from requestData.
     */
    public int requestWithType(Region rect, int type, QueryResponse stock, byte[] pData, RawTradeHeader header, int option, int nTimeZone)
    {
        messageId = type;
        int nTradeDate = 1;
        if (type == 2676)
        {	
            nTradeDate = 2;
        }
        else if (type == 2675)
        {
            nTradeDate = 1;
        }
        else if (type == 2677)
        {
            nTradeDate = 3;
        }
        // These two lists are tested after the single-code cases. None of their values is 2675,
        // 2676 or 2677, so each type lands in at most one branch.
        if (type == 1700 || type == 1703 || type == 1704 || type == 1705 || type == 1706 || type == 1707
        	|| type == 1708 || type == 1709 || type == 1710 || type == 1711 || type == 1712 || type == 1713
        	|| type == 1714 || type == 1715 || type == 1716 || type == 1717 || type == 1718 || type == 1719
        	|| type == 1720 || type == 1640 || type == 1641 || type == 1642)
        {
            nTradeDate = 1;
        }
        else if (type == 1658 || type == 1659 || type == 1660 || type == 1661 || type == 1662 || type == 1663
            	|| type == 1664 || type == 1677 || type == 1678 || type == 1679 || type == 1695 || type == 1680
            	|| type == 1681 || type == 1694 || type == 1682 || type == 1683 || type == 1684 || type == 1685
            	|| type == 1686 || type == 1687 || type == 1688 || type == 1693 || type == 1689 || type == 1690
            	|| type == 1691 || type == 1693 || type == 1692)
        {
            nTradeDate = 2;
        }

        return requestData(rect, type, stock, pData, header, option, nTimeZone, (short) nTradeDate);
    }
    /**
     * Sets up the panels for one request, lays them out and passes the data to the main panel,
     * always returning 0. nTradeDate selects the optional panels: the quote panel and the
     * indicator chart are only created when it is 1. A panel is only built while its field is
     * still null, so the panel set stays fixed from the first call until reset clears it.
     */
    public int requestData(Region rect, int type, QueryResponse stock, byte[] pData, RawTradeHeader header, int option, int nTimeZone,short nTradeDate)
    {
        messageId = type;
        // A null stock keeps whatever stock the session already holds, and the config copy below
        // reads that stock instead.
        if (stock != null)
        {
            settings.setConfig(stock);
            setStock(stock);
        }
        initIndicators();

        timeText = chartStyle.styleParams.getDateFormat();
        // config is filled from the session's stock after the store above, so the header text and
        // mainChart.onMessage both see the stock of this request.
        QueryResponse config = new QueryResponse();
        config.copyFrom(settings.getConfig());

        // The header is the stock name, with "-" and the header name added when isCodeHidden is
        // set; a name N with header name C gives "N-C".
        if (chartStyle.styleParams.isWantHead() && config != null)
        {
            priceText = config.getName();
            if (chartStyle.styleParams.isCodeHidden())
            {
                priceText += "-";
                priceText += config.getHeaderName();
            }
        }

        // For 2676 the message id becomes the id of the configured indicator kind, found in the
        // indicator table (0 if the name is unknown). The mode is forced to 2 even when
        // requestData is called directly.
        if (type == 2676)
        {
            messageId = getIndicatorId(chartStyle.styleParams.getZbKind());
            nTradeDate = 2;
        }

        // The main panel is created once and reused; setState switches it to this request's mode
        // on every call.
        if (mainChart == null)
        {
            mainChart = new TradeTabs();
            mainChart.init(rect, this);
        }
        mainChart.setState(nTradeDate, false);

        // The price-info panel is only made outside fullscreen and detail types, and only when no
        // header is wanted.
        if (lowerChart == null && !isFullscreenMode() && !isDetailType() && !chartStyle.styleParams.isWantHead())
        {
            lowerChart = new PriceInfoPanel();
            lowerChart.init(rect, this);
        }

        // The quote panel needs a simple type or chartType 8, which is the value of ADL_EXTENDED,
        // as well as mode 1.
        if (upperChart == null && (isSimpleType() || chartType == 8) && nTradeDate == 1)
        {
            upperChart = new QuotePanel();
            upperChart.init(rect, this);
        }

        // The indicator chart is only made for types that hasSubCharts accepts, and only in mode
        // 1.
        if (bottomChart == null && hasSubCharts() && nTradeDate == 1 )
        {
            bottomChart = new IndicatorChart();
            bottomChart.init(rect, this);
        }

        // Layout runs after creation so that every panel built above has its bounds before data
        // reaches the main panel.
        layoutCharts(rect);

        // The main panel gets the message type and stock before the raw data and option.
        mainChart.onMessage(type, config);

        mainChart.onData(pData, header, option);

        if (isFullscreenMode())
        {
            settings.addListener(this);
        }
        return 0;
    }

    /**
     * stockCount and selectedIndex bound the lookup in getSelectedStock; reset sets both to 0.
     */
    private int stockCount;
    private int selectedIndex;
    /**
     * Holds the last non-empty layout region. layoutCharts falls back to it when given an empty
     * region, and drawFrame fills it as the background.
     */
    private Region baseBounds = new Region();

    /**
     * Fixed at 51 slots, which is the most restoreSlots will copy.
     */
    public QuoteRecord[] indicatorSlots = new QuoteRecord[51];
    public ProtocolHeader eventListener = null;

	Region previousBounds = new Region();
	/**
	 * The chart area left after the header band, with markerOffset removed from its bottom; it is
	 * only set by layoutCharts and read through copies.
	 */
	private Region lastBounds;

    public int pageOffset;
	public  int scrollPosition;
	String titleText = "";
    String subtitleText = "";
    String priceText = "";
	String timeText ="";
    Canvas2 graphics = null;
	UIBaseView hostView = null;
	public tztActivityTztHqBase hostActivity = null;

    public int scrollOffset;
    /**
     * Holds one of the constants below; the is* predicates group these values to choose layout and
     * input handling.
     */
    public short chartType;
    private static final int DETAILLINE_FORM1 = 0;
    private static final int DETAILLINE_FORM2 = 1;
    private static final int DETAILLINE_FORM3 = 2;
    private static final int DETAIL_FORM1 = 3;
    private static final int SIMPLE_TYPE = 5;
    private static final int ADL_TYPE = 6;
    private static final int ADL_FULLSCREEN = 7;
    private static final int ADL_EXTENDED = 8;
    private static final int DETAILLINE_EXTENDED = 9;
    private static final int TYPE_TEN=10;
    
    /**
     * Starts as the shared AppConfig.session, but the constructor always assigns it again.
     */
    public ConnectionManager settings = AppConfig.session;
    byte displayMode;
    TradeTabs mainChart;
    PriceInfoPanel lowerChart;
    QuotePanel upperChart;
    IndicatorChart bottomChart;
    int stateFlag;
    
    /**
     * Static, so it is shared by every controller; layoutCharts subtracts it from the bottom of
     * lastBounds.
     */
    public static int markerOffset = 0;

    int messageId;
    public void flushData() 
    {
        settings.sendExit();
    }
    /**
     * onReset runs before anything is cleared, so an override still sees the current panels. All
     * panels, the indicator tables and the counters are then dropped, so the next requestData
     * builds new panels and the next lookup rebuilds the tables.
     */
    public void reset()
    {
        onReset();

        displayMode = 1;
        stateFlag = 0;
        stockArray = null;
        stockCount = 0;
        rangeStart = 0;
        rangeEnd = 0;
        selectedIndex = 0;
        mainChart = null;
        hostView = null;
        pageOffset = 0;

        priceText = "";
        timeText = "";

        upperChart = null;
        lowerChart = null;
        indicatorIds = null;
        indicatorGroups = null;
        bottomChart = null;
        chartType = 0;
        scrollOffset = 0;

    }
    /**
     * Empty hook, called as the first step of reset.
     */
    public void onReset()
    {
    }
    /**
     * A null argument gets a new ConnectionManager instead of the shared session. chartStyle is
     * assigned before reset runs, and chartType starts at 0.
     */
    public ChartController(ConnectionManager settings)
    {
        if (settings == null)
        {
            this.settings = new ConnectionManager();
        }
        else
        {
            this.settings = settings;
        }
        chartStyle = AppConfig.clientState;
        reset();
    }

    /**
     * Copies up to 51 entries from slots.items and returns 1; entries past slots.count keep their
     * old values, so a list with count 3 overwrites slots 0 to 2 only. With null, every slot gets
     * a fresh QuoteRecord and the result is -1.
     */
    public int restoreSlots( QuoteList slots )
	{
    	if ( slots == null )
    	{
    		for(int i=0; i<51 && i<indicatorSlots.length; i++)
    		{
    			indicatorSlots[i] = new QuoteRecord();
    		}
    		return -1;
    	}
    	
    	System.arraycopy(slots.items ,0 , indicatorSlots, 0, Math.min(51, slots.count));
    	
    	return 1;
	}
	
	public void setEventListener(ProtocolHeader l)
	{
		if (l == null)
		{
			eventListener = null;
			return;
		}
		eventListener = l;
	}
	/**
	 * Hands len bytes to the session; both stock request senders go through here.
	 */
	public void sendPacket(byte[] data, int len)
    {
        settings.sendData(data, len);
    }

    public PacketBody drawListener = null;
    public StockSnapshot touchListener = null;

    public void setTouchListener(StockSnapshot l)
    {
        if (l == null)
        {
            touchListener = null;
            return;
        }
        touchListener = l;
    }

    public void setDrawListener(PacketBody l)
    {
        if (l == null)
        {
            drawListener = null;
            return;
        }
        drawListener = l;
    }

    /**
     * Set from AppConfig.clientState in the constructor; supplies the colours and style parameters
     * read throughout this class.
     */
    ThemeStyle chartStyle = null;
    
    /**
     * Stacks the bands top to bottom. The price-info panel takes a top band heartbeatInterval+3
     * high (1.5 times heartbeatInterval for type 10), and the rest, minus markerOffset at the
     * bottom, becomes lastBounds. The quote panel takes all of lastBounds in fullscreen, or
     * otherwise a bottom band five heartbeatInterval units high. For rect 0 to 500, interval 20
     * and offset 0, the header band is 0 to 23, lastBounds is 23 to 500 and the quote band is 400
     * to 500.
     */
    public void layoutCharts(Region rect)
    {
    	Region currentBounds = new Region(rect);
        // An empty rect reuses the last non-empty one, so the previous layout is kept; a non-empty
        // rect becomes the new fallback.
        if (Region.isEmpty(currentBounds))
        {
            currentBounds = new Region(baseBounds);
        }
        else
        {
            baseBounds = new Region(currentBounds);
        }

        if (priceText != null && chartStyle.styleParams.isWantHead())
        {
            if (lowerChart != null)
            {
                lowerChart.setParams(currentBounds);
            }
        }
        previousBounds = new Region(currentBounds);
        if (lowerChart != null && !isDetailType())
        {
           	Region lastRect = new Region(currentBounds);
            
            if(isTypeTen())
            {
            	// With heartbeatInterval 20 this band is 30 high for type 10, against 23 for every
            	// other type.
            	currentBounds.top += 1.5*settings.heartbeatInterval;
            }
            else
            {
            	currentBounds.top += settings.heartbeatInterval+3;
            }
            // The header band runs from the original top down to the new top of the remaining
            // area.
            lastRect.bottom = currentBounds.top;
            lowerChart.setParams(lastRect);
        }

        lastBounds = new Region(currentBounds);
        lastBounds.bottom -= markerOffset;

        // The quote band replaces currentBounds here, so the indicator chart below gets the same
        // band when a quote panel exists. Without a quote panel it gets the area under the header
        // band, whose bottom markerOffset has not reduced.
        if (upperChart != null)
        {
        	if(isFullscreenMode())
        	{
        		currentBounds = new Region(lastBounds);
        	}
        	else
        	{
                currentBounds.top = currentBounds.bottom - settings.heartbeatInterval*5;
        	}
            
            upperChart.setParams(currentBounds);
        }

        if (mainChart != null)
        {
        	mainChart.reset2();
        }

        if (bottomChart != null)
        {
            bottomChart.setParams(currentBounds);
        }
    }

    /**
     * Returns a copy, because drawFrame and drawContent shrink the rectangle they are given.
     */
    public Region getLastBounds()
    {
        return new Region(lastBounds);
    }
    /**
     * In state 3 the ADL page's grid is painted before the host view is marked. A non-empty rect
     * becomes the view's dirty area, and an empty one clears it.
     */
    public void updateViewBounds(Region rect)
    {
        if (mainChart != null)
        {
            if (isMainChartActive() && mainChart.getAdlPage() != null)
            {
                mainChart.getAdlPage().paintGrid(null);
            }
        }
        if (hostView != null)
        {
            if (Region.isEmpty(rect))
            {
                hostView.clearDirtyRect();
            }
            else
            {
                hostView.setDirtyRect(rect);
            }
        }
    }

    /**
     * A null canvas reuses the last canvas passed in; nothing is drawn until a non-null canvas has
     * been seen. Frame and content each get their own copy of lastBounds.
     */
    public void drawChart(Canvas2 canvas)
    {
        if (canvas != null)
        {
            graphics = canvas;
        }
        if (graphics != null)
        {
            drawFrame(graphics, getLastBounds());
            drawContent(graphics, getLastBounds(), getCurrentStock());
        }
    }

    /**
     * Fills the whole base region with the background colour, then outlines chartRect. Right and
     * bottom are pulled in by one unit, so the outline sits inside the area's last column and row.
     */
    public void drawFrame(Canvas2 canvas, Region chartRect)
    {
        canvas.fillRect(baseBounds, chartStyle.blackColor);
        chartRect.bottom -= 1;
        chartRect.right -= 1;
        canvas.setColor( chartStyle.darkRedColor);
        canvas.drawLine(chartRect.left, chartRect.top, chartRect.left, chartRect.bottom);
        canvas.drawLine(chartRect.left, chartRect.top, chartRect.right, chartRect.top);
        canvas.drawLine(chartRect.right, chartRect.top, chartRect.right, chartRect.bottom);
        canvas.drawLine(chartRect.right, chartRect.bottom, chartRect.left, chartRect.bottom);
    }

    /**
     * Outside fullscreen, with a header wanted and text set, the header is drawn after the left
     * edge moves past five sessionId units, or seven when slot 0 is not a supported kind;
     * sessionId 12 shifts it by 60 or 84. Then each existing panel draws in the order main panel,
     * indicator chart (only alongside a main panel), price-info panel, quote panel.
     */
    public void drawContent(Canvas2 canvas, Region chartRect, QueryResponse stock)
    {
        if (!isFullscreenMode())
        {
            if (priceText != "" && chartStyle.styleParams.isWantHead())
            {
                if (mainChart != null)
                {
                    int width = settings.sessionId;
                    if (supportsIndicator((short)0))
                    {
                    	chartRect.left += width*5;
                    }
                    else
                    {
                    	chartRect.left += width*7;
                    }

                    canvas.drawText(chartRect.left + 5, -2, priceText, chartStyle.brightYellowColor, 0);
                }
            }
        }

        if (mainChart != null)
        {
            mainChart.onConfigure(canvas);
        }

        if (mainChart != null && bottomChart != null)
        {
            bottomChart.onConfigure(canvas);
        }

        if (lowerChart != null)
        {
            lowerChart.onConfigure(canvas);
        }

        if (upperChart != null)
        {
            upperChart.onConfigure(canvas);
        }
    }

    public TradeTabs getMainChart()
    {
        return mainChart;
    }
    public PriceInfoPanel getLowerChart()
    {
        return lowerChart;
    }
    public QuotePanel getUpperChart()
    {
        return upperChart;
    }
    /**
     * Precondition: a main panel must exist, because its market params are read without a check.
     */
    public boolean supportsIndicator(short slot)
    {
        return getMainChart().getMarketParams().isKind(slot);
    }
    public boolean isMainChartActive()
    {
        return mainChart != null && mainChart.getState() == 3;
    }
    public boolean isSimpleType()
    {
        return ((chartType == DETAILLINE_FORM1) || (isTypeFive()));
    }
    /**
     * Type 3 counts for hasSubCharts and isTypeOneOrThree but not for isDetailType. Type 9 is both
     * a detail type and a fullscreen type.
     */
    public boolean isDetailType()
    {
        return ((chartType == DETAILLINE_FORM2) || (chartType == DETAILLINE_FORM3) || (chartType == DETAILLINE_EXTENDED));
    }
    public boolean isTypeOneOrThree()
    {
        return ((chartType == DETAILLINE_FORM2) || (chartType == DETAIL_FORM1));
    }
    public boolean hasSubCharts()
    {
        return ((chartType == DETAILLINE_FORM2) || (chartType == DETAILLINE_FORM3) || (chartType == DETAIL_FORM1)||(chartType == DETAILLINE_EXTENDED));
    }
    public boolean isTypeFive()
    {
        return (chartType == SIMPLE_TYPE);
    }
    public boolean isFullscreenMode()
    {
    	return (chartType == ADL_TYPE || chartType == ADL_FULLSCREEN|| chartType == ADL_EXTENDED || chartType == DETAILLINE_EXTENDED);
    }
    
    public boolean isTypeTen()
    {
    	return (chartType == TYPE_TEN) ;
    }

    /**
     * Acts only with a non-null stock. It stores the stock in the session, keeps the main panel's
     * state but passes true to setState, shows the stock on that panel, and clears the values of
     * the price-info and quote panels.
     */
    public void setStock(QueryResponse stock)
    {
        if (mainChart != null && stock != null)
        {
            Logger.log("m_pPrice SetStock", stock.getHeaderName()+" "+ stock.getName());
            if (settings != null)
            {
			    settings.setConfig(stock);
            }
            mainChart.setState(mainChart.getState(), true);
            mainChart.showQuote(stock, 0);

        }
        if (lowerChart != null && stock != null)
        {
            lowerChart.reset5();
        }
        if (upperChart != null && stock != null)
        {
            upperChart.clearValues();
        }
    }
    
    /**
     * Taken from the main panel rather than the session, so it is null until requestData has
     * created that panel.
     */
    public QueryResponse getCurrentStock()
    {
        return mainChart == null ? null : mainChart.getCurrentRecord();
    }
    public QueryResponse getSelectedStock()
    {
        return selectedIndex >= 0 && selectedIndex < stockCount && stockArray != null ? stockArray[selectedIndex] : null;
    }
    public void onVisibilityChanged(boolean isVisible)
    {
    }

    /**
     * Does nothing without a main panel; a null stock means the current stock is requested again.
     * The host activity is told first, then the main panel asks for the stock.
     */
    public void selectStock(QueryResponse stock)
    {
        if (mainChart!= null)
        {
            if (stock == null)
            {
                stock = getCurrentStock();
            }
            if (hostActivity != null)
        	{
        		hostActivity.setStock(stock);
        	}
            mainChart.doReq(stock);
        }
    }

    /**
     * Only in DETAIL_FORM1: shows the waiting indicator and asks the market page for the given
     * index of the current stock, passing the page's own page count.
     */
    public void selectPeriod(int index)
    {
        if (chartType == DETAIL_FORM1 && mainChart != null)
        {
            FenshiAnalysis analysePtr = mainChart.marketPage;
            ActivityLauncher.showWaiting();
            analysePtr.requestPage(getCurrentStock(), index, analysePtr.pageCount);
        }
    }

    /**
     * True when there is no main panel; otherwise the result of isDataReady, and onKeyDown ignores
     * keys while it is true.
     */
    public boolean isInputBlocked()
    {
        return mainChart == null ? true : mainChart.isDataReady();
    }

    /**
     * Keys 37 and 39 post 3598 or 3597 for the stock under the cursor: the ADL list item in ADL
     * mode, else the current stock. Keys 38 and 40 call selectPeriod(1) or (2) in DETAIL_FORM1 and
     * onCommand(3439) or (3440) otherwise. Other keys are ignored, and the result is always true,
     * even when input is blocked.
     */
    public boolean onKeyDown(int keyCode, KeyEvent2 event)
    {
        if (!isFullscreenMode() && mainChart != null && !isInputBlocked())
        {
            if (keyCode != 37 && keyCode != 39)
            {
                if (keyCode == 38)
                {
                    if (chartType == DETAIL_FORM1)
                    {
                        selectPeriod(1);
                    }
                    else
                    {
                        onCommand(3439);
                    }
                }
                else if (keyCode == 40)
                {
                    if (chartType == DETAIL_FORM1)
                    {
                        selectPeriod(2);
                    }
                    else
                    {
                        onCommand(3440);
                    }
                }
            }
            else
            {
                QueryResponse stock;
                if (mainChart.isAdlMode())
                {
                    stock = mainChart.adlPage.getItemAt(mainChart.adlPage.selectedIndex);
                }
                else
                {
                    stock = getCurrentStock();
                }
                if (keyCode == 37)
                {
                    postMessage(3598, stock, 1);
                }
                else
                {
                    postMessage(3597, stock, 1);
                }
            }
        }
        return true;
    }

    /**
     * Passes the key to the main panel's onSelect; with no main panel the key counts as handled.
     */
    public boolean onKeyUp(int keyCode, KeyEvent2 event)
    {
        TradeTabs tabs = getMainChart();
        return tabs != null ? tabs.onSelect(keyCode, event) : true;
    }

    /**
     * Hit-tests in priority order: fullscreen takes every press, then the quote panel (except in
     * type 5), then the indicator chart in detail types, then the main panel if the point is
     * inside it. A press outside all of them returns false.
     */
    public boolean onPointerPressed(int keyCode, KeyEvent2 event)
    {
        boolean handled;
        if (isFullscreenMode())
        {
            handled = true;
        }
        else if (upperChart != null && !isTypeFive() && upperChart.getParams().contains(event.x, event.y))
        {
            handled = upperChart.hasHit(keyCode, event);
        }
        else if (bottomChart != null && isDetailType() && bottomChart.getBounds().contains(event.x, event.y))
        {
            handled = bottomChart.onPointerPressed(keyCode, event);
        }
        else
        {
            TradeTabs tabs = getMainChart();
            handled = tabs != null && tabs.getParams().contains(event.x, event.y) ? tabs.onEvent(keyCode, event) : false;
        }
        return handled;
    }

    /**
     * Fullscreen reports every release as handled. Types 1 and 3 return false without asking any
     * panel, and other types use the main panel's canHandle.
     */
    public boolean onPointerReleased(int keyCode, KeyEvent2 event)
    {
        boolean handled = false;
        if (isFullscreenMode())
        {
            handled = true;
        }
        else if (!isTypeOneOrThree())
        {
            TradeTabs tabs = getMainChart();
            if (tabs != null)
            {
                handled = tabs.canHandle(keyCode, event);
            }
        }
        return handled;
    }

    public void resetMessages()
    {
        MessageDispatcher.pendingMessage = null;
    }
    
    /**
     * Builds a preset stock for nine fixed codes: those starting with 1 get header code 4352,
     * those starting with 2 get 4608, and the header name is the code itself. Any other code
     * returns null; code must not be null.
     */
    public static QueryResponse createStockByCode(String code)
    {	
   		QueryResponse pStock = new QueryResponse();
   		if(code.compareTo("1A0001") == 0)
   		{
   			pStock.header.code = 4352;
   			pStock.header.name = code;
   			pStock.name = "上证指数";
   		}
   		else if(code.compareTo("1A0002") == 0)
   		{
   			pStock.header.code = 4352;
   			pStock.header.name = code;
   			pStock.name = "A股指数";
   		}
   		else if(code.compareTo("1A0003") == 0)
   		{	
   			pStock.header.code = 4352;
   			pStock.header.name = code;
   			pStock.name = "B股指数";
   		}
   		else if(code.compareTo("1B0007") == 0)
   		{	
   			pStock.header.code = 4352;
   			pStock.header.name = code;
   			pStock.name = "上证180";
   		}
   		else if(code.compareTo("2A01") == 0)
   		{	
   			pStock.header.code = 4608;
   			pStock.header.name = code;
   			pStock.name = "深证成指";
   		}
   		else if(code.compareTo("2A02") == 0)
   		{	
   			pStock.header.code = 4608;
   			pStock.header.name =  code;
   			pStock.name = "成分A指";
   		}
   		else if(code.compareTo("2A03") == 0)
   		{
   			pStock.header.code = 4608;
   			pStock.header.name = code;
   			pStock.name = "成分B指";
   		}
   		else if(code.compareTo("2C01") == 0)
   		{
   			pStock.header.code = 4608;
   			pStock.header.name = code;
   			pStock.name = "深证综指";
   		}
   		else if(code.compareTo("1A0300") == 0)
   		{
   			pStock.header.code = 4352;
   			pStock.header.name = code;
   			pStock.name = "沪深300";
   		}
   		else
   		{
   			return null;
   		}
   		
   		return pStock;
    }

    public void postMessage(int msgId, Object param, int delay)
    {
		MessageDispatcher.handleReturnBackDisplay(msgId, param, delay);
    }
    
    /**
     * msgId starts at 0 and only the message cases set it, so unknown codes and the stepping and
     * type-cycling cases send nothing to the main panel. The cases for 3439, 3440 and 1607 require
     * a main panel.
     */
    public void onCommand(int keyCode)
    {
        Message2 msg = new Message2();
        msg.msgId = 0;
        switch (keyCode)
        {
        // Previous stock: in ADL mode this only enables the ADL page. Otherwise the display state
        // is asked first, then the session's dispatcher by header. A found stock is posted as
        // 3441; if neither source has one, a query packet is sent for the current stock.
        case 3439:
			if(mainChart.isAdlMode())
			{
				getMainChart().adlPage.setEnabled(true);
				return ;
			}

			{
				QueryResponse current = getCurrentStock();
				QueryResponse next = null;
				if(MessageDispatcher.displayState != null)
				{
					next = MessageDispatcher.displayState.getPrevPoint(current);
				}
				
				if(next == null && settings.dispatcher != null)
				{
					next = settings.dispatcher.findPreviousStock(current.header);
				}
				
				if(next !=null)
				{
					postMessage(3441,next,0);
				}
				else if(next == null)
				{
					sendStockQuery(current);
				}
			}
			break;

       // Same as 3439 but for the next stock: ADL mode disables the page, and when no next stock
       // is found a subscribe packet is sent instead of a query.
       case 3440:
			if(mainChart.isAdlMode())
			{
				getMainChart().adlPage.setEnabled(false);
				return ;
			}

			{
				QueryResponse current = getCurrentStock();
				QueryResponse next = null;
				if(MessageDispatcher.displayState != null)
				{
					next =  MessageDispatcher.displayState.getNextPoint(current);
				}
				
				if(next == null && settings.dispatcher != null)
				{
					next = settings.dispatcher.findNextStock(current.header);
				}
				
				if(next !=null )
				{
					postMessage(3441,next,0);
					
				}
				else if( next == null )
				{
					sendStockSubscribe(current);
				}
			}
			break;

         // 1604 and 1605 send msgId 257; the codes from 1650 to 1655 send 256 with their own
         // payloads. 1652 and 1653 also set msgType 17, otherwise matching 1650 and 1651.
         case 1604:
            msg.msgId = 257;
            msg.payload = 33;
            break;
        case 1605:
        	msg.msgId = 257;
            msg.payload = 34;
            break;
        case 1607:
            // Cycles chartType 0, 1, 2, 3, then back to 0; any other type, such as 5 or 10, jumps
            // to 0. ADL mode leaves the type unchanged.
            if (mainChart.isAdlMode())
            {
                break;
            }
            if (chartType == DETAILLINE_FORM1)
            {
                chartType = DETAILLINE_FORM2;
            }
            else if (chartType == DETAILLINE_FORM2)
            {
                chartType = DETAILLINE_FORM3;
            }
            else if (chartType == DETAILLINE_FORM3)
            {
                chartType = DETAIL_FORM1;
            }
            else
            {
                chartType = DETAILLINE_FORM1;
            }
            
            // After a type change the main panel gets the current chart area and the host view is
            // marked for redraw.
            if (mainChart != null)
            {
                mainChart.setParams(getLastBounds());
                updateViewBounds(new Region(0, 0, 0, 0));
            }
            break;

        case 1652:
            msg.msgId = 256;
            msg.payload = 37;
			msg.msgType = 17;
            break;
        case 1653:
            msg.msgId = 256;
            msg.payload = 39;
            msg.msgType = 17;
            break;

        case 1650:
            msg.msgId = 256;
            msg.payload = 37;
            break;
        case 1651:
        	msg.msgId = 256;
            msg.payload = 39;
            break;
        case 1654:
        	msg.msgId = 256;
        	msg.payload = 38;
            break;
        case 1655:
            msg.msgId = 256;
            msg.payload = 40;
            break;
        }
        if (msg.msgId != 0)
        {
            mainChart.update(msg);
        }
    }

    public void onStockMessage(int type, QueryResponse stock)
    {
        if (mainChart != null)
        {
            mainChart.onMessage(type, stock);
        }
    }

    public void setView(UIBaseView view)
    {
        hostView = view;
    }

    public short resolveIndicator(short indicator)
    {
        return 0;
    }

    /**
     * Builds a data-size-1 packet for the stock's header. The flag byte is passed through
     * settings.addChecksum, and this object's hashCode goes in as the order id so the reply can be
     * matched. Nothing is sent for a null stock or an empty packet.
     */
    public void sendStockSubscribe(QueryResponse pStock)
    {
        if (pStock != null)
        {
        	byte oIncantType = (byte)(1);

	        oIncantType = settings.addChecksum(oIncantType);
	        
	        byte[] byPacket = buildRequest(pStock.header,hashCode(), oIncantType);
	        if(null != byPacket && byPacket.length > 0)
	        {
	        	sendPacket(byPacket,byPacket.length);
	        }
        }
    }
    
    /**
     * Same as sendStockSubscribe, except the packet is built with data size 2.
     */
    public void sendStockQuery(QueryResponse pStock)
    {
        if (pStock != null)
        {
        	byte oIncantType = (byte)(1);

	        oIncantType = settings.addChecksum(oIncantType);
	        
	        byte[] byPacket = buildRequestSecond(pStock.header,hashCode(), oIncantType);
	        if(null != byPacket && byPacket.length > 0)
	        {
	        	sendPacket(byPacket,byPacket.length);
	        }
        }
    }

    public boolean isStockValid(QueryResponse pStock)
    {
        return settings.sendConfig(pStock);
    }

    public QueryResponse getActiveStock()
    {
        QueryResponse pStock = getCurrentStock();
        return pStock;
    }

    QueryResponse[] buildStockArray(String data, short count, int bVerify)
    {
        return null;
    }

	/**
	 * A response counts as this controller's own security reply only when its type is 3585 (the
	 * type buildPacket writes), its first four bytes decode to 1 and orderId equals this hashCode.
	 * The record parsed from offset 4 is then posted as 3460. Other responses go to the main panel
	 * when one exists; a matching reply that fails to parse is dropped.
	 */
	@Override
	public void onDataReceived(byte[] pData, RawTradeHeader header, int param)
	{
        if( header.type == 3585 && ByteCodec.bytesToInt(pData,0) ==1 && header.orderId == hashCode())
		{
			SecurityRecord pSecure =new SecurityRecord();
			int offset = SecurityRecord.readFrom(pSecure,pData,4);
			
			if(offset >=0 && null != pSecure)
			{
				postMessage(3460,pSecure.toParsedRecord(), 0);
			}
		}else
        if (mainChart != null)
        {
        	mainChart.onData(pData, header, param);
        } 
	}

    public static byte[]  buildRequest(FixedString2 request, int orderId,byte flag)
	{
		return buildPacket(request,orderId,(short)1,flag);
	}

    public static byte[] buildRequestSecond(FixedString2 request,int orderId, byte flag)
	{
		return buildPacket(request,orderId,(short)2,flag);
	}

	/**
	 * Lays out one request in exactly TradeRecord.size() bytes: the record's bytes minus a
	 * FixedString2-sized tail, then the request's fixed bytes. If the sizes were 40 and 12, bytes
	 * 0 to 27 would come from the record and 28 to 39 from the request. quantity carries the data
	 * size (1 for subscribe, 2 for query); a null request gives null.
	 */
	public static byte[] buildPacket(FixedString2 request, int orderId, short dataSize, byte flag)
	{
		if(null == request)
		{
			return null;
		}
		
		TradeRecord record = new TradeRecord();
		record.side = flag;
		record.type = 3585;
		record.price = 1;
		
		record.orderId = orderId;
		record.quantity = dataSize;
		   
		record.header.code = 1;
		   
		byte[] result = new byte[TradeRecord.size()];
		int index = 0;
		System.arraycopy(record.toBytes(),0,result,index,TradeRecord.size() - FixedString2.size());
		index += TradeRecord.size() - FixedString2.size();
		System.arraycopy(request.toFixedBytes(),0,result,index,FixedString2.size());
		index += FixedString2.size();
		return result;
	}
	
    /**
     * Maps indicator names, period names and display names to ids; indicatorGroups holds the
     * indicator list at index 0 and the period list at index 1.
     */
    public Hashtable<String, Short> indicatorIds;
    public ArrayList<ArrayList<String>> indicatorGroups;

    public void initIndicators()
    {
        populateIndicatorTable();
    }
	
    /**
     * Fills the tables once; it is skipped whenever indicatorIds already has entries, so repeated
     * calls are cheap. Group 0 lists seventeen indicator names in display order and group 1 seven
     * period names. Apart from VOLUME's 22, all of their ids are in requestWithType's mode-2 list.
     */
    public void populateIndicatorTable()
    {
        if (indicatorIds == null)
        {
            indicatorIds = new Hashtable<String, Short>();
        }

        if (indicatorGroups == null)
        {
            indicatorGroups = new ArrayList<ArrayList<String>>();
        }

        if (indicatorIds.size() <= 0)
        {
            ArrayList<String> styles = new ArrayList<String>();
            String name = "VOLUME";
            indicatorIds.put(name, (short)22);
            styles.add(name);// 0
            name = "MACD";
            indicatorIds.put(name, (short)1677);
            styles.add(name);// 1
            name = "DMI";
            indicatorIds.put(name, (short)1678);
            styles.add(name);// 2
            name = "DMA";
            indicatorIds.put(name, (short)1679);
            styles.add(name);// 3
            name = "TRIX";
            indicatorIds.put(name, (short)1680);
            styles.add(name);// 4
            name = "BRAR";
            indicatorIds.put(name, (short)1681);
            styles.add(name);// 5
            name = "VR";
            indicatorIds.put(name, (short)1682);
            styles.add(name);// 6
            name = "OBV";
            indicatorIds.put(name, (short)1683);
            styles.add(name);// 7
            name = "ASI";
            indicatorIds.put(name, (short)1684);
            styles.add(name);// 8
            name = "EMV";
            indicatorIds.put(name, (short)1685);
            styles.add(name);// 9
            name = "WVAD";
            indicatorIds.put(name, (short)1686);
            styles.add(name);// 10
            name = "RSI";
            indicatorIds.put(name, (short)1687);
            styles.add(name);// 11
            name = "WR";
            indicatorIds.put(name, (short)1688);
            styles.add(name);// 12
            name = "KDJ";
            indicatorIds.put(name, (short)1689);
            styles.add(name);// 13
            name = "CCI";
            indicatorIds.put(name, (short)1690);
            styles.add(name);// 14
            name = "ROC";
            indicatorIds.put(name, (short)1691);
            styles.add(name);// 15
            name = "BOLL";
            indicatorIds.put(name, (short)1692);
            styles.add(name);// 16

            indicatorGroups.add(styles);
            ArrayList<String> types = new ArrayList<String>();
            name = "5分钟线";
            indicatorIds.put(name, (short)1658);
            types.add(name);// 0
            name = "15分钟线";
            indicatorIds.put(name, (short)1659);
            types.add(name);// 1
            name = "30分钟线";
            indicatorIds.put(name, (short)1660);
            types.add(name);// 2
            name = "60分钟线";
            indicatorIds.put(name, (short)1661);
            types.add(name);// 3
            name = "日线";
            indicatorIds.put(name, (short)1662);
            types.add(name);// 4
            name = "周线";
            indicatorIds.put(name, (short)1663);
            types.add(name);// 5
            name = "月线";
            indicatorIds.put(name, (short)1664);
            types.add(name);// 6


            indicatorGroups.add(types);

            // These display names get ids but join no group list, so they can be looked up but are
            // not offered in either group. All of these ids except 1721 are in requestWithType's
            // mode-1 list.
            name = "上证１８０指数";
            indicatorIds.put(name, (short)1700);
            name = "上证Ａ股走势";
            indicatorIds.put(name, (short)1705);
            name = "上证Ｂ股走势";
            indicatorIds.put(name, (short)1706);
            name = "上证ＡＤＬ指标";
            indicatorIds.put(name, (short)1707);
            name = "上证多空指标";
             indicatorIds.put(name, (short)1708);
            name = "上证买卖力道";
            indicatorIds.put(name, (short)1709);
            name = "上证走势";
            indicatorIds.put(name, (short)1703);
            name = "沪深300";
            indicatorIds.put(name, (short)1721);

           	name = "深证领先指标";
            indicatorIds.put(name, (short)1713);
            name = "深证Ａ股走势";
            indicatorIds.put(name, (short)1714);
            name = "深证Ｂ股走势";
            indicatorIds.put(name, (short)1715);
            name = "深证综指走势";
            indicatorIds.put(name, (short)1711);
            name = "深证成指走势";
            indicatorIds.put(name, (short)1712);
            name = "深证ＡＤＬ指标";
            indicatorIds.put(name, (short)1716);
            name = "深证多空指标";
            indicatorIds.put(name, (short)1717);
            name = "深证买卖力道";
            indicatorIds.put(name, (short)1718);

        }
    }

    /**
     * Builds the table on demand; an unknown name gives 0, and "KDJ" gives 1689.
     */
    public int getIndicatorId(String indicatorName)
    {
        populateIndicatorTable();
        return (indicatorIds != null && indicatorIds.containsKey(indicatorName)) ? indicatorIds.get(indicatorName) : 0;
    }

    /**
     * Reverse lookup by a linear scan of the keys; returns "" when the id is absent. Unlike
     * getIndicatorId it does not build the table first, so it also returns "" before any lookup
     * has built it.
     */
    public String getIndicatorName(short id)
    {
        if (indicatorIds != null && indicatorIds.containsValue(id))
        {
            Iterator<String> iter = indicatorIds.keySet().iterator();
            while (iter.hasNext())
            {
                String key = iter.next();
                if (indicatorIds.get(key) == id)
                {
                    return key;
                }
            }
        }
        return "";
    }

    /**
     * Names the price page's infoCode, or returns "" when there is no main panel or price page.
     */
    public String getIndicatorLabel()
    {
        return getMainChart() != null && getMainChart().getPricePage() != null ? getIndicatorName(getMainChart().getPricePage().infoCode) : "";
    }
    
    /**
     * Draws a signed text value with an optional marker and returns the text width, or 0 for null
     * or empty text. With baseValue -1 the first character sets the colour: '+' gives the rise
     * colour and an up arrow, '-' gives green and a down arrow, anything else gives the neutral
     * colour and a filled square. Any other baseValue is used as the colour itself, always with an
     * up arrow.
     */
    public int drawLabel(Canvas2 canvas, String stockInfo, int xpos, int ypos, int baseValue, boolean bArrow, boolean bText, boolean sign, boolean sNumber, int style )
    {
        if (stockInfo != null && stockInfo.length() >= 1)
        {
            int nNumberColor = baseValue;
            boolean bUp = true;
            // a neutral value gets a filled box instead of an arrow
            boolean bDrawArrow = true;

            if (nNumberColor == -1)
            {
                switch (stockInfo.charAt(0))
                {
                    case '+':
                        nNumberColor = chartStyle.highRiseColor;
                        break;
                    case '-':
                        nNumberColor = chartStyle.greenColor;
                        bUp = false;
                        break;
                    default:
                        nNumberColor = chartStyle.whiteFrameColor;
                        bDrawArrow = false;
                        break;
                }
            }

            if (!sign)
            {
                // With sign false, "+1.5" is drawn and measured as "1.5".
                stockInfo = stockInfo.substring(1);
            }

            Point2 size = canvas.measureText(stockInfo);
            if (sNumber)
            {
                // sNumber right-aligns the text: xpos moves left by its measured width, so the
                // text ends at the original xpos.
                xpos -= size.x;
            }
            if (bArrow)
            {

                // The marker is sized from one full-width sample character and placed to the left
                // of xpos.
                Point2 baseSize = canvas.measureText("中");
                if (bDrawArrow)
                {
                    canvas.drawArrow(xpos - baseSize.x / 2, ypos + baseSize.y, baseSize.x/2, nNumberColor, bUp);
                }
                else
                {
                    canvas.fillRect(xpos -baseSize.x, ypos, xpos , ypos + baseSize.x, nNumberColor);
                }
            }

            if (bText)
            {   
            	if(style == 1)
            	{
            		// Style 1 fills the text's box first, with chartStyle.midFontSize as the fill
            		// colour.
            		canvas.fillRect(xpos,ypos, xpos+size.x, ypos +size.y,chartStyle.midFontSize);
            	}
            	
            	canvas.drawText(xpos,ypos,stockInfo,nNumberColor , 0);
            }

            return size.x;
        }
        return 0;
    }
    
    /**
     * Delegates with no ExtendedInfo; drawIndicatorValue then passes rightspace on as
     * drawIndicatorValueEx's nFloatingType.
     */
    public int drawIndicatorValueNoHit(Canvas2 canvas, int xpos, int baseValue, int floatingDigits,int referenceFloatingDigits,int xpos2, int ypos2, int number,
	        boolean bArrow, boolean bText, boolean bForceUp, boolean sNumber, int style, int rightspace)
    {
        return drawIndicatorValue( canvas,xpos,baseValue,floatingDigits,referenceFloatingDigits,
				 xpos2, ypos2,number,
						bArrow, bText, bForceUp, sNumber, style,rightspace,null);
    }
    /**
     * Delegates with nFloatingType 0 and no ExtendedInfo, so the colour always follows the sign
     * character of the formatted text.
     */
    public int drawIndicatorValueBasic(Canvas2 canvas, int xpos, int baseValue, int floatingDigits,int referenceFloatingDigits,int xpos2, int ypos2, int number,
		        boolean bArrow, boolean bText, boolean bForceUp, boolean sNumber, int style)
    {
        return drawIndicatorValue( canvas,xpos,baseValue,floatingDigits,referenceFloatingDigits,
				 xpos2, ypos2,number,
						bArrow, bText, bForceUp, sNumber, style,0,null);
    }
    /**
     * rectwidth and rectheight are 0 here, so drawIndicatorValueEx draws without a clip.
     */
    public int drawIndicatorValue(Canvas2 canvas, int xpos, int baseValue, int floatingDigits,int referenceFloatingDigits,int xpos2, int ypos2, int number,
	        boolean bArrow, boolean bText, boolean bForceUp, boolean sNumber, int style, int rightspace,ExtendedInfo index)
    {
    	return drawIndicatorValueEx( canvas,xpos,baseValue,floatingDigits,referenceFloatingDigits,xpos2, ypos2,
    			number, bArrow, bText, bForceUp, sNumber, style,rightspace,index,0,0);
    }

	// with bit 1 or 2 of nFloatingType set, the colour comes from comparing xpos with baseValue
	public int drawIndicatorValueEx(Canvas2 canvas, int xpos, int baseValue, int floatingDigits,int referenceFloatingDigits,int xpos2, int ypos2, int number,
		        boolean bArrow, boolean bText, boolean bForceUp, boolean sNumber, int style, int nFloatingType,ExtendedInfo index,int rectwidth,int rectheight )
    {	
        // xpos is the value and baseValue the reference it is formatted against; number is the
        // colour, with -1 meaning chosen by direction. The text is drawn at (xpos2, ypos2), and
        // the result is its width, or 0 when formatting yields nothing.
        String strdata = AppConfig.formatValue(xpos, baseValue, floatingDigits, referenceFloatingDigits, nFloatingType);
        if (strdata == null || strdata.length() < 1) {return 0;}
        
        int result = 0;
        int nColor = number;
        boolean nSign = true;
        // a neutral value gets a filled box instead of an arrow
        boolean bDrawArrow = true;
        if (nColor == -1)
        {
            if((nFloatingType & 1) != 0 || (nFloatingType & 2) != 0)
            {
                // With xpos 1050 and baseValue 1000 the rise colour is chosen; equal values get
                // the neutral colour and a filled box.
                if (xpos > baseValue)
                {
                    nColor = chartStyle.highRiseColor;
                }
                else if (xpos < baseValue)
                {
                    nColor= chartStyle.greenColor;
                    nSign = false;
                }
                else
                {
                    nColor = chartStyle.whiteFrameColor;
                    bDrawArrow = false;
                }
            }
           else
           {
               switch (strdata.charAt(0))
               {
                   case '+':
                       nColor = chartStyle.highRiseColor;
                       break;
                   case '-':
                       nColor = chartStyle.greenColor;
                       nSign = false;
                       break;
                   default:
                       nColor = chartStyle.whiteFrameColor;
                       bDrawArrow = false;
                       break;
               }
           }
        }

        // Without bForceUp the leading sign character is removed before measuring and drawing.
        if (!bForceUp)
        {
            strdata = strdata.substring(1);
        }
        
        Region rectarr=null;
        // A clip is set only when both rectwidth and rectheight are positive. When an arrow will
        // be drawn, one extra character is measured so the marker fits too.
        if(rectwidth>0 && rectheight>0)
        {
        	 String measureStr = strdata;
        	 if(bArrow){measureStr += "A";}
        	 rectarr = canvas.measureRegion(measureStr, rectwidth, rectheight);
        }
        
        int nNeedRestore = 0;

        if(rectarr != null )
        {
        	nNeedRestore = canvas.pushClip(rectarr.bottom);
        }
        
        Point2 size = canvas.measureText(strdata);
        if (sNumber)
        {
            xpos2 -= size.x;
        }
        // The marker takes two digit widths, and the text starts after it; a digit width of 8
        // moves xpos2 by 16.
        if (bArrow)
        {   
            Point2 size3 = canvas.measureText("1");

            if (bDrawArrow)
            {
            	canvas.drawArrow(xpos2, ypos2+size3.y, size3.x, nColor, nSign);
            }
            else
            {
            	canvas.fillRect(xpos2, ypos2+size3.y, xpos2+size3.x*2, size3.y+ypos2-size3.x*2, nColor);
            }

            xpos2 += size3.x * 2;
        
        }

        if (bText)
        {    
            if(style == 1)
            {	
            	canvas.fillRect(xpos2,ypos2, xpos2+size.x, ypos2 +size.y,chartStyle.midFontSize);
            }

            if(rectarr != null)
            {
            	canvas.drawText(xpos2+rectarr.left, ypos2+rectarr.top, strdata, nColor, 0);
            }
            else
            {
            	canvas.drawText(xpos2, ypos2, strdata, nColor, 0);
            }
        }

        // Records the drawn text's box and its numeric value, parsed with 0.1 as the default. With
        // bForceUp the sign is removed first so only the number is parsed, and an empty remainder
        // gives 0.
        if(index != null)
        {
        	index.info = new Region(xpos2,ypos2, xpos2+size.x, ypos2 +size.y);
        	if(bForceUp)
        	{	
        		strdata = strdata.substring(1);
        	}
        	if(strdata != null && strdata.length() >= 1)
        	{
        		index.value = AppConfig.parseDoubleOrDefault(strdata,0.1);
        	}
        	else
        	{
        		index.value = 0;
        	}
        }
        
        // A clip pushed above is popped before returning, so later drawing on the canvas is not
        // clipped.
        if(nNeedRestore != 0)
        {
        	canvas.popClip(nNeedRestore);
        }

        result = size.x;
        return result;
    }
 
	/**
	 * Passes the flag byte through the session's addChecksum, as both stock request senders do.
	 */
	public int getDataFlag(byte flag)
	{
		return settings.addChecksum(flag);
	}

    // maps a minute index across the trading sessions of a market to a clock time on the quote date
    public static Date indexToTime(short code, int nMin,boolean bLimit)
    {
        // Returns null when the session has no dispatcher, the code has no quote data or the
        // session has no range entries. The session entry comes from the BCD-decoded code, with
        // entry 0 when that is outside the table. The day comes from timeStart read as year*10000
        // + month*100 + day, and the minute is split into hours and minutes.
        int index = 0;
        Date date;
        if (AppConfig.session.dispatcher == null)
        {
            date = null;
        }
        else
        {
            QueryResult quoteData= QuoteDispatcher.findQuote(code);
            if (quoteData==null )
            {
                date = null;
            }
            else
            {
                short size = quoteData.count;
                short nIndex = (short) PacketBits.fromBcd(code);
                short sessionIndex = nIndex < 0 || nIndex >= size ? (short) 0 : nIndex;
                TradingSession rawdata = quoteData.entries[sessionIndex];
                RangeRecord[] pInfo = rawdata.entries;
                short range = (short)(pInfo == null ? 0 : pInfo.length);
                if (pInfo == null)
                {
                    date = null;
                }
                else
                {
                    // With bLimit, any nMin above prevClose - 10 is replaced by prevClose.
                    if (bLimit && (nMin > rawdata.prevClose || nMin > rawdata.prevClose - 10))
                    {
                        nMin = rawdata.prevClose;
                    }
                    // The first span runs from startMinute to endMinute. With startMinute 570,
                    // endMinute 690 and nMin 30, the minute is 600, which is 10:00.
                    if (nMin >= 0 && nMin <= rawdata.endMinute - rawdata.startMinute)
                    {
                        int minute = rawdata.startMinute + nMin;
                        date = new Date(quoteData.timeStart / 10000 - 1900, quoteData.timeStart % 10000 / 100 - 1,
                                quoteData.timeStart % 10000 % 100, minute / 60, minute % 60);
                    }
                    else
                    {
                        int offset = rawdata.endMinute - rawdata.startMinute;
                        // The second span starts at resumeMinute and is limitDown - resumeMinute
                        // long. With the first span 120 long, resumeMinute 780, limitDown 900 and
                        // nMin 150, nMin - offset is 30, giving minute 810, which is 13:30.
                        if (nMin < offset || nMin > rawdata.limitDown - rawdata.resumeMinute + offset)
                        {
                            int length = rawdata.limitDown - rawdata.resumeMinute;
                            // Each range entry follows the previous span: offset grows by the span
                            // before it, and an nMin inside a range maps to its start plus the
                            // distance past offset.
                            for (; index < range; index++)
                            {
                                offset += length;
                                if (nMin >= offset && nMin <= pInfo[index].end - pInfo[index].start + offset)
                                {
                                    int minute = pInfo[index].start + (nMin - offset);
                                    return new Date(quoteData.timeStart / 10000 - 1900, quoteData.timeStart % 10000 / 100 - 1,
                                            quoteData.timeStart % 10000 % 100, minute / 60, minute % 60);
                                }
                                length = pInfo[index].end - pInfo[index].start;
                            }
                            // No span or range covers nMin, so there is no matching time.
                            return null;
                        }
                        int minute = rawdata.resumeMinute + (nMin - offset);
                        date = new Date(quoteData.timeStart / 10000 - 1900, quoteData.timeStart % 10000 / 100 - 1,
                                quoteData.timeStart % 10000 % 100, minute / 60, minute % 60);
                    }
                }
            }
        }
        return date;
    }
}
