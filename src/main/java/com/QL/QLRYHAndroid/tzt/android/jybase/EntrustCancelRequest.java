/*
 * Lists orders for request code "414" with direction 0 and lets the user cancel the selected row.
 * Column positions are set by the first response page and rows are split by parseDrawRows.
 * withdraw checks the selected row and asks for confirmation. undoWithdraw builds a contact query
 * from that row into requestData and calls refresh. onPacketRead calls reload for any non-null
 * data.
 */
package com.QL.QLRYHAndroid.tzt.android.jybase;

import com.QL.QLRYHAndroid.tzt.android.common.ActionType;

public class EntrustCancelRequest extends JyRequestHandler {

    /**
     * Positions start at -1, which the withdraw checks treat as unknown until onResponseParsed
     * fills them.
     */
    private int contactIndex = -1;//合同号
    private int priceIndex = -1;//委托价格
    private int accountIndex = -1;//股东代码
    private int stockIndex = -1;
    private int dateIndex = -1;//委托日期

    public EntrustCancelRequest() {
        prepareRequest("414");
        request.direction = 0;
    }

    @Override
    void parseRows(ResponseData data) {
        parseDrawRows(data);
    }

    //读取各列索引
    @Override
    void onResponseParsed(ResponseData data) {
        if (data != null) {
            // Positions are read only when pageOffset is 0, so later pages keep the first page's
            // values; keys missing from the response fall back to the defaults given here.
            if (pageOffset == 0) {
                drawIndex = data.getInt("DrawIndex", 19);
                contactIndex = data.getInt("ContactIndex", 0);
                priceIndex = data.getInt("PriceIndex", 6);
                accountIndex = data.getInt("AccountIndex", 6);
                stockIndex = data.getInt("StockIndex", 12);
                dateIndex = data.getInt("DateIndex", 2);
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

        // resultState is the selected row index and must fall inside rowList. With the default
        // positions the largest is drawIndex 19, so the row needs at least 20 columns or nothing
        // happens.
        if (rowList != null && resultState >= 0 && resultState < rowList.size()) {
            if (accountIndex >= 0 && contactIndex >= 0 && priceIndex >= 0 && drawIndex >= 0 && dateIndex >= 0 && stockIndex >= 0) {
                String[] row = rowList.get(resultState);
                if (row != null && Math.max(accountIndex,Math.max(contactIndex,Math.max(priceIndex, Math.max(drawIndex,Math.max(dateIndex,stockIndex))))) < row.length) {
                    if (drawIndex >= 0 && drawIndex < row.length) {
                        String str = row[drawIndex];
                        // A null, empty or single-space draw flag ends quietly with no message;
                        // "否" ("no") shows that the order cannot be cancelled; any other value
                        // goes on to the confirmation prompt.
                        if (str == null || str.length() == 0 || str.compareToIgnoreCase(" ") == 0) {
                            return;
                        }
                        if (str.compareToIgnoreCase("否") == 0) {
                            showMessage("该委托不可撤！",ActionType.TActionNone,
                                    activity);
                            return;
                        }
                    }
                    showMessage("您确定对所选委托进行撤单处理吗？",ActionType.TActionWITHDRAW,
                            activity);
                }
            }
        }
    }

    @Override
    protected void undoWithdraw() {
        if (rowList != null && resultState >= 0 && resultState < rowList.size()) {
            if (accountIndex >= 0 && contactIndex >= 0 && priceIndex >= 0 && drawIndex >= 0 && dateIndex >= 0 && stockIndex >= 0) {
                String[] row = rowList.get(resultState);
                if (row != null && Math.max(accountIndex,Math.max(contactIndex,Math.max(priceIndex, Math.max(drawIndex,Math.max(dateIndex,stockIndex))))) < row.length) {
                    RequestParams item = new RequestParams();
                    item.code = row[contactIndex];
                    item.account = row[accountIndex];
                    item.password = row[priceIndex];
                    item.kind = this.hashCode();
                    requestData = TradeRequestBuilder.buildContactQuery(item, "");
                    refresh();
                }
            }
        }
    }
}
