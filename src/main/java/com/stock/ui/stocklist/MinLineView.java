/*
 * Draws an intraday minute chart for one stock as a custom view: a price grid with price and
 * percent labels, the price line, a running average-price line, per-minute volume bars, and a
 * cursor moved by touch or the D-pad. Each onDraw fetches the stock again through the inherited
 * app by app.lastQuery and passes it to drawChart. drawChart sets the price bounds, the largest
 * volume, the grid, the minute line, and then redraws any selected cursor. The host is either
 * timeActivity or stockDetails, and whichever is set chooses the data source (realData or zhishu)
 * and which host callbacks run. The cursor and label methods draw on the canvas field that
 * drawChart stores, so they need one draw to have happened first. The x axis always has 240 minute
 * slots, indices 0 to 239.
 */
package com.stock.ui.stocklist;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.QL.QLRYHAndroid.QLRYHAndroidApp;
import com.stock.data.CMDDayStatusValue;
import com.stock.data.MinLineData;
import com.stock.data.StockData;
import com.stock.ui.stocklist.ctrl.MinLineCtrl;
import com.stock.utils.CommonUtils;

/**
 * The view registers itself in the static QLRYHAndroidApp.minLineView and reads its colours, data
 * holder and queue from the inherited app; sharedPaint, padding, zoomScale and yScale also come
 * from MinLineCtrl.
 */
@SuppressLint("DrawAllocation")
public class MinLineView extends MinLineCtrl {
    /**
     * init sets a placeholder here, and every onDraw replaces it with the result of
     * app.findStockByCode.
     */
    private StockData stockData;
    private static final String externalStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();
    /**
     * selectedIndex is -1 when no cursor is shown. pointCount holds the number of minute points
     * drawn last time, which bounds the cursor for touch and keys.
     */
    private int selectedIndex, pointCount;
    /**
     * Set to 0 in init and only raised in drawChart, never lowered, so it holds the largest curvol
     * seen since init.
     */
    long maxVolume;
    /**
     * Vertical range of the price area. priceToY maps minPrice to the bottom edge and maxPrice to
     * the top edge. Either expandPriceRange or calcPriceBounds sets them on each draw.
     */
    float maxPrice, minPrice;
    /**
     * Built by drawGrid on every draw and null until the first one, which handleTouch checks
     * before using them.
     */
    Rect priceRect, volumeRect, infoRect;
    private int fontHeight;
    private int charWidth;
    /**
     * Decimal count for the current code, set in drawGrid and used by notifySelection to round
     * prices.
     */
    int decimals;
    /**
     * When false, drawGrid leaves the widths and heights at 0, so the price and volume areas
     * collapse and no time or percent labels are drawn.
     */
    boolean showPercent = true;
    public boolean refreshEnabled = true;
    final Handler handler = new Handler();
    /**
     * onTouchEvent moves the cursor only while this is true. The ACTION_UP handling runs
     * regardless.
     */
    public boolean trackingTouch = false;
    Context context;
    /**
     * Only one of timeActivity and stockDetails is expected to be set. Most branches test
     * timeActivity first, but drawMinuteLine and getPreClose test stockDetails first.
     */
    public TimeImageActivity timeActivity;
    public StockDetails stockDetails;
    private int marketType;
    /**
     * The canvas of the latest drawChart call. drawCursor, the label methods and notifySelection
     * draw on it outside onDraw.
     */
    Canvas canvas;
    public QLRYHAndroidApp app3;
    MinLineThumbView thumbView;

    public MinLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public MinLineView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    /**
     * Draws a 150 by 150 bitmap from the outer view's current stockData, price range and market
     * type. MinLineThumbView casts its context to Activity, so this view's context must be an
     * Activity. The bitmap is the thumb view's drawing cache, returned after measure and layout.
     */
    public Bitmap createThumbnail() {
        thumbView = new MinLineThumbView(context);
        thumbView.invalidate();
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        thumbView.measure(widthSpec, heightSpec);
        thumbView.layout(0, 0, 150, 150);
        thumbView.buildDrawingCache();
        return thumbView.getDrawingCache();
    }


    /**
     * Sends the status command only while refreshEnabled is true.
     */
    public void refreshIfEnabled() {
        if (refreshEnabled) {
            sendStatusCommand();
        }
    }

    /**
     * Resets the cursor state, seeds stockData from app.lastQuery and app.klineType, registers
     * this view statically, and asks for data. When init runs from a constructor, both host fields
     * are still null, so refreshHost does nothing and sendStatusCommand does not set cmd.
     */
    public void init() {

        selectedIndex = -1;
        pointCount = 0;
        maxVolume = 0;


        setFocusable(true);
        stockData = new StockData();
        stockData.sCode = app.lastQuery;
        stockData.MarketType = app.klineType;
        app3 = (QLRYHAndroidApp) getContext().getApplicationContext();
        setLongClickable(true);
        // Other code reaches the current chart through this static field. onAttachedToWindow sets
        // it again and onDetachedFromWindow clears it.
        QLRYHAndroidApp.minLineView = this;
        refreshHost();
        refreshIfEnabled();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        QLRYHAndroidApp.minLineView = this;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Clears the field only when it still points here, so a newer view that registered in the
        // meantime stays registered.
        if (QLRYHAndroidApp.minLineView == this) {
            QLRYHAndroidApp.minLineView = null;
        }
        super.onDetachedFromWindow();
    }

    /**
     * Shows the loading indicator of whichever single host is set. If both hosts are set, or
     * neither, nothing is shown.
     */
    private void refreshHost() {
        if (null == timeActivity && null != stockDetails) {
            stockDetails.showLoading();

        } else if (null == stockDetails && null != timeActivity) {
            timeActivity.showProgress();
        }
    }

    /*
     * 发送状态的命令
     */
    void sendStatusCommand() {
        // The command's cmd is 5 for a timeActivity host and 10 for a stockDetails host, with type
        // 2. It is queued only when app and app.kLineHolder exist; otherwise the request is
        // dropped.
        CMDDayStatusValue kLineStatus = new CMDDayStatusValue();
        if (null != timeActivity) {
            kLineStatus.cmd = 5;
        } else if (null != stockDetails) {
            kLineStatus.cmd = 10;
        }

        kLineStatus.type = 2;
        if (null != app && null != app.kLineHolder) {
            app.kLineHolder.enqueue(kLineStatus);
        }
    }


