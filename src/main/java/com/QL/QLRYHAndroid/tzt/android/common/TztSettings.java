/*
 * Holds the COLORSETTING section of the system settings INI as a map from upper-cased keys to
 * strings, and turns its entries into ints, flags, fonts and colors with defaults. Most getters
 * write the value they return, default included, back into the map, so a later save keeps the
 * defaults of every key that was read. save reloads the file and replaces the section through
 * IniFile.putSection, which writes it at once; the other sections are rewritten as they were
 * parsed.
 */
package com.QL.QLRYHAndroid.tzt.android.common;

import java.util.HashMap;

public class TztSettings {
	/**
	 * Keys are stored upper-case, and lookups upper-case the key, so callers may pass any case.
	 */
	HashMap<String,String> values = null;
	public TztSettings()
	{	
		// The file is read from the Setting folder, and a missing section starts as an empty map.
		IniFile iniFile = new IniFile(DataFile.SYSTERMSETTING_FILE);
		values = iniFile.sections.get("COLORSETTING");
		if ( values == null )
			values = new HashMap<String, String>();
	}
	public void save()
	{
		if ( values != null )
		{
			// A fresh IniFile is read here, so sections changed in the file since construction are
			// kept.
			IniFile iniFile = new IniFile(DataFile.SYSTERMSETTING_FILE);
			// putSection upper-cases this name, so it matches the COLORSETTING name read in the
			// constructor.
			iniFile.putSection("colorsetting", values);
		}
	}
	/**
	 * Makes the map ready for the getters; a chart calls it before it reads its settings.
	 */
	public void prepare()
	{
		if ( values == null ) values = new HashMap<String, String>();
	}
	/**
	 * A missing key gives an empty string.
	 */
	public String getString(String key )
	{
		return (values!=null&&values.containsKey(key.toUpperCase())) ? values.get(key.toUpperCase()) : "";
	}
	/**
	 * Uses default 0 and, through getIntOr, stores the result.
	 */
	public int getInt(String key)
	{
		return getIntOr( key, 0 );
	}
	/**
	 * Whatever number comes back, the default included, is stored under the upper-cased key, so
	 * just reading a key adds it to the map.
	 */
	public int getIntOr(String key,int defaultValue)
	{
		int v = AppConfig.parseIntOrDefault(getString(key), defaultValue);
		if ( values != null ) values.put(key.toUpperCase(), ""+v);		
		return v;
	}
	public int getServer()
	{
		return getInt("SRV");
	}
	/**
	 * Returns the stored number shifted left four bits while the map keeps the plain number; for
	 * example, MARKET=2 gives 32.
	 */
	public int getMarket()
	{
		int m = getInt("MARKET");
		int v = m<<4;
		if ( values != null ) values.put("MARKET", ""+m);
		return v;
	}
	public int getReportMarket()
	{
		return getInt("REPORTMARKET");
	}
	public int getReportBegin()
	{
		return getInt("REPORTBEGIN");
	}
	public int getReportTotal()
	{
		return getInt("REPORTTOTAL");
	}
	public int getXmlOut()
	{
		return getInt("XMLOUT");
	}
	public int getTextOut()
	{
		return getInt("TEXTOUT");
	}
	public int getCfgNum()
	{
		return getInt("CFGNUM");
	}
	public int getRefreshMode()
	{
		return getInt("REFRESHMODE");
	}
	/**
	 * Both the default and any result of zero or less become 10000.
	 */
	public int getRefreshTime()
	{
	
		int v = getIntOr("REFRESHTIME", 10000);
		if ( v <= 0 ) v = 10000;
		if ( values != null ) values.put("REFRESHTIME", ""+v);
		return v;
	}
	public int getReportSort()
	{
		return getInt("REPORTSORT");
	}
	public int getReportField()
	{
		return getInt("REPORTFIELD");
	}
	public int getAscending()
	{
		return getIntOr("ASCENDING", 0);
	}
	public String getBlockName()
	{
		return getString("BLOCKNAME");
	}
	public int getReportPosition()
	{
		return getIntOr("REPORTPOSITON", 1);
	}
	public int getReportSplit()
	{
		return getIntOr("REPORTSPLIT", 0);
	}
	/**
	 * Each color getter returns toColorNoAlpha of getColor with the default RGB given in its call.
	 */
	public int getReportCodeColor()
	{
		return getColor("REPORTCODE",244,244,244).toColorNoAlpha();
	}
	public int getReportNameColor()
	{
		return getColor("REPORTNAME",255,255,0).toColorNoAlpha();
	}
	public int getReportEqualColor()
	{
		return getColor("REPORTEQUAL",255,255,255).toColorNoAlpha();
	}

