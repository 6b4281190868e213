/*
 * Draws a stock candlestick chart in two stacked panels: price bars with an MA or BOLL overlay on
 * top, and a selectable indicator below. On each frame onDraw fetches the current StockData from
 * the application, and drawChart rebuilds the indicators, builds visibleData, lays out the panels
 * in drawGrid, and has each indicator paint itself before the cursor and summary are drawn. All
 * indicators share one ChartModel, so zoom, scroll and the cursor move them together. Touch input
 * works as a small state machine: pinches change zoomLevel and recenter on the fingers, one-finger
 * scrolls shift the window, presses show a crosshair, and taps on the lower panel cycle the
 * indicator. Loaded data arrives through dataListener, which posts UI work through whichever host
 * activity is set.
 */
package com.stock.ui.stocklist;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.QL.QLRYHAndroid.QLRYHAndroidApp;
import com.stock.api.ResultListener;
import com.stock.data.CMDDayStatusValue;
import com.stock.data.HisStatusValue;
import com.stock.data.StockData;
import com.stock.ui.stocklist.indicator.AccumulationSwingIndex;
import com.stock.ui.stocklist.indicator.BaseIndicator;
import com.stock.ui.stocklist.indicator.BiasIndicator;
import com.stock.ui.stocklist.indicator.BollingerBands;
import com.stock.ui.stocklist.indicator.BrarIndicator;
import com.stock.ui.stocklist.indicator.ChartModel;
import com.stock.ui.stocklist.indicator.CommodityChannelIndex;
import com.stock.ui.stocklist.indicator.CrIndicator;
import com.stock.ui.stocklist.indicator.DirectionalMovementIndex;
import com.stock.ui.stocklist.indicator.DmaIndicator;
import com.stock.ui.stocklist.indicator.EaseOfMovementValue;
import com.stock.ui.stocklist.indicator.ExponentialMovingAverage;
import com.stock.ui.stocklist.indicator.KdjIndicator;
import com.stock.ui.stocklist.indicator.MaIndicator;
import com.stock.ui.stocklist.indicator.MacdIndicator;
import com.stock.ui.stocklist.indicator.MikeIndicator;
import com.stock.ui.stocklist.indicator.ObvIndicator;
import com.stock.ui.stocklist.indicator.ParabolicSarIndicator;
import com.stock.ui.stocklist.indicator.PsyIndicator;
import com.stock.ui.stocklist.indicator.RocIndicator;
import com.stock.ui.stocklist.indicator.RsiIndicator;
import com.stock.ui.stocklist.indicator.SignalIndicator;
import com.stock.ui.stocklist.indicator.TrixIndicator;
import com.stock.ui.stocklist.indicator.VolumeIndicator;
import com.stock.ui.stocklist.indicator.VrIndicator;
import com.stock.ui.stocklist.indicator.WilliamsR;
import com.stock.ui.stocklist.indicator.WilliamsVariableAccumDist;
import com.stock.ui.stocklist.ctrl.KLineCtrl;
import com.stock.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Uses app, padding, sharedPaint and the scale fields without declaring them here, so they are
 * inherited; it is also the listener for its own GestureDetector.
 */
public class KLineView extends KLineCtrl implements GestureDetector.OnGestureListener{

	Context context;
	/**
	 * Canvas of the latest drawChart pass; drawCursor and updateInfo paint on it, so they need at
	 * least one draw to have happened first.
	 */
	Canvas drawCanvas;
	Canvas lastCanvas;
	/**
	 * Kind from StockUtil.getCodeKind, passed to formatNumber so prices get that code's decimal
	 * places.
	 */
	int codeIndex;
	
	int scrollOffset = 0;
	
	/**
	 * When true, drawCursor paints the vertical crosshair and onTouchEvent moves it to the finger
	 * through selectAt.
	 */
	public boolean crossEnabled = false;
	
	/**
	 * Gates pinch zoom, scrolling, long-press and show-press handling; it starts false, so a host
	 * must turn it on.
	 */
	public boolean touchEnabled = false;
	public boolean autoRefresh = true;
	/**
	 * Bars being charted. It may be the same list object as stockData.dayKLine or a new list built
	 * by buildDayData or aggregatePeriod.
	 */
	public List<HisStatusValue> visibleData;
	/**
	 * Only one host is used at a time; every branch checks timeActivity first and falls back to
	 * stockDetails.
	 */
	public StockDetails stockDetails;
	public TimeImageActivity timeActivity;
	
	private QLRYHAndroidApp app2;
	private StockData stockData;

	private Rect clipRect;
	/**
	 * Cursor position relative to position.startIndex; -1 means no cursor.
	 */
	private int cursorIndex;
	
	/**
	 * Every indicator is built with this same object, so changes to zoom, range and offset here
	 * reach all of them.
	 */
	ChartModel position;
	
	/**
	 * When non-null, scrollTo uses its width to pick the new start index.
	 */
	Rect dragRect;
	Rect chartRect;
	/**
	 * Slot 0 is the price panel and slot 1 the indicator panel; drawGrid rebuilds both on every
	 * frame.
	 */
	Rect []panelRects;
	/**
	 * Slot 0 holds the price-panel overlay (MA or BOLL), slot 1 the lower-panel indicator.
	 */
	BaseIndicator []indicators;

	/**
	 * syncDayData refills these with the bars for timeRange 1, 2 and 3.
	 */
	public List<HisStatusValue> cacheOne;
	public List<HisStatusValue> cacheTwo;
	public List<HisStatusValue> cacheThree;
	
	/**
	 * Static, so a newly built view starts at the zoomLevel last set by changeSpan.
	 */
	private static int defaultBarWidth = 15;

	
	/**
	 * 0 idle, 1 one finger down, 2 pinch started with fingers more than 10 pixels apart.
	 */
	int touchState = 0;
	
	PointF startPoint = new PointF();
	PointF midPoint = new PointF();
	float oldDist=1.0f;
	/**
	 * Two samples of finger spacing; their difference picks zoom in or zoom out.
	 */
	float distance1=0,distance2=0;
	boolean isDragging = false;
	boolean isFlinging = false;
	boolean isPinching = false;
	/**
	 * The order in which taps on the lower panel cycle the sub-chart.
	 */
	private String []indicatorNames;
	
