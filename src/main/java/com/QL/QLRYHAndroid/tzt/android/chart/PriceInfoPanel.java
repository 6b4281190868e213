package com.QL.QLRYHAndroid.tzt.android.chart;

import com.QL.QLRYHAndroid.tzt.android.common.AppConfig;
import com.QL.QLRYHAndroid.tzt.android.common.Canvas2;
import com.QL.QLRYHAndroid.tzt.android.common.PacketBits;
import com.QL.QLRYHAndroid.tzt.android.common.Region;
import com.QL.QLRYHAndroid.tzt.android.protocol.QueryResponse;

/**
 * Draws one line of quote fields across the top of its region, using label and the slots of
 * values; drawRows reads slots 0 to 5.
 */
public class PriceInfoPanel extends TreeNode {
    public int[] values;
    public String label;
    public int mode;

    public PriceInfoPanel() {
        this.values = new int[7];
    }

    /**
     * Clears the label and values and enables the panel, so onConfigure draws again after this
     * call.
     */
    public void init(Region paramRegion, ChartController paramPwdModifyRequest) {
        init(paramRegion, paramPwdModifyRequest, null);
        this.label = "";
        AppConfig.clearIntsFrom(this.values, 0);
        this.enabled = true;
    }

    /**
     * Clears the label and values but leaves enabled as it was.
     */
    public void reset5() {
        this.label = "";
        AppConfig.clearIntsFrom(this.values, 0);
    }

    @Override
    public void onConfigure(Canvas2 paramCanvas2) {
        // Field count for drawRows. Fields 0 to 4 are drawn for 5; a count of 6 adds field 5.
        int rowCount = 5;
        // Nothing is drawn when the panel is disabled or its region is empty.
        if ((!isEnabled()) || (Region.isEmpty(this.params))) {
            return;
        }
        // The main chart's mode decides what is drawn, so without it nothing is drawn.
        TradeTabs localTradeTabs = this.handler.getMainChart();
        if (localTradeTabs == null) {
            return;
        }
        // x and y are only used by the adl page; the field strip takes its position from params.
        int x = this.params.left + 2;
        int y = this.params.top;
        paramCanvas2.drawRect(this.params, this.style.darkRedColor);
        // Six fields only outside price mode when the market kind is 0; otherwise five.
        if ((localTradeTabs.isPriceMode()) || (localTradeTabs.isMarketMode())) {
            // index quotes get one extra row
            if (this.mode != 0) {
                drawRows(paramCanvas2, this.params.left, this.params.top, this.params.right, this.params.bottom, 1, (!localTradeTabs.isPriceMode()) && (this.handler.getMainChart().getMarketParams().isKind((short) 0)) ? 6 : rowCount, this.style.darkRedColor);
            } else {
                drawRows(paramCanvas2, this.params.left, this.params.top, this.params.right, this.params.bottom, 1, (!localTradeTabs.isPriceMode()) && (this.handler.getMainChart().getMarketParams().isKind((short) 0)) ? 6 : rowCount, this.style.darkRedColor);
            }
        } else if (localTradeTabs.isAdlMode()) {
            if (localTradeTabs.adlPage != null) {
                localTradeTabs.adlPage.paintCell(paramCanvas2, x, y, this.style.darkRedColor);
            }
        }
    }

    /**
     * Outlines a rectangle in the given color. The left edge runs to bottom + 1, one pixel longer
     * than the right edge.
     */
    public static void drawFrame(Canvas2 paramCanvas2, int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5) {
        paramCanvas2.setColor(paramInt5);
        paramCanvas2.drawLine(paramInt1, paramInt2, paramInt1, paramInt4 + 1);
        paramCanvas2.drawLine(paramInt1, paramInt2, paramInt3, paramInt2);
        paramCanvas2.drawLine(paramInt3, paramInt2, paramInt3, paramInt4);
        paramCanvas2.drawLine(paramInt3, paramInt4, paramInt1, paramInt4);
    }

