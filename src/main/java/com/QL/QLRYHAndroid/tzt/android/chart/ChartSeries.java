/*
 * Holds several integer data series of one shared length, plus per-series labels and colours, a
 * separate values array and an extras array, and draws them through a ChartView. allocate sizes
 * the per-series arrays and picks colours, and setLength then creates or resizes each series.
 * computeRange finds one max and min across all series for a window, and drawRange and drawLabels
 * use that shared range. Most methods catch NullPointerException and return without rethrowing.
 */
package com.QL.QLRYHAndroid.tzt.android.chart;

import com.QL.QLRYHAndroid.tzt.android.common.AppConfig;
import com.QL.QLRYHAndroid.tzt.android.common.Canvas2;
import com.QL.QLRYHAndroid.tzt.android.common.Region;
import com.QL.QLRYHAndroid.tzt.android.common.ThemeStyle;
import com.QL.QLRYHAndroid.tzt.android.protocol.PriceInfo;

public class ChartSeries {
    public byte type;
    public int flag;
    protected String name;
    protected String[] labels;
    protected int valueCount;
    protected int[] values;
    protected int length;
    protected int seriesCount;
    /**
     * One array per series, each of size length once setLength has run; allocate creates only the
     * outer array.
     */
    protected int[][] series;
    protected int[] colors;
    protected int extraCount;
    protected int[] extras;
    /**
     * maxValue and minValue are set by computeRange and shared by every series when drawing, so
     * all lines use one vertical scale.
     */
    protected int maxValue;
    protected int minValue;
    public int scale;
    ChartController owner;
    ThemeStyle style = AppConfig.clientState;

    public void init(ChartController owner) {
        this.owner = owner;
        this.type = (byte) 0;
        this.flag = 0;
        this.name = "";
        this.labels = null;
        this.valueCount = 0;
        this.values = null;
        this.length = 0;
        this.seriesCount = 0;
        this.series = null;
        this.colors = null;
        this.extraCount = 0;
        this.extras = null;
        this.scale = 1;
        this.maxValue = 0;
        this.minValue = 0;
    }

    protected void clear() {
        int i;
        // A NullPointerException here is swallowed, and any fields after the failing step keep
        // their old values.
        try {
            if (this.values != null) {
                this.values = null;
            }
            if (this.colors != null) {
                this.colors = null;
            }
            if (this.extras != null) {
                this.extras = null;
            }
            for (i = 0; i < this.seriesCount; i++) {
                if (this.series[i] != null) {
                    this.series[i] = null;
                }
            }
            if (this.labels != null) {
                this.labels = null;
            }
            this.valueCount = 0;
            this.values = null;
            this.seriesCount = 0;
            this.series = null;
            this.extraCount = 0;
            this.length = 0;
            this.scale = 1;
            this.maxValue = 0;
            this.minValue = 0;
        } catch (NullPointerException e) {
        }
    }

    protected void allocate(String name, int valueCount, int seriesCount, int extraCount) {
        int i;
        try {
            // Clearing first drops every earlier array, so series data has to be rebuilt with
            // setLength after each allocate.
            clear();
            this.name = name;
            if (valueCount > 0) {
                this.valueCount = valueCount;
                this.values = new int[this.valueCount];
            }
            if (seriesCount > 0) {
                this.seriesCount = seriesCount;
                // Entries start as null; drawLabels calls length() on each one, so a null label
                // ends its loop through the caught exception.
                this.labels = new String[this.seriesCount];
                this.series = new int[this.seriesCount][];
                this.colors = new int[this.seriesCount];
                for (i = 0; i < this.seriesCount; i++) {
                    // Series 0 to 3 each get their own style colour; series 4 and up all share
                    // gridAltRowColor.
                    this.colors[i] = i == 0 ? this.style.buttonFocusColor : i == 1 ? this.style.buttonPressColor : i == 2 ? this.style.gridHeaderColor : i == 3 ? this.style.gridRowColor : this.style.gridAltRowColor;
                }
            }
            if (extraCount > 0) {
                this.extraCount = extraCount;
                this.extras = new int[this.extraCount];
            }
        } catch (NullPointerException e) {
        }
    }

    public int getMaxOfValues() {
        int i;
        // Starting from 0 means an empty or all-negative values array returns 0.
        int value = 0;
        try {
            for (i = 0; i < this.valueCount; i++) {
                if (value < this.values[i]) {
                    value = this.values[i];
                }
            }
            return value;
        } catch (NullPointerException e) {
            return 0;
        }
    }

    public void setLength(int length) {
        int i;
        try {
            // Zero or a negative length drops every series array and sets length to 0.
            if (length <= 0) {
                for (i = 0; i < this.seriesCount; i++) {
                    if (this.series[i] != null) {
                        this.series[i] = null;
                    }
                }
                this.length = 0;
                return;
            }
            if (length != this.length) {
                // Existing data survives up to the shorter length: growing from 5 to 8 copies 5
                // values and leaves 3 zeros, and shrinking from 8 to 5 keeps the first 5. Equal
                // lengths skip the copy.
                int count = Math.min(length, this.length);
                i = 0;
                while (i < this.seriesCount) {
                    int[] data = new int[length];
                    if (this.series[i] != null) {
                        System.arraycopy(this.series[i], 0, data, 0, count);
                        this.series[i] = null;
                    }
                    this.series[i] = data;
                    i++;
                }
                this.length = length;
            }
        } catch (NullPointerException e) {
        }
    }

