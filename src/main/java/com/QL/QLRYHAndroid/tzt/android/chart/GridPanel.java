package com.QL.QLRYHAndroid.tzt.android.chart;

import com.QL.QLRYHAndroid.tzt.android.common.AppConfig;
import com.QL.QLRYHAndroid.tzt.android.common.Canvas2;
import com.QL.QLRYHAndroid.tzt.android.common.PacketBits;
import com.QL.QLRYHAndroid.tzt.android.common.Point2;
import com.QL.QLRYHAndroid.tzt.android.common.Region;
import com.QL.QLRYHAndroid.tzt.android.protocol.QueryResponse;

/**
 * Draws an 8-column by 4-row grid with scale labels, then the bars held in xs/ys through
 * ChartRenderer.
 */
public class GridPanel extends TreeNode {
    ChartRenderer lineDrawer;
    int index;
    int[] xs;
    int[] ys;
    int scrollOffset;
    int count;

    /**
     * Starts with no data. A new renderer is created and loaded from the request.
     */
    public void attach(Region paramRegion, ChartController paramPwdModifyRequest, TreeNode paramTreeNode) {
        init(paramRegion, paramPwdModifyRequest, paramTreeNode);
        this.scrollOffset = 0;
        this.count = 0;
        this.xs = null;
        this.ys = null;
        this.index = 0;
        this.lineDrawer = new ChartRenderer();
        this.lineDrawer.load(paramPwdModifyRequest);
    }

    /**
     * Keeps the arrays but zeroes their contents.
     */
    public void reset6() {
        this.scrollOffset = 0;
        this.count = 0;
        this.index = 0;
        AppConfig.clearIntsFrom(this.xs, 0);
        AppConfig.clearIntsFrom(this.ys, 0);
    }

    /**
     * onConfigure returns early after this, because lineDrawer is null.
     */
    @Override
    public void onRelease() {
        this.lineDrawer = null;
        this.xs = null;
        this.ys = null;
    }

    @Override
    public void onConfigure(Canvas2 paramCanvas2) {
        if (paramCanvas2 == null) {
            return;
        }
        if ((!isEnabled()) || (this.lineDrawer == null)) {
            return;
        }
        // Works on a copy so the insets do not change params.
        Region localRegion = new Region(this.params);
        localRegion.top += AppConfig.getConstantOne(this.handler.settings.status, 0);
        localRegion.right -= AppConfig.getConstantZero(this.handler.settings.status, this.handler.supportsIndicator((short) 0) ? 5 : 7);
        if (!this.handler.isFullscreenMode()) {
            drawGrid(paramCanvas2, localRegion.left, localRegion.top, localRegion.right, localRegion.bottom, 8, 2, this.style.darkRedColor);
        }
        if ((this.xs == null) || (this.ys == null)) {
            return;
        }
        // In fullscreen the grid is skipped and the bars are drawn at alpha 100. Alpha is reset to
        // 255 so later drawing is opaque.
        if (this.handler.isFullscreenMode()) {
            paramCanvas2.setAlpha(100);
        }
        this.lineDrawer.drawBars(paramCanvas2, this.index, this.xs, this.ys, this.scrollOffset, 0, this.count);
        if (this.handler.isFullscreenMode()) {
            paramCanvas2.setAlpha(255);
        }
    }

