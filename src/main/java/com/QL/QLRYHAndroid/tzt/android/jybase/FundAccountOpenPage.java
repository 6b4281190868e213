/*
 * Lists fund companies for account opening and, for the row selected in resultState, launches the
 * fund-open activity with that company's code and name. The first page of each reply supplies the
 * code and name column positions, which undoOpenAccount relies on. openAccount simply calls
 * undoOpenAccount, and any non-null packet read triggers a reload.
 */
package com.QL.QLRYHAndroid.tzt.android.jybase;

import android.content.Intent;

import com.QL.QLRYHAndroid.tzt.android.app.ActivityLauncher;
import com.QL.QLRYHAndroid.tzt.android.common.ActionType;

public class FundAccountOpenPage extends JyRequestHandler {

    /**
     * Column positions, -1 until the first page of a reply supplies them; undoOpenAccount does
     * nothing while either is negative.
     */
    int companyCodeIndex = -1;
    int companyNameIndex = -1;

    public FundAccountOpenPage() {
        prepareRequest("154");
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

        // Only the first page carries the column layout, so later pages keep the indices already
        // read.
        if (pageOffset == 0) {
            companyCodeIndex = recvData.getInt("JJGSDM", -1);
            companyNameIndex = recvData.getInt("JJGSMC", -1);
            filterColumn = companyCodeIndex;
        }
    }

    @Override
    boolean isNotFundCode(String code) {
        if (isFundCompany(code)) {//是公司代码
            return false;
        }
        return true;
    }


    @Override
    protected void openAccount() {
        undoOpenAccount();
    }

    @Override
    protected void undoOpenAccount() { // 公司索引-公司名称索引
        if (resultState < 0 || resultState >= rowList.size() || companyNameIndex < 0 || companyCodeIndex < 0) {
            return;
        }

        String[] strs = rowList.get(resultState);
        if (strs == null) {
            return;
        }
        // 两列数据时按 代码|名称 处理
        if (companyCodeIndex >= strs.length && strs.length == 2) {
            companyCodeIndex = 0;
            companyNameIndex = 1;
        }

        String strCompCode = strs[companyCodeIndex]; // 公司代码
        if (strCompCode == null || strCompCode.length() < 1) {
            showMessage("公司代码不正确！", ActionType.TActionNone, activity);
            return;
        }

        String strCompName = strs[companyNameIndex]; // 公司名称

        Intent intent = new Intent();
        String cName = tztActivityJyFundOpen.class.getName();

        // funcNo sets both the activity kind and the title, and 4063 gets its own title.
        intent.putExtra("tztActivityKind", funcNo);

        if (funcNo == 4063) {
            intent.putExtra("tztTitle", "紫金开户");
        } else {
            intent.putExtra("tztTitle", "基金开户");
        }

        intent.putExtra("tztFundGSMC", strCompName);
        intent.putExtra("tztFundGSDM", strCompCode);
        intent.putExtra("mbWhite", whiteFlag);

        intent.setClassName(ActivityLauncher.getAppPackageName(), cName);
        ActivityLauncher.getInstance().getTopActivity().startActivity(intent);

    }
}
