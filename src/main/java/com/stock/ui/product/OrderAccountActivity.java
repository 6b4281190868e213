/*
 * Lets the user book an appointment at the sales department passed in the launching intent. The
 * screen shows that department's name and address, checks the name and mobile number typed in, and
 * sends them with the department id through ServerApi.applyAccount from an AsyncTask. The server
 * reply comes back through resultCallback, which posts it to handler; the handler closes the
 * progress dialog and shows a toast picked by the result code. onCreate must run initViews before
 * initData, because initData writes into the text views.
 */
package com.stock.ui.product;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.QL.QLRYHAndroid.QLRYHAndroidApp;
import com.QL.QLRYHAndroid.R;
import com.stock.activity.QiLuBaseActivity;
import com.stock.api.ResultListener;
import com.stock.api.ServerApi;
import com.stock.data.SalesDepartment;
import com.stock.utils.AppManager;
import com.stock.utils.CommonUtils;

/**
 * 模块名:产品预约界面
 */
public class OrderAccountActivity extends QiLuBaseActivity implements View.OnClickListener{

	SalesDepartment salesDepartment;
	private ProgressDialog progressDialog;
	private Button backButton = null; //返回
	private Button orderButton = null; //预约按钮
	private TextView salesDepartmentNameView=null; //营业厅名称
	private TextView addressView = null;//营业厅地址
	private EditText userNameInput = null; //姓名
	private EditText mobileInput = null; //电话
	private ServerApi orderService;
	QLRYHAndroidApp app;
	/**结果回调*/
	private ResultListener resultCallback = new ResultListener() {
		@Override
		public void resultListener(byte btResultType, Object objResult) {
			// Puts the result type in what and the payload in obj, so the handler can update the
			// UI on the thread it was created on.
			Message message = new Message();
			message.what = btResultType;
			message.obj = objResult;
			handler.sendMessage(message);
		}
	};
	/**
	 * Created with the no-argument constructor, so it is bound to the looper of the thread that
	 * builds the activity, which is the main thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Runs before the switch, so the dialog closes for every code, including codes other
			// than 0, 1, 10 and 112 that show no toast.
			hideProgress();
			switch (msg.what) {
			case 0:
				CommonUtils.showToast(OrderAccountActivity.this,getResources().getString(R.string.order_success));
				break;
			case 1:
				CommonUtils.showToast(OrderAccountActivity.this, "预约失败");
				break;
			case 10:
				CommonUtils.showToast(OrderAccountActivity.this, "暂无数据");
				break;
			case 112:
				CommonUtils.showToast(OrderAccountActivity.this,getResources().getString(R.string.time_out));
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_account);
		AppManager.getInstance().addActivity(this);
		initViews();
		initData();
		initListeners();
	}

	private void initViews() {
		backButton = (Button) findViewById(R.id.order_back);
		orderButton = (Button) findViewById(R.id.order);
		salesDepartmentNameView = (TextView) findViewById(R.id.salesdepartment_name);
		addressView = (TextView) findViewById(R.id.order_address);
		userNameInput = (EditText) findViewById(R.id.userName);
		mobileInput = (EditText) findViewById(R.id.mobile);
	}

	private void initData() {
		progressDialog = new ProgressDialog(OrderAccountActivity.this);
		progressDialog.setMessage("加载中，请稍候...");
		orderService=ServerApi.getInstance();
		app=(QLRYHAndroidApp)getApplicationContext();
		// Expects a serializable SalesDepartment under the key "Salesdepartment". Without it the
		// screen is closed instead of showing an empty department.
		salesDepartment=(SalesDepartment)getIntent().getSerializableExtra("Salesdepartment");
		if(salesDepartment!=null){
			salesDepartmentNameView.setText(salesDepartment.yybname);
			addressView.setText(salesDepartment.add);
		}else{
			finish();
		}
	}

	private void initListeners() {
		backButton.setOnClickListener(this);
		orderButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.order_back:
			finish();
			break;
		case R.id.order:
			showSelector(); // 隐藏软键盘
			submitOrder(); //提交订单
			break;
		default:
			break;
		}
	}

	/** 提交订单*/
	private void submitOrder() {
		String userName = userNameInput.getText().toString();
		String mobile = mobileInput.getText().toString();
		// Checks run in order: empty name, then empty mobile, then phone format, and only the
		// first failure is shown. For example, name "A" with an empty mobile puts "请输入电话" on
		// mobileInput and sends nothing.
		if (userName != null && !"".equals(userName)) {
			if (mobile != null && !"".equals(mobile)) {
				if (!CommonUtils.isValidPhoneNumber(mobile)) {
					CommonUtils.showEditError(OrderAccountActivity.this,
							mobileInput, "输入错误，请输入手机号");
				} else {
					requestOrder(userName, mobile, salesDepartment.yybid);
				}
			} else {
				CommonUtils.showEditError(OrderAccountActivity.this,
						mobileInput, "请输入电话");
			}
		} else {
			CommonUtils.showEditError(OrderAccountActivity.this, userNameInput,
					"请输入姓名");
		}
	}

	private void requestOrder(final String userName, final String mobile,final String yybid) {
		// The array order name, mobile, yybid matches params[0], params[1] and params[2] in
		// sendOrder.
		new SubmitOrderTask().execute(new String[]{userName,mobile,yybid});
	}

	/** 显示进度条*/
	private void showProgress() {
		// The isShowing guard keeps a second tap from showing the dialog again while a request is
		// still pending.
		if (progressDialog != null && !progressDialog.isShowing()) {
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		}
	}

	/** 隐藏进度条*/
	private void hideProgress() {
		if (progressDialog == null || !progressDialog.isShowing()) {
			return;
		} else {
			progressDialog.dismiss();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		com.umeng.a.a_2.a(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		com.umeng.a.a_2.b(this);
	}

	private void showSelector() {
		CommonUtils.hideKeyboard(this);
	}
	
	/**开启异步任务提交预约*/
	class SubmitOrderTask extends AsyncTask<Object, Integer, Object>{

		@Override
		protected Object doInBackground(Object... params) {
			// The cast works because requestOrder passes a String[], which Java hands over
			// directly as the varargs array.
			String content = sendOrder((String[])params);
			return content;
		}
		
		@Override
		protected void onPostExecute(Object result) {
			showResult((String)result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before doInBackground, so the dialog is up before the request
			// starts.
			showProgress();
		}
		
		protected void showResult(String result) {
			super.onPostExecute(result);
		}

		protected String sendOrder(String... params) {
			// The login token comes from the application's userInfo. The outcome is delivered
			// through resultCallback, not through this return value.
			orderService.applyAccount(app.userInfo.getTokenValue(), params[0], params[1], params[2], resultCallback);		
			return null;
		}
	}
}