	public int getReportRaiseColor()
	{
		return getColor("REPORTRAISE",190,0,0).toColorNoAlpha();
	}

	public int getReportDownColor()
	{
		return getColor("REPORTDOWN",0,180,0).toColorNoAlpha();
	}

	public int getReportVolumColor()
	{
		return getColor("REPORTVOLUM",244,244,244).toColorNoAlpha();
	}
	
	public int getReportMoneyColor()
	{
		return getColor("REPORTMONEY",255,0,0).toColorNoAlpha();
	}
	/**
	 * 17 is the default passed to getIntOr, and the result is clamped to at least 8.
	 */
	public int getReportFontSize()
	{
		int v = getIntOr("ReportFontSize",17);
		if ( v < 8 ) v = 8;
		if ( values != null ) values.put("ReportFontSize".toUpperCase(), ""+v);
		 return v;
	}
	public int getReportRealBackColor()
	{
		return getColor("ReportRealBack",64,0,100).toColorNoAlpha();
	}
	/**
	 * 40 is the default passed to getIntOr, and the result is clamped to at least 24.
	 */
	public int getReportPreFrame()
	{
		int v = getIntOr("ReportPreFrame",40);
		if ( v < 24 ) v = 24;
		if ( values != null ) values.put("ReportPreFrame".toUpperCase(), ""+v);
		 return v;
	}
	/**
	 * The default is 2, and a negative value becomes 1.
	 */
	public int getReportSelType()
	{
		int v = getIntOr("ReportSelType",2);
		if ( v < 0 ) v = 1;
		if ( values != null ) values.put("ReportSelType".toUpperCase(), ""+v);
		 return v;
	}
	public int getReportSelectedColor()
	{
		return getColor("ReportSelected",0,160,210).toColorNoAlpha();
	}

	public int getKeyboard()
	{
		return getIntOr("Keyboard", 1);
	}
	/**
	 * Adds W and WID with a floor of 1, or gives 400 when neither is positive. For example, W=300
	 * and WID=20 give 320, and W=-5 and WID=3 give 1. Only W is written back here; getWid stores
	 * WID.
	 */
	public int getWindowWidth()
	{
		int w = getInt("W");
		int wid = getWid();
		int v = ( w > 0 || wid > 0 ) ? Math.max(w+wid,1) : 400 ;
		if ( values != null ) values.put("W", ""+w);		
		return v;
	}
	/**
	 * A height of zero or less becomes 230 and is stored.
	 */
	public int getWindowHeight()
	{
		int h = getInt("H");
		h = h > 0 ? h : 230 ;
		if ( values != null ) values.put("H", ""+h);
		return h;
	}
	/**
	 * Flags read an int and treat any non-zero value as true; PRICE defaults to 1.
	 */
	public boolean isPriceShown()
	{
		return getIntOr("PRICE", 1) != 0;
	}
	public boolean isRateShown()
	{
		return getIntOr("RATE", 0) != 0;
	}
	public String getDateFormat()
	{
		return getString("DATEFORMAT");
	}
	public String getStockCode()
	{
		return getString("STKCODE");
	}
	
