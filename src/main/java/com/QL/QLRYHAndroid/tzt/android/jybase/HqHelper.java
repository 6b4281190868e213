/*
 * Keeps a second, separate set of static session and transfer state with the same bookkeeping as
 * AppState, and builds ACTION=425 bank transfer requests from it. Lookup tables are loaded through
 * addValue, addMoneyType, addRow and addAltRow under lower-cased keys, while keyOrder and keyList
 * keep the given spelling in order. The account, passwords, volume, funcNo and both selections
 * must be set before buildFundOut or buildFundIn, which pass their lines to
 * TradeRequestBuilder.buildRequest and return its result. clearAll resets the transfer state, and
 * none of the fields are synchronized.
 */
package com.QL.QLRYHAndroid.tzt.android.jybase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class HqHelper {
    public static String hostName = "";
    public static String hostAddress = "";
    public static ClientInfo clientInfo = new ClientInfo();
    /**
     * Bit set changed by setFlag and tested by hasAllFlags; it is independent of AppState.flags.
     */
    public static long flags = 0;
    public static LoginInfo loginInfo = new LoginInfo();
    public static int mode = 0;
    public static String entrustType = "";
    /** Cleared when the margin login screen comes back. */
    public static int createReq = 0;

    static ArrayList<ItemTag> itemList = new ArrayList<ItemTag>();
    static ArrayList<TextPair> textList = new ArrayList<TextPair>();
    static ArrayList<NamePair> pairList = new ArrayList<NamePair>();
    static Map<ItemTag, ArrayList<TextPair>> itemMap = new HashMap<ItemTag, ArrayList<TextPair>>();

    /**
     * Keys in insertion order and in the caller's case, matching the lower-cased keys of
     * valueByKey and flagByKey.
     */
    static ArrayList<String> keyOrder = new ArrayList<String>();
    static Map<String, String> valueByKey = new HashMap<String, String>();
    static Map<String, String> flagByKey = new HashMap<String, String>();

    /**
     * Set by setResult and reset to false by clearAll.
     */
    static boolean resultFlag = false;

    /**
     * Currency keys in the order first added; their types live in moneyTypeByKey under lower-cased
     * keys.
     */
    static ArrayList<String> keyList = new ArrayList<String>();
    static Map<String, String> moneyTypeByKey = new HashMap<String, String>();

    /**
     * Lists of rows per lower-cased key, appended by addRow; altRowsByKey is filled by addAltRow.
     */
    static Map<String, ArrayList<String>> rowsByKey = new HashMap<String, ArrayList<String>>();
    static Map<String, ArrayList<String>> altRowsByKey = new HashMap<String, ArrayList<String>>();

    static String account = "";
    static String password = "";
    static String bankPassword = "";
    static String fetchPassword = "";
    /**
     * Starts as "0", and clearAll resets it to "0", so a request built before setBankVolume sends
     * a volume of 0.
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
     * Stays -1 until setFuncNo is called; both builders pass it to buildRequest, and clearAll does
     * not reset it.
     */
    static int funcNo = -1;

    public static void initClient(int wMode) {
        // wMode is not used; the method makes sure a ClientInfo exists, clears all flags and sets
        // its version and type.
        if (clientInfo == null) {
            clientInfo = new ClientInfo();
        }

        flags = 0L;
        clientInfo.version = AppVersion.appVersion;
        clientInfo.type = 3;
    }

    public static boolean hasAllFlags(long flag) {
        // Example: with flags 0b1100, a flag of 0b0100 gives true and 0b0110 gives false.
        return (flags & flag) == flag;
    }

    public static void setFlag(int enable, long flag) {
        // Only enable == 1 sets the bits; every other value clears them.
        if (enable == 1) {
            flags |= flag;
        }
        else {
            flags &= ~flag;
        }
    }

    public static void setFuncNo(int no) {
        funcNo = no;
    }

    public static boolean addValue(String key, String value, String flagValue) {
        if (key == null || key.length() < 1) {
            return false;
        }

        // Duplicates are found regardless of case: after addValue("Bank","x","1"), a call to
        // addValue("BANK","y","0") returns true and keeps x. An empty stored value does not block
        // a re-add, which then lists the key again in keyOrder.
        String lower = key.toLowerCase();
        String existing = valueByKey.get(lower);
        if (existing != null && existing.length() > 0) {
            return true;
        }

        keyOrder.add(key);
        valueByKey.put(lower, value);
        flagByKey.put(lower, flagValue);
        return true;
    }

    public static boolean addMoneyType(String key, String typeValue) {
        if (key == null || key.length() < 1) {
            return false;
        }

        String lower = key.toLowerCase();
        String existing = moneyTypeByKey.get(lower);

        // Stores only the first non-empty type for each key, and returns true even when nothing
        // changes.
        if (existing == null || existing.length() <= 0) {
            keyList.add(key);
            moneyTypeByKey.put(lower, typeValue);
        }
        return true;
    }

    public static void setAccount(String value) {
        account = value;
    }

    public static void setPassword(String value) {
        // Stores the password both in loginInfo and in the field the transfer code reads.
        loginInfo.password = value;
        password = value;
    }

    public static void selectBankKey(String key) {
        // Resets the selection and indent first, so a blank key leaves them empty; bankPwdFlag
        // keeps its last value in that case.
        selectedKey = "";
        bankIndent = "";

        if (key == null || key.length() < 1) {
            return;
        }

        String lower = key.toLowerCase();
        selectedKey = key;
        // The lookup uses the lower-cased key, so it ignores case.
        bankIndent = valueByKey.get(lower);
        bankPwdFlag = flagByKey.get(lower);
    }

    public static void selectMoneyKey(String key) {
        // Cleared before the check, so a blank key leaves no currency selected.
        selectedMoneyKey = "";
        moneyType = "";

        if (key == null || key.length() < 1) {
            return;
        }

        String lower = key.toLowerCase();
        selectedMoneyKey = key;
        moneyType = moneyTypeByKey.get(lower);
    }

    public static boolean isFlagOn(String key) {
        // A blank key or an unset flag is treated as on; a stored flag is on only when it is
        // exactly "1".
        if (key == null || key.length() < 1) {
            return true;
        }

        String lower = key.toLowerCase();
        String value = flagByKey.get(lower);

        if (value == null || value.length() < 1) {
            return true;
        }

        return value.compareTo("1") == 0;
    }

    public static void setBankPassword(String value) {
        bankPassword = value;
    }

    public static void setFetchPassword(String value) {
        fetchPassword = value;
    }

    public static void setBankVolume(String value) {
        bankVolume = value;
    }

    /**
     * Builds BANKDIRECTION=0 lines and passes them as the body to TradeRequestBuilder.buildRequest
     * with funcNo, returning whatever that call produces; no ACCOUNT or PASSWORD lines are added
     * here.
     */
    public static String buildFundOut() {
        StringBuffer sb = new StringBuffer();
        sb.append("ACTION=425\r\n");
        sb.append("BANKDIRECTION=0\r\n");
        sb.append("BANKPASSWORD=").append(bankPassword).append("\r\n");
        sb.append("FETCHPASSWORD=").append(bankPassword).append("\r\n");
        sb.append("BANKVOLUME=").append(bankVolume).append("\r\n");
        sb.append("BANKINDENT=").append(bankIndent).append("\r\n");
        // The key is written MoneyType, in mixed case, unlike the MONEYTYPE key used by AppState.
        sb.append("MoneyType=").append(moneyType).append("\r\n");

        return TradeRequestBuilder.buildRequest(funcNo, sb.toString());
    }

    /**
     * Has the same shape as buildFundOut but with BANKDIRECTION=1 and an extra Direction=B line;
     * it sends both fetchPassword and bankPassword.
     */
    public static String buildFundIn() {
        StringBuffer sb = new StringBuffer();
        sb.append("ACTION=425\r\n");
        sb.append("Direction=B\r\n");
        sb.append("BANKDIRECTION=1\r\n");
        sb.append("FETCHPASSWORD=").append(fetchPassword).append("\r\n");
        sb.append("BANKVOLUME=").append(bankVolume).append("\r\n");
        sb.append("BANKINDENT=").append(bankIndent).append("\r\n");
        sb.append("BANKPASSWORD=").append(bankPassword).append("\r\n");
        sb.append("MoneyType=").append(moneyType).append("\r\n");

        return TradeRequestBuilder.buildRequest(funcNo, sb.toString());
    }

    public static void setPendingCode(String value) {
        pendingCode = value;
    }

    public static void clearAll() {
        // Resets the transfer and lookup state; itemList, textList, pairList, itemMap, funcNo,
        // createReq and the public login fields keep their values.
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
        // Returns to "0", the same as its initial value.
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

    public static void addRow(String key, String rowValue) {
        if (key == null || key.length() < 1) {
            return;
        }

        if (rowValue == null || rowValue.length() < 1) {
            return;
        }

        String lower = key.toLowerCase();
        // A blank key or row is ignored, and the list for a key is created on first use. Example:
        // addRow("K","r1") then addRow("k","r2") leaves ["r1","r2"] under "k".
        ArrayList<String> rows = rowsByKey.get(lower);

        if (rows == null) {
            rows = new ArrayList<String>();
        }

        rows.add(rowValue);
        rowsByKey.put(lower, rows);
    }

    public static void addAltRow(String key, String rowValue) {
        // Works like addRow but targets altRowsByKey.
        if (rowValue == null || rowValue.length() < 1) {
            return;
        }

        if (key == null || key.length() < 1) {
            return;
        }

        String lower = key.toLowerCase();
        ArrayList<String> rows = altRowsByKey.get(lower);

        if (rows == null) {
            rows = new ArrayList<String>();
        }

        rows.add(rowValue);
        altRowsByKey.put(lower, rows);
    }

    public static void setResult(boolean value) {
        // Apart from this setter, only clearAll changes resultFlag, resetting it to false.
        resultFlag = value;
    }
}
