/*
 * Adds wait dialogs, alert dialogs and toasts to the keyboard base activity. Callers store text
 * and a mode through showWaitMessage or postMessage, which set refreshType and call postRefresh;
 * refreshToolButtons then branches on refreshType. The progress branch opens dialog 5 and starts a
 * handler tick loop in onMessage that runs every 500 ms. After 60 ticks the loop reconnects and
 * calls onProgressFinished, and stopProgress ends the loop early by clearing progressActive. The
 * message branch uses dialogMode 1 or 2 to choose the alert that onActionReady builds, and
 * dialogPending keeps a second alert from stacking on the first.
 */
package com.QL.QLRYHAndroid.tzt.android.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Message;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.QL.QLRYHAndroid.tzt.android.common.ActionType;
import com.QL.QLRYHAndroid.tzt.android.common.AppConfig;
import com.QL.QLRYHAndroid.tzt.android.common.Logger;

//提供进度框和提示框的基类
public class tztActivityBaseDialog extends tztActivityKeyboardBase{

	protected ProgressDialog progressDialog;	
	
	/**
	 * This counts the wait-dialog ticks since the last onRefreshNeeded, and it is compared with 60
	 * in onMessage.
	 */
	public int progressCount;		
	/**
	 * While this is false, the next tick cancels the wait dialog instead of advancing it.
	 */
	public boolean progressActive = false;
		
	public long lastActionTime = 0;	
	public long lastRequestTime = 0;

	/**
	 * This holds the last alert built in onActionReady, so that onDestroy can dismiss it.
	 */
	Dialog currentDialog = null;

	@Override
	protected void refreshToolButtons() {
		// super.refreshToolButtons may change refreshType, so the old value is saved first. At the
		// end the type is reset only if it is unchanged, which lets a type set during this pass
		// survive for the next refresh.
		ActionType oldType= refreshType;

		super.refreshToolButtons();

        // The text of an already open wait dialog is refreshed on every pass, whatever the refresh
        // type is.
        showWaitMessage();
		switch (refreshType) {

        case TRefreshToast:
        {
            //用来装载item xml文件的view
            final View mView = this.getLayoutInflater().inflate(
                    AppConfig.getLayoutId(instance, "tzttipitem"), null);
            View mutilview = (View)mView.findViewById(AppConfig.getViewId(instance,"tzttoast_layout_root"));
            TextView tv = (TextView) mView.findViewById(AppConfig.getViewId(instance,"tzttiptext"));
            mutilview.setBackgroundDrawable(this.getResources().getDrawable(android.R.drawable.toast_frame)); // 设置 Toast 样式的背景图片
            tv.setText(actionText);
            //新建toast
            Toast toast = new Toast(this.getApplicationContext());
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setView(mView);
            //设置toast显示的位置
            toast.setGravity(Gravity.BOTTOM, 20, 20);
            //显示
            toast.show();
            // The toast text is cleared after showing, so a later refresh does not show it again.
            actionText="";
        }
        break;
        case TRefreshDealResult:
        {
            isFinishBlocked();
        }            
        break;			
		case TRefreshMsg:
		{
			// When the text is empty, no dialog is started.
			if(actionText.length() != 0)
			{
				runActionWithType(actionText,dialogMode,pendingAction);
			}
			// Cleared by the reset below, so a later refresh rebuilds the screen (e.g. a list after a cancel).
			break;
		}
        case TRefreshDateDialog:
        {
            showDialog(9);
            break;
        }
		case TRefreshProgress:
		{
			// This is the path that showWaitMessage(String) leads to; it opens and resets the wait
			// dialog.
			onRefreshNeeded();	 
			break; 
		}

        }

		if (refreshType == oldType) {
			refreshType = ActionType.TRefreshNone;
		}
	}

