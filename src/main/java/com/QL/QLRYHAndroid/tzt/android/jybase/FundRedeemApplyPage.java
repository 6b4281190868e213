/*
 * Lists redeemable fund holdings (request "191") and drives redeem and apply actions on the row
 * selected in resultState. The first page of a reply fixes the column positions, and the fund code
 * column is stored in filterColumn. fundRedeem and fundApply show a confirmation text built from
 * the name and code columns, while undoFundRedeem and undoFundApply check the six-character code
 * and post a delayed message carrying it. A non-null packet read reloads the list.
 */
package com.QL.QLRYHAndroid.tzt.android.jybase;

import com.QL.QLRYHAndroid.tzt.android.common.ActionType;
import com.QL.QLRYHAndroid.tzt.android.common.MessageDispatcher;

public class FundRedeemApplyPage extends JyRequestHandler {

    /**
     * Column positions read from the first reply page, each -1 when the reply lacks the field.
     */
    int stockIndex = -1;
    int stockNumIndex = -1;
    int jjkyIndex = -1;
    int jjgsdmIndex = -1;
    int currentSet = -1;
    int jjmcIndex = -1;

    public FundRedeemApplyPage() {
        prepareRequest("191");
    }

    @Override
    void onPacketRead(ResponseData packet) {
        if (packet != null) {
            reload(activity);
        }
    }

    @Override
    void onResponseParsed(ResponseData recvData) {
        if (recvData == null) {
            return;
        }
        if (pageOffset == 0) {
            stockIndex = recvData.getInt("StockIndex", -1);
            stockNumIndex = recvData.getInt("StockNumIndex", -1);
            filterColumn = recvData.getInt("JJDMIndex", -1);
            jjkyIndex = recvData.getInt("JJKYIndex", -1);
            stockIndex = recvData.getInt("StockIndex", -1);
            jjgsdmIndex = recvData.getInt("JJGSDM", -1);
            currentSet = recvData.getInt("CurrentSet", -1);
            jjmcIndex = recvData.getInt("JJMCIndex", -1);

            // The stock column and the name column stand in for each other: if only JJMCIndex is
            // given, both use it, and the reverse also holds; if both are missing, both stay -1.
            if (stockIndex < 0 && jjmcIndex >= 0) {
                stockIndex = jjmcIndex;
            }
            if (jjmcIndex < 0 && stockIndex >= 0) {
                jjmcIndex = stockIndex;
            }
            // Rows are sorted by the DrawIndex column from the reply.
            sortColumn = recvData.getInt("DrawIndex", -1);
        }
    }

    /**
     * Posts the redeem message for the selected row's fund code: msgId 4003, or 4053 when funcNo
     * is 4061, with the text "code||" (for example "000001||"), and a third argument of 4101 when
     * whiteFlag is 1, otherwise 5.
     */
    @Override
    protected void undoFundRedeem() {
        if (resultState >= 0 && resultState < rowList.size()) {
            if (filterColumn < 0) {
                return;
            }

            String[] strs = rowList.get(resultState);

            if (strs != null) {
                // The fund code is read from the filter column; the length check below rejects
                // null and any code that is not six characters long.
                String strJJDM = strs[filterColumn];

                if (strJJDM != null && strJJDM.length() == 6) {
                    int msgId = 4003;
                    if (funcNo == 4061) {
                        msgId = 4053;
                    }
                    StringBuffer items = new StringBuffer();
                    items.append(strJJDM).append("|");     // strFundCode
                    items.append("").append("|");
                    if (whiteFlag == 1) {
                        MessageDispatcher.handleDelayedMessage(msgId, items.toString(), 4101);
                    } else {
                        MessageDispatcher.handleDelayedMessage(msgId, items.toString(), 5);
                    }

                } else {
                    showMessage("基金代码不正确！", ActionType.TActionNone, activity);
                }
            }
        }
    }

    /**
     * Works like undoFundRedeem, but with msgId 4002, or 4052 when funcNo is 4061.
     */
    @Override
    protected void undoFundApply() {
        if (resultState >= 0 && resultState < rowList.size()) {
            if (filterColumn < 0) {
                return;
            }

            String[] strs = rowList.get(resultState);

            if (strs != null) {
                String strJJDM = strs[filterColumn];

                if (strJJDM != null && strJJDM.length() == 6) {
                    int msgId = 4002;
                    if (funcNo == 4061) {
                        msgId = 4052;
                    }
                    StringBuffer items = new StringBuffer();
                    items.append(strJJDM).append("|");     // strFundCode
                    items.append("").append("|");
                    if (whiteFlag == 1) {
                        MessageDispatcher.handleDelayedMessage(msgId, items.toString(), 4101);
                    } else {
                        MessageDispatcher.handleDelayedMessage(msgId, items.toString(), 5);
                    }

                } else {
                    showMessage("基金代码不正确！", ActionType.TActionNone, activity);
                }
            }
        }
    }

    /**
     * Shows the selected row as two " title:value" lines, for example " Name:Fund A\n
     * Code:000001\n", taking the titles from titleList at the same column positions, with action
     * type TActionJJREDEEMFUND; both stockIndex and filterColumn must be known.
     */
    @Override
    protected void fundRedeem() {
        if (resultState >= 0 && resultState < rowList.size()) {
            if (stockIndex < 0 || filterColumn < 0) {
                return;
            }

            String[] strs = rowList.get(resultState);

            if (strs != null) {
                String strTitle = titleList.get(stockIndex);
                String strCode = titleList.get(filterColumn);

                String strInfo = String.format(
                        " %s:%s\n %s:%s\n", strTitle, strs[stockIndex],
                        strCode, strs[filterColumn]);

                showMessage(strInfo, ActionType.TActionJJREDEEMFUND, activity);
            }
        }
    }

    /**
     * Shows the same confirmation text as fundRedeem, but with TActionJJAPPLYFUND.
     */
    @Override
    protected void fundApply() {
        if (resultState >= 0 && resultState < rowList.size()) {
            if (stockIndex < 0 || filterColumn < 0)
            {
                return;
            }

            String[] strs = rowList.get(resultState);

            if (strs != null) {

                String strTitle = titleList.get(stockIndex);
                String strCode = titleList.get(filterColumn);

                String strInfo = String.format(
                        " %s:%s\n %s:%s\n", strTitle, strs[stockIndex],
                        strCode, strs[filterColumn]);

                showMessage(strInfo, ActionType.TActionJJAPPLYFUND, activity);
            }
        }
    }

}
