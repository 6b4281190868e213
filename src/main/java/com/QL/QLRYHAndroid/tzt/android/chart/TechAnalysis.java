/*
 * Drives a price-bar chart node: it asks the server for bar records, merges each reply into one
 * array ordered by stamp, lays out a main pane and optional secondary panes, and turns taps and
 * key messages into selection, paging, zoom and period changes. A request flows from setPeriodType
 * or setRequestType through requestDayLineData to buildDayLinePacket, which stamps the packet with
 * this object's hashCode. onData accepts only replies carrying that stamp and hands them to
 * mergeRecords, which pushes the array into every pane and refreshes the selection. The records
 * array, recordCount, selectedIndex, viewMode, periodType and requestParams are shared by the
 * drawing, layout and input code, and setRequestType re-runs setParams after a mode change because
 * each mode sizes the panes differently. initialize must run first, since most methods read
 * handler and mainPane.
 */
package com.QL.QLRYHAndroid.tzt.android.chart;

import com.QL.QLRYHAndroid.tzt.android.common.AppConfig;
import com.QL.QLRYHAndroid.tzt.android.common.ByteCodec;
import com.QL.QLRYHAndroid.tzt.android.common.Canvas2;
import com.QL.QLRYHAndroid.tzt.android.common.ThemeStyle;
import com.QL.QLRYHAndroid.tzt.android.common.ConnectionManager;
import com.QL.QLRYHAndroid.tzt.android.common.KeyEvent2;
import com.QL.QLRYHAndroid.tzt.android.common.Logger;
import com.QL.QLRYHAndroid.tzt.android.common.PacketBits;
import com.QL.QLRYHAndroid.tzt.android.common.Point2;
import com.QL.QLRYHAndroid.tzt.android.common.Region;
import com.QL.QLRYHAndroid.tzt.android.common.RgbaColor;
import com.QL.QLRYHAndroid.tzt.android.protocol.CodeList;
import com.QL.QLRYHAndroid.tzt.android.protocol.DisplayType;
import com.QL.QLRYHAndroid.tzt.android.protocol.FixedString2;
import com.QL.QLRYHAndroid.tzt.android.protocol.PacketBody;
import com.QL.QLRYHAndroid.tzt.android.protocol.PointList;
import com.QL.QLRYHAndroid.tzt.android.protocol.PriceInfo;
import com.QL.QLRYHAndroid.tzt.android.protocol.ProtocolHeader;
import com.QL.QLRYHAndroid.tzt.android.protocol.QueryResponse;
import com.QL.QLRYHAndroid.tzt.android.protocol.RawTradeHeader;
import com.QL.QLRYHAndroid.tzt.android.protocol.QuoteList;
import com.QL.QLRYHAndroid.tzt.android.protocol.SingleRecord;
import com.QL.QLRYHAndroid.tzt.android.protocol.StockSnapshot;
import com.QL.QLRYHAndroid.tzt.android.protocol.EmptyMessage;
import com.QL.QLRYHAndroid.tzt.android.protocol.TradeRecord;

import java.util.Calendar;
import java.util.Date;

public class TechAnalysis extends TreeNode //技术分析
{
    public static short topMargin = 96*2;
    /**
     * Height left for the extra pane; setParams rewrites it on each normal mode 1 layout. It is
     * static, so every instance sees the last value written.
     */
    public static short subHeight = 88;
    /**
     * Height of each label strip (period row, indicator row, date rows): 25 pixels scaled by
     * AppConfig.screenZoom, so a zoom of 2 gives 50.
     */
    public static short rowHeight = (short)(25*AppConfig.screenZoom);
    /**
     * Index into ChartView.BAR_WIDTHS, kept in range by changePeriodBy. It is static, so all
     * instances share it, and initialize overwrites it with 5.
     */
    public static short periodLevel = 4;


    short anchorIndex;
    /**
     * Number of valid entries at the front of records. After a first load the array can be longer
     * than this because empty records are skipped, so loops must stop at recordCount, not
     * records.length.
     */
    int recordCount;
    /**
     * Selected bar as an index into records; updateSelection clamps it to recordCount - 1 and,
     * when the index is kept, to at least 0.
     */
    int selectedIndex;
    int lastSelectedIndex;
    /**
     * onConfigure draws this as an x coordinate of the marker line, not as a record index; -1
     * means no marker.
     */
    int markerIndex;
    /**
     * 1 is the normal bar view; 5 and 6 are chosen by setRequestType for special codes; 4 reads
     * pointList instead of records and skips the secondary panes.
     */
    int viewMode;
    /**
     * Indicator code of the extra pane, always 22 or 1677 to 1692 once set by initialize, setCode
     * or changeMode.
     */
    public short infoCode;
    /**
     * Kept in 1 to 7 by setPeriodType; setPeriod maps it to periodName and to
     * requestParams.sequence and kind before each request.
     */
    public short periodType;
    Region mainRect;
    /**
     * Top-right strip that drawNameRow paints with the period name; a tap on it cycles the period.
     */
    Region topRect = new Region();
    /**
     * Row under the main pane that drawIndexName paints and that cycles the extra indicator when
     * tapped.
     */
    Region thirdRect = new Region();
    /**
     * Box of the label button drawn beside the crosshair; onEvent tests taps against it, so it
     * must match what drawCrosshairInfo painted.
     */
    Region crosshairRect = new Region();
    /**
     * Bottom-left date strip, also the tap target for paging back a screen.
     */
    Region leftArrowRect = new Region();
    /**
     * Bottom-right date strip, also the tap target for paging forward a screen.
     */
    Region rightArrowRect = new Region();
    String valueText;
    String periodName;
    private QueryResponse pendingRequest;
    /**
     * Set to the number of valid records on a first load and cleared when a fresh load starts or a
     * type 518 reply arrives.
     */
    int visibleCount;
    boolean crosshairOn;
    boolean markerVisible;
    static int counter = 0;
    /**
     * Point data read instead of records in mode 4; formatDateLabel takes value2 from it.
     */
    PointList pointList;
    int pointCount;
    ChartView mainPane, subPane, extraPane;
    PriceInfo[] records;
    /**
     * Parameters of the next bar request: sequence and kind come from setPeriod, flag is the bar
     * count, and value is the number of bars already fetched (0 for a fresh load, -1 after a type
     * 518 reply).
     */
    SingleRecord requestParams;
    /**
     * Security currently shown; its header goes into every request packet and onData matches reply
     * headers against it.
     */
    QueryResponse request;
    /**
     * Created only when the handler reports isTypeTen(); each use checks it for null.
     */
    DataSource scrollBar;
    int dataOffset;
    /**
     * The extra pane exists only outside fullscreen, and the scroll bar only when isTypeTen() is
     * true. subPane starts null. infoCode is restored from the handler when it is 1677 to 1692
     * or 22; otherwise it is 22.
     */
    public void initialize(Region rect, ChartController owner)
    {
        super.init(rect,owner,null);
        mainRect = rect;
        recordCount = 0;
        request = new QueryResponse();
        selectedIndex = 0;
        crosshairOn = false;
        lastSelectedIndex = 0;
        periodType = 5;
        visibleCount = 0;
        periodName = "日线";
        style.styleParams.prepare();
        records = null;
        valueText = "";
        requestParams = new SingleRecord();
        mainPane = new ChartView();
        mainPane.reset(owner);
        // Indicator 21 is the same one setMode installs for mode 1, so switching back to mode 1
        // later reproduces this state.
        mainPane.createIndicator((short) 21);
        mainPane.depth = 1;
        subPane = null;
        if (handler.messageId >= 1677 && handler.messageId <= 1692 || handler.messageId == 22)
            infoCode = (short) handler.messageId;
        else
            infoCode = 22;
        if (!handler.isFullscreenMode()) {
            extraPane = new ChartView();
            extraPane.reset(owner);
            extraPane.createIndicator(infoCode);
            extraPane.depth = 1;
        }
        if (!handler.isTypeTen())
            scrollBar = null;
        else
            scrollBar = new DataSource();
        markerVisible = false;
        markerIndex = -1;
        // The panes are added as children so the base node walks them; onRelease releases the
        // children first and then the pane fields.
        addChild(mainPane);
        if (subPane != null) {
            addChild(subPane);
        }
        if (extraPane != null) {
            addChild(extraPane);
        }
        // Overwrites the static zoom index shared by all instances, not just this one.
        periodLevel = 5;
        anchorIndex = -1;
        // Starts in the normal bar view; setRequestType moves to 5 or 6 when the security code
        // calls for it.
        viewMode = 1;
        pointCount = 0;
        pointList = null;
    }
    @Override
    public void onRelease()
    {
        // After this runs the pane fields are null, so methods that read mainPane, such as
        // drawPane or setParams, must not be called again.
        TreeNode child;
        for(int index = 0; index < children.size(); ++index) {
            child = children.elementAt(index);
            if(child != null) {
                child.onRelease();
            }
        }
        if (mainPane != null) {
            mainPane.onRelease();
            mainPane = null;
        }

        if (subPane != null) {
            subPane.onRelease();
            subPane = null;
        }

        if (extraPane != null) {
            extraPane.onRelease();
            extraPane = null;
        }

        if (records != null) {
            records = null;
        }

        if (scrollBar != null) {
            scrollBar = null;
        }

        clearExtra();
    }

