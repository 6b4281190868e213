/*
 * Holds one parsed trade reply. Session.parseResponse fills a map of scalar values and a map of
 * named grids, and the getters read them back. parse must run before any getter: it clears both
 * maps, decodes the bytes as UTF-8, stores the reply's Token through TradeRequestBuilder, and
 * reports success only when an Action is present. Rows come from one grid split on "|", and the
 * isAction helpers compare the Action value case-insensitively against fixed codes.
 */
package com.QL.QLRYHAndroid.tzt.android.jybase;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import com.QL.QLRYHAndroid.tzt.android.common.AppConfig;
import com.QL.QLRYHAndroid.tzt.android.common.ByteCodec;
import com.QL.QLRYHAndroid.tzt.android.common.Logger;

/** 协议 应答数据解析类
 */
public class ResponseData {
    /**
     * Scalar reply fields; get lowercases every key before looking it up, so it finds only entries
     * stored under lowercase keys.
     */
    Map<String, String>   values;
    /**
     * Maps a grid name such as "grid0" to its lines, each string holding one "|"-separated row.
     */
    Map<String, String[]> grids;

    public ResponseData() {
        values = new HashMap();
        grids = new HashMap();
    }

    /**
     * Shares the other object's maps instead of copying their entries, so a later parse or
     * copyFrom on either object clears the data both see. A null source leaves this object with
     * empty maps.
     */
    public void copyFrom(ResponseData fromData) {
        values.clear();
        grids.clear();
        if (fromData != null) {
            values = fromData.values;
            grids = fromData.grids;
        }
    }

    /** 解析应答字符串数据
     * bResponseData : 要解析的字节数据
     * nResponseDataLen : 要解析的字节数据长度
     */
    public boolean parse(byte[] bResponseData, int nResponseDataLen) {
        boolean ret = false;
        values.clear();
        grids.clear();

        // A null or empty buffer returns false, with both maps already cleared.
        if (bResponseData == null || nResponseDataLen < 1) {
            return ret;
        }

        // 使用 UTF-8 处理，然后解析
        String DataStr = ByteCodec.bytesToString(bResponseData, 0, nResponseDataLen,"UTF-8");
        if (DataStr != null && DataStr.length() > 0) {
            Logger.log("JYDealData", DataStr);
            Session.parseResponse(DataStr, grids, values);
            // Known action codes send the reply's token to setTokenA, and all others send it to
            // setTokenB; nothing is stored when Token is empty.
            if (size() > 0) {
                String action = get("Action");
                if (TradeRequestBuilder.isKnownActionCode(action)) {
                    // 应答中的值更新下 Token
                    applyTokenA();
                } else {
                    applyTokenB();
                }
                // Success needs a non-empty Action, so a reply with fields but no Action may still
                // update the token yet returns false.
                if (action != null && action.length() > 0) {
                    ret = true;
                }
            }
        }
        return ret;
    }

    public int size() {
        // Returns -1 when the map is missing, as opposed to 0 for an empty one.
        return values == null ? -1 : values.size();
    }

    public int gridCount() {
        return grids == null ? -1 : grids.size();
    }

    /**
     * Returns "" rather than null when the key is absent or the reply is empty; for example,
     * get("Action") looks up "action".
     */
    public String get(String key) {
        String val = "";

        if (size() > 0 && key != null) {
            key = key.toLowerCase();
            if (values.containsKey(key)) {
                val = values.get(key);
            }
        }
        return val;
    }

    /**
     * True only when IphoneKey is present and parses to key; an unparsable value is compared as
     * -1, so it matches only when key is -1.
     */
    public boolean checkIphoneKey(int key) {
        boolean ret = true;

        String actinValue = get("IphoneKey");
        if (actinValue != null && actinValue.length() >= 1) {
            int v = AppConfig.parseIntOrDefault(actinValue, -1);
            if (v != key) {
                ret = false;
            }
        } else {
            ret = false;
        }
        return ret;
    }

    public boolean checkAction(String actionValue) {
        boolean ret = true;

        if (actionValue == null || actionValue.length() < 1) {
            ret = false;
            return ret;
        }
        String action = get("Action");
        if (action == null || action.length() < 1) {
            ret = false;
            return ret;
        }
        if (action.compareToIgnoreCase(actionValue) != 0) {
            ret = false;
        }
        return ret;
    }

    public final String getToken() {
        String val = get("Token");
        if (val == null || val.length() < 1) {
            val = "";
        }
        return val;
    }

    public final String getErrorMessage() {
        String val = get("ErrorMessage");
        if (val == null || val.length() < 1) {
            val = "";
        }
        return val;
    }

    /** The reply carries a message (ErrorMessage): a refusal, or the answer to an order, repayment or transfer. */
    public boolean hasError() {
        return getErrorMessage().length() > 0;
    }

    /** The server refused the request (ErrorNo below 0). */
    public boolean isCanceled() {
        return getErrorNo() < 0;
    }

    public int getErrorNo() {
        // The default of -1 applies when ErrorNo is missing or unparsable, so isCanceled also
        // reports true for a reply without ErrorNo.
        int val = -1;
        String sVal = get("ErrorNo");
        if (sVal != null && sVal.length() >= 1) {
            val = AppConfig.parseIntOrDefault(sVal, -1);
        }
        return val;
    }

    /**
     * Looks up "grid" plus the number, so row 2 reads "grid2"; the result is null when that grid
     * is absent.
     */
    public String[] getGrid(int row) {
        String[] strs = null;
        if (gridCount() >= 1) {
            String gridP = String.format("grid%d", row);
            if (grids.containsKey(gridP)) {
                strs = grids.get(gridP);
            }
        }
        return strs;
    }

