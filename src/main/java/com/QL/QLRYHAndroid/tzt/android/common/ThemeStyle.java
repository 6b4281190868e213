/*
 * Holds the colors, sizes and font settings used for drawing, all read from a TztSettings instance
 * when the object is built. The constructor calls init, which first queries a long run of settings
 * it does not keep and then fills the fields. Each color getter is given a default RGB, and
 * colorOf packs its result into an int without alpha, using black when the getter returns null.
 * Two values reach outside the object: init sets the shared Logger.enabled flag, and it reads
 * AppConfig.htcEnabled to choose three color defaults.
 */
package com.QL.QLRYHAndroid.tzt.android.common;

public class ThemeStyle
{
    public int reportCodeColor;

    public int columnWidth;

    public int columnMargin;

    public int titleHeight;

    public int scrollBarWidth;

    public int redColor;

    public int yellowColor;

    public int whiteColor;

    public int highRiseColor;

    public int greenColor;

    public int brightYellowColor;

    public int orangeColor;

    public int darkRedColor;

    public int blackColor;

    public int darkGrayColor;

    public int blackTextColor;

    public int maroonColor;

    public int cyanColor;

    public int blackBorderColor;

    public int blackSeparatorColor;

    public int blackBackColor;

    public int silverColor;

    public int magentaColor;

    public int whiteFrameColor;

    public int whiteBackColor;

    public int yellowFrameColor;

    public int whiteTextColor;

    public int yellowTextColor;

    public int whiteLineColor;
    
    /**
     * Created by its field initializer before the constructor body runs, so init can read it;
     * every field set in init comes from it.
     */
    public TztSettings styleParams = new TztSettings();

    /** The charts' shared drawing surface. */
    public Canvas2 renderer = new Canvas2();

    /**
     * Packs r, g and b through RgbaColor.toColorNoAlpha, so colors made here carry no alpha.
     */
    public static int makeColor(int r, int g, int b)
    {
        RgbaColor color = new RgbaColor(r, g, b);
        return color.toColorNoAlpha();
    }

    /**
     * A null color yields black, makeColor(0, 0, 0), whatever default was passed to the getter.
     */
    public static int colorOf(RgbaColor color)
    {
        return (color != null) ? color.toColorNoAlpha() : makeColor(0, 0, 0);
    }

    /**
     * Works like colorOf but lets the caller choose the value used for null.
     */
    public static int colorOrDefault(RgbaColor color, int def)
    {
        return (color != null) ? color.toColorNoAlpha() : def;
    }

    public int cellHeight;

    public int minFontSize;

    public int midFontSize;

    public int maxFontSize;

    public int paddingTop;

    public int paddingLeft;

    /**
     * init does not assign this, so it keeps the Region created here.
     */
    public Region layoutParams = new Region();

    public int upColor;

    public int downColor;

    public int flatColor;
    
    /**
     * init replaces this with getAutoPush() != 0, so any non-zero setting means true.
     */
    public boolean isCompact = true;
    
    public int buttonBorderColor;

    public int buttonTextColor;
    
    public int buttonBackColor;

    public int buttonFocusColor;

    public int buttonPressColor;
    
    public int gridHeaderColor;

    public int gridRowColor;
    
    public int gridAltRowColor;
    

    /**
     * Loads every value at construction, so a new instance is ready to use.
     */
    public ThemeStyle()
    {
        init();
    }
    