    /**
     * Always returns true, so the view consumes the whole gesture. While trackingTouch is set,
     * each event moves the cursor and the view is invalidated. On ACTION_UP the selection is
     * cleared and the host refreshes its quote display.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (trackingTouch) {
            handleTouch((int) event.getX(), (int) event.getY());
            // handleTouch has already drawn and notified. This call redraws the cursor at the
            // stored index, and invalidate then schedules a full redraw, which draws the cursor
            // again from selectedIndex.
            drawCursor(selectedIndex);
            invalidate();
        }
        if (MotionEvent.ACTION_UP == event.getAction()) {
            clearSelection();
            if (null != timeActivity) {
                timeActivity.refreshQuote();
            } else if (null != stockDetails) {
                stockDetails.updateQuote();
            }
        }

        return true;
    }

    /**
     * LEFT steps back one point; with no selection it jumps to the last point, so with 120 points
     * it selects 119. RIGHT advances while below both 239 and pointCount - 1; from -1 it selects
     * 0. Returns false, so the key event is not consumed.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (selectedIndex > 0) {
                    drawCursor(selectedIndex - 1);
                    notifySelection();
                } else if (-1 == selectedIndex && pointCount > 0) {
                    drawCursor(pointCount - 1);
                    notifySelection();
                }
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (selectedIndex < 239 && selectedIndex < pointCount - 1) {
                    drawCursor(selectedIndex + 1);
                    notifySelection();
                }
                break;
        }
        invalidate();
        return false;
    }


    /**
     * Positions from the legend layout in onDraw. notifySelection draws the average price at
     * avgLabelRight and labelBaseline.
     */
    int timeLabelRight, avgLabelRight, labelTop, labelBaseline;


