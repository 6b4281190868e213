/*
 * Draws a three-row quote box: labelled values in the left half and, in the right half, a main
 * value with its change and percent against the stock's reference price. computeScale fills values
 * from one of two handler sources, chosen by the stock code, and marks data as clickable for some
 * codes. drawQuote draws the grid and labels first, then runs computeScale and skips the numbers
 * when no source is available. data goes to the main value's drawing call, and hitTest later posts
 * it when a touch falls inside data.info, so onConfigure resets data before each draw.
 */
package com.QL.QLRYHAndroid.tzt.android.chart;

import com.QL.QLRYHAndroid.tzt.android.common.AppConfig;
import com.QL.QLRYHAndroid.tzt.android.common.Canvas2;
import com.QL.QLRYHAndroid.tzt.android.common.KeyEvent2;
import com.QL.QLRYHAndroid.tzt.android.common.MessageDispatcher;
import com.QL.QLRYHAndroid.tzt.android.common.PacketBits;
import com.QL.QLRYHAndroid.tzt.android.common.Region;
import com.QL.QLRYHAndroid.tzt.android.protocol.ExtendedInfo;
import com.QL.QLRYHAndroid.tzt.android.protocol.QueryResponse;
import com.QL.QLRYHAndroid.tzt.android.protocol.StockSnapshot;

public class QuotePanel extends TreeNode
{
  /**
   * Passed to the handler's value drawing and to posted messages; its kind decides whether hitTest
   * reacts.
   */
  ExtendedInfo data;
  int mode;
  /**
   * Slot 0 is the main value and slots 1 to 3 are shown beside the three labels; only the first
   * four slots are written here.
   */
  int[] values = new int[9];
  /**
   * True while the panel lies over the chart (fullscreen), where layoutCharts gives it the chart's
   * whole area.
   */
  boolean covered;

  public void init(Region region, ChartController controller)
  {
    init(region, controller, null);
    this.mode = 0;
    AppConfig.clearIntsFrom(this.values, 0);
    this.data = new ExtendedInfo();
    this.enabled = true;
  }

  @Override
  public void onRelease()
  {
    // init must run again before the panel is drawn; hitTest already returns 0 while data is null.
    this.data = null;
  }

  public void clearValues()
  {
    AppConfig.clearIntsFrom(this.values, 0);
  }

  @Override
  public void onConfigure(Canvas2 canvas)
  {
    if ((canvas == null) || (!isEnabled()) || (Region.isEmpty(this.params)))
      return;
    TradeTabs mainChart = this.handler.getMainChart();
    if (mainChart == null)
      return;
    int left = this.params.left;
    int top = this.params.top;
    // Only market mode draws; data is cleared first so a hit area or kind left from the last draw
    // cannot trigger hitTest.
    if (mainChart.isMarketMode())
    {
      this.data.value = 0.0D;
      this.data.index = 0;
      this.data.info = new Region();
      this.data.kind = 0;
      drawQuote(canvas, left, top, this.params.right, this.params.bottom, 2, 3, this.style.darkRedColor);
    }
    else
    {
      if ((mainChart.isPriceMode()) || (!mainChart.isAdlMode()))
        return;
      StockGrid grid = mainChart.adlPage;
    }
  }

  public int computeScale(QueryResponse record)
  {
    short mc = record.header.code;
    int scale = 0;
    // Codes in the 4096 top-nibble family that are special packets read the touch snapshot; all
    // others read drawListener fields 3, 1, 2 and 0 into slots 0 to 3.
    if ((PacketBits.sameTopNibble(mc, (short) 4096)) && (PacketBits.isSpecialPacket(mc)))
    {
      // A missing source returns 0, which drawQuote takes as nothing to show.
      if (this.handler.touchListener == null)
        return 0;
      StockSnapshot snapshot = this.handler.touchListener;
      scale = AppConfig.getDecimalPlaces(record.header, snapshot.extra);
      this.values[0] = snapshot.low;
      this.values[1] = snapshot.open;
      this.values[2] = snapshot.high;
      this.values[3] = snapshot.code;
    }
    else
    {
      if (this.handler.drawListener == null)
        return 0;
      scale = AppConfig.getDecimalPlaces(record.header, this.handler.drawListener.getField((short)6));
      this.values[0] = this.handler.drawListener.getField((short)3);
      this.values[1] = this.handler.drawListener.getField((short)1);
      this.values[2] = this.handler.drawListener.getField((short)2);
      this.values[3] = this.handler.drawListener.getField((short)0);
    }
    // Non-special codes in the 4096 family make the quote clickable through hitTest.
    if ((PacketBits.sameTopNibble(mc, (short) 4096)) && (!PacketBits.isSpecialPacket(mc)))
      this.data.kind = 1;
    // A zero decimal count becomes 1, so only a missing source yields 0.
    if (scale == 0)
      scale = 1;
    return scale;
  }

