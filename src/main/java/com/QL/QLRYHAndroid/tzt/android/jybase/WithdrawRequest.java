/*
 * Lists rows for request code "152" and withdraws the selected one. Column positions are read from
 * the first response page and withdraw asks for confirmation. undoWithdraw sends a one-item batch
 * withdraw built from the row's account and contact columns, then calls refresh. onPacketRead
 * calls reload for any non-null data.
 */
package com.QL.QLRYHAndroid.tzt.android.jybase;

import com.QL.QLRYHAndroid.tzt.android.common.ActionType;

public class WithdrawRequest extends JyRequestHandler {

    public int contactIndex = -1;
    public int accountIndex = -1;
    public int stockIndex = -1;
    public String message = "";

    public WithdrawRequest() {
        prepareRequest("152");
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
                // Read only when pageOffset is 0; each position defaults to -1, which blocks
                // withdraw and undoWithdraw when the key is absent.
                stockIndex = data.getInt("StockIndex", -1);
                accountIndex = data.getInt("AccountIndex", -1);
                contactIndex = data.getInt("ContactIndex", -1);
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
                // code takes the account column and name the contact column; stockIndex is read
                // from the response but not used here.
                if (row != null && accountIndex < row.length && contactIndex < row.length) {
                    items[0].code = row[accountIndex];
                    items[0].name = row[contactIndex];
                    requestData = TradeRequestBuilder.buildBatchWithdraw(items, 1, null);
                    refresh();
                }
            }
        }
    }
}