    /**
     * Pushes the selected bar index to each pane; in mode 4 only the main pane takes part.
     * updateSelection calls this with a null canvas.
     */
    public void drawPane(int index, Canvas2 canvas) {
        mainPane.setSelected(index, canvas);
        if (viewMode != 4) {
            if (subPane != null) {
                subPane.setSelected(index, canvas);
            }

            if (extraPane != null) {
                extraPane.setSelected(index, canvas);
            }
        }
    }
    /**
     * Centres the text horizontally on rect but vertically on rowHeight, so rect is expected to be
     * one row tall, as setParams makes thirdRect. Example: rowHeight 50 and text height 20 put the
     * text 15 pixels below rect.top.
     */
    public void drawIndexName(Canvas2 canvas, Region rect) {
        int color = ThemeStyle.makeColor(39, 74, 144);
        Point2 size = canvas.measureText("指 标");
        canvas.fillRect(rect, color);
        canvas.drawText(rect.left + (rect.width() - size.x) / 2, rect.top + (rowHeight - size.y) / 2, "指 标", style.whiteColor, 0);
    }
    /**
     * Same layout as drawIndexName but prints periodName; onConfigure passes topRect here.
     */
    public void drawNameRow(Canvas2 canvas, Region rect)
    {
        int color = ThemeStyle.makeColor(39, 74, 144);
        Point2 size = canvas.measureText(periodName);
        canvas.fillRect(rect, color);
        canvas.drawText(rect.left + (rect.width() - size.x) / 2, rect.top + (rowHeight - size.y) / 2, periodName, style.whiteColor, 0);
    }
    public void drawDateLabels(Canvas2 canvas, int top)
    {
        // Draws only when the data the current mode reads is present (pointList in mode 4, records
        // otherwise) and the clock setting is on; the font size is swapped to 18 and restored at
        // the end.
        if((viewMode != 4 || pointList != null) && (viewMode == 4 || records != null) && mainPane != null && handler != null && style.styleParams.isClockShown()) {
            int oldSize = canvas.setFontSize(18);
            new Point2();
            this.valueText = "";
            int firstIndex = mainPane.getFirstIndex();
            // The first visible bar is labelled only when the main pane maps it to a non-negative
            // x.
            if(mainPane.getXForIndex(firstIndex) >= 0) {
                String label = formatDateLabel(firstIndex);
                if(label != null) {
                    valueText = label;
                }
                Point2 size = canvas.measureText(valueText);
                // The left strip is resized to the text width, 2 pixels in from mainRect, keeping
                // the top and bottom that setParams gave it.
                this.leftArrowRect.left = mainRect.left + 2;
                this.leftArrowRect.right = size.x + this.leftArrowRect.left;
                canvas.fillRect(leftArrowRect, ThemeStyle.makeColor(39, 74, 144));
                canvas.drawText(valueText, leftArrowRect, Canvas2.ALIGN_VCENTER, style.whiteColor);
            }
            this.valueText = "";
            int lastIndex = mainPane.getLastVisibleIndex();
            // getLastVisibleIndex is treated as one past the last bar: if it returns 120, bar 119
            // is checked and labelled.
            if(mainPane.getXForIndex(lastIndex - 1) >= 0) {
                lastIndex--;
                String label = formatDateLabel(lastIndex);
                if(label != null) {
                    valueText = label;
                }
                Point2 size = canvas.measureText(valueText);
                // The right strip is aligned to the right edge of mainRect so the label ends
                // there.
                this.rightArrowRect.right = mainRect.right - 2;
                this.rightArrowRect.left = mainRect.right - size.x;
                canvas.fillRect(rightArrowRect, ThemeStyle.makeColor(39, 74, 144));
                canvas.drawText(valueText, rightArrowRect, Canvas2.ALIGN_VCENTER, style.whiteColor);
            }
            canvas.setFontSize(oldSize);
        }
    }
    /** The name of the selected period. */
    public String getName()
    {
        return periodName;
    }

