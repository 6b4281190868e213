/*
 * Serves an order list whose request code and actionIn mode come from the constructor, and turns
 * the selected row into follow-up actions. Column positions are read from the first response page.
 * withdraw asks for confirmation and undoWithdraw sends a one-item batch contact query. sanbanSell
 * and sanbanBuy store the row's xwh value in the shared static selectedValue, then post a delayed
 * message carrying the row's stock code. onPacketRead calls reload for any non-null data.
 */
package com.QL.QLRYHAndroid.tzt.android.jybase;

import com.QL.QLRYHAndroid.tzt.android.common.ActionType;
import com.QL.QLRYHAndroid.tzt.android.common.MessageDispatcher;
import com.QL.QLRYHAndroid.tzt.android.protocol.QueryResponse;

public class OrderModifyRequest extends JyRequestHandler {

    /**
     * Static, so it is shared by every instance; it keeps the xwh column of the row last used by
     * sanbanSell or sanbanBuy until overwritten.
     */
    public static String selectedValue = "";

    public int contactIndex = -1;
    public int accountIndex = -1;
    public int stockIndex = -1;

    public int ydhIndex = -1;
    public int xwhIndex = -1;
    public String message = "";

    public OrderModifyRequest(String code, int mode) {
        prepareTimedRequest(code, 0,0);
        request.actionIn = mode;
    }

    /*--------------virtual methods*/

    @Override
    void parseRows(ResponseData data) {
        parseDrawRows(data);
    }

    //读取各列索引
    @Override
    void onResponseParsed(ResponseData data) {
        if (data != null) {
            if (pageOffset == 0) {
                // Every position defaults to -1, so a response without a key disables the actions
                // needing that column; with no "xwhindex", sanbanSell and sanbanBuy do nothing.
                stockIndex = data.getInt("StockIndex", -1);
                accountIndex = data.getInt("AccountIndex", -1);
                contactIndex = data.getInt("ContactIndex", -1);
                ydhIndex = data.getInt("ydhindex", -1);
                xwhIndex = data.getInt("xwhindex", -1);
            }
        }
    }

    @Override
    void onPacketRead(ResponseData data) {
        if (data != null) {
            reload(activity);
        }
    }

    @Override
    protected void withdraw() {
        if (resultState >= 0 && resultState < rowList.size()) {
            // Only the account and contact positions are checked before the prompt; the row itself
            // is not read here.
            if (accountIndex >= 0 && contactIndex >= 0) {
                showMessage("您确定对所选委托进行撤单处理吗？",
                        ActionType.TActionWITHDRAW, activity);
            }
        }
    }

    @Override
    protected void undoWithdraw() {
        if (rowList != null && resultState >= 0 && resultState < rowList.size()) {
            if (accountIndex >= 0 && contactIndex >= 0) {
                RequestItem[] items = new RequestItem[1];
                for (int i=0; i<items.length; ++i) {
                    items[i] = new RequestItem();
                }
                items[0].hash = this.hashCode();
                String[] row = rowList.get(resultState);
                // The account column goes into code and the contact column into name; a row too
                // short for either leaves requestData unchanged and skips refresh.
                if (row != null && accountIndex < row.length && contactIndex < row.length) {
                    items[0].code = row[accountIndex];
                    items[0].name = row[contactIndex];
                    requestData = TradeRequestBuilder.buildBatchContactQuery(items, 1, null);
                    refresh();
                }
            }
        }
    }

    @Override
    protected void sanbanSell() {
        int nPos = resultState;
        if (rowList != null && resultState >= 0 && resultState < rowList.size()) {
            if (xwhIndex >= 0) {
                String[] row = rowList.get(resultState);
                // stockIndex is checked here rather than with xwhIndex above, so a missing stock
                // position also ends the method silently.
                if (row != null && stockIndex >= 0 && stockIndex < row.length && xwhIndex < row.length) {
                    String code = row[stockIndex];
                    QueryResponse msg = new QueryResponse();
                    selectedValue = row[xwhIndex];
                    msg.header.name = code;
                    msg.header.code = 0;
                    // The third argument is 4097 when whiteFlag is 1 and 1 for any other value.
                    if (whiteFlag == 1)
                        MessageDispatcher.handleDelayedMessage(4302,
                                msg, 4097);
                    else
                        MessageDispatcher.handleDelayedMessage(4302,
                                msg, 1);
                }
            }
        }
    }

    @Override
    protected void sanbanBuy() {
        int nPos = resultState;
        if (rowList != null && resultState >= 0 && resultState < rowList.size()) {
            if (xwhIndex >= 0) {
                String[] row = rowList.get(resultState);
                if (row != null && stockIndex >= 0 && stockIndex < row.length && xwhIndex < row.length) {
                    String code = row[stockIndex];
                    QueryResponse msg = new QueryResponse();
                    msg.header.name = code;
                    msg.header.code = 0;
                    selectedValue = row[xwhIndex];
                    // Same whiteFlag choice as sanbanSell, but with message 4305 instead of 4302.
                    if (whiteFlag == 1)
                        MessageDispatcher.handleDelayedMessage(4305,
                                msg, 4097);
                    else
                        MessageDispatcher.handleDelayedMessage(4305,
                                msg, 1);
                }
            }
        }
    }
}
