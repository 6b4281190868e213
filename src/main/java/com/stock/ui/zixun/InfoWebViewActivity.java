/*
 * Hosts a WebView that loads a URL built from the launching Intent's extras and exposes a
 * JavaScript bridge named "android", through which page scripts start login, payment, invitation,
 * chat, trade and account-linking flows. Bridge methods run off the main thread, so UI work is
 * posted with runOnUiThread, and native code answers the page by loading "javascript:" URLs. State
 * is shared through app.userInfo, which the bridge reads and rewrites and which is saved to the
 * "UserInfo" preferences, and through flags such as fundAccountPending and freeExpUsed that
 * onResume checks when another screen returns. Invitation data is fetched on an AsyncTask and
 * handled on the main thread by messageHandler, while an SMS receiver, registered in onCreate and
 * removed in onDestroy, passes a code to the page.
 */
package com.stock.ui.zixun;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsMessage;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.QL.QLRYHAndroid.QLRYHAndroidApp;
import com.QL.QLRYHAndroid.R;
import com.QL.QLRYHAndroid.tzt.NotifyCallback;
import com.QL.QLRYHAndroid.tzt.NotifyHandler;
import com.stock.api.ResultListener;
import com.stock.api.ServerApi;
import com.stock.activity.DrEActivity;
import com.stock.activity.TabHomeActivity;
import com.stock.data.InviteBean;
import com.stock.data.ProductBean;
import com.stock.data.UserInfo;
import com.stock.data.WebInfoBean;
import com.stock.ui.BaseActivity;
import com.stock.ui.accountset.AccountSetting;
import com.stock.ui.accountset.LoginActivity;
import com.stock.ui.kaihu.KaihuWebViewActivity;
import com.stock.ui.product.CommitOrder;
import com.stock.ui.product.InviteActivity;
import com.stock.ui.product.InviteResultActivity;
import com.stock.ui.product.NewProductActivity;
import com.stock.ui.view.AccountErrorHandler;
import com.stock.utils.AppManager;
import com.stock.utils.CommonUtils;
import com.stock.utils.DeviceIdHelper;
import com.stock.utils.TradeQueryHelper;
import com.tencent.mm.sdk.platformtools.Log;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.syvania.util.SessionManager;
import com.syvania.activity.Chat;
import com.syvania.models.Quotations;
import com.syvania.notification.Notifier;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 显示资讯内容详情
 */
public class InfoWebViewActivity extends BaseActivity implements NotifyCallback {

    /**
     * Static, so it is shared by every instance of this screen. Within this class it is only set
     * to true, in useForFree; once true, onResume stops reloading the page.
     */
    public static boolean freeExpUsed = false;

    UMSocialService shareService;

    QLRYHAndroidApp app;

    private Button backButton = null;
    private Button shareButton;
    private Button filterButton;
    private Button searchButton;
    private Button shenguangDetailButton;
    private boolean isProductTool = false;
    private boolean isConnectFundAccount = false;
    private WebView webView = null;
    private TextView titleView = null;
    private boolean isRegister = false;
    private boolean isRegisterFromSetting = false;
    private LayoutInflater layoutInflater;
    private DeviceIdHelper deviceHelper;
    private InviteBean inviteBean;
    private ProgressDialog progressDialog;
    /**
     * Set to this activity in onCreate and handed to TradeQueryHelper and NotifyHandler by the
     * trade bridge method.
     */
    private NotifyCallback tztListener;
    // 接收短信的广播
    private SMSBroadcastReceiver smsReceiver;
    /**
     * Singleton client used by RequestInviteData; its results come back through inviteCallback.
     */
    ServerApi inviteManager = ServerApi.getInstance();

    /**
     * Overwritten from the "shareUrl" extra in loadStartUrl; getStringExtra returns null when the
     * extra is absent, so this can become null.
     */
    private String shareUrl = "";
    private String shareTitle = "";
    /**
     * Selects the share button's behaviour in inviteOrShare: null or empty means plain sharing,
     * anything else means the invitation flow.
     */
    private String from = "";
    private String productCode = "";
    /**
     * Raised by connectFundAccount before it opens the account-linking screen; onResume uses it
     * once and then clears it.
     */
    private boolean fundAccountPending = false;
    // 是否内部返回
    private boolean canGoBackInside = false;