	/**
	 * Pinch center in pixels and the data index under it, set by recordPinchCenter.
	 */
	float touchX = 0;
	float touchX2=0;
	float touchCenterX = 0;
	int touchIndex =0 ;
	GestureDetector gestureDetector;
	/**
	 * Code 0 carries the bar count as an Integer; codes 1 and 112 are handled the same way, as
	 * failures.
	 */
	public ResultListener dataListener = new ResultListener() 
	{
		@Override
		public void resultListener(byte resultCode, Object resultData) {
			switch (resultCode) 
			{
				case 0:
				{
					// resultData must be an Integer for this code, or the cast throws.
					final int count = ((Integer)resultData).intValue();
					
					final int index = count;
					// Runs on the calling thread before the post, so the cache holds the new bars
					// before the UI runnable redraws.
					syncDayData();
					
					if(timeActivity != null)
					{
						timeActivity.runOnUiThread(new Runnable() 
						{
							public void run() {
								
								// Recenters on the new data, then fitPeriodToWidth widens bars if
								// there are too few to fill the panel, and invalidate schedules
								// onDraw.
								onDataArrived(index);
								timeActivity.dismissProgress();
								timeActivity.refreshQuote();
								
								isDragging = false;
								isFlinging = false;
								fitPeriodToWidth();
								
								invalidate();
							}
						});
					}
					else if (stockDetails != null)
					{
						stockDetails.runOnUiThread(new Runnable() 
						{
							public void run() {
								
								onDataArrived(index);
								stockDetails.hideLoading();
								stockDetails.updateQuote();
								
								isDragging = false;
								isFlinging = false;
								
								fitPeriodToWidth();
								invalidate();
							}
						});
					}
				}
				break;
				
				// Resets gesture state, hides the host's progress, refreshes its quote and shows a
				// retry toast.
				case 1:
				{
					if(timeActivity != null)
					{
						timeActivity.runOnUiThread(new Runnable() 
						{
							public void run() {
								resetState();
								
								timeActivity.dismissProgress();
								timeActivity.refreshQuote();
								CommonUtils.showToast(context, "获取数据失败,请重试");
							}
						});
					}
					 else if (stockDetails != null) 
					{
						 stockDetails.runOnUiThread(new Runnable() 
						 {
							public void run() {
								resetState();
								stockDetails.hideLoading();
								stockDetails.updateQuote();
								CommonUtils.showToast(context, "获取数据失败,请重试");
							}
						});
					 }
				}
				break;
				case 112:
				{
					if(timeActivity != null)
					{
						timeActivity.runOnUiThread(new Runnable() 
						{
							public void run() {
								resetState();
								timeActivity.dismissProgress();
								timeActivity.refreshQuote();
								CommonUtils.showToast(context, "获取数据失败,请重试");
							}
						});
					}
					else if (stockDetails != null) 
					{
						 stockDetails.runOnUiThread(new Runnable() 
						 {
							public void run() {
								resetState();
								stockDetails.hideLoading();
								stockDetails.updateQuote();
								CommonUtils.showToast(context, "获取数据失败,请重试");
								
							}
						});
					 }
				}
				break;
			}
		}
	};
	/**
	 * Clears the visible range. For timeRange 1 to 3 it sets zoomLevel 18, which gives barWidth 8
	 * (18 - 10) once a zoom method recomputes it. For 5, 6 and 7 it merges visibleData into 15, 30
	 * or 60 minute bars. Any other value only clears the indices.
	 */
	public void resetPeriod() 
	{
		position.startIndex = 0;
		position.endIndex = 0;
		position.offset = 0;
		
		switch (app.timeRange) 
		{
			case 1:
			{
				position.zoomLevel = 18;
			}
			break;

			case 2:
			{
				position.zoomLevel = 18;
			}
			break;
			
			case 3:
			{
				position.zoomLevel = 18;
			}
			break;
				
			case 5:
			{
				aggregatePeriod(15);
			}
			break;
				
			case 6:
			{
				aggregatePeriod(30);
			}
			break;
				
			case 7:
			{
				aggregatePeriod(60);
			}
			break;
		}
		
	}

	/**
	 * Publishes this view through the application class's static kLineView.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		QLRYHAndroidApp.kLineView = this;
	}

	@Override
	protected void onDetachedFromWindow() {
		// Clears the static only if it still points here, so an older view detaching never
		// unregisters a newer one.
		if (QLRYHAndroidApp.kLineView == this) {
			QLRYHAndroidApp.kLineView = null;
		}
		super.onDetachedFromWindow();
	}

	/**
	 * Both constructors set the same tap cycle, run init, then attach a GestureDetector that calls
	 * back into this class.
	 */
	public KLineView(Context context) 
	{
		super(context);
		indicatorNames = new String[]{"VOL","MACD","KDJ","RSI","百万踏浪"};
		init(context);
		gestureDetector = new GestureDetector(this);
	}
	
