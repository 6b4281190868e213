/*
 * Lists fund orders (request "134") and supports withdrawing or applying on the row selected in
 * resultState. Rows are parsed through parseDrawRows, and the first reply page supplies the column
 * positions. withdraw checks the row's cancel flag and shows a confirmation. undoWithdraw builds
 * and sends a contact query from the account, contract, date and company columns. The apply
 * methods mirror those of the redeem page, and a non-null packet read reloads the list.
 */
package com.QL.QLRYHAndroid.tzt.android.jybase;

import com.QL.QLRYHAndroid.tzt.android.common.ActionType;
import com.QL.QLRYHAndroid.tzt.android.common.MessageDispatcher;

public class FundWithdrawPage extends JyRequestHandler {

    /**
     * Column positions from the first reply page, each -1 when the reply lacks the field.
     */
    int contactIndex = -1;
    int jjAccountIndex = -1;
    int amountIndex = -1;
    int feAmountIndex = -1;
    int dateIndex = -1;
    int isJergIndex = -1;
    int jjdmIndex = -1;
    int jjmcIndex = -1;
    int jjgsdm = -1;

    public FundWithdrawPage() {
        prepareRequest("134");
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
        // Later pages keep the positions read here, and the fund code column becomes the filter
        // column.
        if (pageOffset == 0) {
            contactIndex = recvData.getInt("ContactIndex", -1);
            jjAccountIndex = recvData.getInt("JJAccountIndex", -1);
            amountIndex = recvData.getInt("AmountIndex", -1);
            feAmountIndex = recvData.getInt("FEAmountIndex", -1);
            dateIndex = recvData.getInt("DateIndex", -1);
            isJergIndex = recvData.getInt("IsJERG", -1);
            jjdmIndex = recvData.getInt("JJDMIndex", -1);
            jjmcIndex = recvData.getInt("JJMCIndex", -1);
            jjgsdm = recvData.getInt("JJGSDM", -1);

            // 设置索引

            filterColumn = jjdmIndex;
        }
    }

    @Override
    void parseRows(ResponseData packet) {
        parseDrawRows(packet);
    }

    @Override
    protected void undoWithdraw() {
        if (resultState >= 0 && resultState < rowList.size() && jjgsdm >= 0
                && dateIndex >= 0 && contactIndex >= 0 && jjAccountIndex >= 0) {
            String[] strs = rowList.get(resultState);

            if (strs != null) {
                // The largest of the four indices must fit the row: with jjgsdm 2, dateIndex 5,
                // contactIndex 1 and jjAccountIndex 3, the row needs at least six cells.
                int count = jjgsdm;
                count = Math.max(count, dateIndex);
                count = Math.max(count, contactIndex);
                count = Math.max(count, jjAccountIndex);

                if (count < strs.length) // 防止崩溃
                {
                    FundContactQuery fundQuery = new FundContactQuery();

                    // Tags the query with this handler's hash code, the value that
                    // ResponseData.checkIphoneKey can compare a reply's IphoneKey against.
                    fundQuery.iphoneKey = hashCode();

                    // 基金账号
                    fundQuery.fundAccount = strs[jjAccountIndex];

                    // 申请编号
                    fundQuery.contactId = strs[contactIndex];

                    // 申请日期
                    fundQuery.entrustDate = strs[dateIndex];

                    // 基金公司代码
                    fundQuery.jjdjgsdm = strs[jjgsdm];

                    // requestData is replaced, not appended to, so only the freshly built query is
                    // sent.
                    requestData = "";

                    // 组包数据
                    requestData = TradeRequestBuilder.buildFundContactQuery(fundQuery, null);

                    // 发包
                    refresh();
                }
            }
        }
    }

    /**
     * Posts msgId 4002, or 4052 when funcNo is 4061, with the text "code||" and a third argument
     * of 4101 when whiteFlag is 1, otherwise 5; unlike the redeem page, it also checks jjdmIndex
     * against the row length.
     */
    @Override
    protected void undoFundApply() { // 基金代码-索引号
        if (resultState >= 0 && resultState < rowList.size() && jjdmIndex >= 0) {
            String[] strs = rowList.get(resultState);

            if (strs != null && jjdmIndex < strs.length) {
                String strJJDM = strs[jjdmIndex];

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

    @Override
    protected void withdraw() {
        if (resultState >= 0 && resultState < rowList.size() && jjmcIndex >= 0 && jjdmIndex >= 0 && amountIndex >= 0 // 基金名称 // 基金代码 // 委托金额
                && feAmountIndex >= 0) {
            String[] strs = rowList.get(resultState);

            if (strs != null) {
                int count = jjgsdm;
                count = Math.max(count, dateIndex);
                count = Math.max(count, contactIndex);
                count = Math.max(count, jjAccountIndex);

                if (count < strs.length) // 防止崩溃
                {
                    // The cancel-flag column is checked only when drawIndex falls inside the row.
                    // "否" (case-insensitive) shows the cannot-cancel message, and null, empty or a
                    // single space ends silently. Any other value goes on to the confirmation.
                    if (drawIndex >= 0 && drawIndex < strs.length) {
                        String str = strs[drawIndex];

                        if (str != null && str.length() != 0 && str.compareToIgnoreCase(" ") != 0) {
                            if (str.compareToIgnoreCase("否") == 0) {
                                showMessage("该委托不可撤！", ActionType.TActionNone, activity);
                                return;
                            }
                        } else {
                            return;
                        }
                    }

                    // Builds four " title:value" lines (name, code, amount, share amount), using
                    // titleList at the same column positions, and shows them with TActionWITHDRAW.
                    String strTitle = titleList.get(jjmcIndex);
                    String strCode = titleList.get(jjdmIndex);
                    String strAmount = titleList.get(amountIndex);
                    String strAmount2 = titleList.get(feAmountIndex);
                    String strInfo = String.format(
                            " %s:%s\n %s:%s\n %s:%s\n %s:%s\n", strTitle,
                            strs[jjmcIndex], strCode, strs[jjdmIndex],
                            strAmount, strs[amountIndex], strAmount2,
                            strs[feAmountIndex]);

                    showMessage(strInfo, ActionType.TActionWITHDRAW, activity);
                }
            }
        }
    }

    /**
     * Shows the selected row's name and code as two " title:value" lines with TActionJJAPPLYFUND.
     */
    @Override
    protected void fundApply() { // 基金代码-索引号
        if (resultState >= 0 && resultState < rowList.size() && jjdmIndex >= 0) {
            String[] strs = rowList.get(resultState);

            if (strs != null && jjdmIndex < strs.length) {
                String strTitle = titleList.get(jjmcIndex);
                String strCode = titleList.get(jjdmIndex);

                String strInfo = String.format(" %s:%s\n %s:%s\n", strTitle,
                        strs[jjmcIndex], strCode, strs[jjdmIndex]);

                showMessage(strInfo, ActionType.TActionJJAPPLYFUND, activity);
            }
        }
    }
}
