/*
 * Loads account rows with request 194 and, for the row at index resultState, confirms and then
 * sends a collection into that row's account. qlzjgj shows the confirmation with the account
 * number, and undoQlzjgj builds the request from the row's account number and money type and calls
 * refresh(). The two column indexes are taken from the first page of the response.
 */
package com.QL.QLRYHAndroid.tzt.android.jybase;

import com.QL.QLRYHAndroid.tzt.android.common.ActionType;

public class CapitalAccountCollect extends JyRequestHandler {
    public String accountKind = "";
    public int accountNoIndex = -1;
    public int accountTypeIndex = -1;

    public CapitalAccountCollect() {
        prepareRequest("194");
    }

    @Override
    void onResponseParsed(ResponseData r) {
        if (r != null && this.pageOffset == 0) {
            // Both default to 0, not -1, so a missing key points at the first column rather than
            // disabling the actions.
            this.accountNoIndex = r.getInt("JJZJZH", 0);
            this.accountTypeIndex = r.getInt("JJMoneyType", 0);
        }
    }

    @Override
    protected void qlzjgj() {
        // resultState must be a valid row index; an empty rowList or an out-of-range selection
        // does nothing.
        if (this.resultState >= 0 && this.resultState < this.rowList.size() && this.accountNoIndex >= 0 && this.accountTypeIndex >= 0) {
            String[] row = this.rowList.get(this.resultState);
            if (row != null) {
                String accountNo = row[this.accountNoIndex];
                // An empty or null account number shows an error message instead of the
                // confirmation.
                if (accountNo != null && accountNo.length() >= 1) {
                    String msg = String.format(" 确定归集到资金帐号:%s？\n", accountNo);
                    showMessage(msg, ActionType.TACtionQLZJGJ, this.activity);
                } else {
                    showMessage("资金帐号不正确！", ActionType.TActionNone, this.activity);
                }
            }
        }
    }

    @Override
    protected void undoQlzjgj() {
        if (this.resultState >= 0 && this.resultState < this.rowList.size() && this.rowList.size() >= 1 && this.accountNoIndex >= 0 && this.accountTypeIndex >= 0) {
            String[] row = this.rowList.get(this.resultState);
            if (row != null) {
                String accountNo = row[this.accountNoIndex];
                if (accountNo != null && accountNo.length() >= 1) {
                    ResultInfo request = new ResultInfo();
                    // The request carries this object's hashCode, the account number and the money
                    // type from the chosen row.
                    request.status = hashCode();
                    request.message = row[this.accountNoIndex];
                    request.value = row[this.accountTypeIndex];
                    this.requestData = "";
                    // requestData is replaced with the built request before refresh() is called,
                    // so it no longer holds the list query text.
                    this.requestData = TradeRequestBuilder.buildBankOut(request, "");
                    refresh();
                } else {
                    showMessage("资金帐号不正确！", ActionType.TActionNone, this.activity);
                }
            }
        }
    }
}
