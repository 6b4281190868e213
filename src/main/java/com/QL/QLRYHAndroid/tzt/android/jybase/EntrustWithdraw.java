/*
 * Lists orders with request 113 and withdraws the one at index resultState: withdraw asks for
 * confirmation, and undoWithdraw sends a batch withdraw request holding one item built from the
 * row's account and contact cells. The stock, account and contact column indexes come from the
 * first page of the response, rows are parsed by parseDrawRows, and each non-null packet read
 * triggers reload on the current activity.
 */
package com.QL.QLRYHAndroid.tzt.android.jybase;

import com.QL.QLRYHAndroid.tzt.android.common.ActionType;

public class EntrustWithdraw extends JyRequestHandler {
    public int contactIndex = -1;
    public int accountIndex = -1;
    public int stockIndex = -1;
    public String payload;

    public EntrustWithdraw() {
        this.payload = "";
        prepareRequest("113");
    }

    @Override
    void onPacketRead(ResponseData r) {
        if (r != null) {
            reload(this.activity);
        }
    }

    @Override
    void onResponseParsed(ResponseData r) {
        if (r != null && this.pageOffset == 0) {
            this.stockIndex = r.getInt("StockIndex", -1);
            this.accountIndex = r.getInt("AccountIndex", -1);
            this.contactIndex = r.getInt("ContactIndex", -1);
        }
    }

    @Override
    void parseRows(ResponseData r) {
        parseDrawRows(r);
    }

    @Override
    protected void withdraw() {
        // The confirmation is shown only when a valid row is chosen and both the account and
        // contact columns are known.
        if (this.resultState >= 0 && this.resultState < this.rowList.size() && this.accountIndex >= 0 && this.contactIndex >= 0) {
            String msg = "您确定对所选委托进行撤单处理吗？";
            showMessage(msg, ActionType.TActionWITHDRAW, this.activity);
        }
    }

    @Override
    protected void undoWithdraw() {
        if (this.rowList != null && this.resultState >= 0 && this.resultState < this.rowList.size() && this.accountIndex >= 0 && this.contactIndex >= 0) {
            // A one-element array, matching the count of 1 passed to buildBatchWithdraw below.
            RequestItem[] request = new RequestItem[1];
            for (int i = 0; i < request.length; i++) {
                request[i] = new RequestItem();
            }
            // The item carries this object's hashCode, the account cell as code and the contact
            // cell as name.
            request[0].hash = hashCode();
            String[] currRow = this.rowList.get(this.resultState);
            // Guards against a row shorter than the column indexes given by the response; in that
            // case nothing is sent.
            if (currRow != null && this.accountIndex < currRow.length && this.contactIndex < currRow.length) {
                request[0].code = currRow[this.accountIndex];
                request[0].name = currRow[this.contactIndex];
                this.requestData = TradeRequestBuilder.buildBatchWithdraw(request, 1, null);
                refresh();
            }
        }
    }
}