	public String getStockName()
	{
		return getString("STKNAME");
	}
	public boolean isClockShown()
	{
		return getIntOr("CLOCK", 1) != 0;
	}
	public int getStyle()
	{
		return getInt("STYLE");
	}
	public int getZsFlag()
	{
		return getInt("ISZS");
	}
	public boolean isWantHead()
	{
		return getIntOr("WANTHEAD", 0) != 0;
	}
	/**
	 * Unlike most flags this one uses getInt, so a missing NOTWANTCODE reads as 0 and gives false.
	 */
	public boolean isCodeHidden()
	{
		return getInt("NOTWANTCODE") != 0;
	
	}
	/**
	 * Translates LINETYPE 1 to 7 through the table; for example, 2 gives 5 and 7 gives 4. Zero,
	 * negatives and values of 8 or more give 0, and the map keeps the raw number.
	 */
	public int getLineType()
	{
		int v = getInt("LINETYPE");
		final short linetype[] = {0,0,5,6,1,2,3,4 };
		return ( v > 0 && v < linetype.length ) ? linetype[v] : 0;
	}
	public boolean isWantAna()
	{
		return getIntOr("WANTANA", 1) != 0;
	}
	public boolean isVolumeShown()
	{
		return getIntOr("VOLUME", 1) != 0;
	}
	public boolean isRightPrice()
	{
		return getIntOr("RIGHTPRICE", 0) != 0;
	}
	/**
	 * An empty or missing value becomes VOLUME.
	 */
	public String getZbKind()
	{
		String v = getString("ZBKIND");
		if ( v == null || v.length() <= 0 ) v = "VOLUME";
		if ( values != null ) values.put("ZBKIND", v);
		return v;
	}
	/**
	 * A count of zero or less becomes 240.
	 */
	public int getDay()
	{
		int v = getInt("DAY");		
		v = v > 0 ? v : 240 ;
		if ( values != null ) values.put("DAY", ""+v);
		return v;
	}
	public int getWid()
	{
		return getInt("WID");
	}
	public int getWithNow()
	{
		return getInt("WITHNOW");
	}
	/**
	 * A size of zero or less becomes 18.
	 */
	public int getFontSize()
	{
		int v = getInt("FONTSIZE");
		v = v > 0 ? v : 18;
		if ( values != null ) values.put("FONTSIZE", ""+v);
		return v;
	}
	/**
	 * An empty name falls back to Arial.
	 */
	public String getFontName()
	{
		String v = getString("FONTNAME");
		if ( v == null || v.length() <= 0 ) v = "Arial";
		if ( values != null ) values.put("FONTNAME", v);		
		return v;
	}

	/**
	 * Same fallback as getFontName, stored under COMMFONTNAME.
	 */
	public String getCommFontName()
	{
		String v = getString("CommFontName");
		if ( v == null|| v.length() <= 0 ) v = "Arial";
		if ( values != null ) values.put("CommFontName".toUpperCase(), v);
		return v;
	}

