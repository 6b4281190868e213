/*
 * Draws a price ruler for a chart: an even number of horizontal rows centred on a base price,
 * price or percent labels on the left, percent labels on the right, and up to three lines plotted
 * through a ChartRenderer. updateLines takes the line data and base price, derives offset (the
 * largest distance from the centre the scale must cover) and gives twice that to the series as its
 * range. setParams lays out the series bounds, and onConfigure then draws the grid through
 * drawRuler and plots the lines against the max and min it derives. drawRuler records midY, the
 * centre row's y, which onConfigure reads afterwards for the markers, so the ruler is drawn before
 * the lines.
 */
package com.QL.QLRYHAndroid.tzt.android.chart;

import com.QL.QLRYHAndroid.tzt.android.common.AppConfig;
import com.QL.QLRYHAndroid.tzt.android.common.Canvas2;
import com.QL.QLRYHAndroid.tzt.android.common.PacketBits;
import com.QL.QLRYHAndroid.tzt.android.common.Region;
import com.QL.QLRYHAndroid.tzt.android.protocol.QueryResponse;

public class PercentRuler extends TreeNode
{
  /**
   * Half the vertical range in price units; every setRange call here passes twice this value.
   */
  public int offset;
  /**
   * Base price at the middle row; the labels above and below are offsets from it.
   */
  public int center;
  /**
   * Number of points plotted from each line array.
   */
  public int period;
  int[] upperLine;
  int[] lowerLine;
  int[] extraLine;
  /**
   * Y of the centre row, written by drawRuler and read by onConfigure for the extra markers.
   */
  public int midY;
  public double ratio;
  public int sign;
  public int scale;
  /**
   * When set, the left labels show percent distance from center instead of prices.
   */
  public boolean showPercent;
  public short kind;
  public short status;
  public ChartRenderer series;

  public void init(Region region, ChartController controller)
  {
    init(region, controller, null);
    this.series = new ChartRenderer();
    this.series.load(controller);
    this.series.segmentMode = 2;
    resetState();
  }

  @Override
  public void onRelease()
  {
    resetState();
    // resetState runs first, and series is dropped afterwards; onConfigure, updateLines and
    // setParams check series for null.
    this.series = null;
  }

  public void resetState()
  {
    this.offset = 0;
    this.center = 0;
    this.period = 0;
    this.upperLine = null;
    this.lowerLine = null;
    this.extraLine = null;
    this.ratio = 0.0D;
    this.scale = 1;
    this.sign = 0;
    this.midY = 0;
    this.kind = 0;
    this.status = 0;
    this.showPercent = false;
  }

