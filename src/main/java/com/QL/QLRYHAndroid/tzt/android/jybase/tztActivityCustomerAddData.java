/*
 * Screen for typing a custom reserved-info text and sending it. onConfirm checks the text against
 * a 30-unit display length and sends it through buildPresetInfo, tagged with this activity's
 * hashCode. onData matches the reply by that tag and posts a refresh. isFinishBlocked then shows
 * the error, the reply text, or the first column of row 1.
 */
package com.QL.QLRYHAndroid.tzt.android.jybase;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.QL.QLRYHAndroid.tzt.android.common.ActionType;
import com.QL.QLRYHAndroid.tzt.android.common.AppConfig;
import com.QL.QLRYHAndroid.tzt.android.common.ToolbarConstants;

import java.util.LinkedList;

public class tztActivityCustomerAddData extends tztActivityjyBase {
	EditText inputEdit;
	/**
	 * Counts each char above 0x7F as 2 and every other as 1, e.g. "ab中" gives 1+1+2=4.
	 */
	private static int displayLength(String s) {
		int len = 0;
		for (int i = 0; i < s.length(); i++) {
			len += (s.charAt(i) > 0x7F) ? 2 : 1;
		}
		return len;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AppConfig.getLayoutId(instance, "tztcustomerinfoadddata"));
		activityKind = (short)this.getIntent().getIntExtra("tztActivityKind",0);
		setToolButtonDefault("确定",ToolbarConstants.TZTTBAR_LOCATION_1,ToolbarConstants.TZTTBAR_ACTION_YES);
		setToolButtonDefault("取消",ToolbarConstants.TZTTBAR_LOCATION_6,ToolbarConstants.TZTTBAR_ACTION_CANCEL);
		this.setTitle("");
		inputEdit = (EditText)findViewById(AppConfig.getViewId(instance, "tztcustomerinfoadddataedit"));
		refreshToolButtons();
	}
	@Override
	protected void onCancel2() { //取消
		inputEdit.setText("");
	}
	@Override
    protected void onConfirm() { //确定
		String content = inputEdit.getText().toString();
		if (content != null && content.length() > 0) {
			// 30 ASCII chars or 15 wide chars pass; a length of 31 is rejected and nothing is
			// sent.
			if (displayLength(content) > 30) { //超过30个字符
				showMessage("预留信息内容最多只支持30个字符（15个汉字），请重新输入");
			}
			else {
				PresetInfo pinfo = new PresetInfo();
				// The hashCode index lets checkIphoneKey in onData find this screen's reply.
				pinfo.index = this.hashCode();
				pinfo.name = content;
				pinfo.value = content; //预留信息内容，用户自定义
				requestName = TradeRequestBuilder.buildPresetInfo(pinfo, null);
				requestData(requestName);
				hideSoftInput((View)inputEdit);
			}
		}
		else {
		    showMessage("请输入预留信息内容");
		}
	}
	/** 返回请求数据回执
	 */
	@Override
	public boolean onData(byte[] buffer,ResponseData resultBuffer,int packetType) {
		boolean handled = false;
		super.onData(buffer, resultBuffer, packetType);
		//失败
		if (packetBuffer.size() <= 0) return false; 
		if (packetBuffer.checkIphoneKey(this.hashCode())) {//界面某对象的请求
			stopProgress();//终止进度框
			int code = packetBuffer.getErrorNo();
			actionText = packetBuffer.getErrorMessage();
			// A negative code shows a toast. Success counts only for an isAction515 reply; other
			// non-negative replies return false without a refresh.
			if (code < 0) {
				refreshType = ActionType.TRefreshToast;
				postRefresh(); //刷新主界面(错误提示)
			}
			else if (packetBuffer.isAction515()) { //成功
				refreshType = ActionType.TRefreshDealResult;
				postRefresh();
				handled = true;
			}
		}
		return handled;
	}
	@Override
	protected boolean isFinishBlocked() { 
		super.isFinishBlocked();
		boolean handled = true;
		if (packetBuffer.getErrorNo() < 0) { //提示信息
			showMessage(actionText);
			handled = false; //完成当前功能
		}
		else if (packetBuffer.isAction515()) { //提示是否成功
			// The input is cleared once the info is accepted.
			inputEdit.setText("");
			if (actionText != null && actionText.length() > 0) { //请求成功，提示回执信息
				showMessage(actionText);
			}
			else { //无回执信息时显示返回的预留信息
				LinkedList<String[]> rows = packetBuffer.getRows();
				if (rows == null || rows.size() <= 0) {
					return false;
				}
				// At least two rows are needed because the text is read from row index 1.
				if (rows.size() < 2) { //数据未返回
					return false;
				}
				int i = 1;//取第一条数据
				String preInfo = "";
				String[] colNames = rows.get(i);
				if (colNames == null || colNames.length < 1) {
					return false;
				}
				preInfo = colNames[0];
				if (preInfo != null && preInfo.length() > 0) {
					showMessage(preInfo);
				}
			}
		}
		return handled;
	}
}
