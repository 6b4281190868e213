/*
 * Paints a one-line quote strip inside a box: the label followed by labelled values taken from
 * values[], formatted by the handler's drawIndicatorValue methods. In ADL mode it calls
 * adlPage.paintCell instead. Callers fill values and label directly; init and reset5 empty them.
 * When the main chart state is 2 the captions switch to open/high/low/close, and otherwise they
 * show price, change, change rate and average. The market kind picks a few alternate captions.
 */
package com.QL.QLRYHAndroid.tzt.android.chart;

import com.QL.QLRYHAndroid.tzt.android.common.AppConfig;
import com.QL.QLRYHAndroid.tzt.android.common.Canvas2;
import com.QL.QLRYHAndroid.tzt.android.common.PacketBits;
import com.QL.QLRYHAndroid.tzt.android.common.Region;
import com.QL.QLRYHAndroid.tzt.android.protocol.QueryResponse;

public class PriceInfoPanel extends TreeNode {
    /**
     * drawRows reads indexes 0 to 5: [0] price or open, [1] change or high, [2] low, [3] average
     * or close, and [4] and [5] the two trailing fields.
     */
    public int[] values;
    public String label;
    public int mode;

    public PriceInfoPanel() {
        this.values = new int[7];
    }

    /**
     * Uses a null parent, empties the label and values and enables the panel so that onConfigure
     * will draw.
     */
    public void init(Region region, ChartController controller) {
        init(region, controller, null);
        this.label = "";
        AppConfig.clearIntsFrom(this.values, 0);
        this.enabled = true;
    }

    public void reset5() {
        this.label = "";
        AppConfig.clearIntsFrom(this.values, 0);
    }

    @Override
    public void onConfigure(Canvas2 canvas) {
        // This is the field count handed to drawRows. It becomes 6 in market mode when the market
        // params are kind 0, so drawRows then runs k from 0 to 5.
        int rowCount = 5;
        if ((!isEnabled()) || (Region.isEmpty(this.params))) {
            return;
        }
        TradeTabs mainChart = this.handler.getMainChart();
        if (mainChart == null) {
            return;
        }
        // x and y are used only by the ADL branch.
        int x = this.params.left + 2;
        int y = this.params.top;
        canvas.drawRect(this.params, this.style.darkRedColor);
        if ((mainChart.isPriceMode()) || (mainChart.isMarketMode())) {
            // index quotes get one extra row
            if (this.mode != 0) {
                drawRows(canvas, this.params.left, this.params.top, this.params.right, this.params.bottom, 1, (!mainChart.isPriceMode()) && (this.handler.getMainChart().getMarketParams().isKind((short) 0)) ? 6 : rowCount, this.style.darkRedColor);
            } else {
                drawRows(canvas, this.params.left, this.params.top, this.params.right, this.params.bottom, 1, (!mainChart.isPriceMode()) && (this.handler.getMainChart().getMarketParams().isKind((short) 0)) ? 6 : rowCount, this.style.darkRedColor);
            }
        } else if (mainChart.isAdlMode()) {
            if (mainChart.adlPage != null) {
                mainChart.adlPage.paintCell(canvas, x, y, this.style.darkRedColor);
            }
        }
    }

    /**
     * Draws a rectangle outline; the left edge runs one pixel past bottom.
     */
    public static void drawFrame(Canvas2 canvas, int left, int top, int right, int bottom, int color) {
        canvas.setColor(color);
        canvas.drawLine(left, top, left, bottom + 1);
        canvas.drawLine(left, top, right, top);
        canvas.drawLine(right, top, right, bottom);
        canvas.drawLine(right, bottom, left, bottom);
    }