	/**
	 * Only 0 is replaced by 15, and negative sizes are kept.
	 */
	public int getCommFontSize()
	{
		int v = getInt("CommFontSize");
		v = v==0 ? 15 : v;
		if ( values != null ) values.put("CommFontSize".toUpperCase(), ""+v);
		return v;
	}
	public int getJpep()
	{
		return getInt("JPEP");
	}
	public boolean isChuQuan()
	{
		return getIntOr("ChuQuan",0) != 0;
	}
	public int getDebugInfo()
	{
		return getIntOr("DebugInfo",0);
	}
	public int getAutoPush()
	{
		return getIntOr("AutoPush", 1);
	}
	public int getDrawVerScale()
	{
		return getIntOr("DrawVerScale",1 );
	}
	/**
	 * A non-empty stored string is parsed with RgbaColor.parse; otherwise the r, g and b defaults
	 * are used. Either way the result is stored back in its toRgbString form, so with nothing
	 * stored, getReportRaiseColor saves 190,0,0 in that form.
	 */
	public RgbaColor getColor(String key,int r,int g,int b)
	{
		RgbaColor c = new RgbaColor(r, g, b);
		String v = getString(key);
		if ( v != null && v.length() > 0 )
		{
			c = RgbaColor.parse(v);
			if ( values != null ) values.put(key.toUpperCase(), c.toRgbString());
		}
		else
		{
			if ( values != null ) values.put(key.toUpperCase(), c.toRgbString());
		}
		return c;
	}
	/**
	 * The named color getters from here on each pass their own key and the caller's default to
	 * getColor.
	 */
	public RgbaColor getCoordinateColor(int r,int g,int b)
	{
		return getColor("COORDINATECOLOR", r, g, b );
	}
	public RgbaColor getTechTextColor(int r,int g,int b)
	{
		return getColor("TECHTEXT", r, g, b );
	}
	public RgbaColor getFixTextColor(int r,int g,int b)
	{
		return getColor("FIXTEXTCOLOR", r, g, b );
	}
	public RgbaColor getUpColor(int r,int g,int b)
	{
		return getColor("UPCOLOR", r, g, b );
	}
	public RgbaColor getDownColor(int r,int g,int b)
	{
		return getColor("DOWNCOLOR", r, g, b );
	}
	public RgbaColor getTitleColor(int r,int g,int b)
	{
		return getColor("TITLECOLOR", r, g, b );
	}
	public RgbaColor getCompanyColor(int r,int g,int b)
	{
		return getColor("COMPANYCOLOR", r, g, b );
	}
	public RgbaColor getGridColor(int r,int g,int b)
	{
		return getColor("GRIDCOLOR", r, g, b );
	}
	public RgbaColor getBackColor(int r,int g,int b)
	{
		return getColor("BACKCOLOR", r, g, b );
	}
	public RgbaColor getTraceBackColor(int r,int g,int b)
	{
		return getColor("TRACEBACKCOLOR", r, g, b );
	}
	public RgbaColor getLianBiAxisColor(int r,int g,int b)
	{
		return getColor("LIANBIAXIS", r, g, b );
	}
	public RgbaColor getLianBiColor(int r,int g,int b)
	{
		return getColor("LIANBI", r, g, b );
	}
	public RgbaColor getWhiteColor(int r,int g,int b)
	{
		return getColor("WHITE", r, g, b );
	}
	public RgbaColor getBuyColor(int r,int g,int b)
	{
		return getColor("BUY", r, g, b );
	}
	public RgbaColor getSellColor(int r,int g,int b)
	{
		return getColor("SELL", r, g, b );
	}
	public RgbaColor getFenShiPriceColor(int r,int g,int b)
	{
		return getColor("FENSHIPRICE", r, g, b );
	}
	public RgbaColor getAvgPriceColor(int r,int g,int b)
	{
		return getColor("AVGPRICE", r, g, b );
	}
	public RgbaColor getFenShiMidColor(int r,int g,int b)
	{
		return getColor("FENSHIMID", r, g, b );
	}
	public RgbaColor getFenShiBottomHorColor(int r,int g,int b)
	{
		return getColor("FENSHIBOTTOMHOR", r, g, b );
	}
	public RgbaColor getVolumeAxisColor(int r,int g,int b)
	{
		return getColor("VOLUMEAXIS", r, g, b );
	}
	public RgbaColor getMacdHorColor(int r,int g,int b)
	{
		return getColor("MACDHOR", r, g, b );
	}
	public RgbaColor getAvg1Color(int r,int g,int b)
	{
		return getColor("AVG1", r, g, b );
	}
	public RgbaColor getAvg2Color(int r,int g,int b)
	{
		return getColor("AVG2", r, g, b );
	}
	public RgbaColor getAvg3Color(int r,int g,int b)
	{
		return getColor("AVG3", r, g, b );
	}
	public RgbaColor getAvg4Color(int r,int g,int b)
	{
		return getColor("AVG4", r, g, b );
	}
	public RgbaColor getAvg5Color(int r,int g,int b)
	{
		return getColor("AVG5", r, g, b );
	}
	public RgbaColor getInsideBackColor(int r,int g,int b)
	{
		return getColor("INSIDEBACK", r, g, b );
	}
	public RgbaColor getInsideGridColor(int r,int g,int b)
	{
		return getColor("INSIDEGRID", r, g, b );
	}
	public RgbaColor getSolidPkLineColor(int r,int g,int b)
	{
		return getColor("SOLIDPKLINE", r, g, b );
	}
	public RgbaColor getParamBackColor(int r,int g,int b)
	{
		return getColor("PARAMBACK", r, g, b );
	}
	public RgbaColor getParamBarBackColor(int r,int g,int b)
	{
		return getColor("PARAMBARBACK", r, g, b );
	}
	public RgbaColor getParamValueColor(int r,int g,int b)
	{
		return getColor("PARAMVALUE", r, g, b );
	}
	public RgbaColor getJineColor(int r,int g,int b)
	{
		return getColor("JINE", r, g, b );
	}
	public RgbaColor getXianShouColor(int r,int g,int b)
	{
		return getColor("XIANSHOU", r, g, b );
	}
	public RgbaColor getTotalHandColor(int r,int g,int b)
	{
		return getColor("TotalHand", r, g, b );
	}
	/**
	 * Null or empty keys are ignored, and the key is upper-cased to match the getters.
	 */
	public void putString(String key,String value)
	{
		if ( values != null && key != null && key.length() > 0 )
		{
			values.put(key.toUpperCase(),value);
		}
	}
	public void putInt(String key,int value)
	{
		if ( values != null && key != null && key.length() > 0 )
		{
			values.put(key.toUpperCase(),""+value);
		}		
	}
	/**
	 * getZbKind reads this value back and replaces an empty one with VOLUME.
	 */
	public void setZbKind( String zbkind )
	{
		putString("ZBKIND",zbkind);
	}
	/**
	 * Leaves an empty map, so the getters fall back to their defaults and a following save writes
	 * an empty COLORSETTING section.
	 */
	public void reset()
	{
		values = null;
		values = new HashMap<String, String>();
	}
}
