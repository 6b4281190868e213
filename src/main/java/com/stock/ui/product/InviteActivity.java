/*
 * Lets the user invite friends to a product, either by typing one mobile number or by picking
 * several contacts through ContactsActivity, and sends the invite with ServerApi.addInvite. Limits
 * and the product code arrive as intent extras and are read again on every resume. SendInviteTask
 * makes the request, and the server's answer comes back through resultCallback, which posts it to
 * handler. handler hides the progress dialog and then either opens InviteResultActivity or shows
 * an error. Picked contacts are kept in friends, which FriendAdapter lists and lets the user
 * delete one at a time.
 */
package com.stock.ui.product;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.QL.QLRYHAndroid.QLRYHAndroidApp;
import com.QL.QLRYHAndroid.R;
import com.stock.activity.QiLuBaseActivity;
import com.stock.api.ResultListener;
import com.stock.api.ServerApi;
import com.stock.data.FriendListBean;
import com.stock.data.InviteBean;
import com.stock.ui.view.AccountErrorHandler;
import com.stock.ui.view.NoScrollListView;
import com.stock.utils.AppManager;
import com.stock.utils.CommonUtils;
import com.stock.utils.SettingsStore;

import java.util.ArrayList;

/**邀请朋友*/
public class InviteActivity extends QiLuBaseActivity implements View.OnClickListener {
	/** 填写名字的页面*/
	private RelativeLayout editLayout;
	
	/**用户姓名 */
	private EditText userNameEdit;
	/**从手机通讯录选择*/
	private Button fromContactButton;
	
	/** 手机号码 */
	private EditText phoneEdit;
	
	/**发送邀请*/
	private Button sendButton;

	private Button backButton;
	private LayoutInflater inflater;
	private NoScrollListView friendListView;
	private FriendAdapter adapter;
	/** 好友列表 */
	private ArrayList<FriendListBean> friends = new ArrayList<FriendListBean>();
	QLRYHAndroidApp app;
	/** 好友姓名 */
	private TextView friendTitleView;
	private ProgressDialog progressDialog;
	
	/**发送邀请的结果类*/
	private InviteBean inviteBean;
	
