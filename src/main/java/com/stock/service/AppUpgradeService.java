/*
 * Downloads an upgrade APK into the app's update directory and opens the system installer for it,
 * reporting progress in a notification with id 0. onStartCommand reads the URL and version from
 * the intent. If external storage is mounted and a file named after the version already passes
 * isApkValid, it installs that file and stops. Otherwise it posts the first notification and runs
 * DownloadTask on a new thread, which downloads the file, checks it, and sends message 0 (success)
 * or 1 (failure) to the handler. The handler updates the notification, installs on success, and
 * stops the service in both cases.
 */
package com.stock.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import com.QL.QLRYHAndroid.QLRYHAndroidApp;
import com.QL.QLRYHAndroid.R;
import com.stock.ui.accountset.AboutUsActivity;
import com.stock.utils.SdCardNotFoundException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

/**
 * APP升级
 */
public class AppUpgradeService extends Service{

	private String downloadUrl;
	/**
	 * Holds the version code that AboutUsActivity passes as a string, and it becomes the APK file
	 * name.
	 */
	private String appVersion;
	
	private File downloadDir = null;	// 下载目录
	private File apkFile = null;		// 升级包文件
	
	private NotificationManager notificationManager = null;
	private Notification notification = null;
	private Intent notifyIntent = null;
	private PendingIntent pendingIntent = null;
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		downloadUrl = intent.getStringExtra("downloadUrl");
		appVersion = intent.getStringExtra("version");
		
		// 创建下载目录
		if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
			try {
				downloadDir = new File(QLRYHAndroidApp.instance.getUpdateDir());
			} catch (SdCardNotFoundException e) {
				e.printStackTrace();
			};	
				
