/*
 * Maps smiley positions to drawable resource IDs: sIconIds lists them in display order and
 * getSmileyResource looks one up by index. SmileyParser reads the same array and pairs each entry
 * with the string at the same position in its name array, throwing IllegalStateException when the
 * lengths differ, so adding or reordering entries here needs a matching change there.
 */
package com.syvania.models;

import com.QL.QLRYHAndroid.R;

/**
 * 表情头像
 */
public class Smileys {
	/**
	 * Holds 49 entries; delete_expression sits at positions 27 and 48, between the numbered faces.
	 */
	public static final int [] sIconIds = {
		R.drawable.f001, R.drawable.f002, R.drawable.f003,
        R.drawable.f004, R.drawable.f005, R.drawable.f006, R.drawable.f007,R.drawable.f008,R.drawable.f009,
        R.drawable.f010, R.drawable.f011, R.drawable.f012, R.drawable.f013,
        R.drawable.f014, R.drawable.f015, R.drawable.f016, R.drawable.f017, R.drawable.f018,
        R.drawable.f019, R.drawable.f020, R.drawable.f021, R.drawable.f022,
        R.drawable.f023, R.drawable.f024, R.drawable.f025, R.drawable.f026, R.drawable.f027,R.drawable.delete_expression,
        R.drawable.f028, R.drawable.f029, R.drawable.f030, R.drawable.f031,
        R.drawable.f032, R.drawable.f033, R.drawable.f034, R.drawable.f035,R.drawable.f036,
        R.drawable.f037, R.drawable.f038, R.drawable.f039, R.drawable.f040,
        R.drawable.f041, R.drawable.f042, R.drawable.f043, R.drawable.f044, R.drawable.f045,R.drawable.f046,R.drawable.f047,R.drawable.delete_expression
	};
	/**
	 * Base for the named constants below; each adds 1 to the previous, so with INDEX 1 they run
	 * from XIHUAN = 0 to SUI = 46. They are non-final and computed in textual order when the class
	 * loads.
	 */
	private static int INDEX = 1;
	
	public static int XIHUAN = INDEX - 1;
	public static int YUCAI = XIHUAN + 1;
	public static int E = YUCAI + 1;
	public static int KUANGHAN = E + 1;
	
	public static int WEIXIAO = KUANGHAN + 1;
	public static int CHIJING = WEIXIAO + 1;
	public static int YUMEN = CHIJING+ 1;
	public static int YIHUO= YUMEN + 1;
	public static int MIMANG	= YIHUO + 1;
	public static int WUSUOWEI = MIMANG+ 1;
	public static int SHANGXIN = WUSUOWEI + 1;
	public static int WUMAITIAN = SHANGXIN + 1;
	public static int ZAIJIAN	= WUMAITIAN + 1;
	public static int JIONG= ZAIJIAN+ 1;
	public static int XIEE= JIONG+ 1;
	
	public static int KUN= XIEE+ 1;
	public static int BING = KUN + 1;
	public static int QIAN = BING + 1;
	public static int LIULEI = QIAN + 1;
	public static int JIDONG = LIULEI + 1;
	public static int PITICHONG = JIDONG + 1;
	public static int TU = PITICHONG + 1;
	public static int HEHE= TU+ 1;
	public static int HEIHEI= HEHE + 1;
	public static int HAHA= HEIHEI + 1;
	
	public static int CHANLE= HAHA + 1;
	public static int FAKUANG= CHANLE + 1;
	public static int NULI= FAKUANG+ 1;
	public static int XIXI= NULI + 1;
	public static int COOL = XIXI+ 1;
	public static int BIZUI = COOL + 1;
	public static int BISHI = BIZUI + 1;
	public static int KOUBIZI = BISHI + 1;
	public static int SE = KOUBIZI + 1;
	public static int O = SE + 1;
	
	public static int EN = O + 1 ;
	public static int DUZITENG = EN + 1;
	public static int QINQIN = DUZITENG + 1;
	public static int KUANGNU= QINQIN+ 1;
	public static int KEAI = KUANGNU + 1;
	public static int ZUOHH = KEAI + 1;
	public static int YOUHH = ZUOHH + 1;
	public static int XU = YOUHH + 1;
	public static int BIE = XU + 1;
	public static int KELIAN = BIE + 1;
	
	public static int ZHAYAN = KELIAN + 1;
	public static int SUI = ZHAYAN + 1;

    /**
     * No bounds check: an index outside 0 to 48 throws ArrayIndexOutOfBoundsException.
     */
    public static int getSmileyResource(int which) {
        return sIconIds[which];
    }

}
