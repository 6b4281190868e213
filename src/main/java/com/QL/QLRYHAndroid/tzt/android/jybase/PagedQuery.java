package com.QL.QLRYHAndroid.tzt.android.jybase;

/** A paged (and dated) list query: action, dates, start and count, and the third-board fields. */
class PagedQuery {
	public String actionCode = "";
	public long beginDate = 0;
	public long endDate = 0;
	public long startPos = 0;
	public long maxCount = 0;
	public long volume = 0;
	public String stockCode = "";
	public int direction = 0;
	public int actionIn = 0;
	public String wtAccountType = "";
	public String stockAccount = "";
	public String locateEntrustNo = "";
	public String yxmmlb = "";
	public int iphoneKey = 0;
}
