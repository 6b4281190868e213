/*
 * Shows how a user's invitations turned out: one list of friends who accepted, one of friends who
 * have not, and a reward panel driven by the InviteBean passed as the "invitedata" extra. onResume
 * reads the intent once and then calls refreshViews, which builds or notifies the two adapters;
 * both adapters read the shared `invite` field on every call. Tapping re-invite on a pending row
 * runs InviteAgainTask, whose reply reaches inviteHandler; on success it replaces `invite` and
 * refreshes. Claiming the reward runs InviteTask, whose reply reaches inviteAgainHandler; on
 * success it finishes this screen and any "InviteActivity" held in the static activityStack map.
 */
package com.stock.ui.product;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.QL.QLRYHAndroid.QLRYHAndroidApp;
import com.QL.QLRYHAndroid.R;
import com.stock.activity.QiLuBaseActivity;
import com.stock.api.ResultListener;
import com.stock.api.ServerApi;
import com.stock.data.AcceptedBean;
import com.stock.data.InviteBean;
import com.stock.data.IsAllowedMobileBean;
import com.stock.data.NotAcceptedBean;
import com.stock.ui.view.AccountErrorHandler;
import com.stock.ui.view.NoScrollListView;
import com.stock.utils.AppManager;
import com.stock.utils.CommonUtils;

import java.util.HashMap;
import java.util.Map;

