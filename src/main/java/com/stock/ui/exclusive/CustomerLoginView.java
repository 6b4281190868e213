/*
 * Shows login, register, account-linking and kaihu entries, and only while no user is logged in
 * (userId 0). Login, register and linking each open an activity directly; linking goes to
 * LoginActivity with aimIndex 12. The kaihu entry runs the same timed check as the bind view: it
 * shows a progress dialog, deletes test.jpg, starts DownloadThread and schedules CountdownTask.
 * Two seconds later the task calls openKaihu if the image was saved, or else posts a warning
 * dialog through the Handler. Timer, Handler, progress dialog and current task are fields shared
 * by the listeners and the inner classes.
 */
package com.stock.ui.exclusive;

import android.app.Activity;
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
import android.widget.Button;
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
 * The inflated login_view must supply the ids login, register, kaihu, divider and
 * connectFundAccount; the three text views are public so the code holding this view can reach
 * them.
 */
public class CustomerLoginView extends LinearLayout {

    /**
     * Used to build dialogs, to start activities and, in openRegister, cast to Activity, so it has
     * to be an Activity context.
     */
    Context context;

    private Button loginButton;
    private Button registerButton;
    QLRYHAndroidApp app;
    public TextView kaihuView;
    /**
     * A daemon Timer created in initViews, which drives the two-tick check after a kaihu tap.
     */
    Timer timer;
    Handler handler;
    private ProgressDialog progressDialog;
    /**
     * Cancelled and replaced on each qualifying kaihu tap, so an earlier check cannot also fire.
     */
    CountdownTask countdownTask;
    public TextView connectFundAccountView;
    public TextView dividerView;

