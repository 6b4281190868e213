/*
 * Uploads the log files found in the app-info directory to the server and deletes each one once
 * its upload reports success. onCreate resolves the directory from the application object, and
 * onStart starts a worker thread only when the intent's action is "app_info_action". The thread
 * reads each listed file into memory, posts it as an attachment, and calls stopSelf once every
 * file has been handled.
 */
package com.stock.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.QL.QLRYHAndroid.QLRYHAndroidApp;
import com.stock.api.ApiRequest;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.stock.utils.SdCardNotFoundException;
import com.stock.utils.file.FileDeleteUtil;
import com.stock.utils.file.FileUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;

/**
 * 日志上传
 */
public class AppInfoService extends Service{
	/**
	 * Stays null when the application throws SdCardNotFoundException, and the worker thread then
	 * lists files under that null value.
	 */
	private String logDir;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		QLRYHAndroidApp app = (QLRYHAndroidApp)getApplication();  
		try {
			logDir = app.getAppInfoDir();
		} catch (SdCardNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		String action = intent != null ? intent.getAction() : null;
		// Comparing from the constant handles a null intent or a null action, and neither starts
		// an upload.
		if("app_info_action".equals(action)){
			new LogUploadThread().start();
		}
		
	}
	
	
	private class LogUploadThread extends Thread{
		public void run(){
			String[] files = FileUtil.listFilesWithSuffix(logDir, ".log");
			if(files != null && files.length > 0){
				for(int i = 0; i < files.length; i++){
					// Kept final so each response callback deletes the file that belongs to its
					// own request.
					final String fileName = files[i];
					try{
						// If reading fails, streams stays null, the ByteArrayInputStream
						// constructor throws, and the outer catch skips that file.
						byte[] streams = null;
						try{
							File f = new File(logDir, files[i]);
							streams = FileUtil.readStream(new FileInputStream(f));
						}catch(Throwable t){
							t.printStackTrace();
						}
						
						RequestParams params = new RequestParams();
						// Every file is sent under the attachment name "timetree.log", whatever
						// its name on disk.
						params.put("attach", new ByteArrayInputStream(streams), "timetree.log");
						ApiRequest.post("ryhsso/pvlog.aspx", params, new AsyncHttpResponseHandler(){
							@Override
							public void onSuccess(String content) {
								System.out.println("content ==== " + content);
								super.onSuccess(content);
								// 删除本地文件
								try {
									// Deletion happens only in onSuccess, so a file whose upload
									// fails stays on disk for the next run. Any error from the
									// delete is ignored.
									FileDeleteUtil.deleteFile(logDir + File.separator + fileName);
								} catch (Exception e) {
								}
							}
							
							@Override
							public void onFailure(Throwable error, String content) {
								System.out.println("error 11=== " + error);
								System.out.println("content 11 = " + content);
								super.onFailure(error, content);
							}
							
						});
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}
			stopSelf();
		}
	}
}