    public String formatDateLabel(int index)
    {
        String label;
        // Returns an empty string for an index outside 0 to recordCount - 1, when the current
        // mode's data is missing, and for a periodType outside 1 to 7; otherwise it formats the
        // packed stamp held in records[index].open.
        if(index >= 0 && index < recordCount ) {
            if (viewMode == 1 && records == null) {
                label = "";
            } else if (viewMode == 4 && pointList == null) {
                label = "";
            } else {
                label = "";
                // Mode 4 labels come from the point list as two digits, so a value2 of 7 prints as
                // 07.
                if (viewMode == 4) {
                    label = String.format("%02d", new Object[]{Integer.valueOf(pointList.points[index].value2)});
                } else {
                    Date date = parseDate(records[index].open);
                    switch(periodType) {
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                            // Minute periods take hour and minute straight from the last four
                            // digits of the stamp: an ending of 1030 gives hour 10 and minute 30,
                            // printed after month and day.
                            int time = records[index].open % 10000;
                            label = String.format("%02d/%02d %02d:%02d", new Object[]{Integer.valueOf(date.getMonth() + 1), Integer.valueOf(date.getDate()), Integer.valueOf(time / 100), Integer.valueOf(time % 100)});
                            break;
                        // Day, week and month periods print eight digits: four for the year, two
                        // for the month, two for the day.
                        case 5:
                        case 6:
                        case 7:
                            // getMonth() is zero-based, so 11 means December and every other
                            // month prints as getMonth() plus 1.
                            if (date.getMonth() == 11) {
                                label = String.format("%04d%02d%02d", new Object[]{Integer.valueOf(date.getYear()), Integer.valueOf(12), Integer.valueOf(date.getDate())});
                            } else {
                                label = String.format("%04d%02d%02d", new Object[]{Integer.valueOf(date.getYear()), Integer.valueOf(date.getMonth() + 1), Integer.valueOf(date.getDate())});
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        } else {
            label = "";
        }
        return label;
    }
    /**
     * Decodes a packed date stamp. Only the low eight digits are kept. If their first four read
     * below 1970, the stamp is taken as MMDDhhmm of the current year; otherwise it is read as
     * YYYYMMDD. The result goes through the deprecated Date constructor, which adds 1900 to the
     * year and takes the month zero-based, so formatDateLabel reads the year back with getYear()
     * and the month as getMonth() plus 1.
     */
    public static Date parseDate(int value)
    {
        int minute = 0;
        // Only the low eight digits are kept, so anything above them in the stamp does not change
        // the result.
        int dateValue = value % 100000000;
        int year = dateValue / 10000;
        int month;
        int day;
        int hour;
        if(year < 1970) {
            //分钟线：值为 MMDDhhmm
            Date now = Calendar.getInstance().getTime();
            month = year / 100;
            day = year % 100;
            hour = dateValue % 10000 / 100;
            minute = dateValue % 100;
            // now.getYear() is already years since 1900, and the Date constructor below adds 1900
            // again, so the result lands in the current year.
            year = now.getYear();
        } else if(year < 2038) {
            month = dateValue % 10000 / 100;
            day = dateValue % 100;
            hour = 0;
        } else if(year >= 2038) {
            year = 2037;
            month = 20;
            day = 37;
            hour = dateValue % 10000 / 100;
            minute = dateValue % 100;
        } else {
            hour = 0;
            day = 0;
            month = 0;
        }

        // A day outside 1 to 31 or a month outside 1 to 12 becomes 1; the month is then passed
        // zero-based, so month 3 goes in as 2.
        int validDay = day < 1 || day > 31 ? 1 : day;
        int validMonth = month < 1 || month > 12 ? 1 : month;

        return new Date(year, validMonth - 1, validDay, hour, minute);
    }

    /**
     * Builds a SimpleIndicator for the code; setCode and changeMode hand it to the extra pane,
     * which may refuse it.
     */
    public ChartSeries createPage(short code)
    {
        SimpleIndicator indicator = new SimpleIndicator();
        indicator.init(handler, code);
        return indicator;
    }
    /**
     * Accepts a code only in mode 1 and only when it is 22 or 1677 to 1692. infoCode is assigned
     * before the pane accepts the series; if the pane refuses, the series is released and false
     * comes back. With no extra pane the call still returns true.
     */
    public boolean setCode(int code)
    {
        boolean changed = false;
        if(viewMode == 1 && (code >= 1677 && code <= 1692 || code == 22)) {
            infoCode = (short)code;
            ChartSeries series = createPage(infoCode);
            if(series != null) {
                if(extraPane != null) {
                    if(!extraPane.setIndicator(series, AppConfig.getMarketCode(request.header.code), AppConfig.resolveSecurityType(request.header, 0))) {
                        series.release();
                        return changed;
                    }
                    style.styleParams.setZbKind(series.getName());
                }

                changed = true;
            }
        }

        return changed;
    }

    public boolean setPeriod(int period)
    {
        // kind is reset to 1 first, so the 5-minute and day periods send 1. Minute periods use
        // sequence 48 with kind 1, 3, 6 or 12; day, week and month use sequence 16 with kind 1, 7
        // or 30. Any other period returns false and leaves name and sequence as they were, which
        // makes buildDayLinePacket send nothing.
        boolean valid = true;
        requestParams.kind = 1;
        switch(period) {
            case 1:
                periodName = "5分钟线";
                requestParams.sequence = 48;
                break;
            case 2:
                periodName = "15分钟线";
                requestParams.sequence = 48;
                requestParams.kind = 3;
                break;
            case 3:
                periodName = "30分钟线";
                requestParams.sequence = 48;
                requestParams.kind = 6;
                break;
            case 4:
                periodName = "60分钟线";
                requestParams.sequence = 48;
                requestParams.kind = 12;
                break;
            case 5:
                periodName = "日线";
                requestParams.sequence = 16;
                break;
            case 6:
                periodName = "周线";
                requestParams.sequence = 16;
                requestParams.kind = 7;
                break;
            case 7:
                periodName = "月线";
                requestParams.sequence = 16;
                requestParams.kind = 30;
                break;
            default:
                valid = false;
        }

        return valid;
    }
    /**
     * True only after setPeriod(5): sequence 16 with kind 1. Week and month share sequence 16 but
     * carry kind 7 or 30.
     */
    public boolean isDayLine()
    {
        return this.requestParams.sequence == 16 && requestParams.kind == 1;
    }
    public void drawCrosshairInfo(Canvas2 canvas)
    {
        // Only the day period outside type-ten gets this label, which matches the case in which
        // onEvent acts on taps inside crosshairRect.
        if(isDayLine() && !handler.isTypeTen()) {
            int size = canvas.setFontSize((int)(18.0F*AppConfig.screenZoom));
            Point2 textSize = canvas.measureText("分时");
            // The box is 1.2 times the text width, centred on posX and pushed back inside params
            // at either edge. Example: text width 40 at posX 10 with params.left 0 gives left 0
            // and right 48 instead of -14 to 34.
            crosshairRect.left = (int)(posX - textSize.x * 0.6);
            crosshairRect.right = (int)(posX + textSize.x * 0.6);
            if(posX + textSize.x * 0.6 > params.right) {
                this.crosshairRect.right = params.right;
                this.crosshairRect.left = (int)(this.crosshairRect.right - textSize.x * 0.6 * 2.0);
            } else if(posX - textSize.x * 0.6 < params.left) {
                this.crosshairRect.left = params.left;
                this.crosshairRect.right = (int)(this.crosshairRect.left + textSize.x * 0.6 * 2.0);
            }

            // The top comes from setParams, at the extra pane's top in mode 1; only the bottom is
            // set here, 1.1 times the text height below it.
            crosshairRect.bottom = (int)(crosshairRect.top + textSize.y * 1.1);
            canvas.fillRect(this.crosshairRect, ThemeStyle.makeColor(39, 74, 144));
            canvas.drawText((int)(this.crosshairRect.left + textSize.x * 0.1),this.crosshairRect.top,"分时", style.whiteColor,0);
            canvas.setFontSize(size);
        }

    }

    /**
     * Draws the text panel of modes 5 and 6 into the region onConfigure passes (the extra pane's
     * bounds), from the last record, with the one before it used only for colour. Values are
     * integers scaled by 10000: a prevClose of 12345 prints as 1.2345 and an amount of 1234 as
     * 0.12%.
     */
    public void drawMetrics(Region rect,Canvas2 canvas) {
        if ((viewMode == 5 || viewMode == 6) && !Region.isEmpty(rect) && records != null && recordCount > 0) {
            rect.left = 0;
            int height = rect.height();
            int width = rect.width();

            canvas.setColor(style.darkRedColor);
            canvas.drawRect(rect, style.darkRedColor);
            PriceInfo latest = records[recordCount-1];
            PriceInfo previous;
            if (recordCount > 1) {
                previous = records[recordCount-2];
            } else {
                previous = null;
            }
            long align = Canvas2.SINGLE_LINE | Canvas2.ALIGN_VCENTER;
            String name = request.getName();

            // The right column starts sessionId * 11 pixels before the right edge; the left column
            // stops 10 pixels short of it.
            int labelWidth = width - handler.settings.sessionId * 11;
            int flagBits;
            int color;
            String valueString;
            if(viewMode==5){
                canvas.drawLine(rect.left, rect.top+height/2, rect.right, rect.top+height/2);

                //基金名称
                Region leftRect = new Region(rect);
                leftRect.right = leftRect.left + labelWidth - 10;
                leftRect.bottom = leftRect.top + height/2;
                canvas.drawText("基金名称",leftRect,Canvas2.ALIGN_LEFT|align, style.whiteColor);
                canvas.drawText(name, leftRect, align|Canvas2.ALIGN_RIGHT,style.yellowColor);

                //最新净值
                leftRect.top = leftRect.bottom;
                leftRect.bottom = leftRect.top + height/2;

                valueString = String.format("%.4f",Double.valueOf((float)latest.prevClose/10000.0));
                // Above the previous record draws in highRiseColor, below it in greenColor; equal
                // values or a single record draw white.
                color = previous != null && latest.prevClose > previous.prevClose ? style.highRiseColor
                        : previous != null && latest.prevClose < previous.prevClose ? style.greenColor : style.whiteColor;
                canvas.drawText("最新净值", leftRect,Canvas2.ALIGN_LEFT|align, style.whiteColor);
                canvas.drawText(valueString,leftRect,align|Canvas2.ALIGN_RIGHT,color);


                //周涨幅
                Region rightRect = new Region(rect);
                rightRect.left = rect.left+labelWidth;
                rightRect.right = rect.right-2;
                rightRect.bottom = rightRect.top + height/2;
                // getFlagBits and getValue split the packed field: the magnitude is printed, and a
                // flag of 0 draws in highRiseColor while any other flag draws in greenColor.
                flagBits = PriceInfo.getFlagBits(latest.amount);
                valueString = String.format("%.2f%%", Double.valueOf((float)PriceInfo.getValue(latest.amount)/10000.0));
                color = flagBits == 0 ? style.highRiseColor : style.greenColor;
                canvas.drawText("周涨幅", rightRect,Canvas2.ALIGN_LEFT|align, style.whiteColor);
                canvas.drawText(valueString, rightRect,align|Canvas2.ALIGN_RIGHT,color);

                //月涨幅
                rightRect.top = rightRect.bottom;
                rightRect.bottom = rightRect.top + height/2;
                flagBits = PriceInfo.getFlagBits(latest.volume);
                valueString = String.format("%.2f%%", Double.valueOf((float)PriceInfo.getValue(latest.volume)/10000.0));
                color = flagBits == 0 ? style.highRiseColor : style.greenColor;
                canvas.drawText("月涨幅", rightRect,Canvas2.ALIGN_LEFT|align, style.whiteColor);
                canvas.drawText(valueString, rightRect,align|Canvas2.ALIGN_RIGHT,color);
            }else{
                //基金名称
                Region leftRect = new Region(rect);
                // Mode 6 gives the name the full height on the left and stacks two values on the
                // right: prevClose as a four-decimal number on top and amount as a percentage
                // below.
                leftRect.right = leftRect.left + labelWidth - 10;
                canvas.drawText("基金名称",leftRect,Canvas2.ALIGN_LEFT|align,style.whiteColor);
                canvas.drawText(name, leftRect, align|Canvas2.ALIGN_RIGHT,style.yellowColor);

                //万份收益
                Region rightRect = new Region(rect);
                rightRect.left = rect.left + labelWidth;
                rightRect.right = rect.right-2;
                rightRect.bottom = rightRect.top + height/2;

                valueString = String.format("%.4f",Double.valueOf((float)latest.prevClose/10000.0));
                color = previous != null && latest.prevClose > previous.prevClose ? style.highRiseColor
                        : previous != null && latest.prevClose < previous.prevClose ? style.greenColor : style.whiteColor;
                canvas.drawText("万份收益", rightRect,Canvas2.ALIGN_LEFT|align, style.whiteColor);
                canvas.drawText(valueString,rightRect,align|Canvas2.ALIGN_RIGHT,color);

                //七日年化
                rightRect.top = rightRect.bottom;
                rightRect.bottom = rightRect.top + height/2;

                flagBits = PriceInfo.getFlagBits(latest.amount);
                valueString = String.format("%.2f%%", Double.valueOf((float)PriceInfo.getValue(latest.amount)/10000.0));
                color = flagBits == 0 ? style.highRiseColor : style.greenColor;
                canvas.drawText("七日年化", rightRect,Canvas2.ALIGN_LEFT|align, style.whiteColor);
                canvas.drawText(valueString, rightRect,align|Canvas2.ALIGN_RIGHT,color);
            }
        }
    }
    /**
     * A record counts as empty when any of open, high, low, close or prevClose is zero or
     * negative; both paths of mergeRecords drop such records.
     */
    public boolean isEmptyRecord(PriceInfo record) {
        return record.open <= 0 || record.high <= 0 || record.low <= 0 || record.close <= 0 || record.prevClose <= 0;
    }
    /**
     * Reads count records starting 4 bytes into data (onData takes count from the first two), then
     * either loads them as the first set or merges them into the existing array by their open
     * stamp. A negative offset from readFrom ends the method at once, before any pane is updated.
     */
    public void mergeRecords(byte[] data, RawTradeHeader packetHeader, short count)
    {
        int offset = 4;
        if (count != 0 && data != null)
        {
            if(records != null) {
                int total = recordCount + count;
                if (total <= 0) return;

                // The merge reads from a copy of the old records and writes into a new array sized
                // for both sets, so no record is overwritten while it is still needed.
                PriceInfo[] oldRecords = new PriceInfo[recordCount];
                System.arraycopy(records, 0, oldRecords, 0, recordCount);
                PriceInfo[] merged = new PriceInfo[total];
                PriceInfo[] incoming = new PriceInfo[count];

                for(int index = 0; index < count; ++index) {
                    incoming[index] = new PriceInfo();
                    offset = PriceInfo.readFrom(incoming[index],data,offset);
                    if (offset < 0) {
                        return;
                    }
                }

                //按日期合并新旧数据，日期相同时以新数据为准
                int newIndex = 0;
                int mergedCount = 0;

                // Both inputs are expected in ascending open order. For each old record, earlier
                // incoming records go first, an incoming record with the same open takes the old
                // one's place, and a later incoming record stops the inner loop after the old one
                // is copied. Example: old 10, 20, 30 and incoming 5, 20, 40 give 5, 10, 20
                // (incoming), 30, 40.
                for(int oldIndex = 0; oldIndex<=recordCount; ++oldIndex) {
                    if (newIndex < count || oldIndex >= recordCount)
                    {
                        if (newIndex < count)
                        {
                            for(;newIndex<count;++newIndex)
                            {
                                if(!isEmptyRecord(incoming[newIndex]))
                                {
                                    if(oldIndex>=recordCount)
                                    {
                                        merged[mergedCount++] = incoming[newIndex];
                                    }
                                    else if (incoming[newIndex].open < oldRecords[oldIndex].open)
                                    {
                                        merged[mergedCount++] = incoming[newIndex];
                                    }
                                    else
                                    {
                                        if (incoming[newIndex].open != oldRecords[oldIndex].open)
                                        {
                                            merged[mergedCount++] = oldRecords[oldIndex];
                                            break;
                                        }
                                        merged[mergedCount++] = incoming[newIndex];
                                        ++oldIndex;
                                    }
                                }
                            }
                            // When the incoming records run out inside the inner loop, the old
                            // record it stopped at is copied here; the remaining old records
                            // follow through the plain copy at the end of the loop.
                            if (newIndex >= count && oldIndex < recordCount) {
                                merged[mergedCount++] = oldRecords[oldIndex];
                            }
                            continue;
                        }
                        break;
                    }
                    merged[mergedCount++] = oldRecords[oldIndex];
                }
                // If no record survives, the current array and recordCount stay as they were.
                if(mergedCount>0)
                {
                    if(records!=null)records=null;
                    records = new PriceInfo[mergedCount];
                    System.arraycopy(merged,0, this.records,0,mergedCount);
                    recordCount = mergedCount;
                }
            }else{
                // First load: the array is sized for count, but only non-empty records are stored,
                // packed at the front, and recordCount is the number kept. Example: 100 records of
                // which 3 are empty leave recordCount at 97.
                this.records = new PriceInfo[count];
                int readOffset = 4;
                int validCount = 0;
                for (int i = 0; i < count; ++i) {
                    PriceInfo record = new PriceInfo();
                    readOffset = PriceInfo.readFrom(record,data,readOffset);
                    if (readOffset < 0) {
                        return;
                    }
                    if (!isEmptyRecord(record))
                    {
                        this.records[validCount++] = record;
                    }
                }
                this.recordCount = validCount;
                this.visibleCount = validCount;
                // Moves the selection to the newest bar; with no valid record it becomes -1.
                if (selectedIndex >= 0) {
                    selectedIndex = this.recordCount - 1;
                }
            }

            // Every pane gets the same scale before its data, so all panes read the records alike.
            int scale = this.getScale();
            mainPane.indicator.scale = scale;
            mainPane.setData(this.records,0,this.recordCount);
            if (subPane != null) {
                subPane.indicator.scale = scale;
                subPane.setData(this.records,0,this.recordCount);
            }

            if (extraPane != null) {
                extraPane.indicator.scale = scale;
                extraPane.setData(this.records,0,this.recordCount);
            }

            // A zero event with keepIndex set keeps selectedIndex, refreshes the lower panel and
            // cursors from it, and then the node's area is redrawn.
            KeyEvent2 mouseKey = new KeyEvent2();
            mouseKey.x = 0;
            mouseKey.y = 0;

            updateSelection(mouseKey, true, true);
            handler.updateViewBounds(this.getParams());
        }
    }
    /**
     * While the crosshair is on outside fullscreen, the selection follows the event position and
     * the event is claimed; otherwise it is left to others.
     */
    @Override
    public boolean canHandle(int code, KeyEvent2 event)
    {
        boolean handled = false;
        if(!handler.isFullscreenMode() && isCrosshairOn()) {
            updateSelection(event, false, true);
            handled = true;
        }
        return handled;
    }
    /**
     * Returns 100 only for day-based periods with kind above 1 (week and month) when the header
     * name is 2A01 or 1A0001 or the code is a special packet; every other case returns 1.
     * mergeRecords copies the result into each pane's indicator.
     */
    public int getScale()
    {
        int scale = 100;
        if(requestParams.sequence == 16 && requestParams.kind > 1) {
            if(request.header.name.compareTo("2A01") != 0 && request.header.name.compareTo("1A0001") != 0
                    && !PacketBits.isSpecialPacket(request.header.code)) {
                scale = 1;
            }
        } else {
            scale = 1;
        }

        return scale;
    }

    @Override
    public void onData(byte[] data, RawTradeHeader packetHeader, int length)
    {
        if(data!=null){
            // 1034 is the type that buildDayLinePacket stamps on its requests. A reply is accepted
            // only when all of these hold: its orderId equals this object's hashCode, as written into
            // header.orderId; its side is the current one, or within 2 in fullscreen; a period 5
            // reply arrives while the day line is selected; and its header matches the current
            // request.
            if (packetHeader.type == 1034){
                if ((packetHeader.orderId == hashCode()) && (packetHeader.side == handler.settings.checksum || handler.isFullscreenMode() && (Math.abs(handler.settings.checksum - packetHeader.side) <= 2))
                        && (packetHeader.flag != 5 || isDayLine()) && packetHeader.header.matches(request.header))
                {
                    // Before merging, message 3599 goes to the handler with TDisHorKLine in
                    // type-ten and TDisKLine otherwise.
                    if(handler.isTypeTen()){
                        handler.postMessage(3599,DisplayType.TDisHorKLine,4);
                    }else{
                        handler.postMessage(3599,DisplayType.TDisKLine,4);
                    }

                    // The first two bytes of the reply carry the record count; the records start
                    // at offset 4.
                    short count = ByteCodec.bytesToShort(data, 0);
                    Logger.log("CTechAnalysis", "HandleDayData");
                    mergeRecords(data, packetHeader, count);
                    // Unless the reply has flag 5, value grows by the count received; since it is
                    // then above 0, buildDayLinePacket sends it unchanged, so the next packet
                    // carries the running total. Example: two replies of 120 bars leave value at
                    // 240.
                    if (packetHeader.flag != 5) {
                        this.requestParams.value += count;
                    }

                    // In type-ten mode 1 each accepted reply also triggers a second request
                    // through ConnectionManager.buildPacket, with pageOffset cleared first.
                    if (handler.isTypeTen() && this.viewMode == 1)
                    {
                        handler.pageOffset = 0;
                        int flag = handler.getDataFlag((byte)1);
                        ConnectionManager.buildPacket(this.request.header,hashCode(), flag);
                    }
                }
            }else if (packetHeader.type == 518) {
                // A type 518 reply sets value to -1, so the next buildDayLinePacket starts a fresh
                // load from the main pane's right edge.
                this.requestParams.value = -1;
                visibleCount = 0;
            }else if (packetHeader.type == 1292 && packetHeader.header.matches(request.header)){
                // A type 1292 reply for the current header sets pageOffset from the first code in
                // the list; an empty or unparsable list leaves it as it was.
                CodeList codelist = new CodeList();
                if (CodeList.parse(codelist, data, 0)>0 && codelist.count>0)
                {
                    handler.pageOffset= codelist.codes[0];
                }
            }
        }
    }

    @Override
    public void onConfigure(Canvas2 canvas)
    {
        byte lineCount = 0;
        // Draws nothing unless the node has a non-empty area, is enabled and has both its main
        // pane and a handler.
        if(!Region.isEmpty(params) && this.isEnabled() && mainPane != null && handler != null) {
            mainPane.onConfigure(canvas);
            PriceInfoPanel lowerChart = handler.getLowerChart();
            if(lowerChart != null) {
                // The lower info panel follows the crosshair in mode 1; in other modes it follows
                // the marker in type-ten and is hidden otherwise. Its mode is 1 only while a
                // marker shows in type-ten.
                if(viewMode != 1) {
                    if(handler.isTypeTen()) {
                        lowerChart.setEnabled(markerVisible);
                    } else {
                        lowerChart.setEnabled(false);
                    }
                } else {
                    lowerChart.setEnabled(crosshairOn);
                }

                if(handler.isTypeTen()) {
                    lowerChart.mode = markerVisible?1:0;
                } else {
                    lowerChart.mode = 0;
                }
            }

            if(scrollBar != null) {
                // The scroll bar is active only while neither the crosshair nor the marker is
                // showing.
                scrollBar.onStateChanged(!crosshairOn && !markerVisible);
            }

            // Secondary panes, the fund metrics, the indicator row and the scroll bar are all
            // skipped in mode 4.
            if(viewMode != 4) {
                if(subPane != null) {
                    subPane.onConfigure(canvas);
                }

                if(extraPane != null) {
                    extraPane.onConfigure(canvas);
                    drawMetrics(extraPane.bounds, canvas);
                }

                if(!handler.isFullscreenMode() && !handler.isTypeTen() && viewMode == 1) {
                    drawIndexName(canvas, thirdRect);
                }

                if(scrollBar != null && handler.isTypeTen()) {
                    scrollBar.onDraw(canvas);
                }
            }

            if(!handler.isFullscreenMode() && !handler.isTypeTen() && viewMode == 1) {
                drawNameRow(canvas, this.topRect);
            }
            // Date labels are drawn after the panes so they sit on top of them.
            drawDateLabels(canvas, this.leftArrowRect.top + (rowHeight - handler.settings.heartbeatInterval) / 2);
            int lineColor = style.whiteColor;

            // A visible marker switches both vertical lines from white to the amber colour 255,
            // 193, 49.
            if(markerVisible) {
                lineColor = (new RgbaColor(255, 193, 49)).toColorNoAlpha();
            }

            // lineCount counts the vertical lines drawn here, so the rounded range box below
            // appears only when both the marker line and the crosshair line are on screen.
            if(markerVisible && markerIndex >= 0 && records != null && crosshairOn && !handler.isFullscreenMode()) {
                canvas.setColor(lineColor);
                canvas.drawLine(markerIndex, this.mainPane.bounds.top, markerIndex, this.mainPane.bounds.bottom);
                if(extraPane != null  && extraPane.isEnabled()) {
                    canvas.drawLine(markerIndex, this.extraPane.bounds.top, markerIndex, this.extraPane.bounds.bottom);
                }

                lineCount = (byte) 1;
            }

            if(posX >= 0 && (records != null || pointList != null) && crosshairOn && !handler.isFullscreenMode()) {
                canvas.setColor(lineColor);
                canvas.drawLine(posX, this.mainPane.bounds.top, posX, this.mainPane.bounds.bottom);
                if(extraPane != null  && extraPane.isEnabled()) {
                    canvas.drawLine(posX, this.extraPane.bounds.top, posX, extraPane.bounds.bottom);
                }

                if(viewMode == 1) {
                    drawCrosshairInfo(canvas);
                }

                ++lineCount;
            }

            if(markerVisible && lineCount == 2) {
                Region range;
                if(extraPane != null && extraPane.isEnabled()) {
                    // The box spans from the marker x to the crosshair x, down through the extra
                    // pane when it is enabled, otherwise over the main pane only.
                    range = new Region(markerIndex, this.mainPane.bounds.top, posX, extraPane.bounds.bottom);
                } else {
                    range = new Region(markerIndex, this.mainPane.bounds.top, posX, mainPane.bounds.bottom);
                }

                canvas.drawRoundRect(range, lineColor, 30);
            }
        }

    }

    @Override
    public void setParams(Region rect) {
        // A null or empty rect keeps the current params, which is how setRequestType asks for a
        // fresh layout after a mode change.
        if(!Region.isEmpty(rect)) {
            params = new Region(rect);
        }

        // padding is 4 only when the style flag is set and the main pane has depth 0;
        // computeSpacing turns it into the left inset used by every branch.
        int padding = style.styleParams.getZsFlag() != 0 && mainPane.depth == 0 ? 4 : 0;

        int spacing = computeSpacing(handler.settings.sessionId,padding);
        crosshairRect.bottom = 0;
        crosshairRect.top = 0;
        crosshairRect.right = 0;
        crosshairRect.left = 0;
        leftArrowRect = new Region(params);
        // Both date strips span the bottom rowHeight of params and are sessionId * 4 wide; the
        // branches below size the panes above them.
        leftArrowRect.right = leftArrowRect.left + handler.settings.sessionId * 4;
        leftArrowRect.top = leftArrowRect.bottom - rowHeight;
        rightArrowRect = new Region(params);
        rightArrowRect.left = rightArrowRect.right - handler.settings.sessionId * 4;
        rightArrowRect.top = rightArrowRect.bottom - rowHeight;
        // Fullscreen mode 1: the main pane alone fills params above the date strips, shifted right
        // by spacing.
        if(viewMode == 1 && handler.isFullscreenMode()) {
            Region paneRect = new Region(params);
            paneRect.left += spacing;
            paneRect.bottom = leftArrowRect.top;
            this.mainPane.setBounds(paneRect);
            mainRect = new Region(params);
            mainRect.left += spacing;
            mainRect.top += 2;
            mainRect.bottom = leftArrowRect.top;
        } else if(viewMode == 1 && handler.isTypeTen()) {
            Region paneRect;
            if(scrollBar != null) {
                scrollBar.setMessages((EmptyMessage[]) null);
                if(handler.getLowerChart() == null) {
                    scrollBar.onStateChanged(false);
                }
            }

            // Type-ten mode 1: the extra pane takes the bottom fifth of mainRect and the main pane
            // the rest less one pixel. Example: mainRect 500 tall gives the extra pane 100 and the
            // main pane 399.
            mainRect = new Region(params);
            mainRect.left += spacing;
            mainRect.top = mainRect.top;
            mainRect.bottom = leftArrowRect.top;
            paneRect = new Region(mainRect);
            paneRect.bottom = leftArrowRect.top;
            paneRect.top = paneRect.bottom - mainRect.height() / 5;
            if(extraPane != null) {
                extraPane.setBounds(paneRect);
                extraPane.setEnabled(true);
                extraPane.setShowSelection(false);
                extraPane.setShowMarks(false);
            }

            paneRect.bottom = paneRect.top-1;
            paneRect.top = mainRect.top;
            mainPane.setBounds(paneRect);
            mainPane.setShowSelection(false);
        } else if(viewMode != 6 && viewMode != 5) {
            if(viewMode == 1) {
                // Normal mode 1: a period row at the top right, sessionId * 6 wide, then the chart
                // area from rowHeight + 2 below the top down to the date strips.
                topRect = new Region(params);
                topRect.top++;
                topRect.bottom = topRect.top + rowHeight;
                topRect.left = topRect.right - handler.settings.sessionId * 6;

                mainRect = new Region(params);
                mainRect.left += spacing;
                mainRect.top += rowHeight + 2;
                mainRect.bottom = leftArrowRect.top;
                Region chartRect = new Region(mainRect);
                int chartHeight = chartRect.height();
                // The main pane takes three fifths of the chart height. Example with rowHeight 25
                // and no sub pane: a 400-pixel chart gives the main pane 240, subHeight starts at
                // 160 and drops to 135 after the indicator row, and the extra pane starts
                // rowHeight + 2 below the main pane.
                int mainHeight = chartHeight * 3 / 5;
                // A sub pane is a quarter of the height less a quarter of that quarter, 75 for a
                // 400-pixel chart; without one this is 0.
                int subPaneHeight = subPane != null?chartHeight / 4 - chartHeight / 4 / 2 / 2:0;
                subHeight = (short)(chartHeight - subPaneHeight - mainHeight);
                Region mainBounds = new Region(chartRect);
                mainBounds.bottom = mainBounds.top + mainHeight;
                this.mainPane.setBounds(mainBounds);

                // The indicator row sits right under the main pane, one row tall and sessionId * 6
                // wide at the right; drawIndexName paints it and onEvent tests taps on it.
                thirdRect = new Region(mainBounds);
                thirdRect.top = thirdRect.bottom;
                thirdRect.bottom = thirdRect.top + rowHeight;
                thirdRect.left = thirdRect.right - handler.settings.sessionId * 6;

                if(subPane != null) {
                    Region subBounds = new Region(chartRect);
                    subBounds.top = this.mainPane.getParams().bottom;
                    subBounds.bottom = subBounds.top + subPaneHeight;
                    subPane.setBounds(subBounds);
                    subPane.setEnabled(true);
                }

                Region extraBounds = new Region(chartRect);
                if(subPane != null) {
                    subHeight -= subPane.getParams().height();
                    extraBounds.top = this.subPane.getParams().bottom;
                } else {
                    subHeight -= rowHeight;
                    extraBounds.top = mainPane.getParams().bottom+rowHeight+2;
                }

                extraBounds.bottom = extraBounds.top + subHeight;
                if(extraPane != null) {
                    this.extraPane.setBounds(extraBounds);
                    this.extraPane.setEnabled(true);

                    // The crosshair label box sits at the top of the extra pane, 25 pixels tall;
                    // drawCrosshairInfo later sets its left, right and bottom.
                    this.crosshairRect = new Region(this.extraPane.getParams());
                    this.crosshairRect.top = this.crosshairRect.top;
                    this.crosshairRect.bottom = this.crosshairRect.top + 25;
                }

                // The two style switches can override this layout: volume without analysis hides
                // the extra pane and gives the sub pane everything under the enlarged main pane;
                // analysis without volume hides the sub pane; neither hides both and gives the
                // main pane the whole chart area. With both on, the layout above stands.
                if(!style.styleParams.isVolumeShown() || !style.styleParams.isWantAna()) {
                    Region paneRect;
                    if(style.styleParams.isVolumeShown() && !style.styleParams.isWantAna()) {
                        if(extraPane != null) {
                            extraPane.setEnabled(false);
                        }
                        paneRect = new Region(chartRect);
                        paneRect.bottom = paneRect.top + subPaneHeight + mainHeight;
                        mainPane.setBounds(paneRect);
                        paneRect = new Region(chartRect);
                        paneRect.top = mainPane.getParams().bottom;
                        paneRect.bottom = chartRect.bottom;
                        if(subPane != null) {
                            subPane.setBounds(paneRect);
                        }
                    } else if(!style.styleParams.isVolumeShown() && style.styleParams.isWantAna()) {
                        if(subPane != null) {
                            subPane.setEnabled(false);
                        }

                        paneRect = new Region(chartRect);
                        paneRect.bottom = paneRect.top + subPaneHeight + mainHeight;
                        mainPane.setBounds(paneRect);
                    } else {
                        if(subPane != null) {
                            subPane.setEnabled(false);
                        }

                        if(extraPane != null) {
                            extraPane.setEnabled(false);
                        }

                        Region fullRect = new Region(chartRect);
                        mainPane.setBounds(fullRect);
                    }
                }
            } else if(viewMode == 4) {
                // Mode 4: the main pane fills everything between the top row and the date strips;
                // the extra pane is disabled and given an empty region.
                topRect = new Region(params);
                topRect.top++;
                topRect.bottom = topRect.top + rowHeight;
                topRect.left = topRect.right - handler.settings.sessionId * 4;
                leftArrowRect = new Region(params);
                leftArrowRect.right = leftArrowRect.left + handler.settings.sessionId * 4;
                leftArrowRect.top = leftArrowRect.bottom - rowHeight;
                rightArrowRect = new Region(params);
                rightArrowRect.left = rightArrowRect.right - handler.settings.sessionId * 4;
                rightArrowRect.top = rightArrowRect.bottom - rowHeight;
                mainRect = new Region(params);
                mainRect.left += spacing;
                mainRect.top += rowHeight + 2;
                mainRect.bottom = leftArrowRect.top;
                mainPane.setBounds(this.mainRect);
                if(extraPane != null) {
                    extraPane.setEnabled(false);
                    extraPane.setBounds(new Region(0, 0, 0, 0));
                }
            }
        } else {
            // Modes 5 and 6: outside fullscreen the main pane ends two rows above the date strips,
            // and the extra pane fills those two rows from x 0, disabled as a chart but used by
            // drawMetrics as its text area.
            if(scrollBar != null) {
                scrollBar.reset();
                if(handler.getLowerChart() == null) {
                    scrollBar.onStateChanged(false);
                }
            }
            topRect = new Region(params);
            topRect.top++;
            topRect.bottom = topRect.top + rowHeight;
            topRect.left = topRect.right - handler.settings.sessionId * 4;
            leftArrowRect = new Region(params);
            leftArrowRect.right = leftArrowRect.left + handler.settings.sessionId * 4;
            leftArrowRect.top = leftArrowRect.bottom - rowHeight;
            rightArrowRect = new Region(params);
            rightArrowRect.left = rightArrowRect.right - handler.settings.sessionId * 4;
            rightArrowRect.top = rightArrowRect.bottom - rowHeight;
            mainRect = new Region(params);
            mainRect.left += spacing;
            if(!handler.isFullscreenMode()) {
                mainRect.top += rowHeight + 2;
                mainRect.bottom = leftArrowRect.top-rowHeight*2;
            } else {
                mainRect.bottom = leftArrowRect.top;
            }
            mainPane.setBounds(this.mainRect);
            if(extraPane != null) {
                Region extraBounds = new Region(this.mainRect);
                extraBounds.top = extraBounds.bottom;
                extraBounds.bottom = extraBounds.top + rowHeight*2;
                extraBounds.left=0;
                extraPane.setEnabled(false);
                extraPane.setBounds(extraBounds);
            }
        }
    }


    public void setRequestType(QueryResponse req)
    {
        short changed = 1;
        if (req != null) {
            this.pendingRequest = req;
            if (viewMode != 4) {
                int previousMode = viewMode;
                int mode;
                // Special codes get a fund view, mode 6 when the low nibble is 4 and mode 5
                // otherwise; every other code uses mode 1. Mode 4 is never left from here.
                if (PacketBits.isSpecialCode(req.header.code)) {
                    if (PacketBits.getLowNibble(req.header.code) == 4) {
                        mode = 6;
                    } else {
                        mode = 5;
                    }
                } else {
                    mode = 1;
                }

                // A mode change swaps the main indicator and must be followed by a new layout,
                // since each mode sizes the panes differently.
                if (viewMode != mode) {
                    setMode(mode);
                    setParams((Region) null);
                }

                if (viewMode == 1 && viewMode == mode && this.pendingRequest != null) {
                    short securityType = AppConfig.resolveSecurityType(req.header, 0);
                    this.mainPane.setOffset(1000, securityType);
                }
            }

            PriceInfoPanel lowerChart = handler.getLowerChart();
            if (lowerChart != null) {
                lowerChart.setEnabled(false);
            }

            // Redraws a thin column at the old crosshair x before posX and posY are cleared.
            if (posX != 0)
                handler.updateViewBounds(new Region(posX - 1, params.top + 1, posX + 1, params.bottom - handler.settings.heartbeatInterval));

            posY = 0;
            posX = 0;
            // Drops the old records and the selection, so no data of the previous security
            // survives into the new request.
            this.reset(true);
            if (viewMode == 4) {
                this.request = new QueryResponse();
            } else {
                // The current request object is kept when its header matches req, otherwise req
                // takes its place.
                if (this.request == null || !req.header.matches(this.request.header)) {
                    this.request = req;
                }

                // value 0 makes the next buildDayLinePacket a fresh load.
                this.requestParams.value = 0;
                this.requestParams.count = 0;
                if (!handler.isTypeTen() || this.scrollBar == null || this.viewMode != 1) {
                    if (this.viewMode != 5 && this.viewMode != 6) {
                        // Raises low zoom indexes before changePeriodBy(1) adds one more, capped
                        // at the last BAR_WIDTHS index: 2 or less becomes 3 and then 4; in
                        // fullscreen, 4 or less becomes 5 and then 6; fund modes go to 1 and then
                        // 2. Type-ten mode 1 with a scroll bar skips all of this.
                        if (viewMode != 4 && periodLevel <= 2) {
                            periodLevel = 3;
                            changed = changePeriodBy(1);
                        } else if (handler.isFullscreenMode() && periodLevel <= 4) {
                            periodLevel = 5;
                            changed = changePeriodBy(1);
                        }
                    } else if (periodLevel != 1) {
                        periodLevel = 1;
                        changed = changePeriodBy(1);
                    }
                }

                // A non-zero height from changePeriodBy triggers a full redraw.
                if (changed != 0) {
                    handler.updateViewBounds(new Region(0, 0, 0, 0));

                }
            }
        }
    }

    /**
     * Moves the BAR_WIDTHS index by step, clamped to 0 and the last index, and outside mode 4
     * index 0 is bumped to 1. It returns 0 when the index is unchanged, otherwise the largest pane
     * height for the new width. Example: from 1 with step -1 outside mode 4, the index goes to 0,
     * back to 1, and the height for width index 1 is returned.
     */
    public short changePeriodBy(int step)
    {
        short result = 0;
        short level = (short)(periodLevel + step);
        if(level >= ChartView.BAR_WIDTHS.length - 1) {
            level = (short)(ChartView.BAR_WIDTHS.length - 1);
        } else if(level < 0) {
            level = 0;
        }

        if(level != periodLevel) {
            periodLevel = level;
            if(this.viewMode != 4 && periodLevel == 0) {
                periodLevel = 1;
            }

            result = measureHeight(ChartView.BAR_WIDTHS[periodLevel]);
            handler.updateViewBounds(new Region(0, 0, 0, 0));
            // A new request is sent only when the main pane shows more than one index and more
            // than 20 records are loaded.
            if(mainPane != null && mainPane.getLastVisibleIndex() > mainPane.getFirstIndex() && recordCount > 20) {
                requestDayLineData((QueryResponse) null);
            }
        }

        return result;
    }

    /**
     * Forces a fresh load by zeroing value and sends it; in mode 4 nothing is requested.
     */
    public void requestData(QueryResponse req)
    {
        if(viewMode != 4) {
            Logger.log("CTechAnalysis", "RequestData");
            requestParams.value = 0;
            requestDayLineData(req);
        }
    }

    public void refreshSelection() {
        KeyEvent2 event = new KeyEvent2();
        event.x = 0;
        event.y = 0;
        updateSelection(event, true, true);
    }

    /**
     * keepIndex false takes the index from the event position, which may be -1; keepIndex true
     * with a non-zero event.y takes event.x as the index; otherwise selectedIndex stays. The index
     * is then clamped to recordCount - 1, and to 0 only when keepIndex is set.
     */
    public void updateSelection(KeyEvent2 event, boolean keepIndex, boolean redraw)
    {
        if(handler != null) {
            ChartRenderer renderer = this.mainPane;
            if(renderer != null) {
                if(!keepIndex) {
                    event.x = renderer.indexOfPosition(event);
                    if(event.x == -1) {
                        selectedIndex = 0;
                    } else {
                        selectedIndex = event.x;
                    }
                    selectedIndex = event.x;
                    lastSelectedIndex = event.x;
                } else if(event.y != 0) {
                    selectedIndex = event.x;
                    lastSelectedIndex = event.x;
                } else {
                    lastSelectedIndex = selectedIndex;
                }

                // Example: with 50 records an index of 60 becomes 49; with keepIndex false an
                // index of -1 stays and skips the panel update below.
                if(selectedIndex >= recordCount) {
                    selectedIndex = recordCount - 1;
                } else if(keepIndex && selectedIndex < 0) {
                    selectedIndex = 0;
                }

                if(selectedIndex >= 0) {
                    PriceInfoPanel lowerChart = this.handler.getLowerChart();
                    if(lowerChart != null) {
                        if(records != null) {
                            int index = selectedIndex;
                            if(!isCrosshairOn()) {
                                index = selectedIndex;
                            }

                            this.drawPane(index, (Canvas2)null);
                            // open holds the packed stamp that parseDate reads; the panel shows
                            // its low eight digits zero-padded. values[6] is the previous record's
                            // prevClose, or 0 for the first bar.
                            lowerChart.label = String.format("%08d", new Object[]{Integer.valueOf(this.records[index].open % 100000000)});
                            lowerChart.values[0] = this.records[index].high;
                            lowerChart.values[1] = this.records[index].low;
                            lowerChart.values[2] = this.records[index].close;
                            lowerChart.values[3] = this.records[index].prevClose;
                            lowerChart.values[4] = this.records[index].amount;
                            lowerChart.values[5] = this.records[index].volume;
                            if(index > 0) {
                                lowerChart.values[6] = this.records[index - 1].prevClose;
                            } else {
                                lowerChart.values[6] = 0;
                            }

                            // From here event.x is a pixel x rather than an index, and it is
                            // stored as posX for the crosshair line.
                            event.x = ((ChartView)renderer).getXForIndex(index);
                            if(redraw) {
                                this.mainPane.invalidateCursor();
                                if(this.subPane != null) {
                                    this.subPane.invalidateCursor();
                                }

                                if(this.extraPane != null) {
                                    this.extraPane.invalidateCursor();
                                }
                            }
                        } else {
                            lowerChart.label = "--";
                        }
                    }

                    posX = event.x;
                    posY = event.y;
                    if(redraw) {
                        this.handler.updateViewBounds(new Region(0, 0, 0, 0));
                    }
                }
            }
        }

    }
    public boolean isCrosshairOn() {
        return crosshairOn;
    }
    /**
     * Uses req when given, otherwise the current request; the side byte for the packet comes from
     * handler.getDataFlag(1).
     */
    public void requestDayLineData(QueryResponse req) {
        if(req != null) {
            this.request = req;
        }
        Logger.log("CTechAnalysis", "RequestDayLineData");
        int flag = handler.getDataFlag((byte)1);
        buildDayLinePacket(this.request, flag, true);
    }
    /**
     * Returns null in mode 4 or when periodType is outside 1 to 7; with send set it also returns
     * null after handing the bytes to the handler, so only send false yields the packet.
     */
    public byte[] buildDayLinePacket(QueryResponse query, int side, boolean send)
    {
        byte[] packet;
        if (viewMode == 4) {
            packet = null;
        } else if(!setPeriod(periodType)){
            packet = null;
        } else{
            if (!handler.isFullscreenMode() && send) {
                handler.flushData();
            }
            // A value of 0 or less starts a fresh load: the bar count is taken from the main
            // pane's right edge and visibleCount is cleared.
            if(requestParams.value <= 0) {
                requestParams.value = 0;
                visibleCount = 0;
                requestParams.flag = (short)mainPane.getRightEdge();
            }
            // The bar count is multiplied by kind; a product above 32767 would not fit the short
            // field and is replaced by 200. Example: 120 bars of a monthly request (kind 30) ask
            // for 3600.
            int scaledFlag = requestParams.flag * requestParams.kind;
            if (scaledFlag > 32767) {
                scaledFlag = 200;
            }
            requestParams.item = request.header;
            // packetCount is the header size in FixedString2 units, rounded up; the packet is one
            // TradeRecord plus packetCount - 1 more units. Example: a 30-byte header with 8-byte
            // units gives 4, so three extra units are added.
            int packetCount = SingleRecord.getHeaderSize() / FixedString2.size();
            if(SingleRecord.getHeaderSize() % FixedString2.size() != 0) {
                ++packetCount;
            }

            int recordSize = TradeRecord.size();
            int totalSize = FixedString2.size() * (packetCount - 1) + recordSize;
            if(totalSize > 0) {
                packet = new byte[totalSize];
                TradeRecord header = new TradeRecord();
                SingleRecord body = new SingleRecord();

                header.side = (byte)side;
                header.type = 1034;
                header.price = (short)packetCount;
                header.header = request.header;
                if (style.styleParams.isChuQuan()) {
                    header.quantity = 32;
                } else {
                    header.quantity = 0;
                }
                body.kind = requestParams.kind;
                body.sequence = requestParams.sequence;
                body.count = requestParams.count;
                body.flag = (short)scaledFlag;
                body.value = requestParams.value;
                body.item = request.header;
                // hashCode is the stamp onData checks in orderId, so only replies to this node's
                // own requests are merged.
                header.orderId = this.hashCode();
                // The header is copied without its last FixedString2 unit, and the body starts
                // exactly where that unit would begin.
                System.arraycopy(header.toBytes(), 0, packet, 0, TradeRecord.size()-FixedString2.size());
                int offset = TradeRecord.size() - FixedString2.size() + 0;
                System.arraycopy(body.toBytes(), 0, packet, offset, body.getTotalSize());
                for (int position = offset + body.getTotalSize(); position < totalSize; ++position) {
                    packet[position] = 0;
                }
                if (send) {
                    handler.flushData();
                    handler.sendPacket(packet, totalSize);
                    packet = null;
                }
                return packet;
            }
            packet = null;
        }
        return packet;
    }

    /**
     * Modes 4, 5 and 6 replace only the main indicator (23, 31 or 32), set the period to the day
     * line and the zoom index to 1; sub and extra panes keep their indicators. Any other value
     * selects mode 1, which also resets the sub and extra panes to indicator 22.
     */
    public void setMode(int mode) {
        switch(mode) {
            case 4:
                viewMode = 4;
                mainPane.onRelease();
                mainPane.createIndicator((short) 23);
                mainPane.setOffset(1000, 4);
                mainPane.depth = 1;
                periodType = 5;
                periodName = "紫 金";
                periodLevel = 1;
                break;
            case 5:
                viewMode = 5;
                mainPane.onRelease();
                mainPane.createIndicator((short)31);
                mainPane.setOffset(1000, 4);
                mainPane.depth = 1;
                periodType = 5;
                periodName = "日线";
                periodLevel = 1;
                break;
            case 6:
                viewMode = 6;
                mainPane.onRelease();
                mainPane.createIndicator((short)32);
                mainPane.setOffset(1000, 4);
                mainPane.depth = 1;
                periodType = 5;
                periodName = "日线";
                periodLevel = 1;
                break;
            default:
                mainPane.onRelease();
                mainPane.createIndicator((short) 21);
                mainPane.setOffset(1000, 2);
                mainPane.depth = 1;

                if(subPane != null) {
                    subPane.onRelease();
                    subPane.createIndicator((short)22);
                    subPane.setOffset(1, 0);
                    subPane.depth = 1;
                }

                if(extraPane != null) {
                    extraPane.onRelease();
                    extraPane.createIndicator((short)22);
                    extraPane.depth = 1;
                }
                viewMode = 1;
                break;
        }
    }
    public void onResume() {
    }

    /**
     * Acts only in mode 1. A type of -1 steps periodType 1 to 7 and wraps to 1, restarting the
     * fetched count; values outside 1 to 7 become 5. It then resets through setRequestType and
     * sends a new request. Example: periodType 7 with -1 becomes 1.
     */
    public void setPeriodType(short type) {
        if(this.viewMode == 1) {
            if(type == -1) {
                switch(this.periodType) {
                    case 1:
                        this.periodType = 2;
                        break;
                    case 2:
                        this.periodType = 3;
                        break;
                    case 3:
                        this.periodType = 4;
                        break;
                    case 4:
                        this.periodType = 5;
                        break;
                    case 5:
                        this.periodType = 6;
                        break;
                    case 6:
                        this.periodType = 7;
                        break;
                    case 7:
                        this.periodType = 1;
                        break;
                    default:
                        break;
                }

                this.requestParams.value = 0;
                type = this.periodType;
            }

            if(type >= 1 && type <= 7) {
                this.periodType = type;
            } else {
                this.periodType = 5;
            }

            setRequestType(this.request);
            this.requestDayLineData((QueryResponse)null);
        }

    }
    /**
     * Returns the largest toY among the panes present for the given value; in mode 4 only the main
     * pane counts.
     */
    public short measureHeight(int value)
    {
        short height = (short)mainPane.toY(value);
        if(viewMode != 4) {
            short subValue = subPane !=null ? (short)subPane.toY(value):(short)0;

            short extraValue = extraPane !=null ? (short)extraPane.toY(value):(short)0;
            height = (short)Math.max(Math.max(height, subValue), extraValue);
        }

        return height;
    }

    public void reset(boolean clearData)
    {
        // Data is dropped only when clearData is set and data is present. Selection, offset and
        // handler hooks are always cleared.
        if((records != null || pointList != null) && clearData) {
            records = null;
            recordCount = 0;
            pointList = null;
            pointCount = 0;
            mainPane.setBarCount(0);
            if(subPane != null) {
                subPane.setBarCount(0);
            }

            if(extraPane != null) {
                extraPane.setBarCount(0);
            }
        }

        selectedIndex = 0;
        dataOffset = 0;
        // The handler's slot, event, draw and touch hooks are cleared on every call.
        handler.restoreSlots((QuoteList)null);
        handler.setEventListener((ProtocolHeader)null);
        handler.setDrawListener((PacketBody)null);
        handler.setTouchListener((StockSnapshot)null);
    }
    @Override
    public boolean onEvent(int code, KeyEvent2 event)
    {
        // Returns true when the tap was consumed; without a handler or in fullscreen nothing
        // happens and true comes back.
        boolean handled = true;
        if(handler != null && !handler.isFullscreenMode()) {
            if(crosshairOn && viewMode == 1 && this.isDayLine() && records != null && recordCount > this.selectedIndex && this.selectedIndex >= 0 && !Region.isEmpty(crosshairRect)) {
                if(mainPane == null) {
                    return false;
                }
                // The label box is grown by 20 for the hit test and shrunk back on both paths, so
                // its stored size stays what drawCrosshairInfo set. A hit posts 3438 with the
                // request and the low eight digits of the selected stamp.
                crosshairRect.outset(20, 20);
                if(crosshairRect.contains(event.x, event.y)) {
                    crosshairRect.outset(-20, -20);
                    handler.postMessage(3438, request, this.records[selectedIndex].open % 100000000);
                    return handled;
                }

                crosshairRect.outset(-20, -20);
            }

            // A tap on the indicator row cycles the extra indicator forward; a tap on the top row
            // cycles the period.
            if(extraPane != null && extraPane.isEnabled() && thirdRect.contains(event.x, event.y)) {
                if(changeMode(true)) {
                    handler.updateViewBounds(new Region(0, 0, 0, 0));
                }
            } else if(mainPane.isEnabled() && topRect.contains(event.x, event.y)) {
                setPeriodType((short) -1);
            } else {
                //左侧日期区域：向前翻页
                this.leftArrowRect.top -= 2*handler.settings.heartbeatInterval;
                // The date strips' hit area is stretched up by two heartbeatInterval units and
                // restored before anything else runs. A hit is replayed as message 256 with key 37
                // or 39 and msgType 17, which pages a whole screen back or forward.
                if(mainPane.isEnabled() && this.leftArrowRect.contains(event.x, event.y)) {
                    this.leftArrowRect.top += 2*handler.settings.heartbeatInterval;
                    Message2 message = new Message2();
                    message.msgId = 256;
                    message.payload = 37;
                    message.msgType = 17;
                    onEvent(message);
                } else {
                    this.leftArrowRect.top += 2*handler.settings.heartbeatInterval;
                    //右侧日期区域：向后翻页
                    this.rightArrowRect.top -= 2*handler.settings.heartbeatInterval;
                    if(mainPane.isEnabled() && rightArrowRect.contains(event.x, event.y))
                    {
                        this.rightArrowRect.top += 2*handler.settings.heartbeatInterval;
                        Message2 message = new Message2();
                        message.msgId = 256;
                        message.payload = 39;
                        message.msgType = 17;
                        onEvent(message);
                    }
                    else
                    {
                        this.rightArrowRect.top += 2*handler.settings.heartbeatInterval;
                        // Any other tap toggles the crosshair, except that code 100 never turns it
                        // off; the selection then follows the tap, and false lets others see the
                        // event.
                        if(crosshairOn) {
                            if(code != 100) {
                                this.crosshairOn = false;
                            }
                        } else {
                            this.crosshairOn = true;
                        }

                        this.updateSelection(event, false, true);
                        handled = false;
                    }
                }
            }
        }

        return handled;
    }
    public void onEvent(Message2 message)
    {
        int advance = 1;
        QueryResponse query;
        // msgId 256 carries navigation keys and 257 command keys, both as an Integer payload. Only
        // 257 with key 33 or 34 yields a new request, taken from the handler's selected stock.
        if(message.msgId == 256) {
            if(message.payload == null) {
                return;
            }

            Integer key = (Integer)message.payload;
            if(key == null) {
                return;
            }

            switch(key) {
                case 13:
                    query = null;
                    break;
                case 27:
                    onResume();
                    query = null;
                    break;
                case 35:
                    onPageChanged(false);
                    query = null;
                    break;
                case 36:
                    onPageChanged(true);
                    query = null;
                    break;
                case 37: {
                    PriceInfoPanel lowerChart = handler.getLowerChart();
                    int move;
                    // When the lower panel is hidden outside mode 4, a single step only shows it
                    // and does not move the selection.
                    if(viewMode != 4 && lowerChart != null && !lowerChart.isEnabled()) {
                        lowerChart.setEnabled(true);
                        move = 0;
                    } else {
                        move = 1;
                    }
                    mainPane.getFirstIndex();
                    // msgType 17 pages back a screen. If that reaches the first visible index, the
                    // selection goes back (to at least 0) and as many bars as fit on screen are
                    // requested. Example: selection 50, 40 visible, first index 20: 10 is not past
                    // 20, so it returns to 50 and 40 more bars are asked for.
                    if(message.msgType == 17) {
                        selectedIndex -= mainPane.getVisibleCount();
                        if(selectedIndex <= mainPane.getFirstIndex()) {
                            selectedIndex += mainPane.getVisibleCount();
                            if(selectedIndex<0){
                                Logger.log("KLine Pange","翻页到负数啦~~~");
                                selectedIndex = 0;
                            }

                            requestParams.flag = (short)mainPane.getVisibleCount();
                            requestDayLineData((QueryResponse) null);
                        }
                    } else {
                        if(move!=0){
                            selectedIndex--;
                        }
                        if (selectedIndex <= 0) {
                            selectedIndex = 0;
                        }
                    }
                    this.refreshSelection();
                    query = null;
                    break;
                }
                case 38:
                    // Keys 38 and 40 move the BAR_WIDTHS index by +1 and -1 and then refresh the
                    // selection.
                    changePeriodBy(1);
                    this.refreshSelection();
                    query = null;
                    break;
                case 39: {
                    PriceInfoPanel lowerChart = handler.getLowerChart();
                    if(viewMode != 4 && lowerChart != null && !lowerChart.isEnabled()) {
                        lowerChart.setEnabled(true);
                        advance = 0;
                    }

                    // Paging forward clamps at the last record; no request is sent on this side.
                    if(message.msgType == 17) {
                        selectedIndex += mainPane.getVisibleCount();
                        if(selectedIndex >= recordCount ) {
                            selectedIndex = recordCount-1;
                        }
                    } else {
                        if(advance!=0){
                            selectedIndex++;
                        }
                        if (selectedIndex >= recordCount) {
                            selectedIndex = recordCount-1;
                        }
                    }
                    this.refreshSelection();
                    query = null;
                    break;
                }
                case 40:
                    changePeriodBy(-1);
                    this.refreshSelection();
                    query = null;
                    break;
                default:
                    query = null;
                    break;
            }
        } else if(message.msgId == 257) {
            if(message.payload == null) {
                return;
            }
            Integer key = (Integer)message.payload;
            if(key == null) {
                return;
            }
            switch(key) {
                case 27:
                    query = null;
                    break;
                case 33:
                    query = handler.getSelectedStock();
                    break;
                case 34:
                    query = handler.getSelectedStock();
                    break;
                case 116:
                    // Key 116 sets the main chart to state 1, updates it, and returns at once.
                    handler.getMainChart().setState((short)1, true);
                    handler.getMainChart().updateRecord((QueryResponse) null);
                    return;
                case 117:
                    handler.getMainChart().setState((short)3, true);
                    query = null;
                    break;
                case 119:
                    setPeriodType((short)-1);
                    query = null;
                    break;
                default:
                    query = null;
                    break;
            }
        } else {
            query = null;
        }

        if(query != null) {
            this.setRequestType(query);
        }

    }

    //切换扩展区指标
    public boolean changeMode(boolean forward)
    {
        // Cycles infoCode through 22 and 1677 to 1692: forward 22, 1677, 1678 up to 1692, then 22;
        // backward in reverse. The series is installed as in setCode, with infoCode already
        // changed if the pane refuses it.
        boolean changed = false;
        if(!forward) {
            if(infoCode == 22) {
                infoCode = 1692;
            } else {
                infoCode--;
                if(infoCode < 1677) {
                    infoCode = 22;
                }
            }
        } else if(infoCode == 22) {
            infoCode = 1677;
        } else {
            infoCode++;
            if(infoCode > 1692) {
                infoCode = 22;
            }
        }

        ChartSeries series = createPage(infoCode);
        if(series != null) {
            if(extraPane != null) {
                if(!extraPane.setIndicator(series, AppConfig.getMarketCode(request.header.code), AppConfig.resolveSecurityType(request.header, 0))) {
                    series.release();
                    return changed;
                }
                style.styleParams.setZbKind(series.getName());
            }

            changed = true;
        }

        return changed;
    }

    public void onPageChanged(boolean next)
    {
    }

    public QueryResponse getRequest()
    {
        return this.request;
    }

    public void setRequest(QueryResponse req)
    {
        // A null req leaves the current request in place.
        if(req != null) {
            this.request = req;
        }

    }

    public String getPeriodName()
    {
        return periodName;
    }

    public void clearExtra()
    {
        // Clears only the mode 4 point data; records stay as they are.
        pointCount = 0;
        pointList = null;
    }
}