  public void drawQuote(Canvas2 canvas, int left, int top, int right, int bottom, int columns, int rows, int lineColor)
  {
    // The active stock is stored on data, so a posted hit message carries it.
    QueryResponse stock = this.handler.getActiveStock();
    this.data.extra = stock;
    String[] labels = { "最高 ", "最低 ", "开盘 " };
    int cellHeight = this.handler.settings.heartbeatInterval;
    // The height is split into three rows, but a row is never shorter than one cell: height 60
    // gives 20, raised to 23 if heartbeatInterval is 24.
    float rowHeight = (float)(bottom - top) / 3;
    if (rowHeight < cellHeight)
      rowHeight = cellHeight - 1;
    float halfWidth = (float)(right - left) / 2;
    if ((int)(rowHeight - cellHeight) / 2 < 0)
    {
    }
    int labelX = this.handler.settings.heartbeatInterval / 2;
    int textColor = this.style.whiteColor;
    // The left-half values start at least a quarter of the width in, and further right if a label
    // is wider.
    int PriceWidth = (int)halfWidth / 2;
    int labelIndex = 0;
    float PriceX = left + halfWidth;
    // This offset centres a cell-high line of text within a row.
    int nTextY = (int)(rowHeight - this.handler.settings.heartbeatInterval) / 2;
    canvas.setColor(this.style.darkRedColor);
    canvas.drawLine((int)PriceX, top, (int)PriceX, bottom);
    canvas.drawLine(left, top, right, top);
    int row = 0;
    float rowY = top;
    while (row < 3)
    {
      if (row > 0)
      {
        canvas.setColor(this.style.darkRedColor);
        // Row separators are drawn across the left half only.
        canvas.drawLine((int)PriceX, (int)rowY, left, (int)rowY);
      }
      if (labelIndex < 3)
      {
        // the value column starts after the widest label
        PriceWidth = Math.max(canvas.drawText(left + labelX, (int)rowY + nTextY, labels[labelIndex], textColor, 0), PriceWidth);
        labelIndex++;
      }
      row++;
      rowY += rowHeight;
    }
    if ((stock != null) && (computeScale(stock) != 0))
    {
      short code = stock.header.code;
      // seq is the reference price for the change, the percent and the colouring.
      int price = stock.seq;
      short marketCode = AppConfig.getMarketCode(code);
      short type = AppConfig.resolveSecurityType(stock.header, 0);
      String priceText = AppConfig.formatPrice(this.values[0], price, marketCode, type);
      int length;
      if ((priceText != null) && (priceText.length() >= 1))
        length = priceText.length();
      else
        length = 5;
      length--;
      int textOffset = (int)(halfWidth - length * 0) / 2;
      // The main value fills the top two rows of the right half, and data goes with it to the
      // handler.
      this.handler.drawIndicatorValueEx(canvas, this.values[0], price, marketCode, type, (int)(left + halfWidth), (int)(float)top, -1, false, true, false, false, 0, 0, this.data, (int)halfWidth, (int)(2.0F * rowHeight));
      float changeX = left + halfWidth;
      float changeY = bottom - rowHeight + nTextY;
      int nUnit = 497;
      // A non-positive main value shows zero change and zero percent instead of a difference from
      // price.
      if (this.values[0] <= 0)
      {
        nUnit = 0;
        this.handler.drawIndicatorValueNoHit(canvas, 0, 0, marketCode, type, (int)changeX, (int)changeY, -1, false, true, false, false, 0, 0);
      }
      else
      {
        this.handler.drawIndicatorValueNoHit(canvas, this.values[0] - price, 0, marketCode, type, (int)changeX, (int)changeY, -1, false, true, true, false, 0, 497);
      }
      float percentX = left + halfWidth / 2.0F + halfWidth;
      float percentY = bottom - rowHeight + nTextY;
      if (this.values[0] <= 0)
      {
        this.handler.drawIndicatorValueNoHit(canvas, 0, price, marketCode, type, (int)percentX, (int)percentY, -1, false, true, false, false, 0, 0);
      }
      else
      {
        // The percent is the difference times 100 against price, at 2 decimals; the colour is up
        // above price, down below it, and white when equal.
        String checkResult = AppConfig.formatValue((this.values[0] - price) * 100, 0, price, 2, nUnit);
        canvas.drawText((int)percentX, (int)percentY, new StringBuilder(String.valueOf(checkResult)).append("%").toString(), this.values[0] > price ? this.style.upColor : this.values[0] < price ? this.style.downColor : this.style.whiteColor, 0);
      }
      float valueX = left + PriceWidth;
      float firstRowY = top + nTextY;
      // Slots 1 to 3 go beside the three labels, one row apart.
      this.handler.drawIndicatorValueBasic(canvas, this.values[1], price, marketCode, type, (int)valueX, (int)firstRowY, -1, false, true, false, false, 0);
      float secondRowY = firstRowY + rowHeight;
      this.handler.drawIndicatorValueBasic(canvas, this.values[2], price, marketCode, type, (int)valueX, (int)secondRowY, -1, false, true, false, false, 0);
      this.handler.drawIndicatorValueBasic(canvas, this.values[3], price, marketCode, type, (int)valueX, (int)(secondRowY + rowHeight), -1, false, true, false, false, 0);
    }
  }

  public void setCovered(boolean covered)
  {
    this.covered = covered;
  }

  @Override
  public void setParams(Region params)
  {
    // The caller's region itself is stored, not a copy, so later changes to it move the panel.
    this.params = params;
  }

  public boolean hasHit(int code, KeyEvent2 event)
  {
    // Hits count only when the handler reports a simple type.
    return (this.handler != null) && (this.handler.isSimpleType()) && (hitTest(code, event) > 0);
  }

  public int hitTest(int code, KeyEvent2 event)
  {
    // A touch inside data.info posts message 3813 with data and reports 1.
    if ((this.data != null) && (this.data.kind != 0) && (this.data.info.contains(event.x, event.y)))
    {
      MessageDispatcher.postMessage(3813, this.data, 7);
      return 1;
    }
    return 0;
  }
}
