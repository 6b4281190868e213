/*
 * Lists fund holdings with request 137 and turns the row at index resultState into fund actions.
 * fundRedeem and fundApply show confirmations built from titleList and the row, the undo methods
 * post delayed messages carrying the fund code and available amount, and fhTypeChange goes
 * straight to undoFhTypeChange, which starts the tztActivityJyFundFhsz activity with the row's
 * cells. Column indexes are read from the first page of the response, -1 when absent, and every
 * action returns early unless the indexes it needs are set and the chosen row exists.
 */
package com.QL.QLRYHAndroid.tzt.android.jybase;

import android.content.Intent;

import com.QL.QLRYHAndroid.tzt.android.app.ActivityLauncher;
import com.QL.QLRYHAndroid.tzt.android.common.ActionType;
import com.QL.QLRYHAndroid.tzt.android.common.MessageDispatcher;

public class FundHoldingOperation extends JyRequestHandler {
    /**
     * Column indexes within each holding row, all set from response keys when pageOffset is 0; -1
     * means the column is absent.
     */
    int stockCodeIndex;
    int holdCountIndex;
    int availableCountIndex;
    int marketIndex;
    int rateIndex;
    int nameIndex;
    /**
     * Holds the DrawIndex key, kept apart from the inherited drawIndex, which here holds the
     * JJDMIndex column.
     */
    int drawFieldIndex;

