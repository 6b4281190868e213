/*
 * Shows a prompt to logged-in users who are not of type "tradeuser", with two tappable texts: one
 * opens a web page for linking an account, the other runs a short network check before calling
 * openKaihu. The check shows a blocking progress dialog, deletes any old test.jpg, starts
 * DownloadThread to fetch a test image and schedules CountdownTask on the shared Timer. About two
 * seconds later the task looks for the saved file and either calls openKaihu or posts a warning
 * dialog through the Handler. The Timer is created in initViews, recreated on attach, and
 * cancelled and nulled on detach, so a tap while detached schedules no check.
 */
package com.stock.ui.exclusive;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.QL.QLRYHAndroid.QLRYHAndroidApp;
import com.QL.QLRYHAndroid.R;
import com.stock.api.FileDownloader;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.stock.ui.accountset.LoginActivity;
import com.stock.ui.kaihu.KaihuWebViewActivity;
import com.stock.ui.zixun.InfoWebViewActivity;
import com.stock.utils.CommonUtils;
import com.stock.utils.DeviceIdHelper;
import com.stock.utils.file.FileUtil;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The layout inflated into this view must contain the ids kaihu, bind_tips and connectFundAccount,
 * because initViews casts each lookup to TextView and setListeners calls methods on them without
 * null checks.
 */
public class CustomBindView extends LinearLayout {

    /**
     * Taken from the application context in initViews; its userInfo decides visibility and
     * supplies the token placed in both web URLs.
     */
    QLRYHAndroidApp app;

    /**
     * Used for resources, system services, dialogs and startActivity, so it has to be a context
     * that can show dialogs, such as an Activity.
     */
    Context context;

    private TextView kaihuView;
    private TextView bindTipsView;
    /**
     * A daemon Timer, so a pending check never keeps the process alive; it is null between
     * onDetachedFromWindow and the next onAttachedToWindow.
     */
    Timer timer;
    /**
     * Holds the most recent check so that the next tap can cancel it before scheduling a new one,
     * leaving one pending check at a time.
     */
    CountdownTask countdownTask;
    /**
     * Built in initViews on the thread that constructs the view, normally the UI thread, which is
     * where CountdownTask's posted dialog then runs.
     */
    Handler handler;
    private ProgressDialog progressDialog;
    private TextView connectFundAccountView;

