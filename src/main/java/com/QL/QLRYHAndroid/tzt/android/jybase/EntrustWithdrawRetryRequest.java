/*
 * Shows the same "404" order list as EntrustWithdrawRequest, with the same default column
 * positions, but with request direction 1. Rows are parsed by parseDrawRows. withdraw validates
 * the selected row and asks for confirmation. undoWithdraw builds a contact query from it and
 * calls refresh. For non-null packet data it may first show the server's error message, then
 * reloads.
 */
package com.QL.QLRYHAndroid.tzt.android.jybase;

import com.QL.QLRYHAndroid.tzt.android.app.ActivityLauncher;
import com.QL.QLRYHAndroid.tzt.android.common.ActionType;

public class EntrustWithdrawRetryRequest extends JyRequestHandler {

    int contactIndex = -1;
    int priceIndex = -1;
    int accountIndex = -1;
    int amountIndex = -1;

    public EntrustWithdrawRetryRequest() {
        prepareRequest("404");
        // Direction 1 is the only setup difference from EntrustWithdrawRequest.
        request.direction = 1;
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
            // Positions are taken only from the first page (pageOffset 0); absent keys fall back
            // to these defaults.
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
            // The message appears only when the error number is not negative and the packet's
            // action is "401"; reload follows for any non-null data, whatever the error.
            if (data.getErrorNo() >= 0) {
                if (data.checkAction("401")) {
                    ActivityLauncher.showMessage(data.getErrorMessage());
                }
            }
            reload(activity);
        }
    }

    @Override
    protected void withdraw() {
        if (rowList != null && resultState >= 0 && resultState < rowList.size()) {
            if (accountIndex >= 0 && contactIndex >= 0 && priceIndex >= 0 && drawIndex >= 0 && amountIndex >= 0) {
                String[] row = rowList.get(resultState);
                // Defaults put the largest position at drawIndex 12, so rows shorter than 13
                // columns leave the method without a prompt.
                if (row != null && Math.max(accountIndex, Math.max(contactIndex, Math.max(priceIndex, Math.max(drawIndex, amountIndex)))) < row.length) {
                    if (drawIndex >= 0 && drawIndex < row.length) {
                        String str = row[drawIndex];
                        // Null, empty or single-space flags return with no message; "否" shows that
                        // the order cannot be cancelled.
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
                    // Sends the contact value as code (ContactID) and the account value as account,
                    // tagged with this handler's hashCode.
                    RequestParams item = new RequestParams();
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
