/*
 * Shows a credit account's currency value, pending amount and available amount, and submits an
 * entered repayment amount. onCreate and onRefresh call the no-argument requestData, which queries
 * the account. onConfirm sends the typed amount. onData accepts only replies keyed by this
 * activity's hashCode. isFinishBlocked then either fills the three text views from the rows or,
 * for a reply without rows, shows its message and queries the account again.
 */
package com.QL.QLRYHAndroid.tzt.android.jybase;

import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;
import android.widget.TextView;

import com.QL.QLRYHAndroid.tzt.android.common.ActionType;
import com.QL.QLRYHAndroid.tzt.android.common.AppConfig;
import com.QL.QLRYHAndroid.tzt.android.common.ToolbarConstants;

import java.util.LinkedList;

public class TztJyRzrqActivityZjToMoney extends tztActivityjyBase
{
	private TextView rmbView;
	private TextView waitToMoneyView;
	private TextView canToMoneyView;
	private EditText toMoneyEdit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		// Falls back to kind 4377 when the intent carries no tztActivityKind.
		activityKind  = (short) getIntent().getIntExtra("tztActivityKind", 4377);
		
		setContentView(AppConfig.getLayoutId(instance, "tztrzrqtrade_zhijietomoney"));
		setToolButtonDefault("确定", ToolbarConstants.TZTTBAR_LOCATION_1, ToolbarConstants.TZTTBAR_ACTION_YES);    
		setToolButtonDefault("刷新", ToolbarConstants.TZTTBAR_LOCATION_3, ToolbarConstants.TZTTBAR_ACTION_REFRESH);
		setToolButtonDefault("返回", ToolbarConstants.TZTTBAR_LOCATION_6, ToolbarConstants.TZTTBAR_ACTION_BACK);    
		
		setDefaultTitle();
		
		keyboardAnchor = findViewById(AppConfig.getViewId(instance, "tztrzrqtrade_zjhk_layout"));
		rmbView = (TextView)findViewById(AppConfig.getViewId(instance, "tztrzrqtrade_zjhk_rmb"));	
		waitToMoneyView = (TextView)findViewById(AppConfig.getViewId(instance, "tztrzrqtrade_zjhk_waittomoney"));	
		canToMoneyView = (TextView)findViewById(AppConfig.getViewId(instance, "tztrzrqtrade_zjhk_cantomoney"));	
		toMoneyEdit = (EditText)findViewById(AppConfig.getViewId(instance, "tztrzrqtrade_zjhk_tomoney"));
		
		toMoneyEdit.setInputType(InputType.TYPE_NULL);
		toMoneyEdit.setTag("POINTNUM");
		// The field takes no focus and no system keyboard; entry goes through keyClickListener,
		// tagged POINTNUM.
		toMoneyEdit.setFocusable(false);
		toMoneyEdit.setOnFocusChangeListener(focusChangeListener);
		toMoneyEdit.setOnClickListener(keyClickListener);
		
		keyboardAnchor.setOnClickListener(keyClickListener);	
		
		// This is the class's own no-argument overload, which builds the account query before
		// passing it to the base requestData.
		requestData();
		postRefresh();
	}

    @Override
    protected void onConfirm()
    {
    	String amount = toMoneyEdit.getText().toString();
		// Only empty text is rejected here; the amount otherwise goes into the request exactly as
		// typed.
		if (amount.length() <= 0)
		{
			resumed = true;
			dialogPending = false;
			showMessage("输入金额不正确");
			return;
		}
		
		// The hashCode passed in is the key that onData checks with checkIphoneKey.
		requestName = TradeRequestBuilder.buildVolumeQuery(amount, "", hashCode());
    	actionText= "正在提还款,请稍候..";
		requestData(null);
    }
    
    void requestData()
    {
    	// Each call builds a fresh query for the logged-in account, stored in requestName and then
    	// sent.
    	requestName = TradeRequestBuilder.buildCreditAccountQuery(this.hashCode(), HqHelper.loginInfo.account);
		actionText = "正在请求数据";
		requestData(requestName);
    }
    
    @Override
    public void onRefresh() 
    {
    	requestData();
    }
    
    @Override
	public boolean onData(byte[] pByteResult, ResponseData pPacket, int type)
	{
		boolean result = false;
		super.onData(pByteResult, pPacket, type);
		if (packetBuffer.size() > 0 && packetBuffer.checkIphoneKey(hashCode()))
		{
			stopProgress();
			actionText = packetBuffer.getErrorMessage();
			
			// Both branches refresh, but only the success branch returns true. An error reply that
			// matched this activity still returns false.
			if (packetBuffer.getErrorNo() < 0)
			{
				if (TradeRequestBuilder.isRetryErrorCode(packetBuffer.getErrorNo()))
				{
					resetState(TradeRequestBuilder.spareCounter);
				}
				refreshType = ActionType.TRefreshToast;
				postRefresh();
			}
			else
			{
				refreshType = ActionType.TRefreshDealResult;
				postRefresh();
				result = true;
			}
		}
		
		return result;
	}
    
    @Override
	protected boolean isFinishBlocked()
    {
    	super.isFinishBlocked();
    	
    	// Rows take priority. The error branch runs only when the packet has no rows.
    	// A reply without rows (the repayment's answer) shows its message and asks the account again.
    	if (packetBuffer.gridCount() > 0)
    	{
    		fillRows();
    	}
    	else if (packetBuffer.hasError())
    	{
    		toMoneyEdit.setText("");
    		String message = packetBuffer.getErrorMessage();
    		resumed = true;
			dialogPending = false;
			
			postMessage(message, 1, ActionType.TActionNone);
			requestData();
    	}
    	
    	return true;
    }
    
    void fillRows()
    {		
		LinkedList<String[]> rows = packetBuffer.getRows();
		// Row 0 is skipped, so at least two rows are needed before anything is shown.
		if (null == rows || rows.size() <= 1) return;
		
		// Column positions come from the packet (defaults 0, 6 and 4) and are checked against row
		// 1's length. For example, a 5-column row with the default KYIndex of 6 makes the method
		// return and leaves the views unchanged.
		int colLen = rows.get(1).length;
		
		int index = packetBuffer.getInt("CurrencyIndex", 0);		
		int index6 = packetBuffer.getInt("KYIndex", 6);
		int index4 = packetBuffer.getInt("ZFZIndex", 4);
		
		if (index6 >= colLen || index4 >= colLen || index >= colLen) return;
		
		// Every row overwrites the same three views, so the values from the last row are the ones
		// that remain.
		for (int i = 1; i < rows.size(); i++)
		{
			String[] valueArray = rows.get(i);		
			String value = valueArray[index6];
			if (null == value) value = "";
			canToMoneyView.setText(value);
			
			value = valueArray[index4];
			if (null == value) value = "";
			waitToMoneyView.setText(value);
			
			value = valueArray[index];
			if (null == value) value = "";
			rmbView.setText(value);
		}
    }
}