    /**
     * All three constructors inflate first, then initViews, then setListeners; the lookups in
     * initViews only find children after inflation, and the listeners need those lookups.
     */
    public CustomBindView(Context context) {
        super(context);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.bind_account_view, this,
                true);
        initViews();
        setListeners();
    }

    public CustomBindView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.bind_account_view, this,
                true);
        initViews();
        setListeners();
    }

    public CustomBindView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.bind_account_view, this,
                true);
        initViews();
        setListeners();
    }

    /**
     * Same rule initViews applies at construction, callable again after the user's state changes:
     * a usertype of "tradeuser" or a userId of 0 hides the view; for example, usertype "normal"
     * with userId 42 shows it.
     */
    public void refreshVisibility() {
        if (app.userInfo.getUsertype().equals("tradeuser")) {
            setVisibility(View.GONE);
        } else {
            if (app.userInfo.getUserId() == 0) {
                setVisibility(View.GONE);
            } else {
                setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Only indexes 0 and 3 change the tip text, each to its own string resource; any other index
     * leaves the current text as it was.
     */
    public void updateBindTips(int fromIndex) {
        switch (fromIndex) {
            case 0:
                bindTipsView.setText(context.getResources().getString(
                        R.string.bind_chicang));
                break;
            case 3:
                bindTipsView.setText(context.getResources().getString(
                        R.string.bind_fenghuotai));
                break;

            default:
                break;
        }
    }

    /**
     * Besides finding the child views, this sets the initial visibility with the same checks as
     * refreshVisibility.
     */
    private void initViews() {
        app = (QLRYHAndroidApp) context.getApplicationContext();
        handler = new Handler();
        timer = new Timer(true);
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("请稍候...");
        kaihuView = (TextView) findViewById(R.id.kaihu);
        bindTipsView = (TextView) findViewById(R.id.bind_tips);
        connectFundAccountView = (TextView) findViewById(R.id.connectFundAccount);
        if (app.userInfo.getUsertype().equals("tradeuser")) {
            setVisibility(View.GONE);
        } else {
            if (app.userInfo.getUserId() == 0) {
                setVisibility(View.GONE);
            } else {
                setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The isShowing guard keeps a second tap from showing the dialog again, and making it
     * non-cancelable keeps the user waiting until CountdownTask dismisses it.
     */
    private void showProgress() {
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }
    }

    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Restores the Timer that onDetachedFromWindow released, so taps after re-attaching schedule
     * checks again.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (timer == null) {
            timer = new Timer(true);
        }
    }

    /**
     * Cancelling the Timer drops any pending CountdownTask, so no check or dialog fires for a view
     * that has left the window.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        countdownTask = null;
    }

    private void setListeners() {
        kaihuView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ConnectivityManager connMgr = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                // A null result means no active network and falls through to the warning dialog in
                // the outer else.
                NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
                if (networkInfo != null) {
                    // Slow mobile networks get a warning; others run a download test first
                    if (networkInfo.getSubtype() != TelephonyManager.NETWORK_TYPE_GPRS
                            && networkInfo.getSubtype() != TelephonyManager.NETWORK_TYPE_EDGE
                            && networkInfo.getSubtype() != TelephonyManager.NETWORK_TYPE_CDMA) {
                        // Any other subtype, including a Wi-Fi connection, takes this path: the
                        // progress dialog stays up until CountdownTask's second tick dismisses it.
                        showProgress();
                        try {
                            // An old test.jpg is removed first so the later exists() check only
                            // sees a file saved by this tap's download; any failure here is
                            // ignored.
                            File targetFile = new File(QLRYHAndroidApp.instance.getPicDir()+File.separator+"test.jpg");
                            if(targetFile.exists()){
                                targetFile.delete();
                            }
                        } catch (Exception e) {
                        }
                        if (timer != null) {
                            if (countdownTask != null) {
                                countdownTask.cancel();
                            }
                            countdownTask = new CountdownTask();
                            // First run after 1000 ms, then every 1000 ms; remaining drops 2 to 1
                            // to 0, so the file check happens on the second run, about 2 seconds
                            // after the tap.
                            timer.schedule(countdownTask, 1000, 1000);
                        }
                        // The download runs on its own and the countdown does not wait for it: if
                        // saving test.jpg takes longer than about 2 seconds, the check finds no
                        // file and warns.
                        new DownloadThread().start();
                    } else {
                        // For the listed slow mobile subtypes the test is skipped: the negative
                        // button still continues to openKaihu, while the positive button only
                        // closes the dialog.
                        new AlertDialog.Builder(context)
                                .setTitle("建议")
                                .setMessage(
                                        "当前网络环境差，强烈建议您到稳定的wifi环境下继续操作，或使用电脑登录网站（broker.example）开户")
                                .setNegativeButton("继续开户",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                dialog.cancel();
                                                openKaihu();
                                            }
                                        })
                                .setPositiveButton("知道了",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                dialog.cancel();
                                            }
                                        }).show();
                    }

                } else {
                    // Same choice as on slow networks: continue to openKaihu anyway or just close.
                    new AlertDialog.Builder(context)
                            .setTitle("建议")
                            .setMessage(
                                    "当前网络环境差，强烈建议您到稳定的wifi环境下继续操作，或使用电脑登录网站（broker.example）开户")
                            .setNegativeButton("继续开户",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            dialog.cancel();
                                            openKaihu();
                                        }
                                    })
                            .setPositiveButton("知道了",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            dialog.cancel();
                                        }
                                    }).show();
                }

            }
        });
        connectFundAccountView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                openConnectFundAccount();
            }
        });
    }

    /**
     * The token, device id and app version are appended to the query string as they are, and the
     * extra connectFundAccount=true is passed to InfoWebViewActivity together with the title and
     * URL.
     */
    private void openConnectFundAccount() {
        Intent intent = new Intent();
        DeviceIdHelper dih = new DeviceIdHelper(context);
        intent.putExtra("title", "关联示例账号");
        intent.putExtra("connectFundAccount", true);
        intent.putExtra("url",
                "https://trade.broker.example/webtrade/app/android/login.jsp?KHT=1"
                        + "&ryhclienttoken=" + app.userInfo.getTokenValue()
                        + "&ryhclientmacid=" + dih.getDeviceId() + "&version="
                        + CommonUtils.getAppVersionName(context));
        intent.setClass(context, InfoWebViewActivity.class);
        context.startActivity(intent);
    }

    /**
     * A nonzero userId opens KaihuWebViewActivity with a URL carrying token, version and device
     * id; userId 0 opens LoginActivity with needSave=true and aimIndex=3 instead.
     */
    private void openKaihu() {
        if (app.userInfo.getUserId() != 0) {
            DeviceIdHelper dih = new DeviceIdHelper(context);
            Intent intent = new Intent();
            intent.putExtra("title", "示例证券开户");
            intent.putExtra("url",
                    "https://reg.broker.example/open/android/m_introduce.aspx?"
                            + "ryhclienttoken=" + app.userInfo.getTokenValue()
                            + "&version="
                            + CommonUtils.getAppVersionName(context)
                            + "&ryhclientmacid=" + dih.getDeviceId());
            intent.setClass(context, KaihuWebViewActivity.class);
            context.startActivity(intent);
        } else {
            Intent intent = new Intent();
            intent.putExtra("needSave", true);
            intent.putExtra("aimIndex", 3);
            intent.setClass(context, LoginActivity.class);
            context.startActivity(intent);
        }
    }

    // After two ticks, checks whether the test image arrived and opens the account page or warns
    class CountdownTask extends TimerTask {
        /**
         * Counts 2, 1, 0 and checks at 0, on the second tick, then cancels itself.
         */
        private int remaining = 2;

        @Override
        public void run() {
            remaining -= 1;
            if (remaining == 0) {
                // Stops further runs, so after this second run the task never fires again.
                cancel();
                dismissProgress();
                try {
                    boolean downloaded = false;
                    try {
                        File targetFile = new File(QLRYHAndroidApp.instance.getPicDir()+File.separator+"test.jpg");
                        downloaded = targetFile.exists();
                        if(downloaded){
                            // The file is present, so openKaihu starts the next screen directly
                            // from this timer run.
                            openKaihu();
                        }
                    } catch (Exception e) {
                        // Any failure while checking the file counts as no download, which leads
                        // to the warning below.
                        downloaded = false;
                    }
                    if(!downloaded){

                        // The dialog is posted to the Handler so that it is built and shown on the
                        // thread that created the view rather than on the Timer thread.
                        handler.post(new Runnable() {
                            public void run() {
                                new AlertDialog.Builder(context)
                                        .setTitle("建议")
                                        .setMessage(
                                                "当前网络环境差，强烈建议您到稳定的wifi环境下继续操作，或使用电脑登录网站（broker.example）开户")
                                        .setNegativeButton("继续开户",
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(
                                                            DialogInterface dialog,
                                                            int which) {
                                                        dialog.cancel();
                                                        openKaihu();
                                                    }
                                                })
                                        .setPositiveButton("知道了",
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(
                                                            DialogInterface dialog,
                                                            int which) {
                                                        dialog.cancel();
                                                    }
                                                }).show();

                            }
                        });
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Started once per check from the kaihu listener; FileDownloader.download receives the URL, a
     * null second argument and a handler whose onSuccess saves the image.
     */
    class DownloadThread extends Thread {

        @Override
        public void run() {
            // Accepted content types handed to BinaryHttpResponseHandler.
            final String[] contentType = new String[] { "image/png",
                    "image/jpeg" };
            String url = "http://reg.broker.example/red5/2014/download/ts.jpg";
            FileDownloader.download(
                    url,
                    null,
                    new BinaryHttpResponseHandler(contentType) {
                        @Override
                        public void onSuccess(byte[] data) {
                            // Calls the parent handler first, then saves the bytes as test.jpg,
                            // the name CountdownTask looks for in getPicDir().
                            super.onSuccess(data);
                            System.out.println("成功下载");
                            if (data != null) {
                                // BitmapFactory.decodeByteArray returns null when the bytes cannot
                                // be decoded; the result goes to FileUtil.saveBitmap either way.
                                Bitmap stockPhotoFromSosoMine = BitmapFactory
                                        .decodeByteArray(data, 0, data.length);
                                try {
                                    FileUtil.saveBitmap(
                                            stockPhotoFromSosoMine, "test.jpg");
                                } catch (IOException e) {
                                    // The error is only printed; with no file written, the
                                    // countdown check then shows the warning dialog.
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
        }
    }
}