  @Override
  public void onConfigure(Canvas2 canvas)
  {
    if ((canvas == null) || (this.handler == null) || (this.series == null))
      return;
    int sections;
    // With no segment count, the rows come from the height, one per 20 units, rounded down to
    // even: height 130 gives 6.
    if (this.series.segmentCount == 0)
    {
      sections = getParams().height() / 20;
      if (sections % 2 != 0)
        --sections;
    }
    else
    {
      // the ruler needs an even number of sections around the center line
      if (this.series.segmentCount % 2 != 0)
        this.series.segmentCount--;
      sections = this.series.segmentCount;
    }
    if (this.series.segmentCount > 0)
      this.series.setRange(this.offset * 2);
    Region area = new Region(this.series.bounds);
    area.top += 0;
    // The right edge is pulled in by a config width that depends on whether kind is 0, matching
    // setParams.
    area.right -= AppConfig.getConstantZero(this.handler.settings.sessionId, isKind((short) 0) ? 5 : 7);
    // The parameters named LastLineBottom and LastLineRight receive the right and bottom edges; 8
    // sets the vertical divisions and sections sets the horizontal rows.
    drawRuler(canvas, area.left, area.top, area.right, area.bottom, 8, sections, this.style.darkRedColor);
    this.series.updatePointCount();
    // Top and bottom of the scale, rounded half up through hundredths: center 1000, 6 segments and
    // stepWidth 2.5 give 1007.5, so 100750 + 50 = 100800, which gives 1008; the minimum 992.5
    // becomes 99300, which gives 993.
    this.series.maxValue = ((int)((this.center + this.series.segmentCount / 2 * this.series.stepWidth) * 100.0F + 50.0F) / 100);
    this.series.minValue = ((int)((this.center - this.series.segmentCount / 2 * this.series.stepWidth) * 100.0F + 50.0F) / 100);
    QueryResponse stock = this.handler.getActiveStock();
    short code;
    // Without an active stock the code defaults to 4096 for the nibble checks below.
    if (stock != null)
      code = stock.header.code;
    else
      code = 4096;
    boolean hasLowNibble = PacketBits.getLowNibble(code) != 0;
    // The lower line is drawn in two cases, and both need lowerLine. The first is kind 2 with no
    // low nibble, where the extra markers, if any, are drawn first around midY. The second is kind
    // 0 or a code with a low nibble, and only when the top nibble equals 4096.
    if ((!isKind((short) 0) && !hasLowNibble) || (this.lowerLine == null))
    {
      if ((isKind((short) 2)) && (this.lowerLine != null))
      {
        if (this.extraLine != null)
          this.series.drawMarkers(canvas, 1, this.style.upColor, this.style.downColor, this.extraLine, 200, this.midY, this.period);
        this.series.drawPolyline(canvas, 1, this.style.whiteLineColor, this.lowerLine, this.series.maxValue, this.series.minValue, this.period);
      }
    }
    else if (PacketBits.getTopNibble(code) == 4096)
    {
      this.series.drawPolyline(canvas, 1, this.style.whiteLineColor, this.lowerLine, this.series.maxValue, this.series.minValue, this.period);
    }
    // The upper line is drawn in yellow whenever it is set, whatever the kind and code.
    if (this.upperLine != null)
      this.series.drawPolyline(canvas, 1, this.style.yellowTextColor, this.upperLine, this.series.maxValue, this.series.minValue, this.period);
  }

  public void setExtraLine(int ext[])
  {
    this.extraLine = ext;
  }

  public void updateLines(int[] PrevClose, int[] CurDPrice, int BaseVol, int nDayNums, int nLowB, int nHightB, int BasePrice)
  {
    if ((this.series == null) || (PrevClose == null) || (CurDPrice == null))
      return;
    // Nothing changes unless the main chart has a current record; its header sets the decimals and
    // market code used by the labels.
    QueryResponse r = this.handler.getMainChart().getCurrentRecord();
    int IncrTimes;
    if (r != null)
    {
      this.series.decimals = AppConfig.resolveSecurityType(r.header, 0);
      this.series.marketCode = AppConfig.getMarketCode(r.header.code);
      setParams((Region) null);
      // Zero days clears the scale; a stepWidth of 0 also makes drawRuler skip the labels above
      // and below the centre row.
      if (nDayNums == 0)
      {
        this.offset = 0;
        this.center = 0;
        AppConfig.clearIntsFrom(this.upperLine, 0);
        AppConfig.clearIntsFrom(this.lowerLine, 0);
        this.series.stepWidth = 0.0F;
      }
      else
      {
        this.period = nDayNums;
        this.upperLine = PrevClose;
        this.lowerLine = CurDPrice;
        this.center = BasePrice;
        // IncrTimes is the smallest half-range allowed: unit times half the segments, rounded. For
        // example, priceValue 100 at 2 decimals gives unit 1, and with 6 segments and center 1000,
        // (int)(3 + 1000 + 0.5) - 1000 = 3.
        if (this.series.decimals > 0)
        {
          double unit = this.series.priceValue / Math.pow(10.0D, this.series.decimals);
          double base = this.center;
          IncrTimes = (int)(unit * (this.series.segmentCount / 2) + base + 0.5D) - this.center;
        }
        else
        {
          IncrTimes = 0;
        }
        // With equal bounds, offset is the larger deviation of the two lines from center, halved
        // when it equals center: center 1000 with a deviation of 1000 gives 500.
        if (nLowB == nHightB)
        {
          int upperDeviation = this.series.maxDeviation(this.upperLine, 0, this.period, this.center, 0);
          int lowerDeviation = this.series.maxDeviation(this.lowerLine, 0, this.period, this.center, 0);
          this.offset = Math.max(upperDeviation, lowerDeviation);
          if (this.offset == this.center)
            this.offset /= 2;
        }
        else
        {
          // Otherwise the bounds are measured from center: center 1000, nLowB 1030 and nHightB 960
          // give max(30, 40) = 40, raised to the lower line's deviation if that is larger.
          this.offset = Math.max(Math.max(nLowB - this.center, this.center - nHightB), this.series.maxDeviation(this.lowerLine, 0, this.period, this.center, 0));
        }
        // Raising offset to IncrTimes keeps a minimum spread even when the lines are flat.
        if (this.offset < IncrTimes)
          this.offset = IncrTimes;
        this.series.setRange(this.offset * 2);
      }
    }
  }