    public void computeRange(ChartView view, int start, int length, boolean puting) {
        int i = 0;
        try {
            if (this.length == 0) {
                // With no data, max is Integer.MIN_VALUE and min is Integer.MAX_VALUE, the empty
                // range.
                this.maxValue = Integer.MIN_VALUE;
                this.minValue = Integer.MAX_VALUE;
            } else if (start < length && start >= 0 && length <= this.length) {
                this.maxValue = Integer.MIN_VALUE;
                this.minValue = Integer.MAX_VALUE;
                while (i < this.seriesCount) {
                    // The running max and min are passed into each call, and the min is read back
                    // from view.minValue straight after. Reading it later would lose the value from
                    // this series.
                    this.maxValue = view.computeRange(this.series[i], start, length, this.maxValue, this.minValue, true);
                    this.minValue = view.minValue;
                    i++;
                }
            }
        } catch (NullPointerException e) {
        }
    }

    public void drawRange(Canvas2 g, ChartView view, int start, int length) {
        try {
            int end = start + length;
            // A flat range, where max equals min, draws nothing. For start 10 and length 20, each
            // series copies its entries 10 to 29 into a new array before drawPolyline.
            if (start < end && start >= 0 && end <= this.length && this.maxValue != this.minValue) {
                for (int i = 0; i < this.seriesCount; i++) {
                    int[] data = new int[length];
                    System.arraycopy(this.series[i], start, data, 0, Math.min(length, this.series[i].length - start));
                    view.drawPolyline(g, 1, this.colors[i], data, this.maxValue, this.minValue, length);
                }
            }
        } catch (NullPointerException e) {
        }
    }

    public void drawLabels(Canvas2 g, Region rect, int index, int digit, int unit, ChartView view) {
        int i = 0;
        try {
            if (index >= 0 && index < this.length && !Region.isEmpty(rect)) {
                // Labels run left to right from rect.left + 1. Each is the label text followed by
                // the formatted value, and the next one starts the text width plus 2 further on.
                int pos = (short) rect.left;
                while (i < this.seriesCount) {
                    // A series with an empty label takes no space.
                    if (this.labels[i].length() > 0) {
                        int x = pos + 1;
                        int y = rect.top + 1;
                        // A digit of 0 is passed on as 1.
                        String temp = AppConfig.formatPrice(this.series[i][index], 0, digit == 0 ? 1 : digit, unit);
                        String str = this.labels[i];
                        temp = new StringBuilder(String.valueOf(str)).append(temp).toString();
                        int width = (short) g.measureText(temp).x;
                        // The first entry that would pass rect.right ends the drawing, so later
                        // series get no label even if their text is shorter.
                        if (x + width > rect.right) {
                            return;
                        }
                        // An Integer.MAX_VALUE entry is not drawn but still uses its width, which
                        // leaves a gap.
                        if (this.series[i][index] != Integer.MAX_VALUE) {
                            g.drawText(x, y, temp, this.colors[i], 0);
                        }
                        pos = (short) (width + 2 + pos);
                    }
                    i++;
                }
            }
        } catch (NullPointerException e) {
        }
    }

    public void setPrices(PriceInfo[] prices, int index, int priceType) {
    }

    /**
     * Both branches cast toward zero, so 2.7 gives 2 and -2.7 gives -2.
     */
    public int truncate(double value) {
        if (value > 0.0d) {
            return (int) (0.0d + value);
        }
        return (int) (value - 0.0d);
    }

    public String getName() {
        return this.name;
    }

    public boolean isNormalSeries() {
        // Case-insensitive exact match: "kline" or "OUTFUND" returns false, and any other name
        // returns true.
        return (this.name.compareToIgnoreCase("KLINE") == 0 || this.name.compareToIgnoreCase("ZJLC") == 0 || this.name.compareToIgnoreCase("OutFund") == 0 || this.name.compareToIgnoreCase("OutFundHB") == 0) ? false : true;
    }

    public boolean isSpecialSeries() {
        // Case-sensitive prefix match, so "VOL5" and "KLINE_DAY" count while "kline" does not.
        return this.name.indexOf("KLINE") == 0 || this.name.indexOf("VOL") == 0 || this.name.indexOf("ZJLC") == 0 || this.name.indexOf("OutFund") == 0 || this.name.indexOf("OutFundHB") == 0;
    }

    public int getMax() {
        return this.maxValue;
    }

    public int getMin() {
        return this.minValue;
    }

    public byte getType() {
        return this.type;
    }

    /** Grid segments of the pane the series is drawn in. */
    public int segments = 4;

    public void release() {
        clear();
    }

    /** Bars skipped before the first drawn one. */
    public int getOffset() {
        return 0;
    }

    public boolean hasLeftAxis() {
        return true;
    }

    public boolean hasTitle() {
        return this.name != null && this.name.length() > 0;
    }

    /** 1: labels climb from the pane's lowest value, as drawGridLabels counts up from the value it gets; 2: no axis. */
    public int getAxisMode() {
        return 1;
    }

    public void draw(Canvas2 g, ChartView view, int start, int count) {
        // Draws only the series lines; the labels come from drawLabels.
        drawRange(g, view, start, count);
    }
}