			// For a version of "25" this gives "<updateDir>/25.apk", so a later request for the
			// same version finds the same file.
			apkFile = new File(downloadDir.getPath(), appVersion + ".apk");
			if (downloadDir.exists()) {
				// 校验本地是否存在对应版本的apk升级包，若有则安装，不再重新下载
				// Reuse needs an archive PackageManager can parse that is signed with exactly the
				// installed app's signatures.
				if (apkFile.exists() && apkFile.isFile() && isApkValid(apkFile.getPath())) {
					installApk(apkFile);
					stopSelf();
					// Returns early so that no notification or download thread is created when an
					// existing package is reused.
					return super.onStartCommand(intent, flags, startId);
				}
			}
		}
		
		// 显示notification
		notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);  
		notification = new Notification();
		notifyIntent = new Intent(AppUpgradeService.this, AboutUsActivity.class);
		pendingIntent = PendingIntent.getActivity(AppUpgradeService.this, 0, notifyIntent, 0);
		notification.icon = R.drawable.icon;
		notification.tickerText = "开始下载";
		// The first notification shows "0%" and opens AboutUsActivity when tapped.
		setLatestEventInfo(notification, "融易汇", "0%", pendingIntent);
		notificationManager.notify(0, notification);
			
		// 开启线程下载
		Thread downLoadThread = new Thread(new DownloadTask());
		downLoadThread.start();
		
		return super.onStartCommand(intent, flags, startId);
	}
	
	/**
	 * 校验apk文件
	 * 
	 * @param path
	 * @return
	 */
	public boolean isApkValid(String path) {
		boolean flag = false;
		try {
			PackageManager pm = getPackageManager();
			// getPackageArchiveInfo returns null for a file it cannot parse, and that makes the
			// check fail without throwing.
			PackageInfo info = pm.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES | PackageManager.GET_SIGNATURES);
			if (info != null && matchesInstalledSignatures(info)) {
				flag = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}
	
	/**
	 * 校验apk签名与当前已安装应用的签名一致
	 */
	private boolean matchesInstalledSignatures(PackageInfo archiveInfo) throws PackageManager.NameNotFoundException {
		if (archiveInfo.signatures == null || archiveInfo.signatures.length == 0) {
			return false;
		}
		PackageInfo installed = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
		if (installed.signatures == null || installed.signatures.length == 0) {
			return false;
		}
		// The two sets must be equal, so signature order does not matter. An archive holding more
		// or fewer signatures than the installed app fails.
		return new HashSet<Signature>(Arrays.asList(installed.signatures))
				.equals(new HashSet<Signature>(Arrays.asList(archiveInfo.signatures)));
	}
	
	/**
	 * 安装apk文件
	 * 
	 * @param file
	 */
	public void installApk(File file) {
		Uri uri = Uri.fromFile(file);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");   
		startActivity(intent);
	}

	/**
	 * The notification's title, text and tap target (Notification.setLatestEventInfo is gone from
	 * the platform).
	 */
	private void setLatestEventInfo(Notification n, CharSequence title, CharSequence text, PendingIntent intent) {
		// Only fills in the notification fields; nothing appears until the caller calls notify
		// again.
		n.extras.putCharSequence(Notification.EXTRA_TITLE, title);
		n.extras.putCharSequence(Notification.EXTRA_TEXT, text);
		n.contentIntent = intent;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	/**
	 * 下载线程，相对于耗时较长的操作都应放在线程中进行  
	 */
	class DownloadTask implements Runnable{
		
		/**
		 * One Message is obtained when the task is built; each branch sets what and sends it once.
		 */
		Message message = handler.obtainMessage();
        public void run() {  
        	message.what = 0;
            try {
            	//创建文件夹目录
                if (!downloadDir.exists()) {
                	downloadDir.mkdirs();
                }
                
                //创建新文件
                if (!apkFile.exists()){
                	apkFile.createNewFile();
                }
                //开始下载
                if (downloadFile(downloadUrl,apkFile) > 0) {
                    if (isApkValid(apkFile.getPath())) {
                        //下载完成后处理
                        handler.sendMessage(message);
                    } else {
                        // A download that cannot be parsed, or that is signed differently from the
                        // installed app, is deleted so it is never reused.
                        apkFile.delete();
                        message.what = 1;
                        handler.sendMessage(message);
                    }
                } else {
                    message.what = 1;
                    handler.sendMessage(message);
                }
            } catch (Exception e) {
            	e.printStackTrace();
            	message.what = 1;
            	handler.sendMessage(message);
            }
        }  
    }
 
	/**
	 * 下载过程中的UI更新，如进度条等
	 */
	private Handler handler = new Handler(){
        // The handler is built with no looper argument on the service's main thread, so this code
        // runs there, not on the download thread.
        public void handleMessage(Message msg){ 
	        switch (msg.what){
	            case 0:
	            	//下载完成，调用手机安装
	            	Uri uri = Uri.fromFile(apkFile);
	            	final Intent intent = new Intent(Intent.ACTION_VIEW);
	            	intent.setDataAndType(uri, "application/vnd.android.package-archive");   
					// Replaces the tap target so that the finished notification opens the
					// installer instead of AboutUsActivity.
					pendingIntent = PendingIntent.getActivity(AppUpgradeService.this, 0, intent, 0);
	        		notification.defaults = Notification.DEFAULT_SOUND;
	        		setLatestEventInfo(notification, "融易汇","下载完成,点击安装。", pendingIntent);
	        		notificationManager.notify(0, notification);
	        		stopService(notifyIntent);
	            	installApk(apkFile);
	            	// 不再执行case 1
	            	break;
	            // On failure only the text changes, and tapping keeps the current pendingIntent.
	            case 1:
	            	//下载失败
					setLatestEventInfo(notification, "融易汇","下载失败", pendingIntent);
					notificationManager.notify(0, notification);
	            	break;
	        }  
	        //关闭service
	        stopSelf();
        }  
    };
    
    int lastReportedPercent = 0;//上次已经报告的下载进度百分比
	int resumeOffset = 0;
	/**
	 * Running total that the read loop adds to; downloadFile also returns it as its result.
	 */
	long bytesDownloaded = 0;//已经下载的字节数
	int totalLength = 0;//文件总长度
    /**
     * 文件下载逻辑
     * @param url
     * @param file
     * @return
     * @throws Exception 
     */
    public long downloadFile(String url, File file) throws Exception{  
    	HttpURLConnection conn = null;
   	 	InputStream is = null; 	
   	 	FileOutputStream os = null;

        try {
        	//连接创建
        	conn = (HttpURLConnection) (new URL(url)).openConnection();
        	conn.setRequestProperty("User-Agent", "PacificHttpClient");
			// Sends a Range header only when resumeOffset is positive, asking the server for the
			// bytes from that offset on.
			if (this.resumeOffset > 0) {
				conn.setRequestProperty("RANGE", "bytes=" + this.resumeOffset + "-");
			}
        	// Waits 10 s to connect and 20 s for each read before the call throws.
        	conn.setConnectTimeout(10000);//设置连接主机超时（单位：毫秒）
        	conn.setReadTimeout(20000);//设置从主机读取数据超时（单位：毫秒)
        	totalLength = conn.getContentLength();
        	
        	//404，资源不存在
        	if (conn.getResponseCode() == 404)
        		throw new Exception("fail!");
            
        	is = conn.getInputStream(); 
            // Opened with append set to false, so the download overwrites whatever the file held
            // before.
            os = new FileOutputStream(file,false); 
            
            // 将文件流写入本地指定文件夹
            byte[] b = new byte[4096];
            int j = 0;
            int percent;
            while ((j = is.read(b)) > 0){
                os.write(b,0,j); 
                bytesDownloaded += j;    
                percent = (int)(((bytesDownloaded) * 100) / totalLength);
            	// The first chunk always reports. After that a report needs percent above
            	// lastReportedPercent + 10. For example, 3% reports and the mark becomes 10; 15%
            	// is skipped; 21% reports and the mark becomes 20.
            	if (lastReportedPercent != 0 && percent - 10 <= lastReportedPercent) {//设置10个时间段，每次%大于设定值时发送一次通知 
                	continue;
                }
            	// Moves the mark up in steps of 10 rather than to the real percent, so the bar
            	// shows multiples of 10 while the text shows the real figure.
            	lastReportedPercent += 10;
				setLatestEventInfo(notification, "正在下载", (int) (bytesDownloaded * 100 / totalLength) + "%", pendingIntent);
				// A new RemoteViews with the custom progress layout is attached on each report,
				// and its bar takes the stepped value.
				notification.contentView = new RemoteViews(getPackageName(), R.layout.notification_item);
				notification.contentView.setTextViewText(R.id.notificationTitle, "正在下载");
				notification.contentView.setProgressBar(R.id.notificationProgress, 100, lastReportedPercent, false);
				notificationManager.notify(0,notification);
            }  
        } finally {
        	// The connection and both streams are released whether the transfer finishes or
        	// throws.
        	if (conn != null)
        		conn.disconnect();
	        if (is != null)
	        	is.close();
	        if (os != null)
	        	os.close(); 
    	}
        
        return bytesDownloaded;  
    }  
}