	@Override
	protected void onMessage(Message msg) {
		// Once stopProgress has cleared progressActive, the next tick cancels the dialog and
		// schedules nothing more, which ends the loop.
		if (progressActive == false) {
			if (progressDialog != null) {
				progressDialog.cancel();
			}
		} else if (Thread.currentThread().isInterrupted() == false && progressDialog != null) {
			// Ticks are 500 ms apart and the first one is sent at once, so the count reaches 60 at
			// about 29.5 s and the next tick, at about 30 s, takes this branch. That branch
			// dismisses the dialog, reconnects, waits 1 s on the handler's thread, and then calls
			// onProgressFinished.
			if (progressCount >= 60) {
				progressDialog.dismiss();
				AppConfig.onResume();
				AppConfig.reconnectAll();
				try{
					Thread.sleep(1000);
				}catch (InterruptedException e) {
					e.printStackTrace();
				}
				onProgressFinished();
			} else {
				progressCount++;
				progressDialog.incrementProgressBy(1);				
				handler.sendEmptyMessageDelayed(0, 500);
			}
		}
	}
	
	/**
	 * This is a hook for subclasses that is called after the wait times out; it does nothing here.
	 */
	public void onProgressFinished() {
		
	}

	@Override
	protected void onActionReady() {
		switch (dialogMode) {
		case 1: // 只有OK按钮的提示框
		
			// While an alert is pending, a second request returns without showing anything. Here
			// dialogPending is cleared only by the cancel listener, because the OK and Cancel
			// listeners come from the base class.
			if (dialogPending == false) {
				dialogPending = true;
				LinearLayout dialogLayout = new LinearLayout(this);
				TextView dialogText = new TextView(dialogLayout.getContext());
				dialogText.setGravity(Gravity.CENTER);
				// The width screenWidth - 100 leaves a 50 px margin on each side, for example 380
				// px of text on a 480 px screen.
				dialogText.setWidth(AppConfig.screenWidth - 100);
				dialogText.setTextSize(20f);
				dialogText.setText(actionText);
				dialogText.setTextColor(Color.WHITE);
				dialogLayout.addView(dialogText);
				currentDialog = new AlertDialog.Builder(this)
				.setTitle(
						"")
				.setView(dialogLayout)
				.setPositiveButton("确定",
						okListener)
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						dialogPending = false;
					}
				})
				.create();				
			} else {
				return;
			}
			break;
		case 2: // OK 和 Cancel按钮的提示框
			if (dialogPending == false) {
				dialogPending = true;

				currentDialog = new AlertDialog.Builder(this)
				.setTitle(
						"")
				.setMessage(actionText)
				.setPositiveButton("确定",
						okListener)
				.setNegativeButton("取消",
						cancelListener)
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						dialogPending = false;
					}
				}).create();
			} else {
				return;
			}
			break;
		default:
			// Any dialogMode other than 1 or 2 builds no alert and shows nothing.
			return;
		}

		if (currentDialog != null)
			currentDialog.show();

	};

	@Override
	protected void onDestroy() {
		// Dismissing before super.onDestroy stops Android from reporting a leaked window for a
		// dialog that outlives its activity.
		if (currentDialog != null)
			currentDialog.dismiss();

		super.onDestroy();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		// The four screen-switch ids share one list dialog. Item indexes 0 to 4 are mapped in
		// order to the open methods below, so the order of the string array must match the order
		// of the cases.
		if(id == AppConfig.getViewId(instance, "tzt_ab_screenswitch") ||
		   id == AppConfig.getViewId(instance, "tzt_ic_screenswitch") ||
		   id == AppConfig.getViewId(instance, "tzt_il_screenswitch") ||
		   id == AppConfig.getViewId(instance, "tzt_rt_screenswitch"))
		{
			dialog = new AlertDialog.Builder(this)
			.setTitle(AppConfig.getStringId(instance, "tzt_rt_dialog_screenswitch_title"))
			.setItems(AppConfig.getArrayId(instance, "tzt_rt_dialog_screenswitch_items"),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							switch(which) {
							case 0:
								openTransfer();
								break;
							case 1:
								openStockMenu();
								break;
							case 2:
								openDetailPage();
								break;
							case 3:
								openEntrust();
								break;
							case 4:
								openTransferQuery();
								break;
							}
						}
					}).create();
		}
		else
		{
			switch (id) {
			case 5:				
				// Managed dialogs are created once for each id and then reused, so this message is
				// only the first one; onRefreshNeeded sets the message again each time the dialog
				// is shown.
				progressDialog = new ProgressDialog(this);
				progressDialog.setMessage(actionText);  
				progressDialog.setCanceledOnTouchOutside(true);  
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);  				 				
				// The maximum of 60 matches the limit on progressCount. In spinner style the bar
				// value is not drawn, so the count only drives the timeout.
				progressDialog.setMax(60);
				progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface arg0) {
					}

				});
					
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
					}

				});
				dialog = progressDialog;
				break;										
			}
		}
		return dialog;
	}

	@Override
	protected void onRefreshNeeded() {
		progressActive = true;
		// showDialog(5) creates progressDialog on first use, and it must come before the lines
		// below that use progressDialog.
		showDialog(5);
		// Resetting the count here gives each new wait its own full 30 s timeout.
		progressCount = 0;
        progressDialog.setProgress(0);
        // The wait window is made fully opaque at half brightness, and the activity behind it is
        // dimmed.
        WindowManager.LayoutParams lp=progressDialog.getWindow().getAttributes();
        lp.alpha=1.00f; //透明度
        lp.screenBrightness = (float) 0.5;//亮度
        progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        progressDialog.getWindow().setAttributes(lp);
        progressDialog.setMessage(actionText);
		// Starts the 500 ms tick loop; a tick still pending from an earlier loop is dropped first.
		if (handler != null) {
			handler.removeMessages(0);
			handler.sendEmptyMessage(0);
		}
	}

	/**
	 * Brings the open wait dialog's text up to date with the current action text.
	 */
	public void showWaitMessage() {
		if (progressActive && progressDialog != null) {
			progressDialog.setMessage(actionText);
		}
	}

	// 显示等待对话框。
	public void showWaitMessage(String message) {
		// The call is ignored while the activity is not resumed. A null message keeps the current
		// text, and an empty text is replaced by the default wait text.
		if(resumed == false)
		{
			return;
		}
		if(message != null)
		{
			actionText = message;
		}		
		if (actionText == null || actionText.length() <= 0) {
			actionText = "正在请求数据,请稍候..";
		}
	
		// This requests a refresh whose TRefreshProgress branch opens the wait dialog through
		// onRefreshNeeded.
		refreshType = ActionType.TRefreshProgress;
		postRefresh();
	}
	

	public void stopProgress() {
		action = ActionType.TActionNone;
		// refreshType is reset only if it is still TRefreshProgress, so a pending message or toast
		// refresh is not lost.
		if (refreshType == ActionType.TRefreshProgress)
			refreshType = ActionType.TRefreshNone;

		if (progressDialog != null)
		{
			progressActive = false;	
			if (handler != null)
			{
				// Sending a tick at once makes onMessage cancel the dialog now, instead of after
				// the delayed tick of up to 500 ms.
				handler.sendEmptyMessage(0);
			}				
		}
	}

	@Override
	protected void   runAction(String actionString)
	{
		super.runAction(actionString);
	}

	@Override
	protected void runActionWithType(String actionString, int type,
			ActionType actionType) {
		super.runActionWithType(actionString, type, actionType);
	}

	public void showMessage(String message) {
	
        // This uses mode 1, an OK-only alert with no follow-up action.
        postMessage(message, 1, ActionType.TActionNone);
	}


	/*显示提示框*/
	public void postMessage(String message, int type,
			ActionType actionType) {
		// A message that arrives while the activity is paused is dropped, and the pending flag is
		// cleared. A message that arrives while an alert is pending is also dropped.
		if (resumed == false) {
			dialogPending = false;
		} else if (dialogPending == false) {
			pendingAction = actionType;
			dialogMode = type;
			if(message != null)
			{
				actionText = message;
			}
			refreshType = ActionType.TRefreshMsg;					
			postRefresh();						
		}
	}	

	@Override
	protected void bindToolButtons() {
		super.bindToolButtons();

	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void openMenu() {
		Logger.debug("htappdebug", "调用选项菜单");
		super.openMenu();
	}

}
