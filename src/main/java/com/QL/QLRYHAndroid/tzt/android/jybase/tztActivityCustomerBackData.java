/*
 * Screen that queries the stored reserved info when it opens and shows it after
 * AppState.loginEcho. Tapping the title image, pressing Back, or lifting a touch outside the
 * display bounds closes it. Each of these three ways also finishes a tztActivityjylogin on top and
 * posts the message decoded from the "YlsMsg" extra. onData posts a refresh for this screen's
 * reply, and isFinishBlocked builds the shown text.
 */
package com.QL.QLRYHAndroid.tzt.android.jybase;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.QL.QLRYHAndroid.tzt.android.app.ActivityLauncher;
import com.QL.QLRYHAndroid.tzt.android.common.ActionType;
import com.QL.QLRYHAndroid.tzt.android.common.AppConfig;
import com.QL.QLRYHAndroid.tzt.android.common.MessageDispatcher;
import com.QL.QLRYHAndroid.tzt.android.common.Region;
import com.QL.QLRYHAndroid.tzt.android.chart.Message2;

import java.util.LinkedList;

public class tztActivityCustomerBackData extends tztActivityjyBase {
	TextView backDataText;
	ImageView rightImageView;
	byte[] ylsMsg = null;
	/**
	 * Left null when the extra is absent or readFrom returns a negative value, so no message is
	 * posted on close.
	 */
	Message2 replyPacket = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AppConfig.getLayoutId(instance, "tztcustomerinfobackdata"));
		activityKind = (short)this.getIntent().getIntExtra("tztActivityKind",0);
		ylsMsg = this.getIntent().getByteArrayExtra("YlsMsg");
		rightImageView = (ImageView)findViewById(AppConfig.getViewId(instance,"tztcustomerbackdatatitlerighttext"));
		backDataText = (TextView)findViewById(AppConfig.getViewId(instance,"tztcustomerbackdatabackdatatext"));
		// The query is sent before ylsMsg is decoded; onDataChanged only builds and sends the
		// request.
		onDataChanged();
		if (ylsMsg != null) {
			replyPacket = new Message2();
			if (Message2.readFrom(replyPacket, ylsMsg, 0) < 0) {
				replyPacket = null;
			}
		}
		else {
			replyPacket = null;
		}
		rightImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v != null) {
					//关闭登录界面和当前界面
					Activity activity = ActivityLauncher.getInstance().getTopActivity();
					// Finishes the top activity only if it is a tztActivityjylogin.
					if (activity instanceof tztActivityjylogin) {
						((tztActivityjylogin)activity).finish();
					}
					tztActivityCustomerBackData.this.finish();
					//实现返回
					if (replyPacket != null) MessageDispatcher.postMessage(replyPacket.msgId,replyPacket.payload,replyPacket.msgType);
				}
			}

		});
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first Back press closes the screen. Every key, repeats included, returns true,
		// so the base class never sees keys.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			//关闭登录界面和当前界面
			Activity activity = ActivityLauncher.getInstance().getTopActivity();
			if (activity instanceof tztActivityjylogin) {
				((tztActivityjylogin)activity).finish();
			}
			this.finish();
			//实现返回
			if (replyPacket != null) MessageDispatcher.postMessage(replyPacket.msgId,replyPacket.payload,replyPacket.msgType);
		}
		return true;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			//抬起
			int y = (int)event.getY();
			int x = (int)event.getX();
			// The region spans from (0,0) to the display width and height, tested against the
			// touch's x and y.
			Region activeRect = new Region(0,0,this.getWindowManager().getDefaultDisplay().getWidth(),getWindowManager().getDefaultDisplay().getHeight());
			if (!activeRect.contains(x, y)) {
				//关闭登录界面和当前界面
				Activity activity = ActivityLauncher.getInstance().getTopActivity();
				if (activity instanceof tztActivityjylogin) {
					((tztActivityjylogin)activity).finish();
				}
				this.finish();
				//实现返回
				if (replyPacket != null) MessageDispatcher.postMessage(replyPacket.msgId,replyPacket.payload,replyPacket.msgType);
			}
		}
		// Every touch event is consumed.
		return true;
	}
	
	/** 数据刷新（查询回执）
	 */
	@Override
	public void onDataChanged() {
		//查询预留信息
		requestName = TradeRequestBuilder.buildPresetList(hashCode(),""); //查询预留信息
		requestData(requestName);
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
			actionText = packetBuffer.getErrorMessage();
			int code = packetBuffer.getErrorNo();
			// Unlike the add screen, any non-negative code counts as success here.
			if (code < 0) {
				refreshType = ActionType.TRefreshToast;
				postRefresh(); //刷新主界面(错误提示)
			}
			else { //成功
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
		// On success the text is loginEcho if non-empty, then "预留消息:" plus the first column of the
		// first usable row from index 1, then CRLF. For example loginEcho "X" and rows [r0,
		// ["abc"]] give "X预留消息:abc\r\n". With fewer than two rows the info stays empty.
		if (packetBuffer.getErrorNo() < 0) {
			showMessage(actionText);
			handled = false;
		}
		else {	
			StringBuffer sb = new StringBuffer();
			if (AppState.loginEcho != null && AppState.loginEcho.length() > 0) {
				sb.append(AppState.loginEcho);
			}
			LinkedList<String[]> rows = packetBuffer.getRows(); //获取返回行
			String preInfo = "";
			if (rows != null && rows.size() > 1) {
				int i,rowCount = rows.size();
				String[] colNames;
				for (i=1; i<rowCount; i++) {
					colNames = rows.get(i);
					if (colNames != null && colNames.length >= 1) {
						preInfo = colNames[0];
						break;
					}
				}
			}
			else {
				sb.toString();
			}
			sb.append("预留消息:");
			sb.append(preInfo);
			sb.append("\r\n");
			backDataText.setText(sb.toString());
		}
		return handled;
	}

}