    /**
     * Lays fields out left to right on one text line at top. i is the running x and j is the
     * width of the previous field plus its gap. fieldCount is the field count and borderColor the
     * border color.
     */
    public void drawRows(Canvas2 canvas, int left, int top, int right, int bottom, int paramInt5, int fieldCount, int borderColor) {
        TradeTabs mainChart = this.handler.getMainChart();
        QueryResponse stock = this.handler.getActiveStock();
        int i = left;
        int j = 0;

        int seq;
        short securityType;
        short marketCode;
        // With no active stock the defaults are seq 0, market code 1000 and security type 0.
        if (stock != null) {
            seq = stock.seq;
            marketCode = AppConfig.getMarketCode(stock.header.code);
            securityType = AppConfig.resolveSecurityType(stock.header, seq);
        } else {
            securityType = 0;
            marketCode = 1000;
            seq = 0;
        }

        short marketKind = mainChart.getMarketParams().getKind();
        short state = mainChart.getState();
        // Each field first adds the previous j to i, then draws its caption. i is set to the value
        // start, so the next field starts after the value plus its gap. For example, i = 40 with a
        // 12-pixel caption gives n = 54; a 30-pixel value gives j = 32, and the next field starts
        // at 86.
        for (int k = 0; k < fieldCount; k++) {
            if (k == 0) {
                i += j + 2;
                String str = this.label;
                int m = this.style.yellowColor;
                j = canvas.drawText(i, top + 0, str, m, 0) + 2;
            } else if (k == 1) {
                i += j;
                int n = i;
                String str;
                if (state == 2) {
                    str = "开";
                } else {
                    if ((marketKind != 1) && (marketKind != 2)) {
                        str = "价";
                    } else {
                        str = "指";
                    }
                }
                n += canvas.drawText(n, top, str, this.style.whiteColor, 0) + 2;
                j = this.handler.drawIndicatorValueBasic(canvas, this.values[0], seq, marketCode, securityType, n, top + 0, -1, false, true, false, false, 0) + 2;
                i = n;
            }
            if (k == 2) {
                i += j;
                int n = i;
                String str;
                if (state == 2) {
                    str = "高";
                } else {
                    str = "涨";
                }
                n += canvas.drawText(n, top, str, this.style.whiteColor, 0) + 2;
                // Outside state 2 the change value gets seq 0, and the flag state != 2 is true.
                int iValue = state == 2 ? seq : 0;

                // This field uses a gap of 4 pixels where the others use 2.
                j = 4 + this.handler.drawIndicatorValueNoHit(canvas, this.values[1], iValue, marketCode, securityType, n, top + 0, -1, false, true, state != 2, false, 0, 17);
                i = n;
            } else if (k == 3) {
                i += j;
                int n = i;
                String str;
                if (state == 2) {
                    str = "低";
                } else {
                    str = "幅";
                }
                n += canvas.drawText(n, top, str, this.style.whiteColor, 0) + 2;
                if (state == 2) {
                    j = this.handler.drawIndicatorValueBasic(canvas, this.values[2], seq, marketCode, securityType, n, top + 0, -1, false, true, false, false, 0) + 2;
                } else if ((this.values[0] <= 0) || (seq == 0)) {
                    j = this.handler.drawIndicatorValueNoHit(canvas, 0, seq, marketCode, securityType, n, top + 0, -1, false, true, false, false, 0, 16) + 2;
                } else {
                    String ratioText = AppConfig.formatPrice(this.values[1] * 100, 0, seq, 2);
                    String percentText = ratioText + '%';
                    int textColor = this.style.whiteColor;
                    if (percentText.charAt(0) == '+') {
                        textColor = this.style.upColor;
                        percentText = percentText.substring(1);
                    } else if (percentText.charAt(0) == '-') {
                        textColor = this.style.downColor;
                    } else {
                        textColor = this.style.flatColor;
                        percentText = percentText.substring(1);
                    }
                    j = canvas.drawText(n, top + 0, percentText, textColor, 0) + 2;
                }
                i = n;
            } else if (k == 4) {
                i += j;
                int n = i;
                String str;
                if (state == 2) {
                    str = "收";
                } else {
                    if ((marketKind != 1) && (marketKind != 2)) {
                        str = "均";
                    } else {
                        str = "手";
                    }
                }
                n += canvas.drawText(n, top, str, this.style.whiteColor, 0) + 2;
                // State 2 or market kind 0 formats with the stock's seq, market and type.
                // Otherwise fixed arguments 0, 1, 0 and white are used.
                if ((state == 2) || (marketKind == 0)) {
                    j = this.handler.drawIndicatorValueBasic(canvas, this.values[3], seq, marketCode, securityType, n, top + 0, -1, false, true, false, false, 0) + 2;
                } else {
                    j = this.handler.drawIndicatorValueBasic(canvas, this.values[3], 0, 1, 0, n, top + 0, this.style.whiteColor, false, true, false, false, 0) + 2;
                }
                i = n;
            } else if (k == 5) {
                // A stock whose code shares its top nibble with (short)-32768 skips this field and
                // uses no width.
                boolean skipField = (stock != null) && PacketBits.sameTopNibble(stock.header.code, (short) -32768);
                if (!skipField) {
                    i += j;
                    int n = i;
                    String str = "手";
                    n += canvas.drawText(n, top, str, this.style.whiteColor, 0) + 2;
                    j = this.handler.drawIndicatorValueBasic(canvas, this.values[4], 0, 1, 0, n, top + 0, this.style.whiteColor, false, true, false, false, 0) + 2;
                    i = n;
                }
            } else if (k == 6) {
                i += j;
                int n = i;
                String str = "成";
                n += canvas.drawText(n, top, str, this.style.whiteColor, 0) + 2;
                j = this.handler.drawIndicatorValueBasic(canvas, this.values[5], 0, 1, 0, n, top + 0, -1, false, true, false, false, 0) + 2;
                i = n;
            }
        }
        // The top and right edges are drawn after the text, in borderColor.
        canvas.setColor(borderColor);
        canvas.drawLine(left, bottom, left, bottom);
        canvas.drawLine(left, top, right, top);
        canvas.drawLine(right, top, right, bottom);
    }

    @Override
    public void setParams(Region region) {
        // The region is copied even when empty; onConfigure then draws nothing.
        this.params = new Region(region);
    }
}