	/**
	 * Compared with 0 before a typed number is sent, and forwarded to ContactsActivity as "num".
	 */
	private int dailyRemaining = 0; // 每天剩余可以邀请人数
	/**
	 * Sending a typed number is refused only when this equals exactly 100.
	 */
	private int totalInvites = 0; // 邀请总次数
	private String productCode = ""; // 产品编码
	/**
	 * names and mobiles are rebuilt on each send and read by SendInviteTask on its background
	 * thread.
	 */
	private String names = ""; // 好友姓名
	private String mobiles = ""; // 好友手机号
	/** 需要的对象 */
	ServerApi requester = ServerApi.getInstance();
	private TextView vipInfoView;
	// 已接受邀请的人数
	private String receivedSize = "";
	private SettingsStore preferences;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invite);
		AppManager.getInstance().addActivity(this);
		// The static map lets a later success in handler find and finish an older
		// InviteResultActivity, and it lets onDestroy remove this entry.
		InviteResultActivity.activityStack.put("InviteActivity", this);
		
		app = (QLRYHAndroidApp) getApplicationContext();
		preferences = new SettingsStore(this);
		inflater = LayoutInflater.from(this);
		progressDialog = new ProgressDialog(this);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setMessage("请稍候...");
		findViews();
		bindListeners();
	}
	
	@Override
	protected void onDestroy() {
		// Removes the entry only if it still points at this instance, so a newer InviteActivity
		// registered under the same key keeps its entry.
		if (InviteResultActivity.activityStack.get("InviteActivity") == this) InviteResultActivity.activityStack.remove("InviteActivity");
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadIntentData();
		// Restores the inviter name that handler saved after an earlier reply.
		if(preferences.getString("invitefromname", "") !=null &&!"".equals(preferences.getString("invitefromname", ""))){
			userNameEdit.setText(preferences.getString("invitefromname", ""));
		}
		int result = 0;
		try {
			// Build.VERSION.SDK is a string; a value that does not parse falls back to 0, which
			// hides the contact button below.
			result = Integer.valueOf(Build.VERSION.SDK);
		} catch (NumberFormatException nef) {
			result = 0;
		}
		System.out.println("version === " + result);
		// 如果系统版本低于14，则不显示
		if (result < 14) {
			fromContactButton.setVisibility(View.GONE);
		} else {
			fromContactButton.setVisibility(View.VISIBLE);
		}
	}
	
	private void loadIntentData(){
		Intent i = getIntent();
		dailyRemaining = i.getIntExtra("num", 0);
		totalInvites = i.getIntExtra("all", 0);
		productCode = i.getStringExtra("productcode");
		receivedSize = i.getStringExtra("receivedsize");
		
		if(receivedSize!=null&&!"".equals(receivedSize)){
			// A value of "3" shows "已有3人接受邀请" and "0" hides the view; a null or empty extra leaves
			// the view as it was.
			if (!"".equals(receivedSize) && Integer.valueOf(receivedSize) > 0) {
				vipInfoView.setVisibility(View.VISIBLE);
				vipInfoView.setText("已有"+receivedSize+"人接受邀请");
			} else {
				vipInfoView.setVisibility(View.GONE);
			}
		}
	}
	
	private void findViews() {
		editLayout = (RelativeLayout) findViewById(R.id.edit_layout);
		userNameEdit = (EditText) findViewById(R.id.edittext_userName);
		fromContactButton = (Button) findViewById(R.id.button_fromcontact);
		
		phoneEdit = (EditText) findViewById(R.id.userPhoneforadd);
		sendButton = (Button) findViewById(R.id.button_send);
		backButton = (Button) findViewById(R.id.back);
		friendListView = (NoScrollListView) findViewById(R.id.friend_listview);
		friendTitleView = (TextView) findViewById(R.id.textView_friendtitle);
		vipInfoView = (TextView) findViewById(R.id.getvipinfo);
	}
	
	private void bindListeners() {
		fromContactButton.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		vipInfoView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.getvipinfo:
			finish();
			break;
		case R.id.button_fromcontact:
			Intent fromContactIntent = new Intent(this, ContactsActivity.class);
			fromContactIntent.putExtra("num", dailyRemaining);
			fromContactIntent.putExtra("productcode", productCode);
			startActivityForResult(fromContactIntent, 71);
			break;
		case R.id.button_send:
			// A visible edit layout means no contacts are picked, so the typed number is sent
			// alone; once contacts are picked the layout is hidden and the list is sent instead.
			if (editLayout.getVisibility() == View.VISIBLE) {
				if (dailyRemaining == 0) {
					Toast.makeText(this, "每日最多邀请5名好友", Toast.LENGTH_SHORT).show();
					return;
				}
				if (totalInvites == 100) {
					Toast.makeText(this, "您邀请好友的次数已达到最大值", Toast.LENGTH_SHORT).show();
					return;
				}
				// Both checks must pass, so a number that passes isValidMobile is still rejected
				// if it is shorter than 11 characters.
				if (phoneEdit.getText().toString() != null && !CommonUtils.isValidMobile(phoneEdit.getText().toString())) {
					Toast.makeText(this, "号码有误，请重新输入", Toast.LENGTH_SHORT).show();
					return;
				}
				if (phoneEdit.getText().toString() != null && phoneEdit.getText().toString().length() < 11) {
					Toast.makeText(this, "号码有误，请重新输入", Toast.LENGTH_SHORT).show();
					return;
				}
				// A typed number goes without a name.
				names = "";
				mobiles = phoneEdit.getText().toString();
				new SendInviteTask().execute();
			} else {
				mobiles = "";
				names = "";
				// Builds matching comma-separated lists for names and mobiles, in list order and
				// with no trailing comma: friends ("A","+86123") and ("B","456") give "A,B" and
				// "123,456". An empty list leaves both strings empty and still sends.
				for (int i = 0; i < friends.size(); i++) {
					String name = friends.get(i).getName();
					if (i < friends.size() - 1) {
						names += name + ",";
					} else {
						names += name;
					}
				}
				System.out.println("name === " + names);
				for (int i = 0; i < friends.size(); i++) {
					String mobile = friends.get(i).getPhone();
					mobile = mobile.replace("+86", "");
					if (i < friends.size() - 1) {
						mobiles += mobile + ",";
					} else {
						mobiles += mobile;
					}
				}
				System.out.println("mobile === " + mobiles);
				new SendInviteTask().execute();
			}
			break;
		default:
			break;
		}
	}

	private void showProgress() {
		if (progressDialog != null && !progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	private void hideProgress() {
		if (progressDialog != null && progressDialog.isShowing() && !this.isFinishing()) {
			progressDialog.dismiss();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Matches on resultCode, not requestCode, so ContactsActivity must finish with result code
		// 71 for the picks to be taken.
		switch (resultCode) {
		// 选择了好友
		case 71:
			if(data != null){
				editLayout.setVisibility(View.GONE);
				friendTitleView.setVisibility(View.VISIBLE);
				ArrayList<FriendListBean> contactList = (ArrayList<FriendListBean>) data.getSerializableExtra("contactlist");
				// Picked contacts are added to those already listed, so picking the same contact
				// twice lists it twice.
				for (int i = 0; i < contactList.size(); i++) {
					friends.add(contactList.get(i));
				}
				// The adapter is created on the first pick and only notified after that.
				if (adapter ==null ) {
					adapter = new FriendAdapter();
					friendListView.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
				System.out.println("contactList ======= " + contactList.size());
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Wraps each server result in a Message whose what is the operation id, so the UI work in
	 * handleMessage runs on the thread the handler belongs to.
	 */
	private ResultListener resultCallback = new ResultListener() {
		@Override
		public void resultListener(byte operId, Object ret) {
			Message msg = new Message();
			msg.what = operId;
			msg.obj = ret;
			handler.sendMessage(msg);
		}
	};
	
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every reply, success or failure, closes the progress dialog that SendInviteTask
			// opened.
			hideProgress();
			switch (msg.what) {
			case 0: // 加载数据成功
				Object rtValue = msg.obj;
				inviteBean = (InviteBean)rtValue;
				// The typed inviter name is saved for the next visit on any code-0 reply, before
				// success is checked.
				if(userNameEdit!=null&&!"".equals(userNameEdit.getText().toString())){
					preferences.putString("invitefromname", userNameEdit.getText().toString());
				}
				// Success is the string "1". On success any earlier result screen is finished
				// first so only one stays open, and then this activity closes.
				if (inviteBean != null && "1".equals(inviteBean.getSucess())) {
					InviteResultActivity lastInviteResultActivity;
					lastInviteResultActivity = (InviteResultActivity)InviteResultActivity.activityStack.get("InviteResultActivity");
					if(lastInviteResultActivity!=null){
						lastInviteResultActivity.finish();
						InviteResultActivity.activityStack.remove("InviteResultActivity");
					}
					Intent sendIntent = new Intent(InviteActivity.this, InviteResultActivity.class);
					sendIntent.putExtra("invitedata", inviteBean);
					sendIntent.putExtra("productcode", productCode);
					startActivity(sendIntent);
					finish();
				}else{
					Toast.makeText(InviteActivity.this, inviteBean != null ? inviteBean.getErrorMsg().toString() : "请求数据失败", Toast.LENGTH_SHORT).show();
				}
				break;
			case 1:
				CommonUtils.showToast(InviteActivity.this, "请求数据失败");
				break;
			case 10:
				CommonUtils.showToast(InviteActivity.this, "暂无数据");
				break;
			case 112: // 发送邀请失败，连接超时
				CommonUtils.showToast(InviteActivity.this, "邀请发送失败，连接超时，稍后请重试");
				break;
			case 111:// 账户出错，重新登陆
				new AccountErrorHandler(InviteActivity.this);
				break;			
			default:
				break;
			}
		};
	};
	
	//发送邀请到服务器的异步任务
	class SendInviteTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgress();
		}

		@Override
		protected Void doInBackground(Void... params) {
			System.out.println("productCode === " + productCode);
			// The reply comes back through resultCallback rather than onPostExecute, so handler,
			// not this task, closes the dialog.
			requester.addInvite(names, mobiles, userNameEdit.getText().toString(), app.userInfo.getMobile(), app.userInfo.getTokenValue(), productCode, resultCallback);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Reads friends directly, so any change to that list must be followed by notifyDataSetChanged.
	 */
	class FriendAdapter extends BaseAdapter {
		@Override
		public Object getItem(int position) {
			return getFriend(position);
		}

		@Override
		public int getCount() {
			return friends.size();
		}

		public FriendListBean getFriend(int index) {
			return friends.get(index);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View row = convertView;
			FriendViewHolder holder;
			if (row == null) {
				// A row is inflated and its views cached in a FriendViewHolder only when no
				// recycled row is passed in.
				row = inflater.inflate(R.layout.invite_friendlist_item, null);
				holder = new FriendViewHolder();
				holder.nameView = (TextView) row.findViewById(R.id.name);
				holder.phoneView = (TextView) row.findViewById(R.id.phone);
				holder.deleteButton = (Button) row.findViewById(R.id.delete);
				row.setTag(holder);
			}
			holder = (FriendViewHolder) row.getTag();
			FriendListBean friend = getFriend(position);
			if (friend != null) {
				holder.nameView.setText(friend.getName());
				holder.phoneView.setText(friend.getPhone());
				// A new listener is set on every bind, so the captured position matches the item
				// the row now shows.
				holder.deleteButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						friends.remove(position);
						adapter.notifyDataSetChanged();
						// Removing the last contact shows the edit layout again, which switches
						// sending back to the typed-number mode.
						if (friends.size() == 0) {
							editLayout.setVisibility(View.VISIBLE);
							friendTitleView.setVisibility(View.GONE);
						}
					}
				});
			}
			return row;
		}
	}
	
	class FriendViewHolder{
		TextView nameView;
		TextView phoneView;
		Button deleteButton;
	}
}