    /**
     * Public, so it can be called again to reload all fields from styleParams.
     */
    public void init()
    {
        // the remaining settings are read here but not kept
        styleParams.getServer();
        styleParams.getMarket();
        styleParams.getReportMarket();
        styleParams.getReportBegin();
        styleParams.getReportTotal();
        styleParams.getXmlOut();
        styleParams.getTextOut();
        styleParams.getCfgNum();
        styleParams.getRefreshMode();
        styleParams.getRefreshTime();
        styleParams.getReportSort();
        styleParams.getReportField();
        styleParams.getAscending();
        styleParams.getBlockName();
        styleParams.getReportPosition();
        styleParams.getReportSplit(); 
        styleParams.getReportEqualColor();
        styleParams.getReportVolumColor();
        styleParams.getReportMoneyColor();
        styleParams.getKeyboard();
        styleParams.getWindowWidth();
        styleParams.getWindowHeight();
        styleParams.isPriceShown();
        styleParams.isRateShown();
        styleParams.getStockCode();
        styleParams.getStockName();
        styleParams.isClockShown();
        styleParams.getStyle();
        styleParams.getZsFlag();
        styleParams.isWantHead();
        styleParams.isCodeHidden();
        styleParams.getLineType();
        styleParams.isWantAna();
        styleParams.isVolumeShown();
        styleParams.isRightPrice();
        styleParams.getZbKind(); 
        styleParams.getDay();
        styleParams.getWid();
        styleParams.getWithNow();
        styleParams.getFontSize();
        styleParams.getFontName();
        styleParams.getCommFontName();
        styleParams.getCommFontSize();
        styleParams.getJpep();
        styleParams.isChuQuan();
        
        // These ints are stored exactly as the settings getters return them, with no range checks.
        reportCodeColor = styleParams.getReportCodeColor();
        columnWidth = styleParams.getReportNameColor();
        columnMargin = styleParams.getReportRaiseColor();
        titleHeight = styleParams.getReportDownColor();
        // The debug setting lands in scrollBarWidth and also turns the shared Logger on when
        // positive and off otherwise, for every user of Logger.
        scrollBarWidth = styleParams.getDebugInfo();
        Logger.enabled = scrollBarWidth > 0;
        
        isCompact = styleParams.getAutoPush() != 0;
        minFontSize = styleParams.getReportFontSize();
        midFontSize = styleParams.getReportRealBackColor();
        maxFontSize = styleParams.getReportPreFrame();
        // maxFontSize is never left below minFontSize: min 14 and max 12 give max 14.
        if (maxFontSize < minFontSize) {
            maxFontSize = minFontSize;
        }
        cellHeight = styleParams.getDrawVerScale();
        paddingTop = styleParams.getReportSelType();
        paddingLeft = styleParams.getReportSelectedColor();
        // Each getter receives the default components, and colorOf packs what it returns. A null
        // from getCoordinateColor leaves redColor black, not its red default.
        redColor = colorOf(styleParams.getCoordinateColor(0xff, 0x00, 0x00));
        yellowColor = colorOf(styleParams.getTechTextColor(0xff, 0xff, 0x00));
        whiteColor = colorOf(styleParams.getFixTextColor(0xf4, 0xf4, 0xf4));
        
        highRiseColor = colorOf(styleParams.getUpColor(0xff, 0x00, 0x00));
        greenColor = colorOf(styleParams.getDownColor(0x00, 0xff, 0x00));
        brightYellowColor = colorOf(styleParams.getTitleColor(0xff, 0xff, 0x00));
        orangeColor = colorOf(styleParams.getCompanyColor(0xff, 0xc0, 0x00));
        // With htcEnabled set, the grid, background and trace defaults become greys of 87, 29 and
        // 70 per channel instead of dark red and black.
        if (AppConfig.htcEnabled) {
        	darkRedColor = colorOf(styleParams.getGridColor(87, 87, 87));
            blackColor = colorOf(styleParams.getBackColor(29, 29, 29));
            darkGrayColor = colorOf(styleParams.getTraceBackColor(70, 70, 70));
        }
        else
        {
        	darkRedColor = colorOf(styleParams.getGridColor(0x80, 0x00, 0x00));
            blackColor = colorOf(styleParams.getBackColor(0x00, 0x00, 0x00));
            darkGrayColor = colorOf(styleParams.getTraceBackColor(0x00, 0x00, 0x00));
        }
        silverColor = colorOf(styleParams.getLianBiAxisColor(0xc0, 0xc0, 0xc0));
        magentaColor = colorOf(styleParams.getLianBiColor(0xff, 0x00, 0xff));
        whiteFrameColor = colorOf(styleParams.getWhiteColor(0xff, 0xff, 0xff));
        whiteBackColor = colorOf(styleParams.getBuyColor(0xff, 0xff, 0xff));
        yellowFrameColor = colorOf(styleParams.getSellColor(0xff, 0xff, 0x00));
        whiteTextColor = colorOf(styleParams.getFenShiPriceColor(0xff, 0xff, 0xff));
        yellowTextColor = colorOf(styleParams.getAvgPriceColor(0xff, 0xff, 0x00));
        buttonBorderColor = colorOf(styleParams.getFenShiMidColor(0xff, 0xff, 0xff));
        whiteLineColor = colorOf(styleParams.getFenShiBottomHorColor(0xff, 0xff, 0xff));
        buttonTextColor = colorOf(styleParams.getVolumeAxisColor(0xff, 0xff, 0x00));
        buttonBackColor = colorOf(styleParams.getMacdHorColor(0xf4, 0xe9, 0xde));
        buttonFocusColor = colorOf(styleParams.getAvg1Color(0xff, 0xff, 0xff));
        buttonPressColor = colorOf(styleParams.getAvg2Color(0xff, 0xff, 0x00));
        gridHeaderColor = colorOf(styleParams.getAvg3Color(0xff, 0x00, 0xff));
        gridRowColor = colorOf(styleParams.getAvg4Color(0x00, 0xff, 0x80));
        gridAltRowColor = colorOf(styleParams.getAvg5Color(0x00, 0x80, 0xff));
        blackTextColor = colorOf(styleParams.getInsideBackColor(0x00, 0x00, 0x00));
        maroonColor = colorOf(styleParams.getInsideGridColor(0x80, 0x00, 0x00));
        cyanColor = colorOf(styleParams.getSolidPkLineColor(0x00, 0xff, 0xff));
        blackBorderColor = colorOf(styleParams.getParamBackColor(0x00, 0x00, 0x00));
        // Only this color falls back to blackColor instead of black, so blackColor must be
        // assigned first, as it is in both branches above.
        blackSeparatorColor = colorOrDefault(styleParams.getParamBarBackColor(0x00, 0x00, 0x00), blackColor);
        blackBackColor = colorOf(styleParams.getParamValueColor(0x00, 0x00, 0x00));
        // The up, down and flat colors are set last and use the same null-to-black fallback as the
        // rest.
        upColor = colorOf(styleParams.getJineColor(0xff, 0x00, 0x00));
        downColor = colorOf(styleParams.getXianShouColor(0xff, 0xff, 0x00));
        flatColor = colorOf(styleParams.getTotalHandColor(0x00, 0xff, 0xff));
    }
}
