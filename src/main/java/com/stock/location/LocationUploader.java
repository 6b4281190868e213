/*
 * Drives the app's shared Baidu LocationClient and uploads through ServerApi as one lazily created
 * instance. Construction configures and starts the client; upload() runs an AsyncTask that calls
 * fetchLbsInfo with the user's token, tag and extra, and the result comes back through a Handler.
 */
package com.stock.location;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.QL.QLRYHAndroid.QLRYHAndroidApp;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.stock.api.ResultListener;
import com.stock.api.ServerApi;

public class LocationUploader {

	private LocationClient locationClient; // 定位SDk客户端

	private ServerApi uploadService; // 上传地理位置信息到服务器的接口

	private String uploadTag = "";// 上传标记

	private String uploadExtra = "";// 上传额外字段

	Context context;

	QLRYHAndroidApp app;

	/**
	 * Created by the first getInstance call; later calls return it and ignore their Context.
	 */
	private static LocationUploader instance;

	private LocationUploader(Context context) {
		this.context = context;
		locationClient = ((QLRYHAndroidApp) context.getApplicationContext()).locationClient;
		uploadService = ServerApi.getInstance();
		app = (QLRYHAndroidApp) context.getApplicationContext();
		// Starting here matters because requestLocation returns early unless the client is already
		// started.
		start();
	}

	public static LocationUploader getInstance(Context context) {
		if (instance == null)
			instance = new LocationUploader(context);
		return instance;
	}

	public void start() {
		setLocationOption();
		locationClient.start();
	}

	/**
	 * 请求定位
	 */

	public void requestLocation() {
		Log.i("Location", "开始定位啦");
		if (locationClient == null || !locationClient.isStarted())
			return;
		setLocationOption();
		locationClient.requestLocation();
	}

	/**
	 * 停止定位
	 */
	public void stopLocation() {
		if (locationClient != null && locationClient.isStarted()) {
			locationClient.stop();
		}
	}

	/**
	 * 设置定位参数
	 */
	private void setLocationOption() {
		// GPS on, up to ten POIs with extra info and the local location cache disabled; start and
		// every requestLocation reapply this.
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setServiceName("com.baidu.location.service_v2.9");
		option.setPoiExtraInfo(true); // 是否需要POI信息
		option.setPriority(1);
		option.setPoiNumber(10);
		option.disableCache(true); // 禁止启用本地定位缓存
		locationClient.setLocOption(option);
	}

	public void setUploadTag(String tag) {
		this.uploadTag = tag;
	}

	public void setUploadExtra(String extra) {
		this.uploadExtra = extra;
	}

	public void upload() {
		Log.i("Location", "开始上传");
		new UploadTask().execute();
	}

	class UploadTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Without userInfo the upload is skipped silently; tag and extra are read when the
			// task runs, so set them before upload().
			if (app != null && app.userInfo != null) {
				uploadService.fetchLbsInfo(app.userInfo.getTokenValue(),
						uploadTag, uploadExtra, resultCallback);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			onUploadFinished(result);
		}

		protected void onUploadFinished(Void result) {
			super.onPostExecute(result);
		}

	}

	private ResultListener resultCallback = new ResultListener() {

		@Override
		public void resultListener(byte result, Object t) {
			Message message = new Message();
			message.what = result;
			message.obj = t;
			handler.sendMessage(message);
		}
	};

	/**
	 * The no-argument Handler binds to the Looper of the thread that first calls getInstance,
	 * which must have one; results from any thread are handled there.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only code 0 is handled, and just logged; other codes are ignored.
			switch (msg.what) {
			case 0:
				Log.i("Location", "上传成功");
				Object obj = msg.obj;

				break;

			}
		}
	};

}
