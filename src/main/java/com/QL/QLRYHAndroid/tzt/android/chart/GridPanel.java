/*
 * Draws a chart panel made of a 4-row grid with scale labels, plus bars that a ChartRenderer draws
 * from the xs and ys arrays. attach must run first, because it creates the renderer that every
 * later call uses. setParams passes the inset drawing area to the renderer. setData stores the
 * arrays and gets a new scrollOffset from the renderer's computeRange. onConfigure then draws the
 * grid and the bars from that shared state, and the grid labels are also derived from
 * scrollOffset.
 */
package com.QL.QLRYHAndroid.tzt.android.chart;

import com.QL.QLRYHAndroid.tzt.android.common.AppConfig;
import com.QL.QLRYHAndroid.tzt.android.common.Canvas2;
import com.QL.QLRYHAndroid.tzt.android.common.PacketBits;
import com.QL.QLRYHAndroid.tzt.android.common.Point2;
import com.QL.QLRYHAndroid.tzt.android.common.Region;
import com.QL.QLRYHAndroid.tzt.android.protocol.QueryResponse;

public class GridPanel extends TreeNode {
    ChartRenderer lineDrawer;
    int index;
    int[] xs;
    int[] ys;
    /**
     * The offset returned by computeRange, passed to drawBars as the scroll position. drawGrid
     * divides it by 4 to make the row labels.
     */
    int scrollOffset;
    int count;

    /**
     * Sets up the tree node, empties the data state and creates a renderer loaded with the
     * controller. setData and setParams only reach the renderer after this call.
     */
    public void attach(Region region, ChartController controller, TreeNode parent) {
        init(region, controller, parent);
        this.scrollOffset = 0;
        this.count = 0;
        this.xs = null;
        this.ys = null;
        this.index = 0;
        this.lineDrawer = new ChartRenderer();
        this.lineDrawer.load(controller);
    }

    /**
     * Clears the counters but keeps the array references, handing them to AppConfig.clearIntsFrom
     * instead of setting them to null as setData does for a count of 0.
     */
    public void reset6() {
        this.scrollOffset = 0;
        this.count = 0;
        this.index = 0;
        AppConfig.clearIntsFrom(this.xs, 0);
        AppConfig.clearIntsFrom(this.ys, 0);
    }

    @Override
    public void onRelease() {
        // After this call onConfigure returns early, because lineDrawer is null.
        this.lineDrawer = null;
        this.xs = null;
        this.ys = null;
    }

    @Override
    public void onConfigure(Canvas2 canvas) {
        if (canvas == null) {
            return;
        }
        if ((!isEnabled()) || (this.lineDrawer == null)) {
            return;
        }
        // These are the same inset bounds that setParams gives the renderer, so grid and bars
        // cover one area. The top offset and right inset come from the settings status, with 5 or
        // 7 passed depending on whether indicator 0 is supported.
        Region bounds = new Region(this.params);
        bounds.top += AppConfig.getConstantOne(this.handler.settings.status, 0);
        bounds.right -= AppConfig.getConstantZero(this.handler.settings.status, this.handler.supportsIndicator((short) 0) ? 5 : 7);
        // The grid is drawn only outside fullscreen. In fullscreen the bars are drawn at alpha
        // 100, and the alpha is set back to 255 afterwards.
        if (!this.handler.isFullscreenMode()) {
            drawGrid(canvas, bounds.left, bounds.top, bounds.right, bounds.bottom, 8, 2, this.style.darkRedColor);
        }
        // Bars need both arrays; setData with a count of 0 sets both to null.
        if ((this.xs == null) || (this.ys == null)) {
            return;
        }
        if (this.handler.isFullscreenMode()) {
            canvas.setAlpha(100);
        }
        this.lineDrawer.drawBars(canvas, this.index, this.xs, this.ys, this.scrollOffset, 0, this.count);
        if (this.handler.isFullscreenMode()) {
            canvas.setAlpha(255);
        }
    }

