/*
 * Lists fund subscription orders with request 157 and acts on the row at index resultState.
 * withdraw shows the order's name, code and amounts for confirmation, undoWithdraw sends a fund
 * contact query built from the row and calls refresh(), and fundApply with undoFundApply start a
 * new apply for the row's fund code through a delayed message. Column indexes come from the first
 * page of the response, with drawIndex copied from the fund code column, rows are parsed by
 * parseDrawRows, and each non-null packet read triggers reload.
 */
package com.QL.QLRYHAndroid.tzt.android.jybase;

import com.QL.QLRYHAndroid.tzt.android.common.ActionType;
import com.QL.QLRYHAndroid.tzt.android.common.MessageDispatcher;

public class FundSubscribeOperation extends JyRequestHandler {
    /**
     * Column indexes within each order row, set from response keys when pageOffset is 0; -1 means
     * the column is absent.
     */
    int amountIndex;
    int contactIndex;
    int dateIndex;
    int drawMethodIndex;
    int entrustAmountIndex;
    int fundCodeIndex;
    int fundNameIndex;
    int jgdmIndex;
    int trustAccountIndex;

    public FundSubscribeOperation() {
        this.contactIndex = -1;
        this.trustAccountIndex = -1;
        this.amountIndex = -1;
        this.entrustAmountIndex = -1;
        this.dateIndex = -1;
        this.drawMethodIndex = -1;
        this.fundCodeIndex = -1;
        this.fundNameIndex = -1;
        this.jgdmIndex = -1;
        prepareRequest("157");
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
            this.contactIndex = r.getInt("ContactIndex", -1);
            this.trustAccountIndex = r.getInt("JJAccountIndex", -1);
            this.amountIndex = r.getInt("AmountIndex", -1);
            this.entrustAmountIndex = r.getInt("FEAmountIndex", -1);
            this.dateIndex = r.getInt("DateIndex", -1);
            this.drawMethodIndex = r.getInt("IsJERG", -1);
            this.fundCodeIndex = r.getInt("JJDMIndex", -1);
            this.fundNameIndex = r.getInt("JJMCIndex", -1);
            this.jgdmIndex = r.getInt("JJGSDM", -1);
            // drawIndex is made equal to fundCodeIndex, so any code reading drawIndex, including
            // withdraw below, reads the fund code column.
            this.drawIndex = this.fundCodeIndex;
        }
    }

    @Override
    void parseRows(ResponseData r) {
        parseDrawRows(r);
    }

    @Override
    protected void undoWithdraw() {
        if (this.resultState >= 0 && this.resultState < this.rowList.size() && this.jgdmIndex >= 0 && this.dateIndex >= 0 && this.contactIndex >= 0 && this.trustAccountIndex >= 0) {
            String[] row = this.rowList.get(this.resultState);
            // All four columns used by the contact query must fit within the row.
            if (row != null && Math.max(this.jgdmIndex, Math.max(this.dateIndex, Math.max(this.contactIndex, this.trustAccountIndex))) < row.length) {
                FundContactQuery request = new FundContactQuery();
                // The query carries this object's hashCode with the row's account, contact, date
                // and jjdjgsdm cells.
                request.iphoneKey = hashCode();
                request.fundAccount = row[this.trustAccountIndex];
                request.contactId = row[this.contactIndex];
                request.entrustDate = row[this.dateIndex];
                request.jjdjgsdm = row[this.jgdmIndex];
                this.requestData = "";
                // requestData is replaced with the built query before refresh() is called.
                this.requestData = TradeRequestBuilder.buildFundContactQuery(request, null);
                refresh();
            }
        }
    }

    @Override
    protected void undoFundApply() {
        if (this.resultState >= 0 && this.resultState < this.rowList.size() && this.fundCodeIndex >= 0) {
            String[] row = this.rowList.get(this.resultState);
            if (row != null && this.fundCodeIndex < row.length) {
                String fundCode = row[this.fundCodeIndex];
                // No available amount is known for an order row, so the payload's second field is
                // empty, e.g. 000001||.
                String maxRedeemVolume = "";
                if (fundCode == null || fundCode.length() != 6) {
                    showMessage("基金代码不正确！", ActionType.TActionNone, this.activity);
                    return;
                }
                // Same message IDs as in FundHoldingOperation: 4002, or 4052 when funcNo is 4061,
                // with 4101 or 5 chosen by whiteFlag.
                int msgID = 4002;
                if (this.funcNo == 4061) {
                    msgID = 4052;
                }
                if (this.whiteFlag == 1) {
                    MessageDispatcher.handleDelayedMessage(msgID, String.valueOf(fundCode) + "|" + maxRedeemVolume + "|", 4101);
                } else {
                    MessageDispatcher.handleDelayedMessage(msgID, String.valueOf(fundCode) + "|" + maxRedeemVolume + "|", 5);
                }
            }
        }
    }

    @Override
    protected void withdraw() {
        // The four columns shown in the confirmation must be known.
        if (this.resultState < 0 || this.resultState >= this.rowList.size() || this.fundNameIndex < 0 || this.fundCodeIndex < 0 || this.amountIndex < 0 || this.entrustAmountIndex < 0) {
            return;
        }
        String[] row = this.rowList.get(this.resultState);
        // The row must also hold the contact query columns that undoWithdraw reads later.
        if (row == null || Math.max(this.jgdmIndex, Math.max(this.dateIndex, Math.max(this.contactIndex, this.trustAccountIndex))) >= row.length) {
            return;
        }
        // the withdrawable column, when present, must be filled and must not say no
        if (this.drawIndex >= 0 && this.drawIndex < row.length) {
            String result = row[this.drawIndex];
            // A missing, empty or single-space cell ends the action without any message.
            if (result == null || result.length() == 0 || result.compareToIgnoreCase(" ") == 0) {
                return;
            }
            if (result.compareToIgnoreCase("否") == 0) {
                showMessage("该委托不可撤！", ActionType.TActionNone, this.activity);
                return;
            }
        }
        // Four title-value lines in order: fund name, fund code, amount and entrust amount, titles
        // taken from titleList at the same indexes.
        String msg = String.format(" %s:%s\n %s:%s\n %s:%s\n %s:%s\n", this.titleList.get(this.fundNameIndex), row[this.fundNameIndex], this.titleList.get(this.fundCodeIndex), row[this.fundCodeIndex], this.titleList.get(this.amountIndex), row[this.amountIndex], this.titleList.get(this.entrustAmountIndex), row[this.entrustAmountIndex]);
        showMessage(msg, ActionType.TActionWITHDRAW, this.activity);
    }

    @Override
    protected void fundApply() {
        if (this.resultState >= 0 && this.resultState < this.rowList.size() && this.fundCodeIndex >= 0) {
            String[] row = this.rowList.get(this.resultState);
            if (row != null && this.fundCodeIndex < row.length) {
                // The confirmation shows the fund name and fund code, each with its title.
                String fundNameTitle = this.titleList.get(this.fundNameIndex);
                String fundCodeTitle = this.titleList.get(this.fundCodeIndex);
                String msg = String.format(" %s:%s\n %s:%s\n", fundNameTitle, row[this.fundNameIndex], fundCodeTitle, row[this.fundCodeIndex]);
                showMessage(msg, ActionType.TActionJJAPPLYFUND, this.activity);
            }
        }
    }
}