public class InviteResultActivity extends QiLuBaseActivity implements View.OnClickListener{
	private LayoutInflater inflater;
	private YesAcceptedAdapter yesAdapter;
	private NoAcceptedAdapter noAdapter;
	private TextView yesTitleText, vipText;
	private Button backButton, inviteButton, getRewardButton;
	private NoScrollListView yesListView, noListView;
	/**
	 * Current invitation data read by refreshViews and by both adapters. It comes from the intent
	 * and is replaced after a successful re-invite.
	 */
	private InviteBean invite;
	/**
	 * Read from the "productcode" extra; sent with both server calls and forwarded to
	 * InviteActivity.
	 */
	private String productCode = "";
	/**
	 * Last re-invite reply; it is copied into `invite` only when its success flag is "1".
	 */
	private InviteBean inviteResult;
	private ProgressDialog progressDialog;
	private IsAllowedMobileBean allowedMobile;
	ServerApi inviteApi = ServerApi.getInstance();
	/**
	 * Static and shared by all instances, keyed by class-name strings; this screen stores itself
	 * under "InviteResultActivity" and looks up "InviteActivity" to finish it.
	 */
	public static Map<String, Activity> activityStack = new HashMap<String,Activity>();
	QLRYHAndroidApp app;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invite_result);
		AppManager.getInstance().addActivity(this);
		app = ((QLRYHAndroidApp)this.getApplicationContext());
		activityStack.put("InviteResultActivity", InviteResultActivity.this);
		inflater = LayoutInflater.from(this);
		progressDialog = new ProgressDialog(this);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setMessage("请稍候...");
		findViews();
		bindListeners();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs before refreshViews because the adapters and reward text read `invite`. It is
		// loaded from the intent extra "invitedata" until a value is held.
		if (invite == null) readIntent();
		refreshViews();
	}

	@Override
	protected void onDestroy() {
		// The identity check keeps a newer instance's entry when an older instance is destroyed
		// later.
		if (activityStack.get("InviteResultActivity") == this) activityStack.remove("InviteResultActivity");
		super.onDestroy();
	}
	
	private void refreshViews() {
		// The first call creates and attaches the adapters; later calls only notify, which is
		// enough because the adapters read `invite` afresh each time.
		if(yesAdapter == null) {
			yesAdapter = new YesAcceptedAdapter();
			yesListView.setAdapter(yesAdapter);
		}else {
			yesAdapter.notifyDataSetChanged();
		}
		
		if(noAdapter == null) {
			noAdapter = new NoAcceptedAdapter();
			noListView.setAdapter(noAdapter);
		}else {
			noAdapter.notifyDataSetChanged();
		}

		if(invite != null) {
			// Status "1" shows the claim button with a text naming the reward months, "2" shows
			// the used-state button, and any other value, null included, hides the button. The
			// literal-first equals keeps a null status from throwing.
			if("1".equals(invite.getRewardStatus())) {
				getRewardButton.setVisibility(View.VISIBLE);
				getRewardButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.button_getlijian));
				vipText.setText("恭喜您，您已获赠" + invite.getRewardMonth() + "个月的利健组合免费使用期，点击领取。");
			}else if("2".equals(invite.getRewardStatus())) {
				getRewardButton.setVisibility(View.VISIBLE);
				getRewardButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.button_used));
				vipText.setText("您已获赠利健组合的免费使用期。");
			}else {
				getRewardButton.setVisibility(View.GONE);
				vipText.setText("赶快邀请好友体验吧，每成功邀请1位可获赠1个月，最多可获赠5个月总价值4950元的服务。");
			}	
			// The heading over the accepted list is hidden when that list is empty.
			if(invite.getAcceptedList().size() == 0) {
				yesTitleText.setVisibility(View.GONE);
			}else {
				yesTitleText.setVisibility(View.VISIBLE);
			}
		}
	}
	
	private void findViews() {
		yesListView = (NoScrollListView) findViewById(R.id.yes_listview);
		noListView = (NoScrollListView) findViewById(R.id.no_listview);
		backButton = (Button) findViewById(R.id.back);
		inviteButton = (Button) findViewById(R.id.invite);
		getRewardButton = (Button) findViewById(R.id.button_get);
		vipText = (TextView) findViewById(R.id.textView_vip);
		yesTitleText = (TextView) findViewById(R.id.text_yestitle);
	}
	
	private void bindListeners() {
		backButton.setOnClickListener(this);
		inviteButton.setOnClickListener(this);
		getRewardButton.setOnClickListener(this);
	}
	
	private void readIntent() {
		Intent intent = getIntent();
		invite = (InviteBean)intent.getSerializableExtra("invitedata");
		productCode = intent.getStringExtra("productcode");
	}

	/**
	 * Rows come from invite.getAcceptedList(); getCount and getItem index the live list of
	 * whatever bean `invite` currently holds.
	 */
	class YesAcceptedAdapter extends BaseAdapter {
		YesViewHolder holder;
		public Object getItem(int pos) {
			return getAcceptedBean(pos);
		}

		public int getCount() {
			return invite.getAcceptedList().size();
		}

		public AcceptedBean getAcceptedBean(int pos) {
			return invite.getAcceptedList().get(pos);
		}

		public long getItemId(int pos) {
			return pos;
		}

		/**
		 * Inflates a row only when none is recycled and stores its holder as the view tag. A null
		 * or empty name shows a default friend label instead.
		 */
		public View getView(int pos, View convertView, ViewGroup parent) {
			if(convertView == null) {
				convertView = inflater.inflate(R.layout.yeslist_item, null);
				holder = new YesViewHolder();
				holder.nameView = (TextView) convertView.findViewById(R.id.name);
				holder.phoneView = (TextView) convertView.findViewById(R.id.phone);
				convertView.setTag(holder);
			}
			// Re-read from the tag on every call, so the holder always matches the row being
			// bound, recycled or new.
			holder = (YesViewHolder) convertView.getTag();
			AcceptedBean bean = getAcceptedBean(pos);
			if(bean != null) {
				if(bean.getName() != null && !("".equals(bean.getName())))
					holder.nameView.setText(bean.getName());
				else
					holder.nameView.setText("好友");
				holder.phoneView.setText(bean.getMobile());
			}
			return convertView;
		}
	}
	
	

	class YesViewHolder {
		TextView nameView;
		TextView phoneView;
	}

	/**
	 * Same pattern as YesAcceptedAdapter over invite.getNotAcceptList(), plus a re-invite button
	 * on each row.
	 */
	class NoAcceptedAdapter extends BaseAdapter{
		NoViewHolder holder;
		public Object getItem(int pos) {
			return getNotAcceptedBean(pos);
		}

		public int getCount() {
			return invite.getNotAcceptList().size();
		}

		public NotAcceptedBean getNotAcceptedBean(int pos) {
			return invite.getNotAcceptList().get(pos);
		}

		public long getItemId(int pos) {
			return pos;
		}

		public View getView(int pos, View convertView, ViewGroup parent) {
			if(convertView == null) {
				convertView = inflater.inflate(R.layout.nolist_item, null);
				holder = new NoViewHolder();
				holder.nameView = (TextView) convertView.findViewById(R.id.name);
				holder.phoneView = (TextView) convertView.findViewById(R.id.phone);
				holder.inviteAgainButton = (Button) convertView.findViewById(R.id.inviteagain);
				convertView.setTag(holder);
			}
			holder = (NoViewHolder) convertView.getTag();
			final NotAcceptedBean notAccepted = getNotAcceptedBean(pos);
			if(notAccepted != null) {
				if(notAccepted.getName() != null && !("".equals(notAccepted.getName())))
					holder.nameView.setText(notAccepted.getName());
				else
					holder.nameView.setText("好友");
				holder.phoneView.setText(notAccepted.getMobile());
				// A new listener is set on each bind and captures this row's bean, so a recycled
				// row re-invites the friend it now shows. Status "0" only shows a too-soon toast;
				// any other status, null included, starts InviteAgainTask with that name and
				// mobile.
				holder.inviteAgainButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if("0".equals(notAccepted.getStatus())) {
							Toast.makeText(InviteResultActivity.this, "距离上次邀请时间太短，暂时无法再次邀请", Toast.LENGTH_SHORT).show();
						}else {
							new InviteAgainTask(notAccepted.getName(), notAccepted.getMobile()).execute();
						}
					}
				});
			}
			return convertView;	
		}
	}

	class NoViewHolder {
		TextView nameView;
		TextView phoneView;
		Button inviteAgainButton;
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key does the same as the back button: finish any registered InviteActivity,
		// clear the whole map (this screen's own entry too), then finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			InviteActivity invite = (InviteActivity) activityStack.get("InviteActivity");
			if(invite != null) {
				invite.finish();
				activityStack.clear();
			}
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back: {
			InviteActivity invite = (InviteActivity) activityStack.get("InviteActivity");
			if(invite != null) {
				invite.finish();
				activityStack.clear();
			}
			finish();
			break;
		}
		case R.id.invite: {
			Intent intent = new Intent();
			// Passes the invite limits, reward status, product code and the accepted count as a
			// string; three accepted friends send "receivedsize" as "3".
			intent.putExtra("num",invite.getInvitedLimit().getNum());
			intent.putExtra("all",invite.getInvitedLimit().getAll());
			intent.putExtra("rewardstatus",invite.getRewardStatus());
			intent.putExtra("receivedsize",String.valueOf(invite.getAcceptedList().size()));
			intent.putExtra("productcode", productCode);
			intent.setClass(this, InviteActivity.class);
			startActivity(intent);
			break;
		}
		case R.id.button_get:
			// Only status "1" starts a claim, so tapping the used-state button does nothing.
			if("1".equals(invite.getRewardStatus())) 
				new InviteTask().execute();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Checking isShowing first keeps a second task from re-showing a dialog that is already up.
	 */
	private void showProgress() {
		if (progressDialog != null && !progressDialog.isShowing())
			progressDialog.show();
	}
	
	/**
	 * Skipped while finishing, since the success path of each handler calls finish.
	 */
	private void dismissProgress() {
		if (progressDialog != null && progressDialog.isShowing() && !this.isFinishing())
			progressDialog.dismiss();
	}
	
	// 领取利健组合按钮点击后事件异步处理
		class InviteTask extends AsyncTask<Void, Void, Void> {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				showProgress();
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
			}

			@Override
			protected Void doInBackground(Void... params) {
				// The reply is delivered through inviteListener rather than this task's return
				// value, so onPostExecute has nothing to do and the dialog is closed by the
				// handler.
				inviteApi.claimInvite(app.userInfo.getTokenValue(), productCode, inviteListener);
				return null;
			}

		}	
		
		/**
		 * Packs the op code and result object into a Message for inviteAgainHandler, which handles
		 * it on the thread that built the handler when this activity's fields were initialized.
		 */
		private ResultListener inviteListener = new ResultListener() {
			
			@Override
			public void resultListener(byte opCode, Object obj) {
				Message msg = new Message();
				msg.what = opCode;
				msg.obj = obj;
				inviteAgainHandler.sendMessage(msg);
			}
		};
		
		//领取奖励结果处理
		Handler inviteAgainHandler = new Handler() {
			// Handles the claim reply. The dialog closes first for every op code; op codes not
			// listed only close it.
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				dismissProgress();
				switch (msg.what) {
				case 0:
					Object isAllowedMobile = msg.obj;
						// Op code 0 carries an IsAllowedMobileBean; success "1" toasts the reward
						// months and closes both screens, any other value shows the bean's error
						// message.
						allowedMobile = (IsAllowedMobileBean) isAllowedMobile;
							if (allowedMobile != null && allowedMobile.getSuccess().equals("1")) {
								Toast.makeText(InviteResultActivity.this, "您已成功获得"+invite.getRewardMonth()+"个月产品服务奖励", Toast.LENGTH_SHORT).show();
								// This local shadows the `invite` field; the toast above has
								// already read the field.
								InviteActivity invite = (InviteActivity) activityStack.get("InviteActivity");
								if(invite != null) {
									invite.finish();
									activityStack.clear();
								}
								finish();
							} else if (allowedMobile != null) {
								Toast.makeText(InviteResultActivity.this, allowedMobile.getErrorMsg().toString(), Toast.LENGTH_SHORT).show();
							}
					break;
				case 10:
					CommonUtils.showToast(InviteResultActivity.this, "暂无数据");
					break;
				case 111:
					new AccountErrorHandler(InviteResultActivity.this);
					break;
				case 112:
					CommonUtils.showToast(InviteResultActivity.this, "领取奖励失败，连接超时，稍后请重试");
					break;
				case 1:
					CommonUtils.showToast(InviteResultActivity.this, "请求数据失败");
					break;
				}
			}
		};
		/**
		 * Forwards the re-invite reply to inviteHandler the same way inviteListener feeds
		 * inviteAgainHandler.
		 */
		private ResultListener inviteAgainListener = new ResultListener() {
		
		@Override
		public void resultListener(byte opCode, Object obj) {
			Message msg = new Message();
			msg.what = opCode;
			msg.obj = obj;
			inviteHandler.sendMessage(msg);
		}
	};
	
	Handler inviteHandler = new Handler() {
		// Handles the re-invite reply; op code 0 carries a fresh InviteBean for both lists and the
		// reward panel.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			dismissProgress();
			switch (msg.what) {
			case 0:
				Object oc = msg.obj;
				inviteResult = (InviteBean) oc;
					// Only a success flag of "1" replaces `invite`; otherwise the current lists
					// stay and the error message is shown.
					if (inviteResult != null && inviteResult.getSucess().equals("1")) {
						invite=inviteResult;
						refreshViews();
					} else if (inviteResult != null) {
						Toast.makeText(InviteResultActivity.this, inviteResult.getErrorMsg().toString(), Toast.LENGTH_SHORT).show();
					}
				
				break;
			case 10:
				CommonUtils.showToast(InviteResultActivity.this, "暂无数据");
				break;
			case 111:
				new AccountErrorHandler(InviteResultActivity.this);
				break;
			case 112:
				CommonUtils.showToast(InviteResultActivity.this, "再次邀请失败，连接超时，稍后请重试");
				break;
			case 1:
				CommonUtils.showToast(InviteResultActivity.this, "请求数据失败");
				break;
			}
		}
	};

	// 再次邀请异步处理
	class InviteAgainTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Name and mobile of the friend from the tapped row.
		 */
		String mobile;
		String name;
		
		InviteAgainTask(String name, String mobile) {
			this.mobile = mobile;
			this.name = name;
		} 
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgress();
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Sends the friend's name and mobile with the user's own mobile, token and product
			// code; the reply arrives through inviteAgainListener.
			inviteApi.addInvite(name, mobile, "", app.userInfo.getMobile(), app.userInfo.getTokenValue(), 
					productCode, inviteAgainListener);
			return null;
		}
	}
}
