/*
 * Keeps process-wide trading state in static fields and builds the text requests for bank
 * transfers from it. Callers first load lookup tables with addValue, addMoneyType, addRow and
 * addAltRow. They then set the account, passwords and amount, pick entries with selectBankKey and
 * selectMoneyKey, and set funcNo, and only after that call one of the build methods, which read
 * those fields. Every map is keyed by the lower-cased key, while keyOrder and keyList keep the
 * caller's spelling in insertion order. clearAll resets the transfer part between operations, and
 * nothing here is synchronized.
 */
package com.QL.QLRYHAndroid.tzt.android.jybase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AppState {
	public static String hostName = "";
	public static String hostAddress = "";
	public static ClientInfo clientInfo = new ClientInfo();
	/**
	 * Bit set tested by hasAllFlags and hasAnyFlag and changed by setFlag; initClient sets it to
	 * zero.
	 */
	public static long flags = 0;
	public static LoginInfo loginInfo = new LoginInfo();
	public static int mode = 0;

	public static String entrustType = "";
	public static int accountListFlag = 0;
	public static String loginEcho = "";
	/** The market group and code of the third-board order. */
	public static String marketGroup = "";
	public static String marketCode = "";
	static ArrayList<TextPair> qsList = new ArrayList<TextPair>();
	static ArrayList<TextPair> yybList = new ArrayList<TextPair>();
	static ArrayList<StringPair> zhKindList = new ArrayList<StringPair>();

	// value store
	static ArrayList<ItemTag> itemList = new ArrayList<ItemTag>();
	static ArrayList<TextPair> textList = new ArrayList<TextPair>();
	static ArrayList<NamePair> pairList = new ArrayList<NamePair>();
	static Map<ItemTag, ArrayList<TextPair>> itemMap = new HashMap<ItemTag, ArrayList<TextPair>>();
	/**
	 * Keys in the order they were first added, in their original case; valueByKey and flagByKey
	 * hold the same keys lower-cased.
	 */
	static ArrayList<String> keyOrder = new ArrayList<String>();
	static Map<String, String> valueByKey = new HashMap<String, String>();
	/**
	 * Per-key flag text read by isFlagOn and copied into bankPwdFlag by selectBankKey.
	 */
	static Map<String, String> flagByKey = new HashMap<String, String>();
	static boolean resultFlag = false;
	/** The column titles of the account list of the last login. */
	static String[] accountHeader = null;

	// 账户属性
	static ArrayList<String> keyList = new ArrayList<String>();
	/**
	 * Filled only by addMoneyType and read by selectMoneyKey; keyList keeps the matching keys in
	 * insertion order.
	 */
	static Map<String, String> moneyTypeByKey = new HashMap<String, String>();// 币种类型
	/**
	 * Lists of rows per lower-cased key, appended by addRow; altRowsByKey is filled the same way
	 * by addAltRow.
	 */
	static Map<String, ArrayList<String>> rowsByKey = new HashMap<String, ArrayList<String>>();
	static Map<String, ArrayList<String>> altRowsByKey = new HashMap<String, ArrayList<String>>();

	// transfer
	static String account = "";
	static String password = "";
	static String bankPassword = "";
	static String fetchPassword = "";
	/**
	 * Starts as "0", and clearAll resets it to "0" rather than to empty, so a build method called
	 * before setBankVolume sends BANKVOLUME=0.
	 */
	static String bankVolume = "0";
	static String selectedKey = "";
	static String bankIndent = "";
	static String bankPwdFlag = "";
	static String selectedMoneyKey = "";
	static String moneyType = "";

	static String pendingCode = "";
	static String tokenA = "";
	static String tokenB = "";

	/**
	 * Passed to TradeRequestBuilder.buildRequest by every build method; it stays -1 until
	 * setFuncNo is called, and clearAll leaves it unchanged.
	 */
	static int funcNo = -1;

	// ================= 公共方法 =================
	
	public static void initClient(int wFlags) {
		// The argument is not used; the call only makes sure clientInfo exists, zeroes flags and
		// stamps the version and type.
		if (clientInfo == null) {
			clientInfo = new ClientInfo();
		}

		flags = 0L;
		clientInfo.version = AppVersion.appVersion;
		clientInfo.type = 3;
	}

	public static String clientName() {
		return clientInfo.name;
	}

	public static boolean hasAllFlags(long flag) {
		// True only when every bit of flag is also set in flags: with flags 0b101, a flag of 0b100
		// gives true and 0b110 gives false, and a flag of 0 always gives true.
		return (AppState.flags & flag) == flag;
	}

	public static void setFlag(int on, long flag) {
		// Any value other than 1 clears the bits, so both 0 and 2 turn them off.
		if (on == 1) {
			AppState.flags |= flag;
		} else {
			AppState.flags &= ~flag;
		}
	}

	public static boolean hasAnyFlag(long test) {
		// Compares the shared bits with zero: flags 0b101 and test 0b110 share 0b100, so the
		// result is true.
		return (flags & test) > 0;
	}

	// ================= 资金相关方法 =================

	public static void setFuncNo(int no) {
		funcNo = no;
	}

	public static boolean addValue(String key, String value, String flag) {
		if (key == null || key.length() < 1)
			return false;

		// The map lookup ignores case by lower-casing the key, but keyOrder below stores the key
		// as given.
		String mapKey = key.toLowerCase();
		String existing = valueByKey.get(mapKey);
		// The first non-empty value for a key wins, and later calls return true without changing
		// anything. A key stored with an empty or null value is not blocked, so adding it again
		// appends a second copy to keyOrder and overwrites both maps.
		if (existing != null && existing.length() > 0)
			return true;

		keyOrder.add(key);
		valueByKey.put(mapKey, value);
		flagByKey.put(mapKey, flag);
		return true;
	}

	public static boolean addMoneyType(String key, String type) {
		if (key == null || key.length() < 1)
			return false;

		String mapKey = key.toLowerCase();

		// 判断这个币种是否已经存在
		String exist = AppState.moneyTypeByKey.get(mapKey);
		// Follows the same first-non-empty-wins rule as addValue, and returns true whether or not
		// anything was stored.
		if (exist == null || exist.length() <= 0) {
			// 新币种添加保存
			AppState.keyList.add(key);
			AppState.moneyTypeByKey.put(mapKey, type);
		}
		return true;
	}

	public static void setAccount(String acc) {
		account = acc;
	}

	public static void setPassword(String pwd) {
		// Stores the password both in loginInfo and in the field the build methods send.
		loginInfo.password = pwd;
		password = pwd;
	}

	public static void selectBankKey(String key) {
		// Both selections are cleared before the key check, so a null or empty key leaves them
		// empty; bankPwdFlag is not cleared here and keeps its previous value in that case.
		selectedKey = "";
		bankIndent = "";

		if (key == null || key.length() < 1)
			return;

		String mapKey = key.toLowerCase();
		selectedKey = key;
		// The lookup uses the lower-cased key, so selectBankKey("ABC") finds a value added under
		// "abc".
		bankIndent = valueByKey.get(mapKey);
		bankPwdFlag = flagByKey.get(mapKey);
	}

	public static void selectMoneyKey(String key) {
		// Cleared first, so a null or empty key leaves no currency type from an earlier selection.
		selectedMoneyKey = "";
		moneyType = "";

		if (key == null || key.length() < 1)
			return;

		String mapKey = key.toLowerCase();
		selectedMoneyKey = key;
		moneyType = moneyTypeByKey.get(mapKey);
	}

	public static boolean isFlagOn(String key) {
		// A missing key or an unset flag counts as on; otherwise only the exact text "1" is on, so
		// "0" or "Y" give false.
		if (key == null || key.length() < 1)
			return true;

		String mapKey = key.toLowerCase();
		String value = flagByKey.get(mapKey);
		if (value == null || value.length() < 1)
			return true;

		return value.compareTo("1") == 0;
	}

	public static void setBankPassword(String pwd) {
		bankPassword = pwd;
	}

	public static void setFetchPassword(String pwd) {
		fetchPassword = pwd;
	}

	public static void setBankVolume(String vol) {
		bankVolume = vol;
	}

	/**
	 * Builds NAME=value lines ending in CRLF with BANKDIRECTION=0, inserting the
	 * TradeRequestBuilder output for funcNo right after the ACTION line. Every value comes from
	 * the fields, so the account, passwords, volume and both selections must be set first.
	 */
	public static String buildTransferOut() {
		StringBuffer sb = new StringBuffer();

		sb.append("ACTION=126\r\n");
		sb.append(TradeRequestBuilder.buildRequest(funcNo, null));
		sb.append("Direction=B\r\n");

		sb.append("ACCOUNTTYPE=ZJACCOUNT\r\n");
		sb.append("ACCOUNT=").append(account).append("\r\n");
		sb.append("ENCRYPT=1\r\n");
		sb.append("PASSWORD=").append(password).append("\r\n");

		sb.append("BANKDIRECTION=0\r\n");
		sb.append("BANKPASSWORD=").append(bankPassword).append("\r\n");

		sb.append("FETCHPASSWORD=").append(bankPassword).append("\r\n");
		sb.append("BANKVOLUME=").append(bankVolume).append("\r\n");
		sb.append("BANKINDENT=").append(bankIndent).append("\r\n");

		sb.append("MONEYTYPE=").append(moneyType).append("\r\n");
		// Only this builder sends BANKPWDFLAG, taken from the last selectBankKey call.
		sb.append("BANKPWDFLAG=").append(bankPwdFlag).append("\r\n");

		return sb.toString();
	}

	/**
	 * Uses the same header as buildTransferOut but with BANKDIRECTION=1; it sends fetchPassword
	 * and leaves out BANKPASSWORD and BANKPWDFLAG.
	 */
	public static String buildTransferIn() {
		StringBuffer sb = new StringBuffer();

		sb.append("ACTION=126\r\n");
		sb.append(TradeRequestBuilder.buildRequest(funcNo, null));
		sb.append("Direction=B\r\n");

		sb.append("ACCOUNTTYPE=ZJACCOUNT\r\n");
		sb.append("ACCOUNT=").append(account).append("\r\n");
		sb.append("ENCRYPT=1\r\n");
		sb.append("PASSWORD=").append(password).append("\r\n");

		sb.append("BANKDIRECTION=1\r\n");
		sb.append("FETCHPASSWORD=").append(fetchPassword).append("\r\n");

		sb.append("BANKVOLUME=").append(bankVolume).append("\r\n");
		sb.append("BANKINDENT=").append(bankIndent).append("\r\n");

		sb.append("MONEYTYPE=").append(moneyType).append("\r\n");
		return sb.toString();
	}

	/**
	 * Uses ACTION=128 and sends no ACCOUNT line.
	 */
	public static String buildFetchRequest() {
		StringBuffer sb = new StringBuffer();

		sb.append("ACTION=128\r\n");
		sb.append(TradeRequestBuilder.buildRequest(funcNo, null));
		sb.append("Direction=B\r\n");

		sb.append("ENCRYPT=1\r\n");

		sb.append("PASSWORD=").append(password).append("\r\n");
		sb.append("BANKPASSWORD=").append(bankPassword).append("\r\n");

		sb.append("BANKINDENT=").append(bankIndent).append("\r\n");

		// MONEYTYPE is always 0 here, whatever selectMoneyKey chose.
		sb.append("MONEYTYPE=").append("0").append("\r\n");
		return sb.toString();
	}

	public static void setPendingCode(String code) {
		pendingCode = code;
	}

	public static void clearAll() {
		// Resets the transfer-related state. itemList, textList, pairList, itemMap, qsList,
		// yybList, zhKindList, accountHeader, funcNo and the public login fields keep their
		// values.
		keyOrder.clear();
		valueByKey.clear();
		flagByKey.clear();
		resultFlag = false;

		keyList.clear();
		moneyTypeByKey.clear();

		account = "";
		password = "";
		bankPassword = "";
		fetchPassword = "";
		// bankVolume goes back to "0", matching its initial value, not to empty.
		bankVolume = "0";

		selectedKey = "";
		bankIndent = "";
		bankPwdFlag = "";
		selectedMoneyKey = "";
		moneyType = "";

		pendingCode = "";
		tokenA = "";
		tokenB = "";

		rowsByKey.clear();
		altRowsByKey.clear();
	}

	public static void addRow(String key, String row) {
		if (key == null || key.length() < 1)
			return;
		if (row == null || row.length() < 1)
			return;

		String mapKey = key.toLowerCase();
		// A null or empty key or row is ignored; the first row for a key creates its list, and
		// later rows append to it. Example: addRow("A","r1") then addRow("a","r2") leaves
		// ["r1","r2"] under "a".
		ArrayList<String> list = rowsByKey.get(mapKey);
		if (list == null) {
			list = new ArrayList<String>();
		}

		list.add(row);
		rowsByKey.put(mapKey, list);
	}

	public static void addAltRow(String key, String row) {
		// Works like addRow but writes into altRowsByKey; checking the row before the key does not
		// change the outcome.
		if (row == null || row.length() < 1)
			return;
		if (key == null || key.length() < 1)
			return;

		String mapKey = key.toLowerCase();
		ArrayList<String> list = altRowsByKey.get(mapKey);
		if (list == null) {
			list = new ArrayList<String>();
		}

		list.add(row);
		altRowsByKey.put(mapKey, list);
	}

	public static void setAccountHeader(String[] header) {
		// Keeps the array reference itself, so later changes to the caller's array show through
		// here.
		accountHeader = header;
	}

	public static void setResult(boolean value) {
		// Apart from this setter, only clearAll changes resultFlag, resetting it to false.
		resultFlag = value;
	}
}