    /**
     * queryInvite is called from doInBackground, so the result is wrapped in a Message and posted
     * to messageHandler, which handles it on the main thread.
     */
    private ResultListener inviteCallback = new ResultListener() {

        @Override
        public void resultListener(byte what, Object res) {
            Message msg = new Message();
            msg.what = what;
            msg.obj = res;
            messageHandler.sendMessage(msg);
        }
    };
    /**
     * Created on the main thread, so its Looper is the main one and handleMessage can touch views
     * and start activities.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {

            super.handleMessage(msg);
            // Runs for every message code, so the dialog shown by RequestInviteData.onPreExecute
            // closes whatever the outcome.
            hideProgress();
            switch (msg.what) {
                case 0:
                    // 请求数据成功
                    // 根据个数限制,跳转不同页面
                    Object data = msg.obj;
                    inviteBean = (InviteBean) data;
                    // A bean with invitedHistory of 0 opens InviteActivity with the limit counts;
                    // any other history value, or a null bean, takes the else branch and opens
                    // InviteResultActivity with the bean itself.
                    if (inviteBean != null && inviteBean.getInvitedHistory() == 0) {
                        // 未分享过
                        Intent intent = new Intent();
                        intent.putExtra("num", inviteBean.getInvitedLimit().getNum());
                        intent.putExtra("all", inviteBean.getInvitedLimit().getAll());
                        intent.putExtra("productcode", productCode);
                        System.out.println("productCode----info---intent ==== " + productCode);
                        intent.setClass(InfoWebViewActivity.this, InviteActivity.class);
                        startActivity(intent);
                    } else {
                        // 已分享
                        Intent intent = new Intent(InfoWebViewActivity.this, InviteResultActivity.class);
                        intent.putExtra("invitedata", inviteBean);
                        intent.putExtra("productcode", productCode);
                        startActivity(intent);
                    }

                    break;

                case 1:
                    // 请求失败

                    CommonUtils.showToast(InfoWebViewActivity.this, "请求数据失败");
                    break;
                // Codes 111 and 112 come from ServerApi; 111 hands the screen to
                // AccountErrorHandler and 112 shows a timeout toast.
                case 111:
                    new AccountErrorHandler(InfoWebViewActivity.this);
                    break;
                case 112:
                    CommonUtils.showToast(InfoWebViewActivity.this, "邀请信息获取失败，连接超时，稍后请重试");
                    break;
                case 10:
                    // 无数据
                    CommonUtils.showToast(InfoWebViewActivity.this, "暂无数据");
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: bindViews must run before loadStartUrl, which sets text and visibility on
        // the bound views, and the progress dialog must exist before showProgress.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info_webview);
        AppManager.getInstance().addActivity(this);
        app = (QLRYHAndroidApp) getApplicationContext();
        tztListener = this;
        bindViews();
        layoutInflater = LayoutInflater.from(this);
        // 将webview设置为不可见
        webView.setVisibility(View.INVISIBLE);
        progressDialog = new ProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage("请稍候...");
        showProgress();
        bindListeners();
        loadStartUrl();
        registerSmsReceiver();
    }

    /**
     * Receives incoming-SMS broadcasts while this screen exists; onDestroy unregisters the
     * receiver.
     */
    private void registerSmsReceiver() {
        smsReceiver = new SMSBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        // Highest possible priority, so among ordered receivers of the SMS broadcast this one is
        // called first.
        filter.setPriority(Integer.MAX_VALUE);
        filter.addAction("android.provider.Telephony.SMS_RECEIVED");
        registerReceiver(smsReceiver, filter);
    }