    /**
     * Falls back to defaultValue when the title is null, missing, empty or not a number;
     * getInt("JJGSDM", -1) returns -1 for a reply without that field.
     */
    public int getInt(String title, int defaultValue) {
        int val = defaultValue;
        if (title == null) {
            return val;
        }
        String key = title.toLowerCase();
        String sVal = get(key);
        if (sVal != null && sVal.length() >= 1) {
            val = AppConfig.parseIntOrDefault(sVal, val);
        }
        return val;
    }

    /**
     * Both token setters are passed the token with 1 as the second argument.
     */
    public void applyTokenB() {
        String value = getToken();
        if (value != null && value.length() > 0) {
            TradeRequestBuilder.setTokenB(getToken(),1);
        }
    }

    public void applyTokenA() {
        String value = getToken();
        if (value != null && value.length() > 0) {
            TradeRequestBuilder.setTokenA(getToken(),1);
        }
    }

    public LinkedList<String[]> getRows() {
        String[] gridStrs = null;
        LinkedList<String[]> rows = new LinkedList<String[]>();
        rows.clear();
        if (gridCount() < 1) {
            return null;
        }
        // "grid0" wins whenever it is present; otherwise the first grid the HashMap iteration
        // yields is used, and that order is unspecified.
        for (String key : grids.keySet()) {
            if (key.compareTo("grid0") == 0 || gridStrs == null)
                gridStrs = grids.get(key);
        }
        if (gridStrs == null || gridStrs.length <= 0) {
            return null;
        }
        // Empty lines are skipped, so positions in the result need not match line positions in the
        // grid.
        for (int i = 0; i < gridStrs.length; ++i) {
            String value = gridStrs[i];
            if (value != null && value.length() > 0) {
                String[] items = AppConfig.split(value, "|");
                rows.add(items);
            }
        }
        return rows;
    }

    /**
     * The first row of getRows(), the column titles; null when there is no grid.
     */
    public String[] getHeader() {
        LinkedList<String[]> rows = getRows();
        return rows == null || rows.isEmpty() ? null : rows.getFirst();
    }

    public boolean isAction110() {
        return checkAction("110");
    }

    public boolean isAction116() {
        return checkAction("116");
    }

    public boolean isAction117() {
        return checkAction("117");
    }

    public boolean isAction178() {
        return checkAction("178");
    }

    public boolean isAction150or151() {
        return checkAction("150") || checkAction("151");
    }

    /**
     * checkAction ignores case, so a reply Action of "checkcommpw" also matches here.
     */
    public boolean isAction204() {
        return checkAction("204") || checkAction("CHECKCOMMPW");
    }

    public boolean isAction206() {
        return checkAction("206") || checkAction("sj_getcommpw");
    }

    public boolean isAction223() {
        return checkAction("223");
    }

    public boolean isAction100() {
        return checkAction("100");
    }

    public boolean isAction104() {
        return checkAction("104");
    }

    public boolean isAction207() {
        return checkAction("207");
    }

    public boolean isAction209() {
        return checkAction("209");
    }

    public boolean isAction208() {
        return checkAction("208");
    }

    public boolean isAction200() {
        return checkAction("200");
    }

    public boolean isAction201() {
        return checkAction("201");
    }

    public boolean isAction224() {
        return checkAction("224");
    }

    public boolean isAction126() {
        return checkAction("126");
    }

    public boolean isAction128() {
        return checkAction("128");
    }

    public boolean isAction144() {
        return checkAction("144");
    }

    public boolean isAction139() {
        return checkAction("139");
    }

    public boolean isAction515() {
        return checkAction("515");
    }

    public boolean isAction682() {
        return checkAction("682");
    }

    public boolean isAction683() {
        return checkAction("683");
    }

    public boolean isAction681() {
        return checkAction("681");
    }

    public boolean isAction140() {
        return checkAction("140");
    }

    public boolean isAction146() {
        return checkAction("146");
    }

    public boolean isAction147() {
        return checkAction("147");
    }

    public boolean isAction148() {
        return checkAction("148");
    }

    public boolean isAction145() {
        return checkAction("145");
    }

    public boolean isAction132() {
        return checkAction("132");
    }

    public boolean isAction137() {
        return checkAction("137");
    }

    public boolean isAction150() {
        return checkAction("150");
    }

    public boolean isAction151() {
        return checkAction("151");
    }

    public boolean isAction194() {
        return checkAction("194") || checkAction("INQUIREALLFUND");
    }

    public boolean isAction196() {
        return checkAction("196") || checkAction("FUNDEXCHANGE");
    }

    public boolean isAction428() {
        return checkAction("428");
    }

    public boolean isAction429() {
        return checkAction("429");
    }

    public boolean isAction402() {
        return checkAction("402");
    }

    public boolean isAction406() {
        return checkAction("406");
    }

    public boolean isAction421() {
        return checkAction("421");
    }

    /**
     * Some helpers accept several codes; isAction400, for example, matches 400 or 422.
     */
    public boolean isAction400() {
        return checkAction("400") || checkAction("422");
    }

    public boolean isAction403() {
        return checkAction("403") || checkAction("416") || checkAction("408");
    }

    public boolean isAction432() {
        return checkAction("432");
    }

    public boolean isAction426() {
        return checkAction("426") || checkAction("427") || checkAction("425");
    }

    public boolean isAction430() {
        return checkAction("430");
    }

    public boolean isAction440() {
        return checkAction("440");
    }
}