    /**
     * Handles replies for this chart. Code 0 redraws the chart, refreshes the host quote and hides
     * progress. Codes 112 and 1 show a retry toast and also refresh and hide progress. Work is
     * posted with runOnUiThread so that the view and host calls happen on the UI thread. Other
     * codes, or no host, do nothing.
     */
    public com.stock.api.ResultListener dataListener = new com.stock.api.ResultListener() {

        @Override
        public void resultListener(byte code, Object result) {
            switch (code) {
                // 获取数据失败
                case 112:
                    if (timeActivity != null) {
                        timeActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                CommonUtils.showToast(context, "获取数据失败,请重试");
                                timeActivity.refreshQuote();

                                timeActivity.dismissProgress();

                            }
                        });

                    } else if (stockDetails != null) {
                        stockDetails.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                CommonUtils.showToast(context, "获取数据失败,请重试");
                                stockDetails.updateQuote();

                                stockDetails.hideLoading();

                            }
                        });
                    }
                    break;
                // 数据返回，刷新界面
                case 0:
                    if (timeActivity != null) {
                        timeActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // invalidate leads to onDraw, which fetches the stock data again,
                                // so the new minute points are picked up there.
                                invalidate();

                                timeActivity.refreshQuote();

                                timeActivity.dismissProgress();
                            }
                        });
                    } else if (stockDetails != null) {
                        stockDetails.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                invalidate();

                                stockDetails.updateQuote();
                                stockDetails.hideLoading();
                            }
                        });
                    }

                    break;

                // 获取数据失败
                case 1:
                    if (timeActivity != null) {
                        timeActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                timeActivity.dismissProgress();
                                timeActivity.refreshQuote();
                                CommonUtils.showToast(context, "获取数据失败,请重试");
                            }
                        });
                    } else if (stockDetails != null) {
                        stockDetails.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                stockDetails.hideLoading();
                                stockDetails.updateQuote();
                                CommonUtils.showToast(context, "获取数据失败,请重试");
                            }
                        });
                    }
                    break;
            }
        }
    };

    /**
     * Chooses the price bounds by market type, raises maxVolume, then draws the grid and minute
     * line. drawGrid must come first because it builds priceRect and volumeRect, which the line
     * drawing and the cursor use.
     */
    void drawChart(Canvas canvas, Rect rect, StockData stockData) {
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        // Kept so that the cursor and label methods can draw outside this call.
        this.canvas = canvas;
        if (stockData != null) {
            marketType = StockUtil.getMarketType(stockData.sCode);

            // Market types 102 and 103 get a range widened in 1% steps around the previous close;
            // all others get the symmetric range from calcPriceBounds.
            if (102 == marketType || 103 == marketType) {
                expandPriceRange();
            } else {
                calcPriceBounds();
            }

            // 找出最大的成交量
            if (stockData.vMinLine != null) {
                // Iterates the parameter but tests this.stockData for emptiness. onDraw passes the
                // field itself, so both are the same list there.
                for (int i = 0; i < stockData.vMinLine.size(); i++) {
                    MinLineData data = (MinLineData) stockData.vMinLine.elementAt(i);
                    float minuteLineData = 0;

                    if (this.stockData.vMinLine.size() > 0) {
                        minuteLineData = data.curvol;
                    }
                    if (maxVolume < minuteLineData) {
                        maxVolume = (long) minuteLineData;
                    }
                }
            }
        }

        drawGrid(canvas, rect);
        drawMinuteLine(canvas);

        // 显示游标
        if (selectedIndex >= 0) {
            drawCursor(-1);
            notifySelection();
        }
    }

    /**
     * 画坐标网格和刻度
     */
    void drawGrid(Canvas canvas, Rect rect) {
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        Paint.FontMetrics fm = sharedPaint.getFontMetrics();
        // The text line height is taken from the inherited padding, not from the font metrics.
        fontHeight = padding;
        charWidth = (int) sharedPaint.measureText("A");

        int priceHeight = 0, timeWidth = 0, timeHeight = 0;
        if (showPercent) {
            timeWidth = rect.width() - charWidth * 13; // 时间坐标的宽度比主图控件宽度小
            priceHeight = rect.height() * 6 / 10 - fontHeight / 2;
            timeHeight = rect.height() * 4 / 10 - 5 * fontHeight / 2;
        }
        priceRect = new Rect(rect.left + (charWidth * 7), rect.top + fontHeight, rect.left
                + (charWidth * 7) + timeWidth, rect.top + fontHeight + priceHeight); // 网格绘制区域
        // Starts one fontHeight below the price area. The bottom is raised by the font ascent to
        // leave room for the time labels under it.
        volumeRect = new Rect(rect.left + (charWidth * 7), priceRect.top + priceRect.height()
                + fontHeight, (rect.left + (charWidth * 7) + timeWidth), priceRect.top
                + priceRect.height() + fontHeight + timeHeight - (int) Math.abs(fm.ascent));
        // 信息显示区域
        infoRect = new Rect(rect.left + 1, rect.top + 2 * fontHeight, charWidth * 7 + rect.left,
                rect.top + 2 * fontHeight + 10 * padding); // 显示在左上角
        // Clamps the info box so it never extends below rect.
        if (infoRect.top + infoRect.height() > rect.top + rect.height()) {
            infoRect.bottom = rect.top + rect.height();
        }
        sharedPaint.setColor(app.stockListHelper.borderColor);
        // 价格坐标的横坐标
        for (int i = 0; i <= 4; i++) {
            canvas.drawLine(priceRect.left, priceRect.top + priceRect.height() * i / 4,
                    priceRect.left + priceRect.width(), priceRect.top + priceRect.height() * i / 4,
                    sharedPaint);
        }
        // 成交量区域的横线
        for (int i = 0; i <= 2; i++) {
            canvas.drawLine(volumeRect.left, volumeRect.top + volumeRect.height() * i / 2,
                    volumeRect.left + volumeRect.width(), volumeRect.top + volumeRect.height() * i
                            / 2, sharedPaint);
        }

        // 坐标网格
        for (int i = 0; i <= 8; i++) {
            // 纵坐标
            if (i % 2 == 0) {
                canvas.drawLine(priceRect.left + priceRect.width() * i / 8, priceRect.top,
                        priceRect.left + priceRect.width() * i / 8, priceRect.top
                                + priceRect.height(), sharedPaint); // 实线
                canvas.drawLine(volumeRect.left + volumeRect.width() * i / 8, volumeRect.top,
                        volumeRect.left + volumeRect.width() * i / 8, volumeRect.top
                                + volumeRect.height(), sharedPaint); // 实线
            } else {
                StockUtil.drawDashedLine(canvas, sharedPaint,
                        priceRect.left + priceRect.width() * i / 8, priceRect.top, priceRect.left
                                + priceRect.width() * i / 8, priceRect.top + priceRect.height());
                StockUtil.drawDashedLine(canvas, sharedPaint,
                        volumeRect.left + volumeRect.width() * i / 8, volumeRect.top, volumeRect.left
                                + volumeRect.width() * i / 8, volumeRect.top + volumeRect.height());
            }
        }

        if (showPercent) { // 显示时间坐标值
            sharedPaint.setColor(app.stockListHelper.axisColor);
            // fm.ascent is negative, so subtracting it puts the baseline one ascent below the
            // volume area. Every label is shifted left by half the width of 09:30 so that each is
            // centred on its quarter line.
            int bottomY = volumeRect.top + volumeRect.height() - (int) fm.ascent;
            int leftX = volumeRect.left - (int) sharedPaint.measureText("09:30") / 2;
            canvas.drawText("09:30", leftX, bottomY, sharedPaint);
            canvas.drawText("10:30", leftX + volumeRect.width() / 4, bottomY, sharedPaint);
            canvas.drawText("13:00", leftX + volumeRect.width() * 2 / 4, bottomY, sharedPaint);
            canvas.drawText("14:00", leftX + volumeRect.width() * 3 / 4, bottomY, sharedPaint);
            canvas.drawText("15:00", leftX + volumeRect.width(), bottomY, sharedPaint);
        }

        // 显示价格坐标数字
        if (null != stockData) {
            // The reference price is the previous close from the host's data source; it is 0 when
            // there is no host.
            float prevPrice;
            if (null != timeActivity) {
                prevPrice = stockData.realData.closePrice;
            } else if (null != stockDetails) {
                prevPrice = stockData.zhishu.preclose;
            } else {
                prevPrice = 0;
            }

            // Labels run from maxPrice at the top to minPrice at the bottom in quarter steps.
            // Above the reference the colour is upColor, below it downColor. An exact match draws
            // the previous-close line. Example: max 10.5, min 9.5, reference 10: i = 2 gives 10.0,
            // which equals the reference.
            for (int i = 0; i <= 4; i++) {
                float value = maxPrice - (maxPrice - minPrice) * i / 4;
                if (value > prevPrice) {
                    sharedPaint.setColor(app.stockListHelper.upColor);
                } else if (prevPrice > value) {
                    sharedPaint.setColor(app.stockListHelper.downColor);
                } else {
                    // 画昨收线
                    if (maxPrice > minPrice) {
                        sharedPaint.setColor(app.stockListHelper.borderColor);
                        canvas.drawLine(priceRect.left, priceRect.top + priceRect.height() * i / 4
                                + 1, priceRect.left + priceRect.width(), priceRect.top
                                + priceRect.height() * i / 4 + 1, sharedPaint);
                    }
                    sharedPaint.setColor(app.stockListHelper.textColor);
                }
                decimals = StockUtil.getCodeKind(stockData.sCode);

                String title = StockUtil.formatNumber(value, decimals);
                int titleWidth = (int) sharedPaint.measureText(title);
                canvas.drawText(title, priceRect.left - titleWidth - 1, (int) (priceRect.top
                        + priceRect.height() * i / 4 + (int) fm.ascent + padding * zoomScale
                        / yScale), sharedPaint);
                if (showPercent) {
                    // 显示百分比坐标
                    float percent = 0;
                    if (0 != prevPrice) {
                        percent = (value - prevPrice) * 100 / prevPrice;
                    }
                    if (percent < 0) {
                        percent = -percent;
                    }
                    String s = StockUtil.formatNumber(percent, 2);
                    // At 100% or more the last character is dropped, so a two-decimal string such
                    // as 123.45 becomes 123.4 and the label keeps its width.
                    if (percent >= 100) {
                        s = s.substring(0, s.length() - 1);
                    }

                    canvas.drawText(s + "%", priceRect.left + priceRect.width() + 2, (int) (priceRect.top
                            + priceRect.height() * i / 4 + (int) fm.ascent + padding
                            * zoomScale / yScale), sharedPaint);
                }
            }
            sharedPaint.setColor(app.stockListHelper.crosshairColor);
            // The unit from splitVolumeUnit goes at the bottom of the volume area and the scaled
            // maxVolume number at the top, both right-aligned against the area's left edge.
            canvas.drawText(splitVolumeUnit(maxVolume)[1], volumeRect.left
                    - (int) sharedPaint.measureText(splitVolumeUnit(maxVolume)[1]),
                    (int) (volumeRect.bottom - Math.abs(fm.ascent / 2)), sharedPaint);
            canvas.drawText(splitVolumeUnit(maxVolume)[0], volumeRect.left
                    - (int) sharedPaint.measureText(splitVolumeUnit(maxVolume)[0]),
                    (int) (volumeRect.top + Math.abs(fm.ascent / 2)), sharedPaint);
        }
    }

    /**
     * Builds a range centred on the previous close. Its half-height is the larger of the high's
     * rise and the low's fall, and is at least HpriceMin (0.0055 for code kind 3, otherwise
     * 0.055). Example: close 10.00, high 10.30, low 9.90 gives upper 0.30 and lower 0.10, so the
     * range is 9.70 to 10.30. Returns early, leaving the old bounds, when the host's data is
     * missing or the top is below 0.001. With no host nothing changes.
     */
    void calcPriceBounds() {
        float HpriceMin = 0.0055f;
        float LpriceMin = 0.0f;
        if ((null != timeActivity && null == stockData.realData)
                || (null != stockDetails && null == stockData.zhishu)) {
            return;
        }

        if (null != timeActivity) {
            if (stockData.realData.highPrice < stockData.realData.closePrice) {
                maxPrice = stockData.realData.closePrice;
            } else {
                maxPrice = stockData.realData.highPrice;
            }
            if (maxPrice < 0.001f) {
                return;
            }

            if (stockData.realData.lowPrice > stockData.realData.closePrice) {
                minPrice = stockData.realData.closePrice;
            } else {
                minPrice = stockData.realData.lowPrice;
            }

            int codeKind = StockUtil.getCodeKind(stockData.sCode);
            if (codeKind != 3) {
                HpriceMin = 0.055f;
            }
            // With no high and no low yet, the range is 0 to twice the close, which puts the close
            // in the middle.
            if (stockData.realData.highPrice == 0 && stockData.realData.lowPrice == 0) {
                minPrice = 0;
                maxPrice = stockData.realData.closePrice * 2;
            } else {
                float prevClose = stockData.realData.closePrice;
                float upper = 0;
                // lower stays 0 when the low is within HpriceMin of the close, so then only upper
                // can widen the range symmetrically.
                float lower = LpriceMin;
                // When the high is less than HpriceMin above the close, the top becomes close +
                // HpriceMin and upper stays 0, e.g. 10.055 for a close of 10 and a high of 10.02.
                if (stockData.realData.highPrice - prevClose >= HpriceMin) { // 为了有变化，把坐标窗口设为 HpriceMin*2 大小
                    maxPrice = stockData.realData.highPrice;
                    upper = stockData.realData.highPrice - prevClose;
                } else {
                    maxPrice = prevClose + HpriceMin;
                    upper = 0;
                }

                if (prevClose - stockData.realData.lowPrice >= HpriceMin) {
                    minPrice = stockData.realData.lowPrice;
                    lower = prevClose - stockData.realData.lowPrice;
                } else {
                    minPrice = prevClose - HpriceMin;
                }

                // 如果上 ，下的绝对涨幅大小不一致
                if (upper > lower) {
                    minPrice = prevClose - upper;
                }

                if (upper < lower) {
                    maxPrice = prevClose + lower;
                }
            }
        } else if (null != stockDetails) {
            if (stockData.zhishu.highp < stockData.zhishu.preclose) {
                maxPrice = stockData.zhishu.preclose;
            } else {
                maxPrice = stockData.zhishu.highp;
            }
            if (maxPrice < 0.001f) {
                return;
            }

            if (stockData.zhishu.lowp > stockData.zhishu.preclose) {
                minPrice = stockData.zhishu.preclose;
            } else {
                minPrice = stockData.zhishu.lowp;
            }

            int codeKind = StockUtil.getCodeKind(stockData.sCode);
            if (codeKind != 3) {
                HpriceMin = 0.055f;
            }
            if (stockData.zhishu.highp == 0 && stockData.zhishu.lowp == 0) {
                minPrice = 0;
                maxPrice = stockData.zhishu.preclose * 2;
            } else {
                float prevClose = stockData.zhishu.preclose;
                float upper = 0;
                float lower = LpriceMin;
                if (stockData.zhishu.highp - prevClose >= HpriceMin) { // 为了有变化，把坐标窗口设为 HpriceMin*2 大小
                    maxPrice = stockData.zhishu.highp;
                    upper = stockData.zhishu.highp - prevClose;
                } else {
                    maxPrice = prevClose + HpriceMin;
                    upper = 0;
                }

                if (prevClose - stockData.zhishu.lowp >= HpriceMin) {
                    minPrice = stockData.zhishu.lowp;
                    lower = prevClose - stockData.zhishu.lowp;
                } else {
                    minPrice = prevClose - HpriceMin;
                }

                // 如果上 ，下的绝对涨幅大小不一致
                if (upper > lower) {
                    minPrice = prevClose - upper;
                }

                if (upper < lower) {
                    maxPrice = prevClose + lower;
                }
            }
        }
    }

    /**
     * Widens the range around the previous close by 1% per step until it covers the high and the
     * low. A high or low of 0 is ignored. Example: close 10, high 10.25, low 9.9 stops at 3%,
     * giving about 9.7 to 10.3. The do-while always takes at least one step, so the minimum range
     * is ±1%. Both bounds stay 0 when the close is below 0.001, data is missing, or there is no
     * host.
     */
    void expandPriceRange() {
        // 以昨收为中心按 1% 的步长向上下扩展，直到覆盖最高价和最低价
        maxPrice = minPrice = 0;
        if (null != timeActivity) {
            if (null != stockData && null != stockData.realData
                    && !(stockData.realData.closePrice < 0.001f)) {
                float HighestPrice = stockData.realData.highPrice;
                float LowestPrice = stockData.realData.lowPrice;
                float percent = 0;

                do {
                    percent = percent + 0.01f;
                    maxPrice = stockData.realData.closePrice * (1 + percent);
                    minPrice = stockData.realData.closePrice * (1 - percent);
                } while ((stockData.realData.highPrice > 0 && maxPrice < HighestPrice)
                        || (stockData.realData.lowPrice > 0 && minPrice > LowestPrice));
            }
        } else if (null != stockDetails) {
            if (null != stockData && null != stockData.zhishu
                    && !(stockData.zhishu.preclose < 0.001f)) {
                float HighestPrice = stockData.zhishu.highp;
                float LowestPrice = stockData.zhishu.lowp;
                float percent = 0;

                do {
                    percent = percent + 0.01f;
                    maxPrice = stockData.zhishu.preclose * (1 + percent);
                    minPrice = stockData.zhishu.preclose * (1 - percent);
                } while ((stockData.zhishu.highp > 0 && maxPrice < HighestPrice)
                        || (stockData.zhishu.lowp > 0 && minPrice > LowestPrice));
            }
        }
    }

    /**
     * 画分时线
     */
    void drawMinuteLine(Canvas canvas) {
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        float startPrice, highp, lowp, prevClose;
        if (null == stockDetails) {
            if (null == stockData || null == stockData.realData || null == stockData.vMinLine) {
                return;
            }
            startPrice = stockData.realData.openPrice;
            lowp = stockData.realData.lowPrice;
            highp = stockData.realData.highPrice;
            prevClose = stockData.realData.closePrice;
        } else {
            if (null == stockData || null == stockData.zhishu || null == stockData.vMinLine) {
                return;
            }
            startPrice = stockData.zhishu.preclose;
            lowp = stockData.zhishu.lowp;
            highp = stockData.zhishu.highp;
            prevClose = stockData.zhishu.preclose;
        }

        // The first segment starts at the left edge of the price area, at the height of the start
        // price.
        int x, prevX = priceRect.left, y = priceToY(startPrice), prevAvgY = y;
        pointCount = stockData.vMinLine.size();
        float vol = 0, value = 0;

        for (int i = 0; i < pointCount; i++) {
            MinLineData data = (MinLineData) stockData.vMinLine.elementAt(i);
            // value and vol are running sums, so avg is the cumulative traded value divided by the
            // cumulative volume. Example: curvalue 1000 and 2000 with curvol 100 each gives 3000 /
            // 200 = 15 at the second point.
            value += data.curvalue;
            vol += data.curvol;
            x = indexToX(i);
            // 超出价格范围时沿用上一个点的位置
            int priceY;
            // A price outside the day's low to high repeats the previous y, so the line stays flat
            // instead of leaving the grid.
            if (data.curp < lowp || data.curp > highp) {
                priceY = y;
            } else {
                priceY = priceToY(data.curp);
            }

            float avg;
            if (data.curvalue != 0) {
                avg = value / vol;
            } else {
                avg = 0;
            }
            // The average is written back into the data point, and notifySelection later reads it
            // back for the selected minute.
            data.averagePrice = avg;
            int avgY;
            if (avg < lowp || avg > highp) {
                avgY = prevAvgY;
            } else {
                avgY = priceToY(avg);
            }

            int volumeY = (int) volumeToY(data.curvol);
            // The average line is drawn only for a timeActivity host and only outside market types
            // 102 and 103.
            if (102 != marketType && 103 != marketType && null != timeActivity) {
                sharedPaint.setColor(app.stockListHelper.crosshairColor);
                canvas.drawLine(prevX, prevAvgY, x, avgY, sharedPaint);
            }

            // 画成交量
            sharedPaint.setColor(app.stockListHelper.crosshairColor);
            // The first bar is coloured by comparing its price to the previous close. Each later
            // bar is compared with the previous point: errorColor when higher, volumeColor when
            // lower, textColor when equal.
            if (i == 0) {
                if (data.curp >= prevClose) {
                    sharedPaint.setColor(app.stockListHelper.errorColor);
                } else {
                    sharedPaint.setColor(app.stockListHelper.volumeColor);
                }
            } else if (i > 0) {
                MinLineData minLine = (MinLineData) stockData.vMinLine.elementAt(i - 1);
                if (data.curp > minLine.curp) {
                    sharedPaint.setColor(app.stockListHelper.errorColor);
                } else if (data.curp < minLine.curp) {
                    sharedPaint.setColor(app.stockListHelper.volumeColor);
                } else {
                    sharedPaint.setColor(app.stockListHelper.textColor);
                }
            }
            // Each bar runs from the bottom of the volume area up to the height for this minute's
            // volume.
            canvas.drawLine(x, volumeRect.top + volumeRect.height() - 1, x, volumeY, sharedPaint);
            // 画分时线
            sharedPaint.setColor(app.stockListHelper.titleColor);
            canvas.drawLine(prevX, y, x, priceY, sharedPaint);
            prevX = x;
            y = priceY;
            prevAvgY = avgY;
        }
    }

    /**
     * Linear mapping in which minPrice lands on the bottom edge and maxPrice on the top edge.
     * Example: range 9.7 to 10.3 with a height of 300 puts 10.0 at 0.3 * 300 / 0.6 = 150 pixels
     * above the bottom. A zero range maps every price to the bottom row.
     */
    private int priceToY(float price) {
        int y;
        if (maxPrice == minPrice) {
            y = priceRect.top + priceRect.height() - 1;
        } else {
            y = (int) ((price - minPrice) * priceRect.height() / (maxPrice - minPrice));
            y = priceRect.top + priceRect.height() - y;
        }
        return y;

    }

    /**
     * Bars scale to maxVolume. Example: height 101, maxVolume 5000 and vol 2500 give a rate of 50
     * and a y of bottom - 51. A maxVolume of zero or less puts every bar at the bottom row.
     */
    private float volumeToY(float vol) {
        float y;

        if (0 >= maxVolume) {
            y = volumeRect.top + volumeRect.height() - 1;
        } else {
            float rate = (volumeRect.height() - 1) * vol / maxVolume;
            y = volumeRect.bottom - rate - 1;
        }

        return y;

    }

    /**
     * Spreads 240 slots across the width minus 2, so index 0 is at left + 1 and index 239 at the
     * right edge minus 1. Example: width 242 puts index 120 at left + 121.
     */
    private int indexToX(int i) {
        return priceRect.left + 1 + (priceRect.width() - 2) * i / 239;
    }

    /**
     * Inverse of indexToX with integer truncation. A touch left of the grid gives a negative
     * index, which handleTouch rejects.
     */
    private int xToIndex(int x) {
        return (x - priceRect.left - 1) * 239 / (priceRect.width() - 2);
    }

    /**
     * Ignores touches above the price area, below the volume area, or before the first draw. A
     * touch past the last point snaps to the last point, but only when nothing is selected.
     * Example: with 100 points and an existing selection, a touch mapping to 150 leaves the cursor
     * where it is. Every path returns false.
     */
    boolean handleTouch(int x, int y) {
        if (priceRect == null || volumeRect == null) {
            return false;
        }

        int priceTop = priceRect.top;
        int volumeBottom = volumeRect.top + volumeRect.height();
        if (y < priceTop || y > volumeBottom) {
            return false;
        }

        int cursorIndex = xToIndex(x);
        if (cursorIndex < 0 || cursorIndex > 239) {
            return false;
        } else if (cursorIndex > pointCount - 1) {
            cursorIndex = pointCount - 1;
            if (-1 != selectedIndex || cursorIndex < 0) {
                return false;
            }

        }
        drawCursor(cursorIndex);
        notifySelection();
        return false;
    }

    /**
     * Only resets the index; the invalidate redraw then draws no cursor.
     */
    public void clearSelection() {
        selectedIndex = -1;
        invalidate();
    }

    /**
     * Draws the crosshair and its three labels, first for the current selectedIndex and then for
     * the new index, which becomes the selection. Passing -1 redraws only the current selection.
     * Draws on the stored canvas, so a prior drawChart is needed, and the index must be within
     * vMinLine.
     */
    private void drawCursor(int index) {
        Canvas canvas = this.canvas;
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        sharedPaint.setColor(app.stockListHelper.highlightColor);

        float prevPrice = getPreClose();

        if (selectedIndex >= 0 && selectedIndex <= 239) {
            int x = indexToX(selectedIndex);
            MinLineData minLineData = (MinLineData) stockData.vMinLine.elementAt(selectedIndex);
            canvas.drawLine(x, priceRect.top + 1, x, volumeRect.top + volumeRect.height() - 1,
                    sharedPaint);
            canvas.drawLine(priceRect.left + 1, priceToY(minLineData.curp), priceRect.left
                    + priceRect.width(), priceToY(minLineData.curp), sharedPaint);

            drawLeftLabel(priceToY(minLineData.curp), minLineData.curp + "");

            // The time code is padded to four digits before the colon is inserted, so a code of
            // 930 becomes 0930 and is shown as 09:30.
            String minuteCode = String.valueOf(StockUtil.minuteToTimeCode(selectedIndex));
            if (minuteCode.length() != 4) {
                minuteCode = "0" + minuteCode;
            }
            drawTimeLabel(x, minuteCode.substring(0, 2) + ":" + minuteCode.substring(2));

            String percent = StockUtil.formatNumber((minLineData.curp - prevPrice) / prevPrice * 100, 2);
            drawRightLabel(priceToY(minLineData.curp), percent + "%");
        }

        if (index >= 0 && index <= 239) {
            selectedIndex = index;
            int x = indexToX(selectedIndex);
            canvas.drawLine(x, priceRect.top + 1, x, volumeRect.top + volumeRect.height() - 1,
                    sharedPaint);
            MinLineData minLineData = (MinLineData) stockData.vMinLine.elementAt(selectedIndex);
            canvas.drawLine(priceRect.left + 1, priceToY(minLineData.curp), priceRect.left
                    + priceRect.width(), priceToY(minLineData.curp), sharedPaint);

            drawLeftLabel(priceToY(minLineData.curp), minLineData.curp + "");
            String minuteCode = String.valueOf(StockUtil.minuteToTimeCode(selectedIndex));
            if (minuteCode.length() != 4) {
                minuteCode = "0" + minuteCode;
            }
            drawTimeLabel(x, minuteCode.substring(0, 2) + ":" + minuteCode.substring(2));

            String percent = StockUtil.formatNumber((minLineData.curp - prevPrice) / prevPrice * 100, 2);
            drawRightLabel(priceToY(minLineData.curp), percent + "%");
        }
    }

    /**
     * The previous close from the source that drawMinuteLine uses, tested with stockDetails first.
     * Returns 0 when the data or the minute list is missing.
     */
    private float getPreClose() {
        float prevPrice = 0;
        if (null != stockDetails) {
            if (null != stockData && null != stockData.zhishu && null != stockData.vMinLine) {
                prevPrice = stockData.zhishu.preclose;
            }
        } else if (null != stockData && null != stockData.realData && null != stockData.vMinLine) {
            prevPrice = stockData.realData.closePrice;
        }
        return prevPrice;
    }

    /**
     * Draws a semi-transparent box above the price area, as wide as the text 000:000 and centred
     * on the cursor x, and writes the time in it.
     */
    private void drawTimeLabel(int cursorX, String time) {
        cursorX = cursorX - 1; // 调整一个像素位置
        Canvas canvas = this.canvas;
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        int textWidth = (int) sharedPaint.measureText("000:000");
        sharedPaint.setStrokeWidth(0);
        int y = Math.abs((int) sharedPaint.getFontMetrics().ascent);
        Rect rect = new Rect(cursorX - textWidth / 2 - 2, priceRect.top - y - 5, cursorX
                + textWidth / 2 + 2, priceRect.top - 1);
        sharedPaint.setStyle(Paint.Style.FILL);
        sharedPaint.setColor(app.stockListHelper.grayColor);
        sharedPaint.setAlpha(150);
        canvas.drawRect(rect, sharedPaint);
        sharedPaint.setColor(app.stockListHelper.highlightColor);
        canvas.drawText(time, cursorX - (int) sharedPaint.measureText(time) / 2, priceRect.top
                - y / 2 + 2, sharedPaint);
    }

    /**
     * Draws a semi-transparent box just left of the price area, sized by the text 22222.444 and
     * spanning about one ascent around cursorY, with the price centred in it.
     */
    private void drawLeftLabel(int cursorY, String price) {
        Canvas canvas = this.canvas;
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        int textWidth = (int) sharedPaint.measureText("22222.444");
        Paint.FontMetrics fm = sharedPaint.getFontMetrics();
        sharedPaint.setStrokeWidth(0);
        Rect rect = new Rect(priceRect.left - textWidth - 2, (int) (cursorY - fm.ascent),
                priceRect.left - 1, (int) (cursorY + fm.ascent + 2));
        sharedPaint.setStyle(Paint.Style.FILL);
        sharedPaint.setColor(app.stockListHelper.grayColor);
        sharedPaint.setAlpha(150);
        canvas.drawRect(rect, sharedPaint);
        sharedPaint.setColor(app.stockListHelper.highlightColor);
        int priceTextWidth = (int) sharedPaint.measureText(price);
        canvas.drawText(price, priceRect.left - textWidth / 2 - 1 - priceTextWidth / 2,
                (int) (cursorY - fm.ascent / 2 + 2), sharedPaint);
    }

    /**
     * Same layout as drawLeftLabel, on the right of the price area, sized by the text 000.000% and
     * showing the change from the previous close.
     */
    private void drawRightLabel(int cursorY, String percent) {
        Canvas canvas = this.canvas;
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        int textWidth = (int) sharedPaint.measureText("000.000%");
        Paint.FontMetrics fm = sharedPaint.getFontMetrics();
        sharedPaint.setStrokeWidth(0);
        Rect rect = new Rect(priceRect.right + 1, (int) (cursorY - fm.ascent), priceRect.right + 1
                + textWidth, (int) (cursorY + fm.ascent + 2));
        sharedPaint.setStyle(Paint.Style.FILL);
        sharedPaint.setColor(app.stockListHelper.grayColor);
        sharedPaint.setAlpha(150);
        canvas.drawRect(rect, sharedPaint);
        sharedPaint.setColor(app.stockListHelper.highlightColor);
        int percentTextWidth = (int) sharedPaint.measureText(percent);
        canvas.drawText(percent, priceRect.right + textWidth / 2 - 1 - percentTextWidth / 2,
                (int) (cursorY - fm.ascent / 2 + 2), sharedPaint);
    }

    /**
     * Reports the selected minute to the host: the price rounded to decimals, its difference from
     * the previous close, the percent change and the formatted volume. It also draws the average
     * price beside the legend. selectedIndex must be a valid index. The previous close comes from
     * realData for a timeActivity host and from zhishu otherwise.
     */
    private void notifySelection() {
        MinLineData minLineData = (MinLineData) stockData.vMinLine.elementAt(selectedIndex);
        float prevPrice;
        if (null != timeActivity) {
            prevPrice = stockData.realData.closePrice;
        } else {
            prevPrice = stockData.zhishu.preclose;
        }
        float curPrice = 0;
        if (null != minLineData) {
            // Formatting and parsing again rounds the price to the code's decimal count before it
            // is sent to the host.
            curPrice = StockUtil
                    .parseFloatValue(StockUtil.formatNumber(minLineData.curp, decimals));
        }
        if (null != minLineData) {
            float DifPrice = StockUtil.parseFloatValue(StockUtil.formatNumber(minLineData.curp
                    - prevPrice, decimals));
            // The percentage is formatted to two decimals after the ×100.
            float percent = StockUtil.parseFloatValue(StockUtil.formatNumber(DifPrice / prevPrice * 100, 2));

            String vol = formatVolume(((MinLineData) stockData.vMinLine.elementAt(selectedIndex)).curvol);

            String avg = StockUtil.formatNumber(minLineData.averagePrice, 2);
            // Placed using avgLabelRight and labelBaseline, which the last onDraw set, so the text
            // sits next to the average-line legend.
            canvas.drawText(avg, avgLabelRight, labelBaseline, sharedPaint);

            if (null != timeActivity) {
                timeActivity.updateSummary(curPrice, prevPrice, DifPrice, percent, vol);
            } else if (null != stockDetails) {
                stockDetails.updateTimeDivisionInfo(curPrice, prevPrice, DifPrice, percent, vol);
            }
        }
    }

    /**
     * Picks a unit from the number of integer digits in the two-decimal string: 5 to 8 digits
     * divide by 10000, and 9 or more divide by 100000000. Example: 123456 has 6 digits and is
     * formatted as 12.3456 to two decimals with the 万手 unit. Returns the number and the unit as
     * two separate strings.
     */
    public String[] splitVolumeUnit(float volume) {
        String str = StockUtil.formatNumber(volume, 2);
        String unit = "手";
        int end = str.indexOf(".");
        float data = volume;
        if (end >= 5 && end < 9) {
            data /= 10000;
            unit = "万手";
        } else if (end >= 9) {
            data /= 100000000;
            unit = "亿手";
        }
        return new String[]{StockUtil.formatNumber(data, 2), unit};
    }

    /**
     * Same thresholds as splitVolumeUnit, but the shorter unit is appended to the number as a
     * single string. Values below 10000 keep 手.
     */
    public String formatVolume(float volume) {
        String str = StockUtil.formatNumber(volume, 2);
        String unit = "手";
        int end = str.indexOf(".");
        float data = volume;
        if (end >= 5 && end < 9) {
            data /= 10000;
            unit = "万";
        } else if (end >= 9) {
            data /= 100000000;
            unit = "亿";
        }
        String ret = StockUtil.formatNumber(data, 2) + unit;
        return ret;
    }

    /**
     * Fetches the current stock, draws the chart, then draws the 分时 and 均线 legend along the top
     * and records the label positions used by notifySelection. Any exception is caught and
     * discarded, so a failing frame keeps whatever was drawn before the failure.
     */
    @Override
    @SuppressLint("DrawAllocation")
    public void onDraw(Canvas canvas) {
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));


        try {
            stockData = app.findStockByCode(app.lastQuery);
            // 重新设置宽高
            Rect rect = new Rect(0, 15, this.getWidth(), this.getHeight() + 15);
            drawChart(canvas, rect, stockData);

            /* 绘图例 */
            int height1 = (int) Math.abs(sharedPaint.getFontMetrics().ascent);
            int left1 = rect.left + rect.width() / 3;
            int top1 = rect.top;
            int bottom1 = rect.top + height1 / 2;
            int right1 = left1 + height1 / 2;
            sharedPaint.setColor(app.stockListHelper.axisColor);
            canvas.drawRect(new Rect(left1, top1, right1, bottom1), sharedPaint);
            canvas.drawText("分时", right1 + height1 / 2, bottom1, sharedPaint);
            timeLabelRight = (int) (right1 + sharedPaint.measureText("分时")) + height1 / 2;
            labelTop = top1;
            labelBaseline = bottom1;

            sharedPaint.setColor(app.stockListHelper.crosshairColor);
            // The gap of 0000.00 after the 分时 label leaves room for the text between the two
            // legend entries.
            int left2 = (int) (right1 + sharedPaint.measureText("分时") + sharedPaint
                    .measureText("0000.00"));
            int right2 = left2 + height1 / 2;
            canvas.drawRect(left2, top1, right2, bottom1, sharedPaint);
            canvas.drawText("均线", right2 + height1 / 2, bottom1, sharedPaint);
            avgLabelRight = (int) (right2 + sharedPaint.measureText("均线")) + height1 / 2 * 2;
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * A plain thumbnail chart: a white background, a 4 by 4 grid, and the price and average lines.
     * It uses the outer view's stockData, price bounds and market type, and writes the outer
     * pointCount.
     */
    class MinLineThumbView extends View {

        Rect bounds;
        /**
         * These sums are fields and are not reset by a draw, so they keep adding across onDraw
         * calls on the same thumb view.
         */
        float totalValue = 0, totalVolume = 0;
        int width, height;

        public MinLineThumbView(Context context) {
            super(context);
            // The cast requires the context to be an Activity.
            DisplayMetrics dm = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);

        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            canvas.drawColor(Color.WHITE);
            Paint paint = new Paint();
            paint.setStyle(Paint.Style.STROKE);
            paint.setAntiAlias(true);
            paint.setColor(Color.BLACK);
            drawGrid(canvas, paint);
            if (null != MinLineView.this.stockData && null != MinLineView.this.stockData.realData
                    && null != MinLineView.this.stockData.vMinLine) {
                drawMinuteLine(canvas, paint);
            }
        }

        /**
         * Sets width, height and bounds, which priceToY and indexToX below read, so it must run
         * before drawMinuteLine.
         */
        private void drawGrid(Canvas canvas, Paint paint) {
            width = canvas.getWidth();
            height = canvas.getHeight();
            bounds = new Rect(0, 0, width, height);
            for (int i = 0; i < 5; i++) {
                canvas.drawLine(width / 4 * i, 0, width / 4 * i, height, paint);
            }
            for (int i = 0; i < 5; i++) {
                canvas.drawLine(0, height / 4 * i, bounds.width(), height / 4 * i, paint);
            }
        }

        /**
         * Same walk as the outer drawMinuteLine, but against bounds and always from realData,
         * starting at the open price and with no volume bars.
         */
        private void drawMinuteLine(Canvas canvas, Paint paint) {
            int x, prevX = 0, y = priceToY(MinLineView.this.stockData.realData.openPrice), prevAvgY = y;
            MinLineView.this.pointCount = MinLineView.this.stockData.vMinLine.size();
            for (int i = 0; i < MinLineView.this.pointCount; i++) {
                MinLineData data = (MinLineData) MinLineView.this.stockData.vMinLine.elementAt(i);
                totalValue += data.curvalue;
                totalVolume += data.curvol;
                x = indexToX(i);
                // 超出价格范围时沿用上一个点的位置
                int priceY;
                if (data.curp < MinLineView.this.stockData.realData.lowPrice
                        || data.curp > MinLineView.this.stockData.realData.highPrice) {
                    priceY = y;
                } else {
                    priceY = priceToY(data.curp);
                }
                float avg;
                if (data.curvalue != 0) {
                    avg = totalValue / totalVolume;
                } else {
                    avg = 0;
                }
                int avgY;
                if (avg < MinLineView.this.stockData.realData.lowPrice
                        || avg > MinLineView.this.stockData.realData.highPrice) {
                    avgY = prevAvgY;
                } else {
                    avgY = priceToY(avg);
                }
                // Unlike the outer chart, the average line here does not depend on which host is
                // set.
                if (102 != marketType && 103 != marketType) {
                    paint.setColor(Color.YELLOW);
                    canvas.drawLine(prevX, prevAvgY, x, avgY, paint);
                }
                // 画分时线
                paint.setColor(Color.rgb(156, 207, 206));
                canvas.drawLine(prevX, y, x, priceY, paint);
                prevX = x;
                y = priceY;
                prevAvgY = avgY;
            }
        }

        /**
         * Same mapping as the outer priceToY, but over the thumbnail's bounds.
         */
        private int priceToY(float price) {
            int y;
            if (MinLineView.this.maxPrice == MinLineView.this.minPrice) {
                y = bounds.top + bounds.height() - 1;
            } else {
                y = (int) ((price - MinLineView.this.minPrice) * bounds.height() / (MinLineView.this.maxPrice - MinLineView.this.minPrice));
                y = bounds.top + bounds.height() - y;
            }
            return y;
        }

        /**
         * Same 240-slot spacing as the outer indexToX, starting 1 pixel from the left edge.
         */
        private int indexToX(int i) {
            return 1 + (bounds.width() - 2) * i / 239;
        }

    }
}