    @Override
    protected void onResume() {

        super.onResume();
        // onResume also runs right after onCreate, so every resume, the first included, reloads
        // the current page unless it is a register page or the free trial has been used.
        if (!isRegister && !isRegisterFromSetting && !freeExpUsed && webView != null) {
            webView.reload();
        }
        // Only a "tradeuser" account gets the token passed to callBackFundAccount; the flag is
        // cleared either way, so one connectFundAccount call yields at most one callback.
        if (fundAccountPending) {
            if (app.userInfo.getUsertype().equals("tradeuser")) {
                this.webView.loadUrl("javascript:callBackFundAccount(\"" + app.userInfo.getTokenValue() + "\")");
            }
            fundAccountPending = false;
        }
        com.umeng.a.a_2.b(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        com.umeng.a.a_2.a(this);
    }

    private void bindViews() {
        backButton = (Button) findViewById(R.id.info_webview_back);
        filterButton = (Button) findViewById(R.id.shaixuan);
        searchButton = (Button) findViewById(R.id.search);
        webView = (WebView) findViewById(R.id.info_webview);
        titleView = (TextView) findViewById(R.id.info_list_item_title);
        shareButton = (Button) findViewById(R.id.share);
        // Made visible here, but loadStartUrl sets its final visibility from the "isInfo" extra.
        shareButton.setVisibility(View.VISIBLE);
        shenguangDetailButton = (Button) findViewById(R.id.shenguang_detail);
    }

    private void bindListeners() {

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Product-tool and fund-account screens skip the first branch. Example:
                // isProductTool true with history present and canGoBackInside false finishes the
                // screen; with canGoBackInside true it goes back one page instead, and finishes
                // only when no history remains.
                if (webView.canGoBack() && !isProductTool && !isConnectFundAccount)
                    webView.goBack();
                else if (canGoBackInside) {
                    if (webView.canGoBack())
                        webView.goBack();
                    else
                        finish();

                } else
                    finish();
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                inviteOrShare();
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Applies the same settings, bridge and client as loadStartUrl before loading the
                // search page with the user's token appended as ryhclienttoken.
                webView.getSettings().setJavaScriptEnabled(true);
                WebSettings webSettings = webView.getSettings();
                webSettings.setUseWideViewPort(true);
                webSettings.setLoadWithOverviewMode(true);
                webView.getSettings().setSupportZoom(true);
                // Each click registers a fresh WebAppInterface under the same name, so the page
                // loaded next sees a new instance with its own dialogBuilder.
                webView.addJavascriptInterface(new WebAppInterface(InfoWebViewActivity.this), "android");
                webView.setWebViewClient(new MyWebViewClient());
                webView.loadUrl("http://media.example/valueline/search.aspx?ryhclienttoken=" + app.userInfo.getTokenValue());
            }
        });

        filterButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same setup as the search button, but it loads the product-filter page with the
                // token appended.
                webView.getSettings().setJavaScriptEnabled(true);
                WebSettings webSettings = webView.getSettings();
                webSettings.setUseWideViewPort(true);
                webSettings.setLoadWithOverviewMode(true);
                webView.getSettings().setSupportZoom(true);
                webView.addJavascriptInterface(new WebAppInterface(InfoWebViewActivity.this), "android");
                webView.setWebViewClient(new MyWebViewClient());
                webView.loadUrl("http://media.example/lcproduct/search-condition.aspx?ryhclienttoken=" + app.userInfo.getTokenValue());
            }
        });
    }

    /**
     * With no "from" value the share panel is configured and opened; otherwise the invitation flow
     * runs, which needs a token: without one the user goes to LoginActivity with aimIndex 13, and
     * with one the invitation data is requested.
     */
    public void inviteOrShare() {
        Log.i("weixin", shareUrl + " " + shareTitle);

        if (from == null || "".equals(from)) {
            shareService = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);
            // 设置分享内容
            shareService.setShareContent("#示例通#" + shareTitle + shareUrl);
            shareService.setAppWebSite(SHARE_MEDIA.QZONE, "https://home.example");
            // 设置微信分享
            shareService.getConfig().supportWXPlatform(this, "YOUR_WECHAT_APP_ID", shareUrl).setWXTitle("示例通");

            shareService.getConfig().supportWXCirclePlatform(this, "YOUR_WECHAT_APP_ID", shareUrl)
                    .setCircleTitle(shareTitle);
            // 设置QQ
            shareService.getConfig().supportQQPlatform(this, "YOUR_QQ_APP_ID", "http://www.baidu.com");
            // These platforms are removed after WeChat, WeChat circle and QQ are configured, so
            // only the remaining ones appear in the panel opened next.
            shareService.getConfig().removePlatform(SHARE_MEDIA.SINA);
            shareService.getConfig().removePlatform(SHARE_MEDIA.QZONE);
            shareService.getConfig().removePlatform(SHARE_MEDIA.DOUBAN);
            shareService.getConfig().removePlatform(SHARE_MEDIA.RENREN);
            shareService.getConfig().removePlatform(SHARE_MEDIA.QQ);

            shareService.openShare(this, false);
        } else {
            // 别人邀请好友
            if (app.userInfo.getTokenValue() == null || "".equals(app.userInfo.getTokenValue())) {
                // 未登录
                Intent loginGo = new Intent(this, LoginActivity.class);
                loginGo.putExtra("needSave", true);
                loginGo.putExtra("aimIndex", 13);
                startActivity(loginGo);
            } else {
                new RequestInviteData().execute();
            }
        }

    }

    private void showProgress() {
        // The isShowing checks make repeated show and hide calls harmless.
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void hideProgress() {
        // Skips dismissal once the activity is finishing.
        if (progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Reads every Intent extra the screen depends on, sets up the title bar buttons, configures
     * the WebView and starts the first load.
     */
    private void loadStartUrl() {

        Intent intent = getIntent();
        String startUrl = intent.getStringExtra("url");
        String id = intent.getStringExtra("id");
        String token = intent.getStringExtra("token");
        String title = intent.getStringExtra("title");
        String version = intent.getStringExtra("version");
        from = intent.getStringExtra("from");
        productCode = intent.getStringExtra("productcode");
        System.out.println("infowebview------productCode ===== " + productCode);
        isRegister = intent.getBooleanExtra("register", false);
        isProductTool = intent.getBooleanExtra("isProductTool", false);
        isRegisterFromSetting = intent.getBooleanExtra("isRegisterPageFromSetting", false);
        isConnectFundAccount = intent.getBooleanExtra("connectFundAccount", false);
        // 资讯详情中去朋友页面
        boolean from_info_detail = intent.getBooleanExtra("isInfo", false);
        // The share button shows only when "isInfo" is true; a non-empty "from" also swaps its
        // background to the invite-friend image.
        if (from_info_detail) {
            if (from != null && !"".equals(from)) {
                shareButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_invitefriend));
            }
            // 是邀请好友
            shareButton.setVisibility(View.VISIBLE);
        } else {
            // 否则是分享
            shareButton.setVisibility(View.INVISIBLE);
        }
        shareUrl = intent.getStringExtra("shareUrl");
        shareTitle = intent.getStringExtra("newstitle");

        // Two titles change the toolbar: one shows the filter button and hides search, the other
        // shows search and hides filter; any other title leaves both as the layout declares them.
        titleView.setText(title);
        if (title != null) {
            if ("示例理财".equals(title)) {
                filterButton.setVisibility(View.VISIBLE);
                searchButton.setVisibility(View.GONE);
            }
        }
        if (title != null) {
            if ("价值线".equals(title)) {
                searchButton.setVisibility(View.VISIBLE);
                filterButton.setVisibility(View.GONE);

            }
        }
        // Only the first non-empty extra among id, token and version is appended. Example: url
        // ".../detail.aspx?id=" with id "42" gives ".../detail.aspx?id=42"; with id empty and
        // token "abc" the token is appended instead.
        if (id != null && !id.equals("")) {
            startUrl = startUrl + id;
        } else if (token != null && !token.equals("")) {
            startUrl = startUrl + token;
        } else if (version != null && !("").equals(version)) {
            startUrl = startUrl + version;
        }
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        WebSettings webSettings = webView.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        /**
         * setSupportZoom：该函数的参数如果设置true，则WebView内置的缩放功能会开启。 同时，该缩放功能的使用，还取决于setBuiltInZoomControls(true);
         */
        webView.getSettings().setSupportZoom(true);
        // Page scripts reach the WebAppInterface methods through the global name "android".
        webView.addJavascriptInterface(new WebAppInterface(this), "android");
        // MyWebViewClient is the client left in place for the load below; it hides the progress
        // dialog and reveals the view.
        webView.setWebViewClient(new MyWebViewClient());

        webView.loadUrl(startUrl);
        // Taps request focus for the WebView; returning false leaves each touch to the WebView's
        // own handling.
        webView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                        // 如果是拖动效果或初次聚焦，将当前获得焦点
                        if (!v.hasFocus())
                            v.requestFocus();
                        break;
                }
                return false;
            }
        });

    }

    @Override
    protected void onDestroy() {
        // Matches the registration made in onCreate.
        if (smsReceiver != null) {
            unregisterReceiver(smsReceiver);
        }
        super.onDestroy();
        // Loads an empty page before destroy, and the field is then set to null, which the delayed
        // runnable in onPageFinished checks before touching the view.
        webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
        webView.destroy();
        webView = null;
        // Drops the entry that pay and payOnSale put in the registry.
        NewProductActivity.activityRegistry.remove("InfoWebViewActivity");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = true;
        // Handles only the first back press of a repeat. Outside product-tool and fund-account
        // screens, history is walked; there, it is walked only when canGoBackInside is set.
        // Anything else, including a back press with no history, goes to the default handling.
        if (webView.canGoBack() && event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0
                && !isProductTool && !isConnectFundAccount) {
            webView.goBack();
        } else if (canGoBackInside && webView.canGoBack() && event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            webView.goBack();
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    class MyWebViewClient extends WebViewClient {

        @Override
        public void onLoadResource(WebView view, String url) {

            super.onLoadResource(view, url);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

            // cancel stops the load that hit the certificate error, and the dialog is hidden
            // because onPageFinished may not follow.
            handler.cancel();
            hideProgress();
        }

        @Override
        public void onPageFinished(WebView view, String url) {

            super.onPageFinished(view, url);
            // The delay of 500 ms gives the page time to render before the spinner goes and the
            // view is shown; the runnable runs on the main thread because the Handler is created
            // there.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {

                    hideProgress();
                    if (webView != null) {
                        webView.setVisibility(View.VISIBLE);
                        webView.requestFocus();
                    }
                }
            }, 500);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(final WebView view, int errorCode, String description, String failingUrl) {

            // Covers the WebView's contents with an error layout that fills the parent; its reload
            // button clears the view, reloads, removes the layout and shows the spinner until the
            // next onPageFinished.
            final View errorLayout = layoutInflater.inflate(R.layout.error_layout, null);
            errorLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.FILL_PARENT));
            view.removeAllViews();
            view.addView(errorLayout);
            Button button = (Button) errorLayout.findViewById(R.id.reload);
            button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    view.clearView();
                    view.reload();
                    view.removeView(errorLayout);
                    showProgress();
                }
            });
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {

            super.onReceivedHttpAuthRequest(view, handler, host, realm);
        }

    }

    class WebAppInterface {
        Context mContext;
        private AlertDialog.Builder dialogBuilder = null;

        /**
         * Instantiate the interface and set the context
         */
        public WebAppInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void showDialog(String toast) {

            // parseJson returns null for input without "type" or for invalid JSON, and in that
            // case no dialog is shown.
            final WebInfoBean bean = parseJson(toast);
            if (bean != null) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        showBuilder(bean.getMessage(), bean.getType(), bean.getStatus(), bean.getCallback());
                    }
                });
            }
        }

        @JavascriptInterface
        public void returnMobile(String toast) {

            // The mobile number is saved in memory and in preferences before the dialog; pressing
            // OK in it opens TabHomeActivity and closes this screen.
            saveMobile(toast);
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    showOneBuilder("手机号绑定成功");
                }
            });
        }

        @JavascriptInterface
        public void useForFree(String activeInfo) {

            // Set before the login check, so when the login screen returns, onResume no longer
            // reloads the page.
            freeExpUsed = true;
            // A user id of 0 means no login: the login screen opens with request code 10, and
            // onActivityResult then calls AddCustomerExp if a user id is present. A logged-in user
            // gets the call right away.
            if (app.userInfo.getUserId() == 0) {
                Intent intent = new Intent();
                useFreeLogin(intent);
            } else {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        webView.loadUrl("javascript:AddCustomerExp(\"" + app.userInfo.getTokenValue() + "\")");
                    }
                });
            }
        }

        @JavascriptInterface
        public void connectFundAccount() {
            // Opens a second instance of this screen with "connectFundAccount" set, which makes
            // its back button close it instead of walking history; the URL carries the token, the
            // device mac id and the app version.
            fundAccountPending = true;
            Intent intent = new Intent();
            DeviceIdHelper deviceHelper = new DeviceIdHelper(InfoWebViewActivity.this);
            intent.putExtra("title", "关联远山账号");
            intent.putExtra("connectFundAccount", true);
            intent.putExtra("url", "https://broker.example/webtrade/app/android/login.jsp?KHT=1&ryhclienttoken="
                    + app.userInfo.getTokenValue() + "&ryhclientmacid=" + deviceHelper.getMacId()
                    + "&version=" + CommonUtils.getAppVersionName(InfoWebViewActivity.this));
            intent.setClass(InfoWebViewActivity.this, InfoWebViewActivity.class);
            startActivity(intent);
        }

        @JavascriptInterface
        public void pay(String PCODE, String PNAME, String FactPrice, String Price, String Time, String PImage) {

            // Registered so other screens can find this instance; onDestroy removes it.
            NewProductActivity.activityRegistry.put("InfoWebViewActivity", InfoWebViewActivity.this);
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            // Starts from the product passed in the launching Intent's "product" bundle, if any,
            // so fields the page does not send are kept; the six arguments then overwrite their
            // fields.
            Bundle bundleInfo = getIntent().getBundleExtra("product");
            ProductBean product = null;
            if (bundleInfo != null) {
                product = (ProductBean) bundleInfo.getSerializable("product");
            }
            if (product == null)
                product = new ProductBean();
            product.PCODE = PCODE;
            product.PNAME = PNAME;
            product.factPrice = FactPrice;
            product.Price = Price;
            product.Time = Time;
            product.PImage = PImage;
            bundle.putSerializable("product", product);
            intent.putExtra("product", bundle);
            // A user id of 0 sends the same Intent, product bundle included, to LoginActivity
            // through payLogin; otherwise it goes straight to CommitOrder.
            if (app.userInfo.getUserId() == 0) {
                payLogin(intent);
            } else {
                intent.setClass(InfoWebViewActivity.this, CommitOrder.class);
                startActivity(intent);
            }
        }

        @JavascriptInterface
        public void payOnSale(String pCODE, String pNAME, String factPrice, String price, String pImage,
                String month, String season, String halfyear, String year, String time) {

            NewProductActivity.activityRegistry.put("InfoWebViewActivity", InfoWebViewActivity.this);
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            Bundle bundleInfo = getIntent().getBundleExtra("product");
            ProductBean product = null;
            if (bundleInfo != null) {
                product = (ProductBean) bundleInfo.getSerializable("product");
            }
            if (product == null)
                product = new ProductBean();
            product.PCODE = pCODE;
            product.PNAME = pNAME;
            product.factPrice = factPrice;
            product.Price = price;
            product.Time = time;
            product.month = month;
            product.season = season;
            product.halfYear = halfyear;
            product.year = year;
            product.PImage = pImage;
            bundle.putSerializable("product", product);
            intent.putExtra("product", bundle);
            // Same flow as pay, but it also carries the month, season, half-year and year prices
            // and marks the order with "isDiscount".
            intent.putExtra("isDiscount", true);

            if (app.userInfo.getUserId() == 0) {
                payLogin(intent);
            } else {
                intent.setClass(InfoWebViewActivity.this, CommitOrder.class);
                startActivity(intent);
            }
        }

        @JavascriptInterface
        public void canBackInside(String activeInfo) {
            // Case-insensitive, so "TRUE" counts; any other text clears the flag.
            if (activeInfo.equalsIgnoreCase("true")) {
                canGoBackInside = true;
            } else {
                canGoBackInside = false;
            }
        }

        /**
         * Reuses the caller's Intent, so LoginActivity receives the product bundle along with
         * aimIndex 6.
         */
        private void payLogin(Intent intent) {
            intent.putExtra("needSave", true);
            intent.putExtra("aimIndex", 6);
            intent.setClass(InfoWebViewActivity.this, LoginActivity.class);
            startActivity(intent);
        }

        private void useFreeLogin(Intent intent) {
            intent.putExtra("needSave", true);
            intent.putExtra("aimIndex", 11);
            intent.setClass(InfoWebViewActivity.this, LoginActivity.class);
            // Request code 10; onActivityResult checks only the result code.
            startActivityForResult(intent, 10);
        }

        @JavascriptInterface
        public void kaihu() {
            // Creates the shared deviceHelper field on first use and reuses it afterwards.
            if (deviceHelper == null)
                deviceHelper = new DeviceIdHelper(InfoWebViewActivity.this);
            Intent intent = new Intent();
            intent.putExtra("title", "远山证券开户");
            intent.putExtra("url", "https://signup.example/open/android/m_introduce.aspx?ryhclienttoken="
                    + app.userInfo.getTokenValue() + "&version="
                    + CommonUtils.getAppVersionName(InfoWebViewActivity.this) + "&ryhclientmacid=" + deviceHelper.getMacId());
            intent.setClass(InfoWebViewActivity.this, KaihuWebViewActivity.class);
            startActivity(intent);
            // This screen is closed after the account-opening screen is started.
            InfoWebViewActivity.this.finish();
        }

        @JavascriptInterface
        public void call() {
            // Dials the same fixed number that SMSBroadcastReceiver accepts as a sender.
            DeviceIdHelper.callPhone(InfoWebViewActivity.this, "90000");
        }

        @JavascriptInterface
        public void invite() {
            // Posted to the main thread because inviteOrShare builds UI and may start an
            // AsyncTask.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    inviteOrShare();
                }
            });
        }

        @JavascriptInterface
        public void DrE() {

            // Resets the app's quotation list to a single entry before the chat opens; the role id
            // "6" is used as the Intent extra and, through clearNotification, as the notification
            // id to cancel.
            QLRYHAndroidApp.instance.clearQuotations();
            Quotations quo = new Quotations();
            quo.setBrokerID("1");
            quo.setRoleID("6");
            quo.setImageUrl("http://media.example/ybs/image/profile6.jpg");
            QLRYHAndroidApp.instance.addQuotation(quo);
            Intent intent = new Intent();
            intent.putExtra("RoleID", "6");
            clearNotification("6");
            intent.setClass(InfoWebViewActivity.this, Chat.class);
            startActivity(intent);
        }

        @JavascriptInterface
        public void dreList() {
            Intent intent = new Intent(InfoWebViewActivity.this, DrEActivity.class);
            startActivity(intent);
        }

        /**
         * Shows the detail button and binds it to the given URL; a later call replaces the
         * listener, so the button always opens the most recent URL.
         */
        @JavascriptInterface
        public void showShenguangDetail(final String url) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    shenguangDetailButton.setVisibility(View.VISIBLE);
                    shenguangDetailButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            webView.getSettings().setJavaScriptEnabled(true);
                            WebSettings webSettings = webView.getSettings();
                            webSettings.setUseWideViewPort(true);
                            webSettings.setLoadWithOverviewMode(true);
                            webView.getSettings().setSupportZoom(true);
                            webView.addJavascriptInterface(new WebAppInterface(InfoWebViewActivity.this),
                                    "android");
                            webView.setWebViewClient(new MyWebViewClient());
                            webView.loadUrl(url);
                        }
                    });
                }
            });

        }

        @JavascriptInterface
        public void trade(String transaction_code, String stockCode) {

            // Without a login, TradeQueryHelper is first prepared with the transaction code and
            // stock code, then LoginActivity opens with aimIndex 7 through fundLogin.
            if (app.userInfo.getUserId() == 0) {
                TradeQueryHelper.getInstance().initWithMode(app, transaction_code, stockCode, InfoWebViewActivity.this,
                        tztListener);

                fundLogin();

            } else {
                // The request is lines joined by CRLF, with key 4005 when the code is "0" and 4002
                // otherwise. Example: code "0", stock "000001", mobile M gives
                // "key=4005\r\nStockCode=000001\r\nMobileCode=M\r\n".
                String request = transaction_code.equals("0") ? "key=4005\r\n" + "StockCode=" + stockCode + "\r\n"
                        + "MobileCode=" + app.userInfo.getMobile() + "\r\n" : "key=4002\r\n" + "StockCode=" + stockCode
                        + "\r\n" + "MobileCode=" + app.userInfo.getMobile() + "\r\n";
                NotifyHandler.handleNotify(request, tztListener, InfoWebViewActivity.this);
            }
        }

        @JavascriptInterface
        public void changeTitle(final String title) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    titleView.setText(title);
                    // The back button hides for one title and shows for any other; a null title
                    // leaves its visibility as it was.
                    if (title != null) {
                        if ("示例理财".equals(title)) {
                            backButton.setVisibility(View.GONE);
                        } else {
                            backButton.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
        }

        @JavascriptInterface
        public void freeUseSuccessBuilder(final String message, final String status) {

            runOnUiThread(new Runnable() {

                @Override
                public void run() {
            if (dialogBuilder == null) {
                dialogBuilder = new AlertDialog.Builder(mContext);
                dialogBuilder.setTitle("提示");
                dialogBuilder.setMessage(message);

                // The button's label is the status text; pressing it calls PageLoad on the page
                // with the current token.
                dialogBuilder.setPositiveButton(status, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        InfoWebViewActivity.this.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                webView.loadUrl("javascript:PageLoad(\"" + app.userInfo.getTokenValue() + "\")");
                            }
                        });
                    }
                });
            }
            dialogBuilder.show();
            dialogBuilder = null;
                }
            });
        }

        @JavascriptInterface
        public void autoLogin(String userId, String token, String mobile, String usertype, String activeMode,
                String userName) {

            com.stock.data.UserInfo userInfo = new com.stock.data.UserInfo();
            userInfo.setActiveMode(activeMode);
            userInfo.setMobile(mobile);
            // A non-numeric userId throws NumberFormatException here, before anything is stored.
            userInfo.setUserId(Long.parseLong(userId));
            userInfo.setTokenValue(token);
            userInfo.setUsername(userName);
            userInfo.setUsertype(usertype);

            proccessLoginInfo(userInfo);
        }

        /**
         * 登陆之后保存登陆信息
         * 
         * @param userInfo
         */
        private void proccessLoginInfo(com.stock.data.UserInfo userInfo) {
            // Replaces app.userInfo with a new object rather than editing the existing one, clears
            // the tourist id and saves everything before choosing what to show next.
            app = (QLRYHAndroidApp) getApplicationContext();
            app.userInfo = new com.stock.data.UserInfo();
            app.userInfo.setUsername(userInfo.getUsername());
            app.userInfo.setUserId(userInfo.getUserId());
            app.userInfo.setTokenValue(userInfo.getTokenValue());
            app.userInfo.setUsertype(userInfo.getUsertype());
            app.userInfo.setMobile(userInfo.getMobile());
            app.userInfo.setActiveMode(userInfo.getActiveMode());
            // 游客身份Id置为空串
            app.userInfo.setTouristId("");
            saveUserInfo();
            TabHomeActivity.exiting = false;
            // Mode "2" shows a registration-success dialog that cannot be cancelled: OK opens
            // AccountSetting when the screen came from settings, then finishes. Modes "1" and "0"
            // open the phone-binding page in a new instance of this screen; other modes stop after
            // saving.
            if (app.userInfo.getActiveMode().equals("2")) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                if (dialogBuilder == null) {
                    dialogBuilder = new AlertDialog.Builder(mContext);
                    dialogBuilder.setCancelable(false);
                    dialogBuilder.setTitle("提示");
                    dialogBuilder.setMessage("注册成功");

                    dialogBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                        public void onClick(final DialogInterface dialog, final int whichButton) {

                            if (isRegisterFromSetting) {
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        Intent intent = new Intent();
                                        intent.setClass(InfoWebViewActivity.this, AccountSetting.class);
                                        startActivity(intent);
                                    }
                                });
                            }
                            finish();
                        }
                    });
                }
                dialogBuilder.show();

                dialogBuilder = null;
                    }
                });
            } else if (app.userInfo.getActiveMode().equals("1") || app.userInfo.getActiveMode().equals("0")) {
                Intent intent = new Intent();
                intent.putExtra("title", "绑定手机号");
                intent.putExtra("url", "https://signup.example/userReg/android/VerifyPhone.aspx?ryhclienttoken="
                        + app.userInfo.getTokenValue());
                intent.setClass(InfoWebViewActivity.this, InfoWebViewActivity.class);
                startActivity(intent);
            }
        }

        private void showOneBuilder(String message) {

            // Pressing OK opens TabHomeActivity and finishes this screen.
            if (dialogBuilder == null) {
                dialogBuilder = new AlertDialog.Builder(mContext);
                dialogBuilder.setTitle("提示");
                dialogBuilder.setMessage(message);

                dialogBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {

                        Intent intent = new Intent();
                        intent.setClass(InfoWebViewActivity.this, TabHomeActivity.class);
                        startActivity(intent);
                        InfoWebViewActivity.this.finish();
                    }
                });
            }
            dialogBuilder.show();
            dialogBuilder = null;
        }

        private void saveMobile(String mobile) {

            app.userInfo.setMobile(mobile);
            // Mode 0 is MODE_PRIVATE; commit writes synchronously.
            SharedPreferences userInfo = getSharedPreferences("UserInfo", 0);
            if (userInfo != null) {
                SharedPreferences.Editor editor = userInfo.edit();
                editor.putString("mobile", app.userInfo.getMobile());
                editor.commit();

            }
        }

        private String getUserAccountState() {

            String AccountState = "1";
            // Returns "0" for a "tradeuser" account and "1" for any other type.
            if (app.userInfo.getUsertype().equals("tradeuser")) {// 满足登录账户和交易帐户查询
                AccountState = "0";
            }
            return AccountState;
        }

        private void fundLogin() {
            Intent intent = new Intent();
            intent.putExtra("needSave", true);
            intent.putExtra("aimIndex", 7);
            intent.setClass(InfoWebViewActivity.this, LoginActivity.class);
            startActivity(intent);
        }

        /**
         * On OK, status "success" finishes the screen, first opening LoginActivity with aimIndex 2
         * when it came from settings. Status "check" calls setMessageHandler on the page when
         * callback is "true", and when it is "false" only outside register pages.
         */
        private void showBuilder(String message, final int type, final String status, final String callback) {

            // 已经创建过对话框时不再重复创建
            if (dialogBuilder == null) {

                dialogBuilder = new AlertDialog.Builder(mContext);
                dialogBuilder.setTitle("提示");
                dialogBuilder.setMessage(message);

                dialogBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    public void onClick(final DialogInterface dialog, final int whichButton) {

                        dialog.cancel();
                        if (status.equals("success")) {
                            if (isRegisterFromSetting) {
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        Intent intent = new Intent();
                                        intent.putExtra("needSave", false);
                                        intent.putExtra("aimIndex", 2);
                                        intent.setClass(InfoWebViewActivity.this, LoginActivity.class);
                                        startActivity(intent);
                                    }
                                });
                            }
                            finish();
                        } else if (status.equals("check") && callback.equals("false") && !isRegister
                                && !isRegisterFromSetting) {
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    webView.loadUrl("javascript:setMessageHandler()");
                                }
                            });

                        } else if (status.equals("check") && callback.equals("true")) {
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    webView.loadUrl("javascript:setMessageHandler()");
                                }
                            });
                        }
                    }
                });

                // Only type 2 adds a cancel button; other types show OK alone.
                if (type == 2) {
                    dialogBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int whichButton) {
                            dialog.cancel();
                        }
                    });
                }
                // The dialog is shown only while the activity is not finishing.
                if (!InfoWebViewActivity.this.isFinishing()) {
                    dialogBuilder.show();
                    dialogBuilder = null;
                }
            }
        }

        private WebInfoBean parseJson(String json) {

            WebInfoBean webInfoBean = null;
            try {
                JSONObject jsonObject = new JSONObject(json);

                // A missing or null "type" yields null. Example:
                // {"type":"2","message":"m","status":"check","callback":"true"} gives a bean of
                // type 2. If a later field is missing, getString throws and the catch returns the
                // bean with only the earlier fields set.
                if (jsonObject.isNull("type")) {
                    webInfoBean = null;
                } else {
                    webInfoBean = new WebInfoBean();
                    webInfoBean.setType(Integer.parseInt(jsonObject.getString("type")));
                    webInfoBean.setMessage(jsonObject.getString("message"));
                    webInfoBean.setStatus(jsonObject.getString("status"));
                    webInfoBean.setCallback(jsonObject.getString("callback"));
                }
            } catch (JSONException e) {

                e.printStackTrace();
            }
            return webInfoBean;
        }

        @JavascriptInterface
        public void replaceToken(String token) {

            // Null or empty tokens are ignored; any other token marks the user as "tradeuser" and
            // is saved.
            if (token == null || "".equals(token))
                return;
            app = (QLRYHAndroidApp) getApplicationContext();
            app.userInfo.setTokenValue(token);
            app.userInfo.setUsertype("tradeuser");
            saveUserInfo();
        }

        private void saveUserInfo() {

            // Writes the keys read elsewhere under the "UserInfo" file; the tourist id is always
            // stored as empty.
            SharedPreferences userInfo = getSharedPreferences("UserInfo", 0);
            if (userInfo != null) {
                SharedPreferences.Editor editor = userInfo.edit();
                editor.putString("username", app.userInfo.getUsername());
                editor.putString("token", app.userInfo.getTokenValue());
                editor.putString("usertype", app.userInfo.getUsertype());
                editor.putLong("userId", app.userInfo.getUserId());
                // 游客ID置为空串
                editor.putString("touristId", "");
                // After a restart the active mode is unknown, so the restored mobile is kept.
                if (app.userInfo.getActiveMode() == null || app.userInfo.getActiveMode().equals("2"))
                    editor.putString("mobile", app.userInfo.getMobile());
                else
                    editor.putString("mobile", "");
                editor.commit();
            }
            // Any exception from the session update is swallowed, so the preference write above
            // still stands.
            try {
                SessionManager.getInstance().setToken(app.userInfo.getTokenValue());
            } catch (Exception e) {
            }
        }
    }

    /**
     * 请求邀请数据
     */
    class RequestInviteData extends AsyncTask<Void, Void, Void> {
        /**
         * The progress dialog opens here on the main thread; it is closed by messageHandler when
         * the result arrives, not in onPostExecute.
         */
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
        protected Void doInBackground(Void... arg0) {
            // Sends the current token and the productCode read in loadStartUrl; the result reaches
            // messageHandler through inviteCallback.
            inviteManager.queryInvite(app.userInfo.getTokenValue(), productCode, inviteCallback);
            return null;
        }
    }

    @Override
    public void onNotify(String request, int channelId, Activity activity) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Switches on the result code, not the request code, so any screen that returns result 1
        // triggers the AddCustomerExp call when a user id is present.
        switch (resultCode) {
            case 1:
                if (app.userInfo.getUserId() != 0)
                    webView.loadUrl("javascript:AddCustomerExp(\"" + app.userInfo.getTokenValue() + "\")");
                break;
            default:
                break;
        }
    }

    private void clearNotification(String roleID) {

        // The role id must be numeric text, or parseInt throws NumberFormatException.
        int notifyID = Integer.parseInt(roleID);
        Notifier.cancelNotification(notifyID);
    }

    /**
     * Reads each message in the SMS broadcast and, for a message from the fixed sender that
     * contains the registration-code phrase, passes the code to the page through signReturn.
     */
    public class SMSBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            Log.i("InfoWebViewActivity", "onReceive()");
            if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
                // Each entry in "pdus" is the raw bytes of one message part, decoded below.
                Object[] pdus = (Object[]) intent.getExtras().get("pdus");
                for (Object pdu : pdus) {
                    SmsMessage message = SmsMessage.createFromPdu((byte[]) pdu);
                    // 发件人的电话号码
                    String sender = message.getOriginatingAddress();
                    String content = message.getMessageBody();
                    Log.i("InfoWebViewActivity", "onReceive(), sender = " + sender);

                    // Only messages from the same number dialled by call() are considered.
                    if (sender.equals("90000")) {

                        Log.i("InfoWebViewActivity", "smsContent received");
                        if (content != null && content.contains("示例网的注册验证码")) {
                            /*************** 取出短信中的验证码 ****************/
                            // 短信内容
                            String sms_content = content;
                            // 验证码位于全角冒号之后，取其后四位
                            String Str_vertify = sms_content.substring(sms_content.indexOf("：") + 1,
                                    sms_content.indexOf("：") + 5);

                            // Example: a body with "：1234，" after the phrase gives indexOf at the
                            // colon, and substring yields "1234". With no full-width colon,
                            // indexOf returns -1 and the first four characters are taken.
                            if (Str_vertify != null && 4 == Str_vertify.length()) {
                                webView.loadUrl("javascript:signReturn(\"" + Str_vertify + "\")");
                            }
                        }
                    }
                }
            }
        }
    }
}
