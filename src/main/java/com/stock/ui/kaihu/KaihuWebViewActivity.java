/*
 * Hosts a web-based account-opening flow in a WebView and connects it to native features. onCreate
 * binds the views and shows a progress dialog, then initWebView builds the start URL into baseUrl,
 * exposes WebAppInterface to page scripts as "android" and runs HasCaTask. That task's certificate
 * check answers through signCallback.isInstallCa, and that callback is what first loads baseUrl.
 * Page scripts call the bridge for dialogs, date picking, branch or agent search, ID-card and face
 * photos, video recording and certificate download or signing. Native results go back into the
 * page by loading javascript: URLs whose arguments are escaped by jsString, and photos returned to
 * onActivityResult are decoded off the main thread and sent by uploadPicture.
 */
package com.stock.ui.kaihu;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.QL.QLRYHAndroid.QLRYHAndroidApp;
import com.QL.QLRYHAndroid.R;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.stock.api.ApiRequest;
import com.stock.activity.QiLuBaseActivity;
import com.stock.activity.TabHomeActivity;
import com.stock.data.WebInfoBean;
import com.stock.ui.view.AccountErrorHandler;
import com.stock.utils.AppManager;
import com.stock.utils.DownloadListener;
import com.stock.utils.DeviceIdHelper;
import com.stock.utils.CommonUtils;
import com.stock.utils.CaManager;
import com.syvania.util.SessionStore;
import com.syvania.util.SessionManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class KaihuWebViewActivity extends QiLuBaseActivity {
	private Button backButton = null;
	private WebView webView = null;
	private TextView titleView = null;
	private LayoutInflater layoutInflater;
	private ProgressDialog progressDialog;
	/**
	 * 协议字符串，获取后对此字符串进行签名
	 */
	private String agreementText = null;

	/**
	 * Start URL with the id or token extra appended, built once in initWebView; isInstallCa later
	 * reloads it with "&ca=" added, so it must already carry a query string.
	 */
	private String baseUrl = "";
	/**
	 * Set from the "tourist" extra; when true, leaving through the back button or any key opens
	 * TabHomeActivity first.
	 */
	private boolean isTourist = false;
	/**
	 * Last bank code the page sent through sendBankCode; it is kept but the agreement request
	 * reads it straight after it is set.
	 */
	private String bankId = null;
	/**
	 * Created lazily by whichever path first needs the MAC id (onResume, downloadCa,
	 * downloadFinish, uploadPicture), so always null-check before use.
	 */
	private DeviceIdHelper deviceUtil;
	/**
	 * Created during field initialisation on the main thread, so posted runnables run where
	 * WebView and Toast calls are allowed.
	 */
	private Handler handler = new Handler();
	/**
	 * Request code shared by the branch and agent searches; the results are told apart by
	 * resultCode in onActivityResult instead.
	 */
	private static int requestCodeSelect = 1;
	QLRYHAndroidApp app;
	DatePickerDialog datePicker;
	String stateFlag = "0";
	/**
	 * The progress dialog is shown before initWebView and stays up until onPageFinished, an SSL
	 * error or a bridge call hides it, covering the wait for the certificate check that triggers
	 * the first load.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_webview);
		AppManager.getInstance().addActivity(this);
		bindViews();
		layoutInflater = LayoutInflater.from(this);
		app = (QLRYHAndroidApp) getApplicationContext();
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("请稍候...");
		showProgress2();
		setBackListener();
		initWebView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		com.umeng.a.a_2.b(this);
		// A videostate.log value of "1" loads a fixed follow-up page carrying the token, app
		// version and MAC id, and "0" asks for the video review to be redone. In both cases
		// SessionStore is reset so the same state is not acted on at the next resume. Any other
		// value, a missing file or any exception leaves the page as it is.
		try {
			//视频录制的状态标识，1表示成功，0表示失败
			Thread.sleep(1000);
			String state = CommonUtils.readFileToString(app.getRecordDir()+File.separator+"videostate.log"); 
			if ("1".equals(state)) {
				showProgress2();
				if (deviceUtil == null) {
					deviceUtil = new DeviceIdHelper(KaihuWebViewActivity.this);
				}
				webView.loadUrl("https://reg.securities.example/open/android/m_riskassessment_finish.aspx?ryhclienttoken="+app.userInfo.getTokenValue()+"&version="+CommonUtils.getAppVersionName(this)+"&ryhclientmacid="+deviceUtil.getMacId());
				SessionStore.reset(app.getRecordDir());
			} else if("0".equals(state)){
				Toast.makeText(this, "请重新进行视频审核", Toast.LENGTH_SHORT).show();
				SessionStore.reset(app.getRecordDir());
			}
		} catch (Exception e) {
		}
	 	
	}

	@Override
	protected void onPause() {
		super.onPause();
		com.umeng.a.a_2.a(this);
	}

	private void bindViews() {
		backButton = (Button) findViewById(R.id.info_webview_back);
		webView = (WebView) findViewById(R.id.info_webview);
		titleView = (TextView) findViewById(R.id.info_list_item_title);
	}

	/**
	 * Blanking the page before finishing stops any running page script; tourists are sent to the
	 * home screen at tab index 2.
	 */
	private void setBackListener() { 
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
				if (isTourist) {
					openHomeTab();
				}
				finish();
			}
		});
	}

	private void openHomeTab() {
		Intent intent = new Intent();
		intent.putExtra("tabIndex", 2);
		intent.setClass(this, TabHomeActivity.class);
		startActivity(intent);
	}

	private void showProgress2() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The checks skip a second show and any show on a finishing activity, which would
				// fail because the window is going away.
				if (progressDialog != null && !progressDialog.isShowing() && !isFinishing()) {
					progressDialog.setCancelable(true);
					progressDialog.setCanceledOnTouchOutside(false);
					dismissProgress();
					progressDialog.show();
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// This runs for every key, not only Back, before the default handling.
		if (isTourist) {
			openHomeTab();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
			super.onDestroy();
			// Loading an empty document stops any page scripts that are still running once the
			// activity is destroyed.
			webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
	}

	class WebChrome extends WebChromeClient {
		/**
		 * Replaces the page's alert() with a native dialog that cannot be cancelled, so the script
		 * stays blocked until OK calls result.confirm(); returning true tells the WebView the
		 * alert was handled.
		 */
		@Override
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
			AlertDialog.Builder builder = new AlertDialog.Builder(KaihuWebViewActivity.this);
			builder.setMessage(message);
			builder.setPositiveButton(android.R.string.ok, new AlertDialog.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					result.confirm();
				}

			});
			builder.setCancelable(false);
			builder.create();
			builder.show();
			return true;
		}
	}

	class MyWebViewClient extends WebViewClient {
		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			dismissProgress();
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// Cancelling aborts the load, and hiding the progress here keeps the spinner from
			// staying up with no page behind it.
			handler.cancel();
			dismissProgress();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(final WebView view, int errorCode, String description, String failingUrl) {
			final View errorLayout = layoutInflater.inflate(R.layout.error_layout, null);
			errorLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			view.removeAllViews();
			view.addView(errorLayout);
			Button reloadButton = (Button) errorLayout.findViewById(R.id.reload);
			reloadButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					view.clearView();
					view.reload();
					view.removeView(errorLayout);
					showProgress2();
				}
			});
		}

		@Override
		public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
			super.onReceivedHttpAuthRequest(view, handler, host, realm);
		}
	}

	private void dismissProgress() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		});
	}

	/**
	 * Does not load a page itself. It only stores the assembled URL in baseUrl and starts the
	 * certificate check, whose isInstallCa callback performs the first load. A non-empty id takes
	 * priority over the token; for example, with url "…?uid=" and id "42", baseUrl becomes
	 * "…?uid=42".
	 */
	private void initWebView() {
		Intent intent = getIntent();
		String url = intent.getStringExtra("url");
		String id = intent.getStringExtra("id");
		String token = intent.getStringExtra("token");
		String title = intent.getStringExtra("title");
		isTourist = intent.getBooleanExtra("tourist", false);
		titleView.setText(title);
		if (id != null && !id.equals("")) {
			url += id;
		} else if (token != null && !token.equals("")) {
			url += token;
		}
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		webView.setWebChromeClient(new WebChrome());
		WebSettings settings = webView.getSettings();
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		webView.getSettings().setSupportZoom(true);
		// Every @JavascriptInterface method of WebAppInterface becomes callable from page scripts
		// as android.methodName.
		webView.addJavascriptInterface(new WebAppInterface(this), "android");
		// Replaces the client set just above, so page errors, SSL failures and page completion are
		// handled by MyWebViewClient.
		webView.setWebViewClient(new MyWebViewClient());
		baseUrl = url;
		new HasCaTask().execute();
	}

	/**
	 * Bridge methods are called on a WebView background thread, not the main thread, so every
	 * method that touches views or dialogs hops over with runOnUiThread or handler.post.
	 */
	class WebAppInterface {
		/**
		 * Holds a dialog only while one is being built; the null check in both showBuilder methods
		 * keeps a second call from building another dialog on top.
		 */
		private AlertDialog.Builder builder = null;
		Context mContext;

		public WebAppInterface(Context c) {
			mContext = c;
		}

		@JavascriptInterface
		public void showDialog(String values) {
			final WebInfoBean info = parseBuilderJson(values);
			if (info == null) {
				return;
			}
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showBuilder(info.getMessage(), info.getType(), info.getStatus());
				}
			});
		}

		@JavascriptInterface
		public void showProgress(String value) {
			// Only the exact text "true" shows the progress dialog; any other value, including
			// "TRUE", hides it.
			parseProgressbar(value);
		}

		@JavascriptInterface
		public void showDatePicker(String id) {
			CommonUtils.hideKeyboard(KaihuWebViewActivity.this);
			setDate(id);
		}

		@JavascriptInterface
		public void downloadca() {
			downloadCa();
		}

		@JavascriptInterface
		public void getSalesdepartment(){
			selectSalesDepartment();
		}
		
		@JavascriptInterface
		public void getAgent(){
			selectAgent();
		}
		
		@JavascriptInterface
		public void sendMessage(String msg) {
			new SignDataTask().execute();
		}

		/**
		 * 发送银行编码
		 * 
		 * @param bankId
		 *            银行编码
		 */
		@JavascriptInterface
		public void sendBankCode(String bankId) {
			// The agreement text is requested only for a non-empty code. On success its body
			// becomes agreementText and is signed, with the signature reaching the page via
			// signCallback.onFinish. A network failure is reported as "neterror", which
			// isInstallCa turns into a retry toast.
			KaihuWebViewActivity.this.bankId = bankId;
			if (KaihuWebViewActivity.this.bankId != null && !"".equals(bankId)) {
				String url = "open/ajaxhandler.ashx?method=getagreement&bankid=" + KaihuWebViewActivity.this.bankId
						+ "&ryhclienttoken=" + app.userInfo.getTokenValue() + "&version="
								+ CommonUtils.getAppVersionName(KaihuWebViewActivity.this);
				ApiRequest.get(url, null, new AsyncHttpResponseHandler(){
							@Override
							public void onSuccess(String content) {
								// 取得协议内容
								if (content != null && !"".equals(content)) {
									agreementText = content;
									new SignDataTask().execute();
								}
							}

							@Override
							public void onFailure(Throwable error, String content) {
								super.onFailure(error, content);
								signCallback.isInstallCa("neterror", "");
							}
						});
			}
		}

		@JavascriptInterface
		public void notLogin() {
			// Creating the handler is the whole action, since its constructor receives this
			// activity.
			new AccountErrorHandler(KaihuWebViewActivity.this);
		}

		@JavascriptInterface
		public void makePhone() {
			// Dials the fixed number given as a literal, the same one quoted in the certificate
			// error toast.
			DeviceIdHelper.callPhone(KaihuWebViewActivity.this, "55501");
		}

		@JavascriptInterface
		public void toChicang() {
			Intent intent = new Intent();
			intent.putExtra("tabIndex", 0);
			intent.setClass(KaihuWebViewActivity.this, TabHomeActivity.class);
			startActivity(intent);
			KaihuWebViewActivity.this.finish();
		}

		@JavascriptInterface
		public void toMoney() {
			Intent intent = new Intent();
			intent.putExtra("tabIndex", 2);
			intent.setClass(KaihuWebViewActivity.this, TabHomeActivity.class);
			startActivity(intent);
			KaihuWebViewActivity.this.finish();
		}

		private void parseProgressbar(String json) {
			boolean bol = json.equals("true") ? true : false;
			if (bol) {
				showProgress2();
			} else {
				dismissProgress();
			}
		}

		@JavascriptInterface
		public void cardFront() {
			Intent intent = new Intent(KaihuWebViewActivity.this, RectPhoto.class);
			intent.putExtra("pictype", 2);
			startActivityForResult(intent, 333);
		}

		@JavascriptInterface
		public void cardBack() {
			Intent intent = new Intent(KaihuWebViewActivity.this, RectPhoto.class);
			intent.putExtra("pictype", 3);
			startActivityForResult(intent, 334);
		}

		@JavascriptInterface
		public void facePhoto() {
			Intent intent = new Intent(KaihuWebViewActivity.this, SelectPicPopupWindow.class);
			intent.putExtra("pictype", 4);
			startActivityForResult(intent, 335);
		}

		@JavascriptInterface
		public void recordVideo() {
			if(app.userInfo.getTokenValue()!=null&&!"".equals(app.userInfo.getTokenValue())){
				try{
					SessionManager.getInstance().startRecord( app.userInfo.getTokenValue());
				}catch(Exception e){}
			}
			if (isPackageInstalled(KaihuWebViewActivity.this, "air.HelloWorld")) {
				Intent intent2 = getPackageManager().getLaunchIntentForPackage("air.HelloWorld"); 
				startActivity(intent2);
			} else {
				showBuilder();
			}
		}

		private void showBuilder() {
			// Builds a confirm dialog offering to install openVideoAndroid.apk from the KAIHUAPP
			// folder in app storage. Before launching the installer it widens permissions with
			// chmod, 755 on the folder and 644 on the file, so the installer, which runs as
			// another app, can read them through a file Uri. Errors from chmod are only logged.
			if (builder == null) {
				builder = new AlertDialog.Builder(KaihuWebViewActivity.this);
				builder.setTitle("提示");
				builder.setMessage("确定要安装视频组件吗");
				builder.setPositiveButton("安装", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						String outputPath = getFilesDir().getPath() + File.separator + "KAIHUAPP";
						try {
							String command = "chmod 755 " + getFilesDir().getPath() + File.separator + "KAIHUAPP";
							Runtime.getRuntime().exec(command);
						} catch (IOException e1) {
							e1.printStackTrace();
						}
						try {
							String command = "chmod 644 " + getFilesDir().getPath() + File.separator
									+ "KAIHUAPP/openVideoAndroid.apk";
							Runtime.getRuntime().exec(command);
						} catch (IOException e2) {
							e2.printStackTrace();
						}

						File path = new File(outputPath + File.separator + "openVideoAndroid.apk");
						Uri uri = Uri.fromFile(path);
						Intent install = new Intent(Intent.ACTION_VIEW);
						install.setDataAndType(uri, "application/vnd.android.package-archive");
						startActivity(install);
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog1, int which) {
						dialog1.cancel();
					}
				});
				builder.show();
				builder = null;
			}
		}

		/**
		 * Only message 10001 is acted on, installing brokeropenaccount.apk; every other what value
		 * passes through untouched.
		 */
		Handler downloadApkHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// 执行安装
				case 10001:
					openApk("brokeropenaccount.apk");
					break;
				}
			}
		};

		private void downLoadApk(String url, String fileName) {
			CommonUtils.downloadFile(KaihuWebViewActivity.this, url, "/sdcard/rongyihui/",
					downloadApkHandler, fileName);
		}

		private void openApk(String fileName) {
			// Installs only if the file is present in the shared download folder that downLoadApk
			// writes to, so an install attempt before the download finishes does nothing.
			String path = "/sdcard/rongyihui/" + fileName;
			if (CommonUtils.fileExists(path)) {
				File file = new File(path);
				CommonUtils.installApk(KaihuWebViewActivity.this, file);
			}
		}

		private void downloadCa() {
			// The page load is posted because this runs on the bridge thread. The certificate flow
			// then runs on DownloadCa's background thread and reports back through signCallback.
			if(deviceUtil==null){
				deviceUtil = new DeviceIdHelper(KaihuWebViewActivity.this);
			}
			handler.post(new Runnable() {
				@Override
				public void run() {
					webView.loadUrl("https://reg.securities.example/open/android/m_ca_ing.aspx?ryhclienttoken="+app.userInfo.getTokenValue()+"&version="+CommonUtils.getAppVersionName(KaihuWebViewActivity.this)+"&ryhclientmacid="+deviceUtil.getMacId());
				}
			});
			new DownloadCa().execute();
		}

		private WebInfoBean parseBuilderJson(String response) {
			// Returns null when the text is not valid JSON or has no type. A missing message or
			// status is caught after the bean exists, so a partly filled bean can come back.
			WebInfoBean infoBean = null;
			try {
				JSONObject jsonObject = new JSONObject(response);
				if (jsonObject.isNull("type")) {
					return null;
				} else {
					infoBean = new WebInfoBean();
					String type = jsonObject.getString("type");
					infoBean.setType(Integer.parseInt(type));
					String message = jsonObject.getString("message");
					infoBean.setMessage(message);
					String status = jsonObject.getString("status");
					infoBean.setStatus(status);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			return infoBean;
		}

		private void selectSalesDepartment() {
			// Clearing the previous pick first means onActivityResult forwards only a value chosen
			// in this search, never a stale one.
			app.yingyebu = null;
			Intent intent = new Intent();
			intent.setClass(KaihuWebViewActivity.this, SearchSalesdepartmentActivity.class);
			startActivityForResult(intent, requestCodeSelect);
		}

		private void selectAgent() {
			// Also empties the agent list and choice, because onActivityResult case 2 needs both
			// app.yingyebu and app.agent to be set by the new search.
			app.yingyebu = null;
			app.agentList.clear();
			app.agent = null;
			Intent intent = new Intent();
			intent.putExtra("selectAgent", true);
			intent.setClass(KaihuWebViewActivity.this, SearchSalesdepartmentActivity.class);
			startActivityForResult(intent, requestCodeSelect);
		}

		/**
		 * A type of 2 adds a cancel button. On OK, status "success" blanks the page and closes the
		 * activity, "check" calls the page's setMessageHandler(), and other statuses just close
		 * the dialog.
		 */
		private void showBuilder(String msg, int number, final String status) {
			if (builder == null) {
				builder = new AlertDialog.Builder(mContext);
				builder.setTitle("提示");
				builder.setMessage(msg);
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						if (status.equals("success")) {
							webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
							KaihuWebViewActivity.this.finish();
						} else if (status.equals("check")) {
							webView.loadUrl("javascript:setMessageHandler()");
						}
					}
				});
				if (number == 2) {
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
				}
				if (!isFinishing()) {
					builder.show();
					builder = null;
				}
			}
		}

		/**
		 * Opens a picker preset to today and hands the chosen date back to the page's setDate(id,
		 * value).
		 */
		private void setDate(final String id) {
			final Calendar ca = Calendar.getInstance();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					datePicker = new DatePickerDialog(KaihuWebViewActivity.this,
							new DatePickerDialog.OnDateSetListener() {
								@Override
								public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
									CommonUtils.hideKeyboard(KaihuWebViewActivity.this);
									// monthOfYear counts from 0 and nothing is zero-padded. Month
									// index 2 with day 5 is sent as "<year>-3-5".
									String value = String.valueOf(year) + "-" + (monthOfYear + 1) + "-"
											+ String.valueOf(dayOfMonth);
									webView.loadUrl("javascript:setDate(" + jsString(id) + "," + jsString(value) + ")");
									CommonUtils.hideKeyboard(KaihuWebViewActivity.this);
								}
							}, ca.get(Calendar.YEAR), ca.get(Calendar.MONTH), ca.get(Calendar.DAY_OF_MONTH));
					datePicker.show();
					if (datePicker.isShowing()) {
						CommonUtils.hideKeyboard(KaihuWebViewActivity.this);
					}
				}
			});
		}
	}

	/**
	 * 异步签名
	 * 
	 * @执行异步签名
	 */
	class SignDataTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}

		/**
		 * CaManager.sign receives agreementText and reports its result through
		 * signCallback.onFinish; running it in doInBackground keeps that work off the main thread.
		 */
		@Override
		protected Void doInBackground(Void... params) {
			new CaManager(KaihuWebViewActivity.this,signCallback).sign(agreementText);
			return null;
		}
	}

	/**
	 * Starts CaManager's certificate flow off the main thread; its outcome arrives through
	 * signCallback, such as downloadFinish.
	 */
	class DownloadCa extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}

		@Override
		protected Void doInBackground(Void... params) {
			new CaManager(KaihuWebViewActivity.this,signCallback).startCertificateFlow();
			return null;
		}
	}

	/**
	 * 异步验证是否安装CA证书
	 * 
	 * @执行异步验证
	 */
	class HasCaTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}

		/**
		 * Runs the installed-certificate check off the main thread. Its answer, through
		 * signCallback.isInstallCa, is what loads baseUrl for the first time.
		 */
		@Override
		protected Void doInBackground(Void... params) {
			checkCaStatus();
			return null;
		}
	}

	/**
	 * 检测CA证书的安装状态
	 */
	private void checkCaStatus() {
		// A fresh CaManager is made per call, sharing only signCallback with the signing and
		// download tasks.
		new CaManager(this,signCallback).checkCertInstalled();

	}

	/**
	 * Single listener passed to every CaManager created here. It turns certificate results into
	 * page loads and toasts on the main thread via handler.
	 */
	DownloadListener signCallback = new DownloadListener() {
		@Override
		public void onFinish(String signStr) {
			// A result of "fail" is dropped with no call into the page; any other string is passed
			// to signReturn as a quoted JavaScript string.
			if (!signStr.equals("fail")) {
				// 返回签名字符串
				System.out.println("laizhele");
				// the CA callbacks come on the request's thread; the WebView takes calls on the UI thread only
				handler.post(new Runnable() {
					@Override
					public void run() {
						webView.loadUrl("javascript:signReturn(" + jsString(signStr) + ")");
					}
				});
			} 
		}

		public void onFaliure() {
			// Unlike the other callbacks, this loads straight into the WebView without posting to
			// handler.
			webView.loadUrl("javascript:signReturn(\"false\")");
		}

		public void retry() {
		}

		@Override
		public void isInstallCa(final String isInstall,final String errorinfo) {
			// "neterror" only shows the retry toast and loads nothing. Any other value reloads the
			// start page with it as the ca parameter. For example, "1" loads baseUrl + "&ca=1",
			// and a non-empty errorinfo is also shown with the phone number appended.
			if(!"neterror".equals(isInstall)){
				handler.post(new Runnable() {
					@Override
					public void run() {
						webView.loadUrl(baseUrl+"&ca="+isInstall);
					}
				});
				if(errorinfo!=null&&!"".equals(errorinfo)){
					System.out.println("提示提示提示提示提示提示提示提示提示提示提示提示");
					handler.post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(KaihuWebViewActivity.this, errorinfo.toString()+"，请拨打55501", Toast.LENGTH_LONG).show();
						}
					});
					
				}
			}else{
				handler.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(KaihuWebViewActivity.this, "网络状况不佳，请返回重试", Toast.LENGTH_SHORT).show();
					}
				});
			}
		}

		public void downloadP7False() {
			// Returns the WebView to its previous page.
			webView.goBack();
		}

		@Override
		public void downloadFinish() {
			// Loads a fixed completion page with ca=1, the token, app version and MAC id; the load
			// is posted to handler because the WebView accepts calls only on the main thread.
			if (deviceUtil == null) {
				deviceUtil = new DeviceIdHelper(KaihuWebViewActivity.this);
			}
			handler.post(new Runnable() {
				@Override
				public void run() {
					webView.loadUrl("https://reg.securities.example/open/android/m_ca_finish.aspx?ryhclienttoken="+app.userInfo.getTokenValue()+"&ca=1&version="+CommonUtils.getAppVersionName(KaihuWebViewActivity.this)+"&ryhclientmacid="+deviceUtil.getMacId());
				}
			});
		}

		
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		// Dispatch uses resultCode, not requestCode. 1 sends the chosen branch to setBranch as
		// {name, value}, and 2 sends "name|mobile" of the chosen agent to setAgent. The photo
		// cases 333, 334 and 335 match the request codes from cardFront, cardBack and facePhoto.
		switch (resultCode) {
		case 1:
			if (app.yingyebu != null) {
				String values = "{\"name\":" + jsString(String.valueOf(app.yingyebu.yingyebuName)) + ",\"value\":"
						+ jsString(String.valueOf(app.yingyebu.yingyebuId)) + "}";
				webView.loadUrl("javascript:setBranch(" + values + ")");
			}
			break;
		case 2:
			if (app.yingyebu != null && app.agent != null) {
				String values = app.agent.name+ "|" + app.agent.mobile;
				webView.loadUrl("javascript:setAgent(" + jsString(values) + ")");
			}
			break;
		case 333:
			showProgress2();
			if (data != null) {
				// Decoding and compression happen on a worker thread. The image is read from the
				// returned Uri through loadBitmap when there is one, otherwise from the file path
				// in the "picpath" extra, and either way it is sent as a quality-100 JPEG tagged
				// pic_1.
				new Thread() {
					@Override
					public void run() {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						Bitmap bitmap = null;
						Uri uri = data.getData();
						if (uri != null) {
							try {
								bitmap = loadBitmap(uri);
								if (bitmap != null) {
									ByteArrayOutputStream bao = new ByteArrayOutputStream();
									// 把对象写到流里面
									bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bao);
									byte[] jpegBytes = bao.toByteArray();
									uploadPicture("pic_1", jpegBytes);
									bitmap.recycle();
								}
							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								if (bitmap != null) {
									bitmap.recycle();
								}
							}
						} else {
							Bundle extras = data.getExtras();
							if (extras != null) {
								String filePath = extras.getString("picpath");
								bitmap = BitmapFactory.decodeFile(filePath);
								if (bitmap != null) {
									ByteArrayOutputStream bao = new ByteArrayOutputStream();
									bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bao);
									byte[] jpegBytes = bao.toByteArray();
									uploadPicture("pic_1", jpegBytes);
									bitmap.recycle();
								}
							}
						}
					}
				}.start();
			}
			break;
		case 334:
			showProgress2();
			if (data != null) {
				// Same path as the front photo but tagged pic_2, so the success handler calls
				// cardBackSuccess.
				new Thread() {
					@Override
					public void run() {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						Bitmap bitmap = null;
						Uri uri = data.getData();
						if (uri != null) {
							try {
								bitmap = loadBitmap(uri);
								if (bitmap != null) {
									ByteArrayOutputStream bao = new ByteArrayOutputStream();
									// 把对象写到流里面
									bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bao);
									byte[] jpegBytes = bao.toByteArray();
									uploadPicture("pic_2", jpegBytes);
									bitmap.recycle();
								}
							} catch (Exception e) {
								e.printStackTrace();
							} 
						} else {
							Bundle extras = data.getExtras();
							if (extras != null) {
								String filePath = extras.getString("picpath");
								bitmap = BitmapFactory.decodeFile(filePath);
								if (bitmap != null) {
									ByteArrayOutputStream bao = new ByteArrayOutputStream();
									bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bao);
									byte[] jpegBytes = bao.toByteArray();
									uploadPicture("pic_2", jpegBytes);
									bitmap.recycle();
								}
							}
						}
					}
				}.start();
			}
			break;
		case 335:
			showProgress2();
			if (data != null) {
				// Face photos are compressed at quality 90 and tagged pic_3. The file path branch
				// also decodes with inSampleSize 10 to shrink the image before upload.
				new Thread() {
					@Override
					public void run() {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						Bitmap bitmap = null;
						Uri uri = data.getData();
						if (uri != null) {
							try {
								bitmap = loadBitmap(uri);
								if (bitmap != null) {
									ByteArrayOutputStream bao = new ByteArrayOutputStream();
									// 把对象写到流里面
									bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bao);
									byte[] jpegBytes = bao.toByteArray();
									uploadPicture("pic_3", jpegBytes);
									bitmap.recycle();
								}
							} catch (Exception e) {
								e.printStackTrace();
							} 
						} else {
							Bundle extras = data.getExtras();
							if (extras != null) {
								String filePath = extras.getString("picpath");
								BitmapFactory.Options options = new BitmapFactory.Options();
								// 将图片一定比例缩小
								options.inSampleSize = 10;
								bitmap = BitmapFactory.decodeFile(filePath, options);
								if (bitmap != null) {
									ByteArrayOutputStream bao = new ByteArrayOutputStream();
									bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bao);
									byte[] jpegBytes = bao.toByteArray();
									uploadPicture("pic_3", jpegBytes);
									bitmap.recycle();
								}
							}
						}
					}
				}.start();
			}
			break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

	/**
	 * Nothing is sent when the token is the empty string. Otherwise it posts a multipart request
	 * with method uppic, the URL-decoded token, the tag as filetype, the JPEG bytes named
	 * "<tag>.jpg", the app version and the MAC id.
	 */
	public void uploadPicture(final String tag, byte[] byteImg) {
		if(deviceUtil==null){
			deviceUtil = new DeviceIdHelper(KaihuWebViewActivity.this);
		}
		if(!"".equals(app.userInfo.getTokenValue())){
			RequestParams params = new RequestParams();
			params.put("method", "uppic");
			params.put("token", URLDecoder.decode(app.userInfo.getTokenValue()));
			params.put("filetype", tag);
			params.put("filedata", new ByteArrayInputStream(byteImg), tag + ".jpg");
			params.put("sourcetype", "2");
			params.put("version", CommonUtils.getAppVersionName(QLRYHAndroidApp.instance.getApplicationContext()));
			params.put("ryhclientmacid", deviceUtil.getMacId());
			ApiRequest.post("red5/2014/ajaxhandler.ashx", params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(final String content) {
					System.out.println("content ==== " + content);
					super.onSuccess(content);
					dismissProgress();
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (content.contains("picurl")) {
								try {
									JSONObject jsonObject = new JSONObject(content);
									String json = jsonObject.getString("picurl");
									if (json != null && !json.equals("")) {
										String jsonValue = json + "&ryhclienttoken=" + app.userInfo.getTokenValue();
										System.out.println(jsonValue + "==========");
										if ("pic_1".equals(tag)) {
											Toast.makeText(KaihuWebViewActivity.this, "身份证正面上传成功", Toast.LENGTH_SHORT).show();
											webView.loadUrl("javascript:cardFrontSuccess(" + jsString(jsonValue) + ")");
										} else if ("pic_2".equals(tag)) {
											Toast.makeText(KaihuWebViewActivity.this, "身份证反面上传成功", Toast.LENGTH_SHORT).show();
											webView.loadUrl("javascript:cardBackSuccess(" + jsString(jsonValue) + ")");
										} else if ("pic_3".equals(tag)) {
											Toast.makeText(KaihuWebViewActivity.this, "人像上传成功", Toast.LENGTH_SHORT).show();
											webView.loadUrl("javascript:facePhotoSuccess(" + jsString(jsonValue) + ")");
										}
									} else {
										Toast.makeText(KaihuWebViewActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
									}
								} catch (JSONException e) {
									e.printStackTrace();
									Toast.makeText(KaihuWebViewActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
								}
							} else {
								Toast.makeText(KaihuWebViewActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
							}
						}
					});
				}

				@Override
				public void onFailure(Throwable error, final String content) {
					System.out.println("error === " + error);
					System.out.println("content = "+ content);
					super.onFailure(error, content);
					dismissProgress();
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (content != null && !content.equals("")) {
								Toast.makeText(KaihuWebViewActivity.this, content, Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
			});
		}
	}

	/**
	 * Makes two passes over the Uri. The first reads only the size; the second decodes with a
	 * power-of-two sample size so the longer side is roughly 300 pixels or more. t / 300 is
	 * integer division, so a longer side of 1200 gives s = 4 and sample 4, while 1000 gives 3 and
	 * then sample 2. A size the decoder cannot read (-1) returns null.
	 */
	public Bitmap loadBitmap(Uri uri) throws FileNotFoundException, IOException {
		InputStream stream = getContentResolver().openInputStream(uri);
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		opts.inDither = true;
		opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		BitmapFactory.decodeStream(stream, null, opts);
		stream.close();
		Bitmap result = null;
		if (opts.outWidth != -1 && opts.outHeight != -1) {

			int t = (opts.outWidth > opts.outHeight) ? opts.outWidth : opts.outHeight;

			double s = 1;
			if (t > 300) {
				s = t / 300;
			}
			BitmapFactory.Options opsthumb = new BitmapFactory.Options();
			opsthumb.inSampleSize = calcSampleSize(s);
			opsthumb.inDither = true;
			opsthumb.inPreferredConfig = Bitmap.Config.ARGB_8888;
			InputStream strem = getContentResolver().openInputStream(uri);
			result = BitmapFactory.decodeStream(strem, null, opsthumb);
			strem.close();
		}
		return result;
	}

	private static String jsString(String value) {
		return JSONObject.quote(value).replace("%", "\\u0025");
	}

	/**
	 * Rounds down to an integer and then to a power of two. 3.0 gives 2 and 4.0 gives 4, while
	 * anything below 1 gives 0, which is raised to 1 so decoding always uses a valid sample size.
	 */
	private int calcSampleSize(double srcSize) {
		int sampleSize = (int) Math.floor(srcSize);
		sampleSize = Integer.highestOneBit(sampleSize);
		if (sampleSize == 0) {
			sampleSize = 1;
		}
		return sampleSize;
	}
	
	//判断app是否存在
		private boolean isPackageInstalled(Context context, String pakgName){
			// Compares against the names of all installed packages; a null list from the package
			// manager counts as not installed.
			PackageManager pm = context.getPackageManager();
			//获取所有已安装程序的包信息
			List<PackageInfo> installedPackages = pm.getInstalledPackages(0);
			List<String> mPName=new ArrayList<String>();
			if(installedPackages!=null){
				for(int i = 0; i < installedPackages.size(); i++) {
					PackageInfo packageInfo = installedPackages.get(i);
					mPName.add(packageInfo.packageName);
					}
			}
			if(mPName.contains(pakgName)){
				return true;
			} else {
				return false;
			}
		}
}