    /**
     * Lays fields out left to right on one text line at paramInt2. i is the running x and j is the
     * width of the previous field plus its gap. paramInt6 is the field count and paramInt7 the
     * border color.
     */
    public void drawRows(Canvas2 paramCanvas2, int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5, int paramInt6, int paramInt7) {
        TradeTabs localTradeTabs = this.handler.getMainChart();
        QueryResponse localQueryResponse = this.handler.getActiveStock();
        int i = paramInt1;
        int j = 0;

        int seq;
        short s3;
        short s1;
        // With no active stock, values are formatted with seq 0, market code 1000 and type 0.
        if (localQueryResponse != null) {
            seq = localQueryResponse.seq;
            s1 = AppConfig.getMarketCode(localQueryResponse.header.code);
            s3 = AppConfig.resolveSecurityType(localQueryResponse.header, seq);
        } else {
            s3 = 0;
            s1 = 1000;
            seq = 0;
        }

        short s2 = localTradeTabs.getMarketParams().getKind();
        // State 2 switches every field to a second set of labels and, for fields 2 to 4, to other
        // value slots or formatting.
        short s5 = localTradeTabs.getState();
        for (int k = 0; k < paramInt6; k++) {
            if (k == 0) {
                i += j + 2;
                String str = this.label;
                Canvas2 localCanvas2 = paramCanvas2;
                int m = this.style.yellowColor;
                j = localCanvas2.drawText(i, paramInt2 + 0, str, m, 0) + 2;
            } else if (k == 1) {
                i += j;
                int n = i;
                Canvas2 localCanvas21 = paramCanvas2;
                String str;
                if (s5 == 2) {
                    str = "开";
                } else {
                    if ((s2 != 1) && (s2 != 2)) {
                        str = "价";
                    } else {
                        str = "指";
                    }
                }
                // n moves past the label plus a 2 px gap. i is then set to n so the next field
                // starts after this value's width j.
                n += localCanvas21.drawText(n, paramInt2, str, this.style.whiteColor, 0) + 2;
                j = this.handler.drawIndicatorValueBasic(paramCanvas2, this.values[0], seq, s1, s3, n, paramInt2 + 0, -1, false, true, false, false, 0) + 2;
                i = n;
            }
            if (k == 2) {
                i += j;
                int n = i;
                Canvas2 localCanvas22 = paramCanvas2;
                String str;
                if (s5 == 2) {
                    str = "高";
                } else {
                    str = "涨";
                }
                n += localCanvas22.drawText(n, paramInt2, str, this.style.whiteColor, 0) + 2;
                // Only state 2 formats values[1] with the stock's seq; otherwise 0 is passed.
                int iValue = s5 == 2 ? seq : 0;

                // This field reserves 4 px after its value instead of 2.
                j = 4 + this.handler.drawIndicatorValueNoHit(paramCanvas2, this.values[1], iValue, s1, s3, n, paramInt2 + 0, -1, false, true, s5 != 2, false, 0, 17);
                i = n;
            } else if (k == 3) {
                i += j;
                int n = i;
                Canvas2 localCanvas22 = paramCanvas2;
                String str;
                if (s5 == 2) {
                    str = "低";
                } else {
                    str = "幅";
                }
                n += localCanvas22.drawText(n, paramInt2, str, this.style.whiteColor, 0) + 2;
                // In state 2 this field shows values[2]; otherwise it shows a percentage built
                // from values[1].
                if (s5 == 2) {
                    j = this.handler.drawIndicatorValueBasic(paramCanvas2, this.values[2], seq, s1, s3, n, paramInt2 + 0, -1, false, true, false, false, 0) + 2;
                } else if ((this.values[0] <= 0) || (seq == 0)) {
                    j = this.handler.drawIndicatorValueNoHit(paramCanvas2, 0, seq, s1, s3, n, paramInt2 + 0, -1, false, true, false, false, 0, 16) + 2;
                } else {
                    String str2 = AppConfig.formatPrice(this.values[1] * 100, 0, seq, 2);
                    String str3 = str2 + '%';
                    int i2 = this.style.whiteColor;
                    // The sign picks the color. '+' is stripped, '-' is kept, and any other first
                    // character is dropped and the flat color is used.
                    if (str3.charAt(0) == '+') {
                        i2 = this.style.upColor;
                        str3 = str3.substring(1);
                    } else if (str3.charAt(0) == '-') {
                        i2 = this.style.downColor;
                    } else {
                        i2 = this.style.flatColor;
                        str3 = str3.substring(1);
                    }
                    j = paramCanvas2.drawText(n, paramInt2 + 0, str3, i2, 0) + 2;
                }
                i = n;
            } else if (k == 4) {
                i += j;
                int n = i;
                Canvas2 localCanvas22 = paramCanvas2;
                String str;
                if (s5 == 2) {
                    str = "收";
                } else {
                    if ((s2 != 1) && (s2 != 2)) {
                        str = "均";
                    } else {
                        str = "手";
                    }
                }
                n += localCanvas22.drawText(n, paramInt2, str, this.style.whiteColor, 0) + 2;
                // Stock formatting is used only in state 2 or for kind 0. Otherwise values[3] is
                // drawn with seq 0, market 1, type 0 and zeroColor.
                if ((s5 == 2) || (s2 == 0)) {
                    j = this.handler.drawIndicatorValueBasic(paramCanvas2, this.values[3], seq, s1, s3, n, paramInt2 + 0, -1, false, true, false, false, 0) + 2;
                } else {
                    j = this.handler.drawIndicatorValueBasic(paramCanvas2, this.values[3], 0, 1, 0, n, paramInt2 + 0, this.style.whiteColor, false, true, false, false, 0) + 2;
                }
                i = n;
            } else if (k == 5) {
                // Field 5 is skipped when the type code shares its top nibble with (short) -32768;
                // i and j then stay unchanged.
                boolean bool = (localQueryResponse != null) && PacketBits.sameTopNibble(localQueryResponse.header.code, (short) -32768);
                if (!bool) {
                    i += j;
                    int n = i;
                    Canvas2 localCanvas22 = paramCanvas2;
                    String str = "手";
                    n += localCanvas22.drawText(n, paramInt2, str, this.style.whiteColor, 0) + 2;
                    j = this.handler.drawIndicatorValueBasic(paramCanvas2, this.values[4], 0, 1, 0, n, paramInt2 + 0, this.style.whiteColor, false, true, false, false, 0) + 2;
                    i = n;
                }
            } else if (k == 6) {
                i += j;
                int n = i;
                Canvas2 localCanvas22 = paramCanvas2;
                String str = "成";
                n += localCanvas22.drawText(n, paramInt2, str, this.style.whiteColor, 0) + 2;
                j = this.handler.drawIndicatorValueBasic(paramCanvas2, this.values[5], 0, 1, 0, n, paramInt2 + 0, -1, false, true, false, false, 0) + 2;
                i = n;
            }
        }
        // Top and right borders are drawn after the text, in the grid color.
        paramCanvas2.setColor(paramInt7);
        paramCanvas2.drawLine(paramInt1, paramInt4, paramInt1, paramInt4);
        paramCanvas2.drawLine(paramInt1, paramInt2, paramInt3, paramInt2);
        paramCanvas2.drawLine(paramInt3, paramInt2, paramInt3, paramInt4);
    }

    @Override
    public void setParams(Region paramRegion) {
        this.params = new Region(paramRegion);
    }
}