    /**
     * i and j are the row height and column width times 100, so integer division keeps two
     * decimals: a height of 203 gives i = 5075, and row 1 lands 50 pixels below top. A paramInt6
     * of 0 skips the whole grid, and a NullPointerException ends drawing without an error.
     */
    private void drawGrid(Canvas2 canvas, int left, int top, int right, int bottom, int columns, int paramInt6, int color) {
        if (paramInt6 == 0) {
            return;
        }
        try {
            int i = (bottom - top) * 100 / 4;
            int j = (right - left) * 100 / columns;
            canvas.setColor(color);
            canvas.drawLine(left, top, left, bottom);
            // Solid style hands the vertical lines to drawTimeAxis. Dashed style draws even
            // columns solid and odd columns dashed; with a width of 400 and 8 columns, j = 5000
            // and column 3 sits at left + 150.
            if (!((PercentRuler) this.parent).isDashedStyle()) {
                this.lineDrawer.drawTimeAxis(canvas, left, top, right, bottom, columns, 4, color);
            } else {
                canvas.setColor(color);
                for (int k = 0; k < columns; k++) {
                    if (k % 2 == 0) {
                        canvas.drawLine(left + k * j / 100, top, left + k * j / 100, bottom);
                    } else {
                        canvas.drawDashedLine(left + k * j / 100, top, left + k * j / 100, bottom);
                    }
                }
            }
            // With no active stock the code defaults to 4096. When the top-nibble test returns
            // 4096 and the low nibble is neither 0 nor 3, labels get an extra division by 100, so
            // a scrollOffset of 80000 gives k = 200 instead of 20000.
            short typeCode = 4096;
            QueryResponse stock = this.handler.getActiveStock();
            if (stock != null) {
                typeCode = stock.header.code;
            }
            short s = (short) PacketBits.getLowNibble(typeCode);
            int k;
            if ((PacketBits.getTopNibble(typeCode) != 4096) || (s == 0) || (s == 3)) {
                k = this.scrollOffset / 4;
            } else {
                k = this.scrollOffset / 4 / 100;
            }
            // The label height comes from one wide character. When zsFlag is set, the label is
            // measured again and moved left of the grid by its own width.
            Point2 textSize = canvas.measureText("中");
            int m = 4;
            for (int n = 0; n < 4; n++) {
                int rowY = n * i / 100 + top;
                canvas.setColor(color);
                canvas.drawLine(left, rowY, right, rowY);
                // Labels appear only on rows 0 and 2, as k*4 and k*2 (k = 200 gives "800" and
                // "400"). No labels are drawn while k is not positive.
                if (k > 0) {
                    if ((n == 0) || (n == 2)) {
                        int multiplier = m - n;
                        String str = new StringBuilder(String.valueOf(k * multiplier)).toString();
                        int labelX = left;
                        if (this.style.styleParams.getZsFlag() != 0) {
                            textSize = canvas.measureText(str);
                            labelX -= textSize.x;
                        }
                        int baselineY = 0;
                        if (n == 0) {
                            baselineY = rowY + textSize.y;
                        } else {
                            baselineY = rowY + textSize.y / 2;
                        }
                        // baselineY is a baseline; drawText takes the text's top, so the top label
                        // hangs from its line and the row-2 label is centred on its line.
                        canvas.drawText(labelX - 2, baselineY - textSize.y, str, this.style.whiteColor, 0);
                    }
                }
            }
            // The loop draws only rows 0 to 3, from top to three quarters of the height, so the
            // bottom edge is drawn here.
            canvas.setColor(color);
            canvas.drawLine(left, bottom, right, bottom);
        } catch (NullPointerException e) {
        }
    }

    /**
     * Nothing happens if either array is null or the renderer bounds are still empty, which is the
     * case until setParams supplies an area. A startIndex of 0 restarts from offset 0. When
     * computeRange returns a value other than the starting offset, the result is also passed
     * through scaleValue.
     */
    public void setData(int[] xValues, int[] yValues, int startIndex, int count) {
        if ((xValues == null) || (yValues == null) || (Region.isEmpty(this.lineDrawer.bounds))) {
            return;
        }
        this.count = count;
        if (this.count == 0) {
            this.scrollOffset = 0;
            this.count = 0;
            this.xs = null;
            this.ys = null;
        } else {
            this.xs = xValues;
            this.ys = yValues;
            int i = this.scrollOffset;
            if (startIndex == 0) {
                i = 0;
            }
            this.scrollOffset = this.lineDrawer.computeRange(this.xs, startIndex, count, i, 0, true);
            if (i != this.scrollOffset) {
                this.scrollOffset = this.lineDrawer.scaleValue(this.scrollOffset);
            }
        }
    }

    @Override
    public void setParams(Region region) {
        // An empty region keeps the previous params, but the inset bounds are still recomputed and
        // passed on.
        if (!Region.isEmpty(region)) {
            this.params = new Region(region);
        }
        Region bounds = new Region(this.params);
        bounds.top += AppConfig.getConstantOne(this.handler.settings.status, 0);
        bounds.right -= AppConfig.getConstantZero(this.handler.settings.status, this.handler.supportsIndicator((short) 0) ? 5 : 7);
        if (this.lineDrawer != null) {
            this.lineDrawer.setBounds(bounds);
        }
    }


}