    /**
     * Each constructor inflates, then finds views in initViews, then attaches listeners; changing
     * that order makes the lookups or the listener setup fail.
     */
    public CustomerLoginView(Context context) {
        super(context);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.login_view, this, true);
        initViews();
        setListeners();
    }

    public CustomerLoginView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.login_view, this, true);
        initViews();
        setListeners();
    }

    public CustomerLoginView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.login_view, this, true);
        initViews();
        setListeners();
    }

    /**
     * The reverse of the bind view's rule: any nonzero userId hides this view, and userId 0 shows
     * it.
     */
    public void refreshVisibility() {
        if (app.userInfo.getUserId() != 0) {
            setVisibility(View.GONE);
        } else {
            setVisibility(View.VISIBLE);
        }
    }

    /**
     * Also applies the same visibility rule as refreshVisibility once, at construction.
     */
    private void initViews() {
        app = (QLRYHAndroidApp) context.getApplicationContext();
        handler = new Handler();
        // Daemon thread, so a scheduled check does not hold the process open.
        timer = new Timer(true);
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("请稍候...");
        loginButton = (Button) findViewById(R.id.login);
        registerButton = (Button) findViewById(R.id.register);
        kaihuView = (TextView) findViewById(R.id.kaihu);
        dividerView = (TextView) findViewById(R.id.divider);
        connectFundAccountView = (TextView) findViewById(R.id.connectFundAccount);
        if (app.userInfo.getUserId() != 0) {
            setVisibility(View.GONE);
        } else {
            setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shown only when not already showing, and not cancelable, so it stays up until the countdown
     * dismisses it.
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
     * Login, register and connectFundAccount each open an activity directly; only the kaihu text
     * runs the network check first.
     */
    private void setListeners() {
        loginButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openLogin();
            }
        });
        registerButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openRegister();
            }
        });
        kaihuView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ConnectivityManager connMgr = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
                // With no active network the code skips the test and goes straight to the warning
                // dialog in the else branch.
                if (networkInfo != null) {
                    // Slow mobile networks get a warning; others run a download test first
                    if (networkInfo.getSubtype() != TelephonyManager.NETWORK_TYPE_GPRS
                            && networkInfo.getSubtype() != TelephonyManager.NETWORK_TYPE_EDGE
                            && networkInfo.getSubtype() != TelephonyManager.NETWORK_TYPE_CDMA) {
                        showProgress();
                        try {
                            // Deleting the old test.jpg makes the later existence check reflect
                            // only the download started by this tap; failures are swallowed.
                            File targetFile = new File(QLRYHAndroidApp.instance.getPicDir()+File.separator+"test.jpg");
                            if(targetFile.exists()){
                                targetFile.delete();
                            }
                        } catch (Exception e) {
                        }
                        // The task is only scheduled while the Timer exists; it fires at 1000 ms
                        // and then every 1000 ms, and makes its decision on the second run.
                        if (timer != null) {
                            if (countdownTask != null) {
                                countdownTask.cancel();
                            }
                            countdownTask = new CountdownTask();
                            timer.schedule(countdownTask, 1000, 1000);
                        }
                        // Started after scheduling; the countdown's check does not wait for this
                        // thread to finish.
                        new DownloadThread().start();
                    } else {
                        // On the slow mobile subtypes listed above, no test runs: the negative
                        // button calls openKaihu anyway and the positive one only closes.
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
                    // Same two choices as on a slow mobile network.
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
                openConnectLogin();
            }
        });
    }

    private void openRegister() {
        // Hides the keyboard through the Activity before leaving; the registration URL is built by
        // CommonUtils from the context.
        CommonUtils.hideKeyboard((Activity) context);
        Intent intent = new Intent();
        intent.putExtra("url", CommonUtils.buildRegistrationUrl(context));
        intent.putExtra("title", "注册");
        intent.setClass(context, InfoWebViewActivity.class);
        context.startActivity(intent);
    }

    /**
     * needSave=true is passed with no aimIndex, unlike openConnectLogin and the logged-out branch
     * of openKaihu.
     */
    private void openLogin() {
        Intent intent = new Intent();
        intent.putExtra("needSave", true);
        intent.setClass(context, LoginActivity.class);
        context.startActivity(intent);
    }

    /**
     * Goes through LoginActivity with aimIndex 12.
     */
    private void openConnectLogin() {
        Intent intent = new Intent();
        intent.putExtra("needSave", true);
        intent.putExtra("aimIndex", 12);
        intent.setClass(context, LoginActivity.class);
        context.startActivity(intent);
    }

    /**
     * Only a nonzero userId reaches KaihuWebViewActivity with token, version and device id in the
     * URL; userId 0 sends the user to LoginActivity with aimIndex 3.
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
         * Goes 2, 1, 0, so the file check runs once, at the second tick, and the task then cancels
         * itself.
         */
        private int remaining = 2;

        @Override
        public void run() {
            remaining -= 1;
            if (remaining == 0) {
                // Cancels itself right away so the check and any dialog happen only once.
                cancel();
                // The progress dialog closes whether or not the file arrived.
                dismissProgress();
                try {
                    boolean downloaded = false;
                    try {
                        File targetFile = new File(QLRYHAndroidApp.instance.getPicDir()+File.separator+"test.jpg");
                        downloaded = targetFile.exists();
                        if(downloaded){
                            // A saved file counts as proof the network is fast enough, so
                            // openKaihu is called with no further prompt.
                            openKaihu();
                        }
                    } catch (Exception e) {
                        // An exception during the check is treated like a missing file.
                        downloaded = false;
                    }
                    if(!downloaded){

                        // Posted to the Handler so the dialog is shown on the thread that built
                        // this view instead of the Timer thread.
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
     * Performs the test download off the UI thread; the file it saves is what CountdownTask checks
     * for.
     */
    class DownloadThread extends Thread {

        @Override
        public void run() {
            // Content types handed to BinaryHttpResponseHandler.
            final String[] contentType = new String[] { "image/png",
                    "image/jpeg" };
            // A fixed test image; its bytes are decoded and written back out as test.jpg.
            String url = "http://reg.broker.example/red5/2014/download/ts.jpg";
            FileDownloader.download(
                    url,
                    null,
                    new BinaryHttpResponseHandler(contentType) {
                        @Override
                        public void onSuccess(byte[] data) {
                            // The parent handler runs first; the save below only happens when data
                            // is not null.
                            super.onSuccess(data);
                            System.out.println("成功下载");
                            if (data != null) {
                                // decodeByteArray yields null for bytes it cannot decode; the
                                // result is still passed to saveBitmap.
                                Bitmap stockPhotoFromSosoMine = BitmapFactory
                                        .decodeByteArray(data, 0, data.length);
                                try {
                                    FileUtil.saveBitmap(
                                            stockPhotoFromSosoMine, "test.jpg");
                                } catch (IOException e) {
                                    // A failed save is only printed, so the countdown later finds
                                    // no file and shows the warning.
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
        }
    }
}
