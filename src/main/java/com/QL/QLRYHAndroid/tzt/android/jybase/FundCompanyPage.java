/*
 * Queries request "145" for one fund code and lets the user act on a selected row. onRequestReady
 * appends the FUNDCODE line before sending, and onResponseParsed records the company and fund
 * column positions from the first page. The open, subscribe and apply entry points each delegate
 * to their undo counterpart, which validates the selected row and shows a message when the code is
 * unusable.
 */
package com.QL.QLRYHAndroid.tzt.android.jybase;

import com.QL.QLRYHAndroid.tzt.android.common.ActionType;

public class FundCompanyPage extends JyRequestHandler {

    /**
     * Read when the request is built; null or empty sends a blank FUNDCODE line.
     */
    public String fundCode = "";
    public int companyIndex = -1;
    public int companyNameIndex = -1;
    public int fundCodeIndex = -1;
    public int fundNameIndex = -1;

    public FundCompanyPage() {
        prepareRequest("145");
    }

    @Override
    void onRequestReady() {
        if (fundCode != null && fundCode.length() > 0) {
            // For fundCode "000001" this appends "FUNDCODE=000001\r\n" to whatever requestData
            // already holds.
            requestData += "FUNDCODE=";
            requestData += fundCode;
            requestData += "\r\n";
        } else {
            requestData += "FUNDCODE=\r\n";
        }
    }

    @Override
    void onResponseParsed(ResponseData recvData) {//接收数据时确定该数据的各数组索引号
        if (recvData == null) {
            return;
        }
        // Column positions come only from the first page, and the fund code column becomes the
        // filter column.
        if (pageOffset == 0) {
            companyIndex = recvData.getInt("JJGSDM", -1);
            companyNameIndex = recvData.getInt("JJGSMC", -1);
            fundCodeIndex = recvData.getInt("JJDMIndex", -1);
            fundNameIndex = recvData.getInt("JJMCIndex", -1);
            filterColumn = fundCodeIndex;
        }
    }

    @Override
    protected void openAccount() {
        undoOpenAccount();
    }

    /**
     * Only reports an empty company code; a non-empty code leads to no further action here.
     */
    @Override
    protected void undoOpenAccount() { // 公司代码-索引号
        if (resultState < 0 || resultState >= rowList.size() || companyNameIndex < 0 || companyIndex < 0) {
            return;
        }
        String[] strs = rowList.get(resultState);

        if (strs != null) {
            String strCompCode = strs[companyIndex]; // 公司代码
            if (strCompCode == null || strCompCode.length() < 1) {
                showMessage("公司代码不正确！", ActionType.TActionNone, activity);
            }
        }
    }

    @Override
    protected void fundSubscribe() {
        undoFundSubscribe();
    }

    @Override
    protected void undoFundSubscribe() {
        if (resultState >= 0 && resultState < rowList.size()
                && fundCodeIndex >= 0) // 基金代码
        {
            String[] strs = rowList.get(resultState);

            if (strs != null) {
                String strFundCode = strs[fundCodeIndex]; // 基金代码
                // A fund code must be exactly six characters, such as "000001"; null or any other
                // length shows the error message.
                if (strFundCode == null || strFundCode.length() != 6) {
                    showMessage("基金代码不正确！", ActionType.TActionNone, activity);
                }
            }
        }
    }

    @Override
    protected void fundApply() {
        undoFundApply();
    }

    @Override
    protected void undoFundApply() {
        if (resultState >= 0 && resultState < rowList.size()
                && fundCodeIndex >= 0) // 基金代码
        {
            String[] strs = rowList.get(resultState);

            if (strs != null) {
                String strFundCode = strs[fundCodeIndex]; // 基金代码
                if (strFundCode == null || strFundCode.length() != 6) {
                    showMessage("基金代码不正确！", ActionType.TActionNone, activity);
                }
            }
        }
    }

}