    public FundHoldingOperation() {
        this.stockCodeIndex = -1;
        this.holdCountIndex = -1;
        this.availableCountIndex = -1;
        this.marketIndex = -1;
        this.rateIndex = -1;
        this.nameIndex = -1;
        prepareRequest("137");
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
            this.stockCodeIndex = r.getInt("StockIndex", -1);
            this.holdCountIndex = r.getInt("StockNumIndex", -1);
            // drawIndex is the column every action below reads as the fund code.
            this.drawIndex = r.getInt("JJDMIndex", -1);
            this.availableCountIndex = r.getInt("JJKYIndex", -1);
            this.stockCodeIndex = r.getInt("StockIndex", -1);
            this.marketIndex = r.getInt("JJGSDM", -1);
            this.rateIndex = r.getInt("CurrentSet", -1);
            this.nameIndex = r.getInt("JJMCIndex", -1);
            this.drawFieldIndex = r.getInt("DrawIndex", -1);
        }
    }

    @Override
    protected void undoFhTypeChange() {
        if (this.resultState < 0 || this.resultState >= this.rowList.size() || this.nameIndex < 0 || this.drawIndex < 0 || this.marketIndex < 0 || this.rateIndex < 0) {
            return;
        }
        String[] row = this.rowList.get(this.resultState);
        if (row == null) {
            return;
        }
        // The largest of the four indexes must fit within the row, so each lookup below stays in
        // bounds.
        if (row != null && Math.max(this.nameIndex, Math.max(this.drawIndex, Math.max(this.marketIndex, this.rateIndex))) < row.length) {
            Intent fhszIntent = new Intent();
            String class_name = tztActivityJyFundFhsz.class.getName();
            // The intent carries funcNo, whiteFlag, an empty title and the row's drawIndex,
            // marketIndex, nameIndex and rateIndex cells.
            fhszIntent.putExtra("tztActivityKind", this.funcNo);
            fhszIntent.putExtra("mbWhite", this.whiteFlag);
            fhszIntent.putExtra("tztTitle", "");
            fhszIntent.putExtra("tztFundCode", row[this.drawIndex]);
            fhszIntent.putExtra("tztFundGSDM", row[this.marketIndex]);
            fhszIntent.putExtra("tztFundName", row[this.nameIndex]);
            fhszIntent.putExtra("tztFundFhtype", row[this.rateIndex]);
            // The target class is addressed by name inside the app's own package from
            // ActivityLauncher.
            fhszIntent.setClassName(ActivityLauncher.getAppPackageName(), class_name);
            // Started from ActivityLauncher's top activity rather than from this handler's
            // activity field.
            ActivityLauncher.getInstance().getTopActivity().startActivity(fhszIntent);
        }
    }

    @Override
    protected void fhTypeChange() {
        undoFhTypeChange();
    }

    @Override
    protected void undoFundRedeem() {
        if (this.resultState < 0 || this.resultState >= this.rowList.size() || this.availableCountIndex < 0 || this.drawIndex < 0) {
            return;
        }
        String[] row = this.rowList.get(this.resultState);
        if (row == null) {
            return;
        }
        String fundCode = row[this.drawIndex];
        String maxRedeemVolume = row[this.availableCountIndex];
        // Only a fund code of exactly six characters goes on; anything else shows an error and
        // stops.
        if (fundCode == null || fundCode.length() != 6) {
            showMessage("基金代码不正确！", ActionType.TActionNone, this.activity);
            return;
        }
        // Message 4003 by default, 4053 when funcNo is 4061; the third argument is 4101 when
        // whiteFlag is 1 and 5 otherwise.
        int msgID = 4003;
        if (this.funcNo == 4061) {
            msgID = 4053;
        }
        if (this.whiteFlag == 1) {
            // The payload is the code and the available amount, each followed by a pipe; e.g. code
            // 000001 with 100 available gives 000001|100|.
            MessageDispatcher.handleDelayedMessage(msgID, String.valueOf(fundCode) + "|" + maxRedeemVolume + "|", 4101);
        } else {
            MessageDispatcher.handleDelayedMessage(msgID, String.valueOf(fundCode) + "|" + maxRedeemVolume + "|", 5);
        }
    }

    @Override
    protected void undoFundApply() {
        if (this.resultState < 0 || this.resultState >= this.rowList.size() || this.drawIndex < 0 || this.availableCountIndex < 0) {
            return;
        }
        String[] row = this.rowList.get(this.resultState);
        if (row == null) {
            return;
        }
        String fundCode = row[this.drawIndex];
        String maxRedeemVolume = row[this.availableCountIndex];
        if (fundCode == null || fundCode.length() != 6) {
            showMessage("基金代码不正确！", ActionType.TActionNone, this.activity);
            return;
        }
        // Same scheme as redeem but with 4002, or 4052 under funcNo 4061; the available amount
        // still fills the second field.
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

    @Override
    protected void fundRedeem() {
        if (this.resultState >= 0 && this.resultState < this.rowList.size() && this.stockCodeIndex >= 0 && this.availableCountIndex >= 0 && this.drawIndex >= 0) {
            String[] row = this.rowList.get(this.resultState);
            // The confirmation pairs each title in titleList with the row's cell at the same
            // index, one per line, e.g. " title:value\n" three times.
            if (row != null && Math.max(this.stockCodeIndex, Math.max(this.drawIndex, this.availableCountIndex)) < row.length) {
                String stockCodeTitle = this.titleList.get(this.stockCodeIndex);
                String drawTitle = this.titleList.get(this.drawIndex);
                String availableCountTitle = this.titleList.get(this.availableCountIndex);
                String msg = String.format(" %s:%s\n %s:%s\n %s:%s\n", stockCodeTitle, row[this.stockCodeIndex], drawTitle, row[this.drawIndex], availableCountTitle, row[this.availableCountIndex]);
                showMessage(msg, ActionType.TActionJJREDEEMFUND, this.activity);
            }
        }
    }

    @Override
    protected void fundApply() {
        // Apply needs only the stock code and fund code columns, so the available count is not
        // shown.
        if (this.resultState >= 0 && this.resultState < this.rowList.size() && this.stockCodeIndex >= 0 && this.drawIndex >= 0) {
            String[] row = this.rowList.get(this.resultState);
            if (row != null && Math.max(this.stockCodeIndex, this.drawIndex) < row.length) {
                String stockCodeTitle = this.titleList.get(this.stockCodeIndex);
                String drawTitle = this.titleList.get(this.drawIndex);
                String msg = String.format(" %s:%s\n %s:%s\n", stockCodeTitle, row[this.stockCodeIndex], drawTitle, row[this.drawIndex]);
                showMessage(msg, ActionType.TActionJJAPPLYFUND, this.activity);
            }
        }
    }
}
