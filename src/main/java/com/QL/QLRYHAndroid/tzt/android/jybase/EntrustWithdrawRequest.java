/*
 * Lists orders for request code "404" with direction 0 and lets the user withdraw the selected
 * one. Column positions come from the first response page and rows are parsed by parseDrawRows.
 * withdraw validates the chosen row and shows a confirmation. undoWithdraw puts a contact query
 * built from that row into requestData and calls refresh. onPacketRead calls reload for any
 * non-null data.
 */
package com.QL.QLRYHAndroid.tzt.android.jybase;

import com.QL.QLRYHAndroid.tzt.android.common.ActionType;

public class EntrustWithdrawRequest extends JyRequestHandler {

    int contactIndex = -1;
    int priceIndex = -1;
    int accountIndex = -1;
    int amountIndex = -1;

    public EntrustWithdrawRequest() {
        prepareRequest("404");
        request.direction = 0;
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
            // Only the first page (pageOffset 0) sets positions; a missing key falls back to its
            // default here, e.g. drawIndex 12.
            if (pageOffset == 0) {
                drawIndex = data.getInt("DrawIndex", 12);
                contactIndex = data.getInt("ContactIndex", 1);
                priceIndex = data.getInt("PriceIndex", 6);
                accountIndex = data.getInt("AccountIndex", 2);
                amountIndex = data.getInt("AmountIndex", 7);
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
        if (rowList != null && resultState >= 0 && resultState < rowList.size()) {
            if (accountIndex >= 0 && contactIndex >= 0 && priceIndex >= 0 && drawIndex >= 0 && amountIndex >= 0) {
                String[] row = rowList.get(resultState);
                // With the defaults the largest position is 12, so the selected row needs at least
                // 13 columns; shorter rows produce no prompt.
                if (row != null && Math.max(accountIndex, Math.max(contactIndex, Math.max(priceIndex, Math.max(drawIndex, amountIndex)))) < row.length) {
                    if (drawIndex >= 0 && drawIndex < row.length) {
                        String str = row[drawIndex];
                        // Null, empty or single-space draw flags return silently; "否" reports the
                        // order as not cancellable; other values reach the confirmation.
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
            if (accountIndex >= 0 && contactIndex >= 0 && priceIndex >= 0 && drawIndex >= 0 && amountIndex >= 0) {
                String[] row = rowList.get(resultState);
                if (row != null && Math.max(accountIndex, Math.max(contactIndex, Math.max(priceIndex, Math.max(drawIndex, amountIndex)))) < row.length) {
                    RequestParams item = new RequestParams();
                    // Only the contact and account columns go into the query; the price and amount
                    // positions are checked above but not read.
                    item.code = row[contactIndex];
                    item.account = row[accountIndex];
                    item.kind = this.hashCode();
                    requestData = TradeRequestBuilder.buildContactQuery(item, "");
                    refresh();
                }
            }
        }
    }
}
