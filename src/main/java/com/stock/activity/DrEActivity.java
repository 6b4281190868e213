/*
 * Shows the logged-in user's related brokers as a list and routes taps to login, registration,
 * account-opening and chat screens. onStart requests the broker list from the server when a user
 * id is set. onRequestSuccess parses the reply, prunes stored messages and product rows for
 * brokers no longer returned, and replaces the app-wide quotation list. QuotationAdapter and the
 * item click listener both index that list by position. onResume switches between the login panel
 * and the list by user id and registers MessageReceiver once; it redraws rows on new-message
 * broadcasts and starts AudioLoadThread for audio requests, and onDestroy unregisters it.
 */
package com.stock.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.QL.QLRYHAndroid.QLRYHAndroidApp;
import com.QL.QLRYHAndroid.R;
import com.stock.data.ProductModel;
import com.stock.db.ProductDao;
import com.stock.ui.accountset.AccountSetting;
import com.stock.ui.accountset.LoginActivity;
import com.stock.ui.kaihu.KaihuWebViewActivity;
import com.stock.ui.view.AccountErrorHandler;
import com.stock.ui.zixun.InfoWebViewActivity;
import com.stock.utils.AppManager;
import com.stock.utils.CommonUtils;
import com.stock.utils.DeviceIdHelper;
import com.syvania.util.TextUtil;
import com.syvania.activity.Chat;
import com.syvania.activity.ProductNews;
import com.syvania.base.BaseActivity;
import com.syvania.engine.render.dialog.DialogHelper;
import com.syvania.engine.render.dialog.LoadingDialog;
import com.syvania.engine.render.imageview.SmartImageView;
import com.syvania.models.MessageBean;
import com.syvania.models.Quotations;
import com.syvania.notification.Notifier;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DrEActivity extends BaseActivity {

	private Button changeMarketButton = null;
	
	/** The click listener that finishes this activity. */
	private final View.OnClickListener finishListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	
	/**
	 * Local message store; used only to list known broker ids and to delete messages for brokers
	 * that a refresh no longer returns.
	 */
	private Quotations quotationStore;
	/**
	 * Application object whose userInfo user id, with 0 meaning no login, decides every login
	 * branch in this activity.
	 */
	QLRYHAndroidApp app;
	/**
	 * helper object for obtain device id
	 */
	private DeviceIdHelper deviceHelper;
	/**
	 * Created on the first request and then reused, so repeated loads share one dialog.
	 */
	private LoadingDialog loadingDialog;
	QuotationAdapter adapter;
	private ListView listView;
	LinearLayout loginLayout;
	Button loginButton;
	Button registerButton;
	private TextView divider;
	private TextView fundAccountText;
	private TextView openAccountText;
	
	/**
	 * Product table access; supplies the per-user broker ids, unread counts and latest product for
	 * RoleID "10001" rows, keyed by the user id as a string.
	 */
	ProductDao messageDb;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dre);
		app = (QLRYHAndroidApp) getApplicationContext();
		quotationStore = new Quotations();
		
		AppManager.getInstance().addActivity(this);
		
		changeMarketButton = (Button)findViewById(R.id.change_market);
		loginLayout = (LinearLayout)findViewById(R.id.loginLayout);
		loginButton = (Button)findViewById(R.id.login);
		registerButton = (Button)findViewById(R.id.register);
		divider = (TextView)findViewById(R.id.divider);
		fundAccountText = (TextView)findViewById(R.id.connectFundAccount);
		openAccountText = (TextView)findViewById(R.id.kaihu);
		
		fundAccountText.setTextColor(this.getResources().getColor(R.color.danhuise));
		openAccountText.setTextColor(this.getResources().getColor(R.color.danhuise));
		divider.setTextColor(this.getResources().getColor(R.color.danhuise));

		// Created before the list is bound because getView reads it for every "10001" row.
		messageDb = new ProductDao(this);
		bindClickListeners();
		
		// Sets listView, which onResume and the receiver use without a null check, so this must
		// run in onCreate.
		initChatList();
	}
	
	/**
	 * Opens LoginActivity with needSave set; the aimIndex passed here differs from the one in
	 * openFundAccount and openOpenAccount.
	 */
	private void openLogin() {
		Intent login = new Intent();
		login.putExtra("needSave", true);
		login.putExtra("aimIndex", 8);
		login.setClass(DrEActivity.this, LoginActivity.class);
		startActivity(login);
	}
	
	/**
	 * Hides the soft keyboard, then opens the registration URL built by CommonUtils in
	 * InfoWebViewActivity with an empty title and the isRegisterPageFromSetting flag.
	 */
	private void openRegister() {
		CommonUtils.hideKeyboard(DrEActivity.this);
		final Intent kaihu = new Intent();
		kaihu.putExtra("url", CommonUtils.buildRegistrationUrl(DrEActivity.this));
		kaihu.putExtra("title", "");
		kaihu.putExtra("isRegisterPageFromSetting", true);
		kaihu.setClass(DrEActivity.this, InfoWebViewActivity.class);
		startActivity(kaihu);
	}
	
	/**
	 * Set all the on-click listeners for the buttons.
	 */
	private void bindClickListeners() {
		changeMarketButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent setting = new Intent();
				setting.setClass(DrEActivity.this, AccountSetting.class);
				startActivity(setting);
			}
		});
		
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openLogin();
			}
		});
		
		registerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openRegister();
			}
		});
		
		fundAccountText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openFundAccount();
			}
		});
		
		openAccountText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openOpenAccount();
			}
		});
	}
	
	private void openFundAccount() {
		Intent login = new Intent();
		login.putExtra("needSave", true);
		login.putExtra("aimIndex", 12);
		login.setClass(DrEActivity.this, LoginActivity.class);
		startActivity(login);
	}
	
	/**
	 * A logged-in user (user id not 0) goes straight to the account-opening page in
	 * KaihuWebViewActivity, with the session token, app version and device id appended as query
	 * parameters; anyone else is sent to login with aimIndex 3.
	 */
	private void openOpenAccount() {
		if (app.userInfo.getUserId() != 0) {
			DeviceIdHelper deviceHelper = new DeviceIdHelper(this);
			final Intent kaihuOrKaixin = new Intent();
			kaihuOrKaixin.putExtra("title", "示例金融开户");
			kaihuOrKaixin.putExtra("url", "https://reg.broker.example/open/android/m_introduce.aspx?ryhclienttoken=" 
					+ app.userInfo.getTokenValue()
					+ "&version=" + CommonUtils.getAppVersionName(DrEActivity.this)
					+ "&ryhclientmacid=" + deviceHelper.getDeviceId());
			kaihuOrKaixin.setClass(DrEActivity.this, KaihuWebViewActivity.class);
			startActivity(kaihuOrKaixin);
		} else {
			Intent login = new Intent();
			login.putExtra("needSave", true);
			login.putExtra("aimIndex", 3);
			login.setClass(DrEActivity.this, LoginActivity.class);
			startActivity(login);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// User id 0 shows the login panel and hides the list; any other id does the reverse. This
		// is rechecked on every resume, so returning from login switches the views.
		if (app.userInfo.getUserId() == 0) {
			loginLayout.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		} else {
			loginLayout.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
		// The null check keeps repeated resumes from registering twice; the receiver stays
		// registered while paused and is released only in onDestroy.
		if (receiver == null) {
			IntentFilter intFilt = new IntentFilter();
			intFilt.addAction("com_syvania_revice_new_message");
			intFilt.addAction("com_syvania_revice_new_message_for_products");
			intFilt.addAction("STARTLOADANDVIEWIT");
			receiver = new MessageReceiver();
			registerReceiver(receiver, intFilt);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (receiver != null) {
			unregisterReceiver(receiver);
			// Cleared so that the null check in onResume would register a fresh receiver.
			receiver = null;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs before onResume each time the activity becomes visible, so a logged-in user gets a
		// fresh broker list on every return; invalidateViews redraws with the current list while
		// the request is pending.
		if (app.userInfo.getUserId() != 0) {
			loadRelatedBroker();
			if (listView != null) {
				listView.invalidateViews();
			}
		}
	}

	/**
	 * Background thread for a STARTLOADANDVIEWIT broadcast: looks up the MessageBean by id and
	 * calls getAuidoMessage on it, keeping that work off the main thread. An id of 0 or an id with
	 * no bean does nothing.
	 */
	class AudioLoadThread extends Thread{
		int messageId=0;
		AudioLoadThread(int mesageId){
			this.messageId=mesageId;
		}
		public void run(){
			if(messageId!=0){
				MessageBean messageBean = MessageBean.getMessageBeanBymsgId(messageId);
				if(messageBean!=null){
					messageBean.getAuidoMessage(messageBean);
				}
			}
		}
	}

	
	
	
	
	/**
	 * The adapter and the click listener both read positions from QLRYHAndroidApp.instance, so row
	 * n and tap n refer to the same quotation.
	 */
	private void initChatList() {
		listView = (ListView) findViewById(R.id.chat_list_container);
		adapter = new QuotationAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
	}
	
	private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Quotations qu = QLRYHAndroidApp.instance.getQuotation(position);
			Intent clickintent = new Intent();
			clickintent.putExtra("RoleID", qu.RoleID);
			// Rows with RoleID "10001" open ProductNews with the broker name and id; any other
			// role clears its notification and opens Chat. equals is called on qu.RoleID, so that
			// field must not be null.
			if (qu.RoleID.equals("10001")) {
				clickintent.putExtra("BrokerName", qu.BrokerName);
				clickintent.putExtra("BrokerID", qu.BrokerID);
				clickintent.setClass(DrEActivity.this, ProductNews.class);
			} else {
				clearUnreadMessages(qu.RoleID);
				System.out.println("position ============= "+position);
				System.out.println("RoleID ============= "+qu.RoleID);				
				clickintent.setClass(DrEActivity.this, Chat.class);
			}
			startActivity(clickintent);
		}
	};
	
	/**
	 * @param roleId the role id of the clicked item
	 */
	private void clearUnreadMessages(String roleId) {
		// The role id doubles as the notification id; Integer.parseInt throws
		// NumberFormatException unless roleId is decimal integer text.
		Notifier.cancelNotification(Integer.parseInt(roleId));
	}

	/**
	 * 查询关联经纪人
	 */
	private void loadRelatedBroker() {
		// get device id
		if (deviceHelper == null) {
			// Created lazily and kept in the field for later refreshes.
			deviceHelper = new DeviceIdHelper(this);
		}
		// The three parameters go into the base activity's pending request before sendRequest; the
		// reply is handled by the onRequest overrides below.
		this.addParam("ryhclienttoken", QLRYHAndroidApp.instance.userInfo.getTokenValue());
		this.addParam("version", CommonUtils.getAppVersionName(this));
		this.addParam("ryhclientmacid", deviceHelper.getDeviceId());

		this.sendRequest("https://hd.broker.example/ybs/androidclient/GetRelatedBroker.ashx");
	}

	@Override
	public void onRequestStart() {
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(this, "", getString(R.string.load_data));
		}
		loadingDialog.show();
	}

	@Override
	public void onRequestSuccess(String result) {
		super.onRequestSuccess(result);
		// A not-logged-in reply dismisses the dialog and hands off to AccountErrorHandler, leaving
		// the list and the stored data unchanged.
		if (CommonUtils.isNotLoggedIn(result)) {
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			new AccountErrorHandler(DrEActivity.this);
		} else {
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			List<Quotations> brokers = parseBrokers(result);
			// A null list (empty body, non-success status or parse error) skips all pruning and
			// keeps the current list.
			if (brokers != null) {
				// 刷新前先取一次列表
				ArrayList<String> allBrokerIds = quotationStore.getAllBrokerID();
				// For each locally stored broker id this does a linear search of the fresh list.
				// For example, stored [A, B] with fresh [B, C] deletes A's messages and keeps B's.
				// An empty fresh list deletes messages for every stored broker.
				if (allBrokerIds != null) {
					for (int i = 0; i < allBrokerIds.size(); i++) {
						String brokerId = allBrokerIds.get(i);
						boolean isNotFound = true;
						for (int j = 0; j < brokers.size(); j++) {
							Quotations product = brokers.get(j);
							if (brokerId.equals(product.getBrokerID())) {
								isNotFound = false;
								break;
							}
						}
						if (isNotFound) {
							// 历史记录中有，而刷新结果中没有，删除对应的旧消息
							quotationStore.deleteMessageByBrokerID(brokerId);
						}
					}
				}
				//删除产品表中此经纪人对应的该账号的产品信息
				removeStaleBrokers(brokers);
				// Runs after both pruning passes, so the redrawn rows no longer read data of
				// dropped brokers.
				updateQuotations(brokers);
			}
		}
	}
	
	/**
	 * Same pruning as in onRequestSuccess, but on the product table and scoped to the current user
	 * id; returns early when that user has no stored broker ids.
	 */
	private void removeStaleBrokers(List<Quotations> brokers) {
		List<String> localBrokerIds = messageDb.getBrokerIds(String.valueOf(app.userInfo.getUserId()));
		if (localBrokerIds == null || localBrokerIds.size() <= 0) {
			return;
		}
		
		for (int i = 0; i < localBrokerIds.size(); i++) {
			String brokerId = localBrokerIds.get(i);
			boolean isNotFound = true;
			for (int j = 0; j < brokers.size(); j++) {
				Quotations product = brokers.get(j);
				if (brokerId.equals(product.getBrokerID())) {
					isNotFound = false;
					break;
				}
			}
			if (isNotFound) {
				// 产品表中有，而刷新结果中没有，删除此账号和该经纪人对应的产品记录
				messageDb.deleteProductsByBroker(String.valueOf(app.userInfo.getUserId()), brokerId);
			}
		}
	}

	@Override
	public void onRequestFailure(Throwable error) {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
		// The loading dialog is dismissed first so it does not stay under the failure dialog.
		DialogHelper.show(this, "");
	}

	/**
	 * Expects a JSON object whose status is "success" and whose List array holds groups, each with
	 * a playName and a quotations array. Each quotation is parsed with gson and given its group's
	 * playName. It also gets its index j within the group through setShowPlayName, which the
	 * adapter later reads via isShowPlayName. Returns null for an empty body or another status,
	 * and an empty list when List is empty.
	 */
	private List<Quotations> parseBrokers(String result) {
		List<Quotations> brokers = null;
		if (!TextUtil.isEmpty(result)) {
			try {
				JSONObject jobj = new JSONObject(result);
				String status = jobj.getString("status");
				if ("success".equals(status)) {
					brokers = new ArrayList<Quotations>();
					JSONArray jarr = jobj.getJSONArray("List");
					for (int i = 0; i < jarr.length(); i++) {
						JSONObject json = jarr.getJSONObject(i);
						String playName = json.getString("playName");
						JSONArray brokerArr = json.getJSONArray("quotations");
						for (int j = 0; j < brokerArr.length(); j++) {
							// getString(j) hands each element to gson as JSON text; a missing
							// field anywhere throws, and the catch then discards the whole result.
							Quotations quotation = this.gson.fromJson(
									brokerArr.getString(j), Quotations.class);
							quotation.playName = playName;
							quotation.setShowPlayName(j);
							brokers.add(quotation);
						}
					}
				}
			} catch (Exception e) {
				brokers = null; // 列表不完整时不按它删除旧的经纪人
			}
		}
		return brokers;
	}

	/**
	 * 刷新消息列表
	 * @param brokers
	 */
	private void updateQuotations(List<Quotations> brokers) {
		// Cleared before refilling, so the shared list ends up holding exactly the parsed brokers
		// in server order.
		QLRYHAndroidApp.instance.clearQuotations();
		int size = brokers.size();
		for (int i = 0; i < size; i++) {
			Quotations quotation = brokers.get(i);
			QLRYHAndroidApp.instance.addQuotation(quotation);
		}
		if (listView != null) {
			listView.invalidateViews();
		}
	}

	/**
	 * Reads count, items and rows straight from QLRYHAndroidApp.instance rather than a private
	 * copy, so changes to that list show after invalidateViews or notifyDataSetChanged.
	 */
	private final class QuotationAdapter extends BaseAdapter {

		private final LayoutInflater inflater = LayoutInflater
				.from(DrEActivity.this);

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows keep their earlier visibility states, which is why the branches below
			// set the visibility of the views they use.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.customer_list_item, null);
			}

			Quotations qu = QLRYHAndroidApp.instance.getQuotation(position);
			TextView playNameTV = (TextView) convertView.findViewById(R.id.customer_play_name);
			// 平台名称
			if (qu.isShowPlayName()) {
				playNameTV.setText(qu.playName);
				playNameTV.setVisibility(View.VISIBLE);
			} else {
				playNameTV.setVisibility(View.GONE);
			}
			
			SmartImageView iconImageView = (SmartImageView) convertView.findViewById(R.id.customer_pic);
			if (!TextUtil.isEmpty(qu.ImageUrl)) {
				iconImageView.setImageUrl(qu.ImageUrl, R.drawable.ybs_default);
			}

			TextView brokerNameTV = (TextView) convertView.findViewById(R.id.customer_broker_name);
			brokerNameTV.setText(qu.getBrokerName());

			TextView roleNameTV = (TextView) convertView.findViewById(R.id.customer_role_name);
			// 消息未读数量
			TextView unreadMsgCountTV = (TextView) convertView.findViewById(R.id.unread_msg_count);
			TextView lastMsgTimeTV = (TextView) convertView.findViewById(R.id.last_msg_time);

			// Rows with RoleID "10001" take their unread count and latest title from the product
			// table for the current user and this broker; other rows use the count and last
			// message held on the quotation.
			if ("10001".equals(qu.RoleID)) {
				int unreadCount = messageDb.countUnreadByBroker(String.valueOf(app.userInfo.getUserId()), qu.BrokerID);
				if (unreadCount > 0) {
					unreadMsgCountTV.setText(String.valueOf(unreadCount));
					unreadMsgCountTV.setVisibility(View.VISIBLE);
				} else {
					unreadMsgCountTV.setVisibility(View.INVISIBLE);
				}
				ProductModel productModel = messageDb.getLatestProduct(String.valueOf(app.userInfo.getUserId()), qu.BrokerID);
				if (productModel != null) {
					// With no title the role name is shown and the time hidden; a PostTime of null
					// or the text "null" leaves the time view as it was.
					if(productModel.titlecontent == null || "".equals(productModel.titlecontent)) {
						roleNameTV.setText(qu.RoleName);
						lastMsgTimeTV.setVisibility(View.INVISIBLE);
					} else {
						roleNameTV.setText(productModel.titlecontent);
						if(productModel.PostTime!=null && !"null".equals(productModel.PostTime)){
							lastMsgTimeTV.setVisibility(View.VISIBLE);
							lastMsgTimeTV.setText(TextUtil.formatRelativeTime(productModel.PostTime));
						}
					}					
				}
			} else {
				int unreadMsgCount = qu.getUnreadMessageCount();
				if (unreadMsgCount > 0) {
					unreadMsgCountTV.setText(String.valueOf(unreadMsgCount));
					unreadMsgCountTV.setVisibility(View.VISIBLE);
				} else {
					unreadMsgCountTV.setVisibility(View.INVISIBLE);
				}
				// Element 0 is the text shown in place of the role name and element 1 the time
				// label; null means there is no last message.
				String[] lastMessageContentInfo = qu.getLastMessageContentInfo();
				if (lastMessageContentInfo == null) {
					roleNameTV.setText(qu.RoleName);
					lastMsgTimeTV.setVisibility(View.INVISIBLE);
				} else {
					roleNameTV.setText(lastMessageContentInfo[0]);
					lastMsgTimeTV.setVisibility(View.VISIBLE);
					lastMsgTimeTV.setText(lastMessageContentInfo[1]);
				}
			}
			return convertView;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return QLRYHAndroidApp.instance.getQuotation(position);
		}

		@Override
		public int getCount() {
			return QLRYHAndroidApp.instance.getQuotationCount();
		}

	}
	private MessageReceiver receiver;
	private final class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Defaults to 0 when absent, which the audio branch treats as no message.
			int messageID = intent.getIntExtra("MessageId", 0);
			if ("com_syvania_revice_new_message".equals(action)) {
				// Redraws rows and, when hosted as a tab, asks the TabHomeActivity parent to
				// recount unread messages.
				listView.invalidateViews();
				if (getParent() != null) {
					((TabHomeActivity) getParent()).refreshUnreadCount();
				}

			} else if ("com_syvania_revice_new_message_for_products".equals(action)) {
				listView.invalidateViews();
				// Also notifies the adapter so that the list re-reads its count.
				adapter.notifyDataSetChanged();
				if (getParent() != null) {
					((TabHomeActivity) getParent()).refreshUnreadCount();
				}
			} else if ("STARTLOADANDVIEWIT".equals(action)) {
				if(messageID!=0){					
					AudioLoadThread audioLoadThread=new AudioLoadThread(messageID);
					audioLoadThread.start();
				}
			}

		}
	}

}