	public KLineView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		indicatorNames = new String[]{"VOL","MACD","KDJ","RSI","百万踏浪"};
		init(context);
		gestureDetector = new GestureDetector(this);
	}
	
	/**
	 * Starts with MA in slot 0 unless the sub-chart setting is BOLL, and with volume in slot 1;
	 * createIndicator then replaces one slot according to app.subChartIndex. stockData is seeded
	 * with the last queried code and market type.
	 */
	public void init(Context context) 
	{
		
		this.setFocusable(true);
		this.context = context;
		panelRects = new Rect[2];
		indicators = new BaseIndicator[2];
        
		position = new ChartModel();
		
		cursorIndex = -1;
		position.zoomLevel = defaultBarWidth;
		app2 =(QLRYHAndroidApp)getContext().getApplicationContext();
		if (!app2.subChartIndex.equals("BOLL")) 
			indicators[0] = new MaIndicator(position, context,0);
		else 
			indicators[0] = new BollingerBands(position,context);
		indicators[1] = new VolumeIndicator(position, context);
		createIndicator(context);

        stockData = new StockData();
        stockData.sCode = app2.lastQuery;
        stockData.MarketType = app2.klineType;
        
        QLRYHAndroidApp.kLineView = this;
        
        this.setLongClickable(true);
        
        notifyHost(); 
	}
	/**
	 * Shows loading only when exactly one host is set; with both or neither set it does nothing.
	 */
	private void notifyHost() {
		
		if(timeActivity == null && stockDetails != null)
		{
			stockDetails.showLoading();
		}
		else if(stockDetails == null && timeActivity != null)
		{
			timeActivity.showProgress();
		}
	}
	
    /**
     * Runs only while fewer bars exist than visibleCount allows, widening by 10% each pass until
     * the bars fill the panel or zoomLevel reaches 50. zoomLevel is an integer (changeSpan stores
     * it in an int), so the product is truncated.
     */
    public void fitPeriodToWidth() 
    {
        if (stockData.dayKLine.size() < position.visibleCount) 
        {
            while(stockData.dayKLine.size() < position.visibleCount && (position.zoomLevel < 50))
            {
            	float previousZoom = position.zoomLevel;
            	position.zoomLevel *= 1.1;
            	// Guarantees progress when truncation cancels the growth. For example 5 * 1.1 =
            	// 5.5 truncates back to 5, so this bumps it to 6.
            	if(position.zoomLevel <= previousZoom)
            	{
            		position.zoomLevel += 1;
            	}
            	// Above 10, the bar width is zoomLevel - 10 pixels. At 10 or below it becomes a
            	// fraction: 10 gives 1 / 2 = 0.5 and 9 gives 1/3.
            	if(position.zoomLevel > 10)
            	{
            		position.barWidth = position.zoomLevel-10;
				}
        		else
        		{
        		    position.barWidth = 1.0f / (12 - position.zoomLevel);
        		}
            	position.visibleCount  = (int) (panelRects[0].width()/position.barWidth);
            }
       }
    }
    
    /**
     * Grows zoomLevel by 10% with truncation while it is under 50. For example 18 becomes 19 (19.8
     * truncated), giving barWidth 9, and a 540-pixel panel then shows 60 bars. It reads
     * panelRects[0], which drawGrid must have set.
     */
    public  boolean zoomIn()
	{
		boolean bRetVal = false;
		if(position.zoomLevel < 50)
		{
        	position.zoomLevel *= 1.1;
        	if(position.zoomLevel > 10)
        	{
        		position.barWidth = position.zoomLevel-10;
			}
    		else
    		{
    		    position.barWidth = 1.0f / (12 - position.zoomLevel);
    		}
        	position.visibleCount  = (int) (panelRects[0].width()/position.barWidth);
			bRetVal = true;
		}
		else
		{
			CommonUtils.showToast(context, "已经是最大了");
		}
		return bRetVal;
	}
	
	 /**
	  * Narrows bars while zoomLevel is at least 18, so it stops near 16. Here 18 / 1.1 truncates
	  * to 16, and this branch subtracts 10, giving barWidth 6.
	  */
	 public boolean zoomOut()
	 {
		 boolean bRetVal = false;
		 if(position.zoomLevel  >= 18)
		 {
			 position.zoomLevel /= 1.1;
	        	if(position.zoomLevel > 10)
	        	{
	        		position.barWidth = position.zoomLevel-10;
				}
	    		else
	    		{
	    		    position.barWidth = 1.0f / (12 - position.zoomLevel);
	    		}
	             // Fewer, wider bars fit after narrowing stops; at barWidth 6 a 600-pixel panel
	             // fits 100 bars.
	             position.visibleCount  = (int) (panelRects[0].width()/position.barWidth);
			 bRetVal = true;
		 }
			else 
				CommonUtils.showToast(context, "已经是最小了");
			return bRetVal;
	 }

	public void reloadIfEnabled() {
		if (autoRefresh) requestData();
	}
	
	/**
	 * Sends a day-data request with cmd 6 and type 2 to the minute-line queue; it is skipped when
	 * no code has been queried.
	 */
	public void requestData()
	{
		if(!app2.lastQuery.equals(""))
		{
			CMDDayStatusValue dsv = new CMDDayStatusValue();
			dsv.cmd = 6;
			dsv.type = 2;
			// The code must be numeric, since Integer.parseInt throws on anything else.
			dsv.code = Integer.parseInt(app2.lastQuery);
			if(app2!=null && app2.minLineHolder!=null)
				app2.minLineHolder.enqueue(dsv);
		}
	}

	/**
	 * The order matters: createIndicator applies any change of indicator selection, loadData
	 * builds visibleData, and drawGrid sets panelRects and the range that the indicators read. Any
	 * exception is printed and swallowed, so a failing frame leaves whatever was drawn before it.
	 */
	void drawChart(Canvas canvas, Rect drawingRect, StockData stockData)
	{
		try
		{
			canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
			createIndicator(context);
			this.drawCanvas = canvas;
		
			this.stockData = stockData;
			if (stockData != null) 
			{
				codeIndex = StockUtil.getCodeKind(this.stockData.sCode);
			}
			loadData();
			
			drawGrid(canvas, drawingRect);
			
			// Scale and padding are copied into both indicators on every frame, so they always
			// match the current layout.
			for (int i = 0; i < 2; i++) 
			{
				indicators[i].padding = padding;
				indicators[i].xScale = xScale;
				indicators[i].yScale = yScale;
				indicators[i].zoomScale = zoomScale;
				indicators[i].drawChart(canvas, panelRects[i], visibleData, dragRect);
			}

			// With -1 this only repaints an existing cursor, and only when crossEnabled is true.
			drawCursor(-1);

			updateInfo();
			
		}
		catch(Exception e){e.printStackTrace();}
	}
	
	/**
	 * Acts only on taps inside the lower panel. It advances subChartIndex through VOL, MACD, KDJ,
	 * RSI and 百万踏浪 and keeps volumeIndex in step. From RSI, users not in the white list wrap to
	 * VOL instead of reaching 百万踏浪. Names outside the list other than MA and BOLL change nothing.
	 */
	private void onIndicatorTap(float x, float y) 
	{
		String curIndicator = app2.subChartIndex;
		if(isInIndicatorArea(x, y))
		{
			for(int i = 0;i<indicatorNames.length;++i)
			{
				if(indicatorNames[i].equals(curIndicator))
				{
					if(i+1 >= indicatorNames.length)
					{
						app2.subChartIndex = indicatorNames[0];
						app2.volumeIndex = indicatorNames[0];
						break;
					}
					else
					{
						if(!indicatorNames[i+1].equals("百万踏浪"))
						{
							app2.subChartIndex = indicatorNames[i + 1];
							app2.volumeIndex = indicatorNames[i+1];
						}
						else if(indicatorNames[i+1].equals("百万踏浪") && !app2.userInfo.isInWhiteList())
						{
							app2.subChartIndex = indicatorNames[0];
							app2.volumeIndex = indicatorNames[0];
						}
						else if(indicatorNames[i+1].equals("百万踏浪") && app2.userInfo.isInWhiteList())
						{
							app2.subChartIndex = indicatorNames[i + 1];
							app2.volumeIndex = indicatorNames[i+1];
						}
						break;
					}
				}
				// curIndicator is a local copy, so for MA or BOLL this block runs on every pass.
				// It sets MACD, KDJ, RSI and 百万踏浪 in turn, then at i = 4 sets VOL and breaks, so
				// the tap ends on VOL and mainChartIndex records the overlay.
				if(curIndicator.equals("MA") || curIndicator.equals("BOLL"))
				{
					if(i+1 >= indicatorNames.length)
					{
						app2.subChartIndex = indicatorNames[0];
						break;
					}
					else
					{
						app2.subChartIndex = indicatorNames[i+1];
						if(curIndicator.equals("MA"))
						{
							app2.mainChartIndex = "MA";
						}
						else if(curIndicator.equals("BOLL"))
						{
							app2.mainChartIndex = "BOLL";
						}
					}
				}
			}
			

			
		}
	} 
	
	/**
	 * Uses strict comparisons, so a tap exactly on the panel border does not count.
	 */
	private boolean isInIndicatorArea(float x, float y) 
	{
        return (x > panelRects[1].left && x < panelRects[1].right)
        && (y > panelRects[1].top && y < panelRects[1].bottom);
	}
	
	/**
	 * The drawing area starts 2 * padding from the left and is 2 * padding + 20 narrower than the
	 * view. The upper panel takes two thirds of (height - padding), and the lower panel starts one
	 * text ascent below it. For example, with top 10, height 310 and padding 10, the upper panel
	 * spans 10 to 210 and the lower panel spans 210 + ascent to 310.
	 */
	private void drawGrid(Canvas canvas, Rect viewRect) 
	{
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		int p = padding;
		int translationRight = (viewRect.left + p * 2);
		int vt = (int) Math.abs(sharedPaint.getFontMetrics().ascent);
		int chartWidth = viewRect.width() - (p + p) - 20;
		panelRects[0] = new Rect(translationRight, viewRect.top, translationRight + chartWidth, viewRect.top + ((((viewRect.height() - p) * 2) / 3)));
		
		panelRects[1] = new Rect(translationRight, vt + (viewRect.top + panelRects[0].height()), translationRight + chartWidth, (viewRect.top + panelRects[0].height())
		+ (((viewRect.height() - p) / 3)));
		sharedPaint.setColor(app.stockListHelper.borderColor);
		sharedPaint.setStyle(Paint.Style.STROKE);
		canvas.drawRect(panelRects[0].left, panelRects[0].top, panelRects[0].left + chartWidth, viewRect.height() - p + panelRects[0].top, sharedPaint);
		canvas.drawLine(panelRects[0].left, panelRects[0].bottom, panelRects[0].left + panelRects[0].width(), panelRects[0].bottom, sharedPaint);
		
		canvas.drawLine(panelRects[1].left, panelRects[1].top, panelRects[1].left + chartWidth, panelRects[1].top, sharedPaint);

		// Keeps the cursor on the same bar across setRange by turning it into an absolute index
		// first. For example, start 100 with cursor 5 is bar 105; if the new start is 102 the
		// cursor becomes 3, and it is cleared if bar 105 falls outside the range.
		int oldCursor = -1;
        if (cursorIndex != -1) 
        {
        	oldCursor = position.startIndex + cursorIndex;
		}
        
        if(visibleData != null)
        {
        	position.setRange(panelRects[0].width(), visibleData.size());
        }
        else
        {
        	position.setRange(panelRects[0].width(), 0);
        }
        
		if (cursorIndex != -1) 
		{
			if (oldCursor >= position.startIndex && oldCursor <= position.endIndex)
			{
				cursorIndex = oldCursor - position.startIndex;
			} 
			else
			{
				cursorIndex = -1;
			}
		}
		clipRect = new Rect(viewRect.left + 1, viewRect.top + padding, viewRect.left + translationRight, (padding *14) + viewRect.top + padding);
	}
		/**
		 * Distance between the first two pointers; callers use it only after a second finger has
		 * gone down.
		 */
		private float spacing(MotionEvent event) 
		{ 
		   float x = event.getX(0) - event.getX(1); 
		   float y = event.getY(0) - event.getY(1); 
		   return FloatMath.sqrt(x * x + y * y); 
		}
		private void midPoint(PointF point, MotionEvent event) 
		{ 
		   float x = event.getX(0) + event.getX(1); 
		   float y = event.getY(0) + event.getY(1); 
		   point.set(x / 2, y / 2); 
		}
		
	/**
	 * ACTION_UP is handled before the switch. Outside a drag it clears the cursor, the drag state
	 * and the pinch data. In every case it refreshes the host's quote. Every event is then also
	 * passed to the GestureDetector.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		
		if(MotionEvent.ACTION_UP == event.getAction())
		{
			if(!isDragging)
			{
				touchState = 0;
				Log.i("KLine", "onTouchEvent松开～～～");
				clearCursor();
				dragRect = null;
				crossEnabled = false;
				isDragging = false;
				resetFlags();
				
				resetPinch();
			}
			else
			{
				crossEnabled = false;
			}
			
			if(timeActivity!=null)
			{
				timeActivity.refreshQuote();
			}
			else if(stockDetails!=null)
			{
				stockDetails.updateQuote();
			}
			
		}
		switch (event.getActionMasked() & MotionEvent.ACTION_MASK) { 
			case MotionEvent.ACTION_DOWN:
				{
					Log.i("KLine", "触摸了...");
					touchState = 1;
				}
				
				break; 
			// A pinch starts only if the fingers are more than 10 pixels apart; otherwise
			// touchState keeps its previous value.
			case MotionEvent.ACTION_POINTER_DOWN:
				Log.i("KLine","多点操作");
				oldDist = spacing(event);
				if(oldDist > 10f)
				{
					Log.d("Infor","oldDist"+oldDist);
					midPoint(midPoint, event); 
					touchState = 2;
				}
				break;
			// Lifting any extra finger ends the pinch, and onScroll stays off until a new
			// ACTION_DOWN sets state 1 again.
			case MotionEvent.ACTION_POINTER_UP: 
				touchState = 0; 
				break;
				
			case MotionEvent.ACTION_MOVE: 
			{
				// The center and index are updated on each move until a two-finger move is seen.
				// After that isPinching freezes them until resetPinch runs on ACTION_UP.
				if(!isPinching) 
				{
					recordPinchCenter(event);
				}
				if (touchState == 2) 
				{
					if (touchEnabled) 
					{
						// The first move only samples distance1; the next move samples distance2
						// and the two are compared. A change over 8 pixels picks the direction,
						// for example 200 to 190 zooms out. Both samples are then cleared, so each
						// decision uses a fresh pair.
						if(distance1 == 0)
						{
							distance1 = spacing(event);
							break;
						}
						if(distance1 != 0 && distance2 == 0)
						{
							distance2 = spacing(event);
						}
						if(distance1!= 0)
						{
							if(distance1 > distance2 && (distance1- distance2) > 8)
							{
								Log.i("KLine","缩小distance1:"+distance1+"distance2:"+distance2);
								if(zoomOut())
								{
									// Keeps the bar under the fingers near them after zooming.
									// With touchIndex 120, a center 300 pixels from the chart's
									// left edge and barWidth 6, the new start is 120 - 50 = 70.
									// The end is capped at the last bar and offset becomes the
									// number of bars to its right.
									if(position.startIndex > 1)
									{
										int newStart = (int) (touchIndex - Math.abs(touchCenterX - (chartRect.left + padding * 2 + position.barWidth / 2)) / position.barWidth);
										position.startIndex = newStart;
										if(position.visibleCount + newStart <= visibleData.size()-1)
											position.endIndex = newStart + position.visibleCount;
										else
											position.endIndex = visibleData.size()-1;
										position.offset = visibleData.size() - position.endIndex - 1;
									}
								}
								distance1 = 0;
								distance2 = 0;
							}
							else if(distance1 <= distance2 && (distance2 - distance1) > 8)
							{
								Log.i("KLine","放大distance1:"+distance1+"distance2:"+distance2);
								if(zoomIn())
								{
									if(position.startIndex > 1)
									{
										int newStart = (int) (touchIndex - Math.abs(touchCenterX - (chartRect.left + padding * 2 )) / position.barWidth);
										position.startIndex = newStart;
										if(position.visibleCount + newStart <= visibleData.size()-1)
											position.endIndex = newStart + position.visibleCount;
										else
											position.endIndex = visibleData.size()-1;
										position.offset = visibleData.size() - position.endIndex - 1;
									}
								}
								distance1 = 0;
								distance2 = 0;
							}
							distance1 = 0;
							distance2 = 0;
						}
						
					}
				}
			
				break;
			}
		}
		
		// While the crosshair is on, every touch event moves it to the finger.
		if (crossEnabled && touchEnabled) 
		{
			selectAt((int) event.getX(), (int) event.getY());
		}
		
		// Redraws are skipped while isFlinging is set.
		if (!isFlinging) 
		{
			this.invalidate();
		}
		return gestureDetector.onTouchEvent(event);

	}
	/**
	 * Takes the center of one or two fingers and turns it into a data index. With start 50, a
	 * center 100 pixels right of the first bar's center and barWidth 8, the result is (int)(50 +
	 * 12.5) + 1 = 63, clamped to the last bar.
	 */
	private void recordPinchCenter(MotionEvent event) {

		touchX = event.getX();
		touchX2 = event.getPointerCount() > 1 ? event.getX(1) : touchX;

		touchCenterX = (touchX + touchX2) / 2;

		isPinching = event.getPointerCount() > 1;

		touchIndex = (int) (position.startIndex + Math.abs(touchCenterX
				- (chartRect.left + padding * 2 + position.barWidth / 2))
				/ position.barWidth) + 1;
		
		if(visibleData != null && touchIndex >= (visibleData.size()-1))
		{
			touchIndex = visibleData.size()-1;
		}
			
	}
	private void resetPinch() 
	{
		isPinching = false;
		touchX = 0;
		touchX2 = 0;
		touchCenterX = 0;
		touchIndex = 0;
	}
	
	
	/**
	 * Left and right move the cursor or scroll, and up and down change zoomLevel by one step.
	 * moveCursor always returns false, so left and right report the key as unhandled. The view is
	 * redrawn for every key.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		boolean handled = false;
		
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_DPAD_LEFT :
			{
				handled = moveCursor(true);
			}
			break;
			
			case KeyEvent.KEYCODE_DPAD_RIGHT :
			{
				handled = moveCursor(false);
			}
			break;
			
			case KeyEvent.KEYCODE_DPAD_UP :
			{
				handled = changeSpan(true);
				if(!handled) 
				{
					if(changeSpan(true)) changeSpan(false);
				}
			}
			break;
			
			case KeyEvent.KEYCODE_DPAD_DOWN :
			{
				handled = changeSpan(false);
				if(!handled) 
				{
					if(changeSpan(false)) changeSpan(true);
				}
			}
			break;
		}		
		
		invalidate();
		
		return handled;
	}
	
	/**
	 * timeRange 1 to 3 rebuild visibleData from the day bars. Other ranges call clearData, which
	 * has no body, so visibleData keeps its previous list.
	 */
	private void loadData() 
	{
		if (stockData != null) 
		{
			switch (app.timeRange) 
			{
				case 1:
				case 2:
				case 3: 
				{
					buildDayData();
				}
				break;
				
				default: 
				{
					clearData();
				}
			}
			
			if (visibleData == null) 
			{
				return;
			}
		
		}
	}
	/**
	 * With a live quote priced at 0.001 or more, and history that ends before lastTradeDate, it
	 * copies the history and appends a bar for today built from the quote. When history already
	 * reaches that date, or there is no usable quote, it uses dayKLine itself rather than a copy.
	 * A null last bar leaves visibleData unchanged.
	 */
	private void buildDayData() 
	{
		if ((stockData.realData != null) && !(stockData.realData.curPrice < 0.001f)) 
		{
			int eomSize = ((stockData.dayKLine == null) ? 0 : stockData.dayKLine.size());
			if (eomSize > 0) 
			{
				if (stockData.dayKLine.get(eomSize - 1) == null) 
				{
					return;
				}
				if (stockData.dayKLine.get(eomSize - 1).date >= app.lastTradeDate) 
				{
					visibleData = stockData.dayKLine;
					return;
				}
			}
			
			// append today's real-time quote as the latest bar
			visibleData = new ArrayList<HisStatusValue>();
			for (int i = 0; i < eomSize; ++i) 
			{
				visibleData.add(i, stockData.dayKLine.get(i));
			}
			
			HisStatusValue today = new HisStatusValue();
			today.date = app.lastTradeDate;
			today.openPrice = stockData.realData.openPrice;
			today.highPrice = stockData.realData.highPrice;
			today.lowPrice  = stockData.realData.lowPrice;
			today.closePrice  = stockData.realData.curPrice;
			today.totalAmount  = stockData.realData.totalAmount;
			today.totalMoney  = stockData.realData.totalMoney;
			
			visibleData.add(eomSize, today);
		}
		else
		{
			visibleData = stockData.dayKLine;
		}
	}

	private void clearData() 
	{
	}

	// merges bars that fall into the same step-minute period
	private void aggregatePeriod(int step) 
	{
		Vector<HisStatusValue> dest = new Vector<HisStatusValue>();
		
		long prevTime = -1;	
		HisStatusValue barData = null;
		
		for (int i = 0; i < visibleData.size(); i++)
		{
			long time = getPeriodEndDate(visibleData.get(i).date, step);
			if (time != prevTime) 
			{
				if (barData != null) 
				{
					dest.addElement(barData);
				}
				barData = new HisStatusValue();
				barData.closePrice  = visibleData.get(i).closePrice;
				barData.highPrice  = visibleData.get(i).highPrice;
				barData.lowPrice  = visibleData.get(i).lowPrice;
				barData.openPrice  = visibleData.get(i).openPrice;
				barData.totalAmount  = visibleData.get(i).totalAmount;
				barData.totalMoney  = visibleData.get(i).totalMoney;
				
				barData.date = time;
			} 
			else
			{
				if (visibleData.get(i).highPrice  > barData.highPrice ) 
				{
					barData.highPrice  = visibleData.get(i).highPrice ;
				}
				
				if (visibleData.get(i).lowPrice  < barData.lowPrice) 
				{
					barData.lowPrice  = visibleData.get(i).lowPrice ;
				}
				barData.closePrice  = visibleData.get(i).closePrice;
				
				barData.totalAmount+=visibleData.get(i).totalAmount;
				
				barData.totalMoney+=visibleData.get(i).totalMoney;
			}
			prevTime = time;
	    }
		if (barData != null) 
		{
			dest.addElement(barData);
		}
		
		// The merged bars replace visibleData as a new list, so the previous list is not modified.
		visibleData = new ArrayList<HisStatusValue>();
		for (int i = 0; i < dest.size(); ++i) 
		{
			visibleData.add(i, dest.elementAt(i));
		}
		
		}
	
	// rounds the time part of the date up to the end of its step-minute period
	private long getPeriodEndDate(long date, int step) 
	{
		// The last four digits of date are the time part; it is scaled by 100 and mapped to a
		// minute index.
		int tcode = StockUtil.timeCodeToIndex((int) (date % 10000 * 100));
		// Rounds the minute index up to the end of its step-sized bucket. With step 15, indices 0
		// to 14 give 14 and 15 to 29 give 29, so every bar in one bucket gets the same key.
		tcode = (tcode / step + 1) * step - 1;
		tcode = StockUtil.minuteToTimeCode(tcode);
                   
		// Keeps the higher date digits and puts the period's closing time code in the last four.
		return (date / 10000 * 10000) + tcode;
	}
	
	/**
	 * Moves zoomLevel by one, staying between 2 and 60, and stores it in the static default so
	 * views created later start there.
	 */
	boolean changeSpan(boolean up) 
	{
		if (up) 
		{
			if (position.zoomLevel >= 60) return false;		
			position.zoomLevel++;
		} 
		else 
		{
			if (position.zoomLevel <= 2) return false;
			position.zoomLevel--;
		}
		defaultBarWidth = position.zoomLevel;
		return true;
	}
        
	/**
	 * With no cursor and the crosshair on, left places the cursor on the rightmost bar and right
	 * places it on the leftmost. A cursor at an edge scrolls by one bar through offset, which
	 * counts bars hidden on the right: left is allowed while startIndex > 0, right while
	 * startIndex < minStart. Otherwise the cursor steps one bar.
	 */
	private boolean moveCursor(boolean left) 
	{
		if(visibleData.size() != 0)
		{
			if (cursorIndex == -1 & crossEnabled) 
			{
				if (left) 
				{
					drawCursor(position.endIndex - position.startIndex);
				}
				else
				{
					drawCursor(0);
				}
				
				updateInfo();
			}
			else if (left) 
			{
				if (cursorIndex == 0) 
	        	{
	        		if (position.startIndex > 0) 
					{
						position.offset++;
					}
	             } 
	        	else if (crossEnabled) 
				{
	        		drawCursor(cursorIndex - 1);
	        		updateInfo();
	        	}
	        } 
			else 
			{
	        	if (cursorIndex == position.endIndex - position.startIndex)
				{
	        		if (position.startIndex < position.minStart)
					{
	        			position.offset--;
	        		}
	        	} 
	        	else if (crossEnabled)
				{
	        		drawCursor(cursorIndex + 1);
	        		updateInfo();
	        	}
	        }
		}
		return false;
	}

	/**
	 * Maps x to a bar relative to the window and ignores y. For example, left 40, x 100 and
	 * barWidth 6 give bar 10. It redraws only when the bar changes and lies inside the visible
	 * range.
	 */
	boolean selectAt(int x, int y) 
	{
		if (panelRects[0] != null && x >= panelRects[0].left && x <= (panelRects[0].left + panelRects[0].width())) 
		{
			int index = (int) ((x - panelRects[0].left) / position.barWidth);
			if ((index != cursorIndex) && index >= 0 && index <= position.endIndex - position.startIndex)
			{
				drawCursor(index);
				updateInfo();
			}
		}
		
		return false;
	}
        
	/**
	 * Draws the line at the current cursor first, with its info box, then at newCursor, which
	 * becomes cursorIndex. The line sits at the bar's center: with left 40, barWidth 8 and cursor
	 * 3 it is at 40 + 4 + 24 = 68. It spans both panels.
	 */
	private void drawCursor(int newCursor) 
	{
		if (!crossEnabled) return;
		
		Canvas canvas = drawCanvas;
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		
		sharedPaint.setColor(app.stockListHelper.highlightColor);
		sharedPaint.setStrokeWidth(2.0f);
		if (cursorIndex != -1) 
		{
			int cursorX =  (panelRects[0].left + (int) (position.barWidth/2 + cursorIndex * position.barWidth));
			canvas.drawLine(cursorX,panelRects[0].top +1, cursorX, panelRects[1].top + panelRects[1].height()-1, sharedPaint);
			indicators[0].drawPriceLabel(canvas, sharedPaint, cursorIndex);
			indicators[0].drawCursorInfo(canvas, visibleData.size(), cursorX, cursorIndex);
		}
		
		if (newCursor != -1) 
		{
			cursorIndex = newCursor;
			int cursorX =  (panelRects[0].left + (int) (position.barWidth/2 + cursorIndex * position.barWidth));
			canvas.drawLine(cursorX, panelRects[0].top + 1, cursorX, panelRects[1].top + panelRects[1].height() - 1, sharedPaint);
			indicators[0].drawPriceLabel(canvas, sharedPaint, cursorIndex);
		}
	}
	
	/**
	 * Uses the last bar when there is no cursor, otherwise startIndex + cursorIndex, and has both
	 * indicators draw their value headers for that bar. The host summary is updated only while a
	 * cursor is shown.
	 */
	private void updateInfo() 
	{
		if (visibleData == null || visibleData.size() == 0) 
		{
			return;
		}
		Canvas canvas = drawCanvas;
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		
		int cursor;
		if (cursorIndex < 0) 
		{
			cursor = visibleData.size() - 1;
		} 
		else 
		{
			cursor = position.startIndex + cursorIndex;
		}
		
		for (int i = 0; i < 2; i++) 
		{
			indicators[i].drawIndex(canvas, cursor);
		}
		
		if (cursorIndex >= 0) 
		{
			String caption = String.valueOf(visibleData.get(cursor).date);
			switch (app.timeRange)
			{
				case 1:
				case 2:
					break;
				
				case 3: 
				{
					if (caption.length() >= 6)
					{
						caption.substring(0, 6);
					}
				}
				break;
				
				default: 
				{
					if (caption.length() >= 4) 
					{
						caption.substring(4);
					}
				}
				break;
			}
			float previousPrice;
			if(cursor > 0)
			{
				previousPrice = visibleData.get(cursor-1).closePrice;
			}
			else
			{
				previousPrice = visibleData.get(cursor).openPrice;
			}
			// Open and close go through format and parse so they carry this code's rounding.
			float openValue = StockUtil.parseFloatValue(StockUtil.formatNumber(visibleData.get(cursor).openPrice,codeIndex));
			String highValue = StockUtil.formatNumber(visibleData.get(cursor).highPrice,codeIndex);
			String lowValue = StockUtil.formatNumber(visibleData.get(cursor).lowPrice,codeIndex);
            float closeValue = StockUtil.parseFloatValue(StockUtil.formatNumber(visibleData.get(cursor).closePrice,codeIndex));      
            String totalNum = formatVolume(visibleData.get(cursor).totalAmount);
            // A zero preclose falls back to the previous bar's close, or to this bar's own open
            // for the first bar.
            float preClosePrice = visibleData.get(cursor).preclose;
            if (preClosePrice == 0)
            {
            	preClosePrice = previousPrice;
            }
            float riseFall = StockUtil.parseFloatValue(StockUtil.formatNumber(visibleData.get(cursor).closePrice-preClosePrice,2));
           	// The fraction is rounded to two decimals before it is multiplied by 100, so the
           	// percentage moves in whole steps. For example, close 10.33 over 10 gives 0.033, then
           	// 0.03, then 3.
           	float ratio = StockUtil.parseFloatValue(StockUtil.formatNumber((visibleData.get(cursor).closePrice-preClosePrice)/preClosePrice,2))*100;
           	if(timeActivity != null)
           	{
           		timeActivity.updateFullSummary(riseFall,ratio,openValue,preClosePrice,closeValue,highValue, lowValue,totalNum);
           	}
           	else if(stockDetails != null)
           	{
           		stockDetails.updateKlineInfo(riseFall,ratio,openValue,closeValue,highValue, lowValue,totalNum);
           	}
		}
		
	}

	/**
	 * The position of "." in the two-decimal text gives the number of integer digits. Five to
	 * eight digits divide by 10000 with unit 万, and nine or more divide by 100000000 with unit 亿.
	 * For example, 150000 has six digits and becomes 15 with 万. Text without "." gives -1 and
	 * keeps the plain 手 unit.
	 */
	public String formatVolume(float totalAmount)
	 {
		String totalVolume = "";
		String volumeUnit = "手";
		float volumeNum = 0 ;
		String totalVolumeNum = "";
		int inds = StockUtil.formatNumber(totalAmount, 2).indexOf(".");
		if(inds >=5  && inds < 9)
		{
			volumeNum = totalAmount/10000;
			volumeUnit = "万";
		}
		else if(inds >= 9)
		{
			volumeNum = totalAmount/100000000;
			volumeUnit = "亿";
		}
		else
		{
			volumeNum = totalAmount;
		}
		totalVolumeNum = StockUtil.formatNumber(volumeNum, 2);
		
		totalVolume = totalVolumeNum + volumeUnit;
		return totalVolume;
	}
	
	/**
	 * Builds a new indicator for the current app.subChartIndex on every call; BOLL and MA go into
	 * slot 0 and every other name into slot 1. A name that matches nothing, including 百万踏浪 for
	 * users outside the white list, leaves both slots as they were.
	 */
	void createIndicator(Context context)
	{
        if(app.subChartIndex.equals("ASI"))
            indicators[1] = new AccumulationSwingIndex(position, context);
        
        else if(app.subChartIndex.equals("VOL"))
            indicators[1] = new VolumeIndicator(position, context);
            
        else if(app.subChartIndex.equals("BIAS"))
            indicators[1] = new BiasIndicator(position, context);
            
        else if(app.subChartIndex.equals("BRAR"))
            indicators[1] = new BrarIndicator(position, context);
        
        else if(app.subChartIndex.equals("BOLL"))
            indicators[0] = new BollingerBands(position,context);
        
        else if(app.subChartIndex.equals("MA"))
            indicators[0] = new MaIndicator(position, context,0);
        
        else if(app.subChartIndex.equals("CCI"))
            indicators[1] = new CommodityChannelIndex(position, context);
        
        else if(app.subChartIndex.equals("CR"))
            indicators[1] = new CrIndicator(position, context);
        
        else if(app.subChartIndex.equals("DMA"))
            indicators[1] = new DmaIndicator(position, context);

        else if(app.subChartIndex.equals("DMI"))
            indicators[1] = new DirectionalMovementIndex(position, context);
            
        else if(app.subChartIndex.equals("EMV"))
            indicators[1] = new EaseOfMovementValue(position, context);
            
        else if(app.subChartIndex.equals("EXPMA"))
            indicators[1] = new ExponentialMovingAverage(position, context);
        
        else if(app.subChartIndex.equals("KDJ"))
            indicators[1] = new KdjIndicator(position, context);
        
        else if(app.subChartIndex.equals("MACD"))
            indicators[1] = new MacdIndicator(position, context);
        
        else if(app.subChartIndex.equals("MIKE"))
            indicators[1] = new MikeIndicator(position, context);

        else if(app.subChartIndex.equals("OBV"))
            indicators[1] = new ObvIndicator(position, context);
        
        else if(app.subChartIndex.equals("PSY"))
            indicators[1] = new PsyIndicator(position, context);

        else if(app.subChartIndex.equals("ROC"))
            indicators[1] = new RocIndicator(position, context);
        
        else if(app.subChartIndex.equals("RSI"))
            indicators[1] = new RsiIndicator(position, context);

        else if(app.subChartIndex.equals("SAR"))
            indicators[1] = new ParabolicSarIndicator(position, context);

        else if(app.subChartIndex.equals("TRIX"))
            indicators[1] = new TrixIndicator(position, context);
        
        else if(app.subChartIndex.equals("VR"))
            indicators[1] = new VrIndicator(position, context);
        
        else if(app.subChartIndex.equals("W%R"))
            indicators[1] = new WilliamsR(position, context);
        else if(app.subChartIndex.equals("百万踏浪") && app2.userInfo.isInWhiteList())
        	indicators[1] = new SignalIndicator(position, context);
        else if(app.subChartIndex.equals("WVAD"))
            indicators[1] = new WilliamsVariableAccumDist(position, context);
        
	}

	/**
	 * Fetches the stock data again on every frame. chartRect starts 30 pixels from the left, and
	 * the pinch math in onTouchEvent reads it, so that math needs at least one draw first.
	 */
	@Override
	public void onDraw(Canvas canvas) 
	{ 
		this.lastCanvas = canvas;
		lastCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		this.stockData = app2.findStockByCode(app2.lastQuery);
		chartRect = new Rect(30, padding, getWidth(), getHeight());
        drawChart(lastCanvas, chartRect,stockData);
	}
	public void clearCursor()
	{
		cursorIndex = -1;
		invalidate();
	}
	

	/**
	 * Returning true makes the GestureDetector keep delivering scroll, fling and long-press events
	 * for this gesture.
	 */
	@Override
	public boolean onDown(MotionEvent event) {
		Log.i("KLine", "onDown");
		return true;
	}

	/**
	 * Turns the crosshair on and moves it to the pressed bar.
	 */
	@Override
	public void onLongPress(MotionEvent event) 
	{
		Log.i("KLine", "onLongPress");
		if(touchEnabled)
		{
			crossEnabled = true;
			moveCursorTo(event, event);
		}	
		
		invalidate();
	}

	/**
	 * Scrolls only with a single finger down (state 1) and hides the crosshair while it does.
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,float distanceY) 
	{
		if(touchEnabled && touchState == 1)
		{
			Log.i("KLine" , "onScroll");
			crossEnabled = false;
			clearCursor();
			onScrollMove(e1, e2, distanceX);
		}
		return true;

	}

	/**
	 * Turns the crosshair on early, before a long press is recognised, unless a pinch is in
	 * progress.
	 */
	@Override
	public void onShowPress(MotionEvent event) {
		Log.i("KLine", "onShowPress");
		if(touchEnabled)
		{
			if(touchState != 2)
			{
				crossEnabled = true;
			}
		}
		invalidate();
	}

	/**
	 * Clears the cursor and, if the tap lands in the lower panel, cycles the indicator.
	 */
	@Override
	public boolean onSingleTapUp(MotionEvent event) 
	{
		if(MotionEvent.ACTION_UP == event.getAction())
		{
			Log.i("KLine", "onSingleTapUp松开～～～");
			clearCursor();
			crossEnabled = false;
			onIndicatorTap(event.getX(), event.getY());
		}
		return true;
	}

	/**
	 * Clears the cursor when either event is a release; dragRect is kept only while a drag is in
	 * progress.
	 */
	@Override
	public boolean onFling(MotionEvent event0, MotionEvent event1, float velocityX,float velocityY) 
	{
		Log.i("KLine", "onFling");
		if(MotionEvent.ACTION_UP == event1.getAction() || MotionEvent.ACTION_UP == event0.getAction() )
		{
			Log.i("KLine", "长按松开～～～");
			clearCursor();
			crossEnabled = false;
			if(!isDragging)
			{
				dragRect = null;
			}
		}
		invalidate();
		return true;
	}
	/**
	 * On move events a finger past the last visible bar scrolls later and pins the cursor to the
	 * right edge. A finger at or left of the first bar scrolls earlier and clears the cursor.
	 */
	private void moveCursorTo(MotionEvent e1, MotionEvent e2) 
	{
		selectAt((int) e2.getX(), (int) e2.getY());
		if(MotionEvent.ACTION_MOVE == e2.getAction())
		{
			int posX =  (int) e2.getX() - panelRects[0].left;
			int index = (int) (posX / position.barWidth);
			if(index >= 0 && (position.endIndex - position.startIndex) <= index)
			{
				moveCursor(false);
				if((position.endIndex - position.startIndex) < index)
				{
					cursorIndex = (position.endIndex - position.startIndex);
				}
			}
			if(index <= 0)
			{
				moveCursor(true);
				if(cursorIndex > 0)
				{
					cursorIndex = -1;
				}
			}
				
		}
	}

	/**
	 * Converts the pixel distance to a bar count, rounding tiny moves up so slow drags still
	 * scroll. 0.7 pixels counts as 1, and with barWidth 8 a 5-pixel move gives 0.625 bars, which
	 * counts as 1. A positive distanceX (finger moving left) lowers offset to reveal later bars; a
	 * negative one raises it to reveal earlier bars.
	 */
	private void onScrollMove(MotionEvent e1, MotionEvent e2, float distanceX) 
	{
		if(MotionEvent.ACTION_MOVE == e2.getAction())
		{
			int pixels = (int)Math.abs(distanceX);
			if(Math.abs(distanceX) > 0.6 && pixels == 0)
			{
				pixels = 1;
			}
			int count = (int) (pixels / position.barWidth);
			if((pixels / position.barWidth) > 0.6 && count == 0)
			{
				count = 1;
			}
			if(distanceX > 0 && !isFlinging)
			{
				cursorIndex = position.endIndex - position.startIndex;
				if(position.startIndex < position.minStart)
				{
					position.offset -= count;
				}
				if(pixels < 20)
				{
					dragRect = null;
				}
			}
			else if(distanceX < 0 && !isDragging)
			{
				cursorIndex = 0;
				Log.i("KLine", "向右滑动count:"+count+"m_pos.m_End:"+position.endIndex+"m_pos.m_Begin:"+position.startIndex);
				if(position.startIndex > 0)
				{
					position.offset += count;
					Log.i("KLine", "向右滑动执行count:"+count+"m_pos.m_End:"+position.endIndex+"m_pos.m_Begin:"+position.startIndex);
				}
			}
			else
			{
				if(isDragging)
				{
					onDragEnd();
				}
			}
		}
		invalidate();
	}
	public void onDragEnd()
	{
	}
	
	/**
	 * Clears the drag flag and hides the loading indicator on timeActivity.
	 */
	public void resetFlags()
	{ 
		isDragging = false;
		
		if(timeActivity != null)
		{
			timeActivity.hideLoading();
		}
	}
	
	/**
	 * Clears the cursor, recenters on the loaded bar count, then drops the gesture state.
	 */
	public void onDataArrived(int count)
	{
		clearCursor();
		scrollTo(count);
		resetState();
	}

	/**
	 * Acts only when dragRect is set. For example, count 200 with a 160-pixel dragRect and
	 * barWidth 8 gives start 200 - 20 = 180. The end is capped at the last bar and offset is
	 * recomputed from it.
	 */
	private void scrollTo(int count)
	{
		if(dragRect != null)
		{
			int threshhold = (int) (dragRect.width()/position.barWidth);
			position.startIndex = count - threshhold;
			if(position.startIndex + position.visibleCount<= visibleData.size() -1)
			{
				position.endIndex = position.startIndex + position.visibleCount;
			}
			else
			{
				position.endIndex = visibleData.size()-1;
			}		
			position.offset = visibleData.size() - position.endIndex - 1;
		}
	}
	private void resetState() 
	{
		dragRect = null;
		crossEnabled = false;
		isDragging = false;
		resetFlags();
	}
	/**
	 * Refreshes stockData from the application, then copies its day bars into the cache for
	 * timeRange 1, 2 or 3. addAll copies only references, and other ranges update no cache.
	 */
	private void syncDayData() 
	{
		stockData = app2.findStockByCode(app2.lastQuery);
		switch (app2.timeRange) 
		{
			case 1:
			{
				if(cacheOne == null)
				{
					cacheOne = new ArrayList<HisStatusValue>();
				}
				cacheOne.clear();
				cacheOne.addAll(stockData.dayKLine);
			}
				break;
			
			case 2:
			{
				if(cacheTwo == null)
				{
					cacheTwo = new ArrayList<HisStatusValue>();
				}
				cacheTwo.clear();
				cacheTwo.addAll(stockData.dayKLine);
			}
				break;
			case 3:
			{
				if(cacheThree == null)
				{
					cacheThree = new ArrayList<HisStatusValue>();
				}
				cacheThree.clear();
				cacheThree.addAll(stockData.dayKLine);
			}
				break;
		}
		
	}
}