  @Override
  public void setParams(Region params)
  {
    // An empty region keeps the stored params, and only the series layout is refreshed.
    if (!Region.isEmpty(params))
      this.params = new Region(params);
    if (this.series != null)
    {
      Region area = new Region(this.params);
      // The series area starts below the top by a config amount derived from heartbeatInterval,
      // and it loses the same right-hand width as in onConfigure.
      area.top += AppConfig.getConstantOne(this.handler.settings.heartbeatInterval, 0);
      area.right -= AppConfig.getConstantZero(this.handler.settings.sessionId, isKind((short) 0) ? 5 : 7);
      this.series.setBounds(area);
      if (this.series.segmentCount > 0)
        this.series.setRange(this.offset * 2);
    }
  }

  public void drawRuler(Canvas2 canvas, int cx, int cy, int LastLineBottom, int LastLineRight, int nSecNum, int VolumeHeight, int ColorID)
  {
    try
    {
      // Zero rows would divide by zero in the spacing below.
      if (VolumeHeight == 0)
        return;
      // Spacing is kept in hundredths to limit rounding: top 0, bottom 150 and 6 rows give 2500,
      // so the rows fall at 0, 25, ... 150.
      int dstLineTop = (LastLineRight - cy) * 100 / VolumeHeight;
      int oneSecNum = (LastLineBottom - cx) * 100 / nSecNum;
      canvas.setColor(ColorID);
      int i = 0;
      while (i < nSecNum)
      {
        // Even divisions are solid and odd ones dashed; with 8 divisions the right edge is not
        // among them and is drawn after the loop.
        if (i % 2 == 0)
          canvas.drawLine(cx + i * oneSecNum / 100, cy, cx + i * oneSecNum / 100, LastLineRight);
        else
          canvas.drawDashedLine(cx + i * oneSecNum / 100, cy, cx + i * oneSecNum / 100, LastLineRight);
        i += 1;
      }
      // The height of one CJK glyph is used as the text height for centring labels.
      int textHeight = canvas.measureText("\u4e2d").y;
      // number of steps between the current row and the center line
      short step = (short)(VolumeHeight / 2);
      int row = 0;
      while (row <= VolumeHeight)
      {
        int realDstY = cy + row * dstLineTop / 100;
        int SURE_TOP = VolumeHeight / 2;
        if (row < SURE_TOP)
        {
          canvas.setColor(ColorID);
          canvas.drawLine(cx, realDstY, LastLineBottom, realDstY);
          if ((this.series != null) && (this.series.stepWidth != 0.0F))
          {
            int labelY = realDstY - textHeight / 2;
            // The top label starts at the top edge rather than half a text height above it.
            if (row == 0)
              labelY = cy;
            if (this.style.styleParams.isPriceShown())
            {
              if (this.showPercent)
              {
                // Percent distance from center: stepWidth 5, step 2 and center 1000 give 1.00.
                double percent = Math.abs(this.series.stepWidth * step / this.center) * 100.0F;
                String text = new StringBuilder(String.valueOf(NumberFormatter.formatRounded(percent, 2))).append("%").toString();
                this.handler.drawLabel(canvas, text, cx - 2, labelY, this.style.upColor, false, true, true, this.style.styleParams.isRateShown(), 0);
              }
              else
                this.handler.drawIndicatorValueBasic(canvas, this.center + (int)(this.series.stepWidth * step), 0, this.series.marketCode, this.series.decimals, cx - 2, labelY, this.style.upColor, false, true, false, this.style.styleParams.isRateShown(), 0);
            }
            if (this.style.styleParams.isRateShown())
            {
              double percent = Math.abs(this.series.stepWidth * step / this.center) * 100.0F;
              canvas.drawText(LastLineBottom + 2, labelY, new StringBuilder(String.valueOf(NumberFormatter.formatRounded(percent, 2))).append("%").toString(), this.style.upColor, 0);
            }
            step = (short)(step - 1);
          }
        }
        else if (row > SURE_TOP)
        {
          canvas.setColor(ColorID);
          canvas.drawLine(cx, realDstY, LastLineBottom, realDstY);
          int labelY = realDstY - textHeight / 2;
          // The bottom label sits a full text height above the last line, so it stays inside the
          // area.
          if (row == VolumeHeight)
            labelY = realDstY - textHeight;
          if ((this.series != null) && (this.series.stepWidth != 0.0F))
          {
            if (this.style.styleParams.isPriceShown())
            {
              if (this.showPercent)
              {
                double percent = Math.abs(this.series.stepWidth * step / this.center) * 100.0F;
                String text = new StringBuilder(String.valueOf(NumberFormatter.formatRounded(percent, 2))).append("%").toString();
                this.handler.drawLabel(canvas, text, cx - 2, labelY, this.style.downColor, false, true, true, this.style.styleParams.isRateShown(), 0);
              }
              else
                this.handler.drawIndicatorValueBasic(canvas, this.center - (int)(this.series.stepWidth * step), 0, this.series.marketCode, this.series.decimals, cx - 2, labelY, this.style.downColor, false, true, false, this.style.styleParams.isRateShown(), 0);
            }
            if (this.style.styleParams.isRateShown())
            {
              double percent = Math.abs(this.series.stepWidth * step / this.center) * 100.0F;
              canvas.drawText(LastLineBottom + 2, labelY, new StringBuilder(String.valueOf(NumberFormatter.formatRounded(percent, 2))).append("%").toString(), this.style.downColor, 0);
            }
            step = (short)(step + 1);
          }
        }
        else if (row == SURE_TOP)
        {
          canvas.setColor(ColorID);
          canvas.drawLine(cx, realDstY, LastLineBottom, realDstY);
          this.midY = realDstY;
          int labelY = realDstY - textHeight / 2;
          if (this.style.styleParams.isPriceShown())
          {
            if (this.showPercent)
            {
              double percent = Math.abs(this.series.stepWidth * step / this.center) * 100.0F;
              String text = new StringBuilder(String.valueOf(NumberFormatter.formatRounded(percent, 2))).append("%").toString();
              this.handler.drawLabel(canvas, text, cx - 2, labelY, this.style.flatColor, false, true, true, this.style.styleParams.isRateShown(), 0);
            }
            else
              this.handler.drawIndicatorValueBasic(canvas, this.center, 0, this.series.marketCode, this.series.decimals, cx - 2, labelY, this.style.flatColor, false, true, false, this.style.styleParams.isRateShown(), 0);
          }
          if (this.style.styleParams.isRateShown())
            canvas.drawText(LastLineBottom + 2, labelY, "0.00%", this.style.flatColor, 0);
          // Below the centre, steps count up again from 1.
          step = 1;
        }
        row += 1;
      }
      canvas.setColor(ColorID);
      // Bottom and right borders close the grid.
      canvas.drawLine(cx, LastLineRight, LastLineBottom, LastLineRight);
      canvas.drawLine(LastLineBottom, cy, LastLineBottom, LastLineRight);
      return;
    }
    catch (NullPointerException e)
    {
    }
  }

  public boolean isActive()
  {
    // Statuses 1 through 5 count as active; 0 and any other value do not.
    return (this.status == 1) || (this.status == 2) || (this.status == 3) || (this.status == 4) || (this.status == 5);
  }

  public ChartRenderer getSeries()
  {
    return this.series;
  }

  public void setKind(short kind)
  {
    this.kind = kind;
  }

  public short getKind()
  {
    return this.kind;
  }

  public boolean isKind(short kind)
  {
    return this.kind == kind;
  }

  public void setStatus(short status)
  {
    this.status = status;
  }

  public int getStatus()
  {
    return this.status;
  }

  public boolean isStatus(short status)
  {
    return this.status == status;
  }

  /** The grid is drawn dashed when the line-type setting asks for it. */
  public boolean isDashedStyle() {
    return this.style.styleParams.getLineType() != 0;
  }
}