    /**
     * Positions are kept in hundredths of a pixel to limit rounding. Example: a height of 203
     * gives i = 5075 and rows at offsets 0, 50, 101 and 152.
     */
    private void drawGrid(Canvas2 paramCanvas2, int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5, int paramInt6, int paramInt7) {
        if (paramInt6 == 0) {
            return;
        }
        try {
            int i = (paramInt4 - paramInt2) * 100 / 4;
            int j = (paramInt3 - paramInt1) * 100 / paramInt5;
            paramCanvas2.setColor(paramInt7);
            paramCanvas2.drawLine(paramInt1, paramInt2, paramInt1, paramInt4);
            // Non-dashed style leaves the columns to the renderer. Dashed style alternates solid
            // even columns with dashed odd ones.
            if (!((PercentRuler) this.parent).isDashedStyle()) {
                this.lineDrawer.drawTimeAxis(paramCanvas2, paramInt1, paramInt2, paramInt3, paramInt4, paramInt5, 4, paramInt7);
            } else {
                paramCanvas2.setColor(paramInt7);
                for (int k = 0; k < paramInt5; k++) {
                    if (k % 2 == 0) {
                        paramCanvas2.drawLine(paramInt1 + k * j / 100, paramInt2, paramInt1 + k * j / 100, paramInt4);
                    } else {
                        paramCanvas2.drawDashedLine(paramInt1 + k * j / 100, paramInt2, paramInt1 + k * j / 100, paramInt4);
                    }
                }
            }
            short typeCode = 4096;
            QueryResponse localQueryResponse = this.handler.getActiveStock();
            if (localQueryResponse != null) {
                typeCode = localQueryResponse.header.code;
            }
            short s = (short) PacketBits.getLowNibble(typeCode);
            int k;
            // The scale step is scrollOffset / 4, divided by a further 100 when the top nibble is
            // 4096 and the low nibble is neither 0 nor 3. Example: 80000 gives 20000 or 200.
            if ((PacketBits.getTopNibble(typeCode) != 4096) || (s == 0) || (s == 3)) {
                k = this.scrollOffset / 4;
            } else {
                k = this.scrollOffset / 4 / 100;
            }
            Point2 localPoint2 = paramCanvas2.measureText("中");
            int m = 4;
            for (int n = 0; n < 4; n++) {
                int i1 = n * i / 100 + paramInt2;
                paramCanvas2.setColor(paramInt7);
                paramCanvas2.drawLine(paramInt1, i1, paramInt3, i1);
                // Labels appear only on rows 0 and 2, as k*4 and k*2 (k = 200 gives "800" and
                // "400"). No labels are drawn while k is not positive.
                if (k > 0) {
                    if ((n == 0) || (n == 2)) {
                        int i2 = m - n;
                        String str = new StringBuilder(String.valueOf(k * i2)).toString();
                        int i3 = paramInt1;
                        // Right alignment moves the label left by its own width.
                        if (this.style.styleParams.getZsFlag() != 0) {
                            localPoint2 = paramCanvas2.measureText(str);
                            i3 -= localPoint2.x;
                        }
                        int i4 = 0;
                        if (n == 0) {
                            i4 = i1 + localPoint2.y;
                        } else {
                            i4 = i1 + localPoint2.y / 2;
                        }
                        // i4 is a baseline; drawText takes the text's top, so the top label
                        // hangs from its line and the row-2 label is centred on its line.
                        paramCanvas2.drawText(i3 - 2, i4 - localPoint2.y, str, this.style.whiteColor, 0);
                    }
                }
            }
            paramCanvas2.setColor(paramInt7);
            paramCanvas2.drawLine(paramInt1, paramInt4, paramInt3, paramInt4);
        } catch (NullPointerException localNullPointerException) {
        }
    }

    /**
     * Ignored until setParams has given the renderer non-empty bounds. The arrays are kept by
     * reference. A count of 0 drops the data, so only the grid is drawn.
     */
    public void setData(int[] paramArrayOfInt1, int[] paramArrayOfInt2, int paramInt1, int paramInt2) {
        if ((paramArrayOfInt1 == null) || (paramArrayOfInt2 == null) || (Region.isEmpty(this.lineDrawer.bounds))) {
            return;
        }
        this.count = paramInt2;
        if (this.count == 0) {
            this.scrollOffset = 0;
            this.count = 0;
            this.xs = null;
            this.ys = null;
        } else {
            this.xs = paramArrayOfInt1;
            this.ys = paramArrayOfInt2;
            int i = this.scrollOffset;
            // A start of 0 restarts the scroll range from 0. A changed offset is passed through
            // scaleValue.
            if (paramInt1 == 0) {
                i = 0;
            }
            this.scrollOffset = this.lineDrawer.computeRange(this.xs, paramInt1, paramInt2, i, 0, true);
            if (i != this.scrollOffset) {
                this.scrollOffset = this.lineDrawer.scaleValue(this.scrollOffset);
            }
        }
    }

    @Override
    public void setParams(Region paramRegion) {
        // An empty region keeps the previous params; the renderer bounds are recomputed either
        // way.
        if (!Region.isEmpty(paramRegion)) {
            this.params = new Region(paramRegion);
        }
        Region localRegion = new Region(this.params);
        localRegion.top += AppConfig.getConstantOne(this.handler.settings.status, 0);
        localRegion.right -= AppConfig.getConstantZero(this.handler.settings.status, this.handler.supportsIndicator((short) 0) ? 5 : 7);
        if (this.lineDrawer != null) {
            this.lineDrawer.setBounds(localRegion);
        }
    }


}
