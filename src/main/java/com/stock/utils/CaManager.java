/*
 * Manages a client certificate kept in the Credentials store, and reports every outcome through
 * the DownloadListener instead of return values, except for sign. startCertificateFlow builds a
 * PKCS#10 request, posts it, imports the returned P7 package and then calls loadCnSn to fetch the
 * CN and SN. checkCertInstalled fetches the same CN and SN, stores them, and asks the store
 * whether the alias "cn_sn" exists. sign rebuilds that alias from the "cn" and "sn" preferences,
 * so one of those fetches must have stored them first. After signing and verifying locally, sign
 * starts the asynchronous server check in checkSignature.
 */
package com.stock.utils;

import android.content.Context;
import android.util.Base64;

import cn.com.torvarel.infosignwrapper.Credentials;

import com.QL.QLRYHAndroid.QLRYHAndroidApp;
import com.google.gson.Gson;
import com.stock.data.CaVO;
import com.stock.api.ApiRequest;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.net.URLDecoder;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class CaManager {
	
	/**
	 * Supplies the user token that every request in this class sends.
	 */
	QLRYHAndroidApp app;
	DownloadListener listener;

	private SettingsStore prefs;
	private DeviceIdHelper macIdHelper;

	/**
	 * Holds the result of the last sign call; every failure path resets it to null, so a null
	 * return means signing failed.
	 */
	private String signature;
	
	/**
	 * Set true only after importP7b succeeds, and reset to false when the import throws.
	 */
	boolean p7Imported = false;
	private Boolean certInstalled = false;
	
	/**
	 * CA证书的CN，SN码
	 */
	private String cnCode = "";
	/**
	 * These two codes, joined by "_", form the alias used to look up the certificate; for example
	 * cn "ABC" and sn "123" give "ABC_123".
	 */
	private String snCode = "";
	
	/**
	 * The context's application object is cast to QLRYHAndroidApp, so a context from any other
	 * application type throws ClassCastException here.
	 */
	public CaManager(Context context, DownloadListener listener){
		this.app = (QLRYHAndroidApp) context.getApplicationContext();
		this.prefs = new SettingsStore(context);
		this.macIdHelper = new DeviceIdHelper(context);
		this.listener = listener;
	}
	
	/**
	 * Returns the Base64 signature, or null after any failure. On success it also starts
	 * checkSignature, whose verdict arrives later through onFinish, after this method has already
	 * returned.
	 */
	public String sign(String data){
		
		System.out.println("data = " + data);
		Credentials credential = Credentials.getInstance();
		try {
			credential.setPackName("com.QL.QLRYHAndroid");
			
			System.out.println("加载cn = " +this.prefs.getString("cn", ""));
			System.out.println("加载sn = " +this.prefs.getString("sn", ""));
			
			// The alias comes from preferences rather than the cnCode and snCode fields, so the
			// stored values from an earlier getcnsn reply decide which credential is loaded.
			credential.loadCredential(this.prefs.getString("cn", "")  + "_" + this.prefs.getString("sn", ""));
			// The Base64 text (DEFAULT flags, platform charset) is what gets signed, verified and
			// sent to the server, not the raw data.
			String finalData = Base64.encodeToString(data.getBytes(), android.util.Base64.DEFAULT);
			this.signature = credential.sign(finalData);
			// Checks the fresh signature against the stored user certificate before anything is
			// sent to the server.
			if(credential.verify(credential.getUserCertificate(), finalData, this.signature)){
				System.out.println("数据签名成功");
				this.checkSignature(finalData, this.signature);
			}else{
				System.out.println("数据签名失败");
				// On a failed local verification the stored credential is deleted and the listener
				// is told "0", meaning not installed.
				this.signature = null;
				// 存储证书被删除
				credential.deleteCredential("com.QL.QLRYHAndroid");
				listener.isInstallCa("0", "");
			}
		} catch (Exception ex) {
			System.out.println("e ===== " + ex);
			System.out.println("加载证书失败的异常");
			// Any exception, for example when no credential exists under the alias, is reported as
			// not installed.
			this.signature = null;
			listener.isInstallCa("0", "");
		}
		
		return this.signature;
	}
	
	/**
	 * 获取P7包
	 */
	private void requestP7Certificate(){
		
		try {
			final Credentials crediential = Credentials.getInstance();
			crediential.setPackName("com.QL.QLRYHAndroid");
			
			// Asks for a request for a 1024-bit RSA key; its DER encoding is Base64-encoded, and
			// PKCS10 stays empty if no request comes back.
			org.bouncycastle.jce.PKCS10CertificationRequest csr = crediential.mkReq("RSA",1024);
			String PKCS10 = "";
			if (csr != null) {
				PKCS10 = crediential.Base64Encode(csr.getEncoded());
			} 

			// Without a token or an encoded request nothing is posted and the listener gets no
			// callback.
			if (!"".equals(this.app.userInfo.getTokenValue()) && !"".equals(PKCS10)) {
				
				RequestParams params = new RequestParams();
				params.put("method", "getp7");
				params.put("p10", PKCS10);
				params.put("ryhclienttoken", URLDecoder.decode(this.app.userInfo.getTokenValue()));
				params.put("requester", "noios");
				params.put("version", CommonUtils.getAppVersionName(QLRYHAndroidApp.instance.getApplicationContext()));
				params.put("ryhclientmacid", this.macIdHelper.getDeviceId());
				
				ApiRequest.post("cacert/ajaxhandler.ashx", params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						if(content != null) { // /getp7
							System.out.println("response === " + content);
							// An empty body ends the flow without notifying the listener.
							if("".equals(content)) return;
							Gson gson = new Gson();
							CaVO vo = gson.fromJson(content, CaVO.class);
							// Status "0" is the only success case; a missing or empty P7 is still
							// reported as not installed.
							if(vo != null && "0".equals(vo.getStatus())) {
								String p7 = vo.getP7();
								if(p7 != null && !"".equals(p7)) {
									try {
										crediential.importP7b(p7);                     // 导入P7证书
										p7Imported = true;
										// After the import, loadCnSn fetches and stores the CN and
										// SN that sign needs, and signals downloadFinish from
										// there.
										loadCnSn();
									} catch (Exception e) {
										p7Imported = false;
										e.printStackTrace();
										listener.isInstallCa("0", "");
									}
								}else{
									listener.isInstallCa("0", "");
								}
							}else{
								// A failure status reaches the listener only when it carries a
								// non-empty errorinfo; otherwise no callback is made.
								String errorinfo = vo.getErrorinfo();
								if(errorinfo != null && !"".equals(errorinfo)) {
									System.out.println("在这里啦。。。====== " + errorinfo);
									listener.isInstallCa("0", errorinfo);
								}
							}
						}
					}
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						System.out.println("getp7" + "-----" +"content ==== " + content);
						// Network failure is reported through onFinish("false"), not through
						// isInstallCa as on the other failure paths.
						listener.onFinish("false");
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
			listener.isInstallCa("0", "");
		}
	}
	
	// 手机端签名校验服务器端
	public void checkSignature(String plainData, String ciphert){
		
		// With no token the check is skipped and onFinish is never called.
		if ("".equals(this.app.userInfo.getTokenValue())) return;
		RequestParams params = new RequestParams();
		params.put("ryhclienttoken", URLDecoder.decode(this.app.userInfo.getTokenValue()));
		params.put("plainData", URLEncoder.encode(plainData));
		params.put("ciphert", URLEncoder.encode(ciphert));
		params.put("version", CommonUtils.getAppVersionName(QLRYHAndroidApp.instance.getApplicationContext()));
		params.put("ryhclientmacid", this.macIdHelper.getDeviceId());
		
		ApiRequest.post("cacert/CheckSign.aspx", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				System.out.println("content === " + content);
				try {
					JSONObject json = new JSONObject(content);
					// "success" gives onFinish("true"); any other status deletes the stored
					// credential before onFinish("false"); an unparsable body or missing status
					// gives "fail".
					if(json.getString("status").equals("success")){
						listener.onFinish("true");
					}else{
						// 存储证书被删除
						Credentials credential = Credentials.getInstance();
						credential.setPackName("com.QL.QLRYHAndroid");
						credential.deleteCredential("com.QL.QLRYHAndroid");
						listener.onFinish("false");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					listener.onFinish("fail");
				}
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				System.out.println("error === " + error);
				System.out.println("content = " + content);
				super.onFailure(error, content);
				
				listener.onFinish("fail");
			}
		});
	}
	
	/**
	 * 开始CA证书申请流程。
	 */
	public void startCertificateFlow() {
		// Starts an asynchronous chain; the outcome arrives only through listener callbacks.
		requestP7Certificate();
	}
	
	/*
	 * 获取 cn，sn编号，用于检测CA证书是否安装
	 */
	public void checkCertInstalled(){
		// The token goes into the query string as stored, while the POST requests URL-decode it
		// first. The reply is expected as "CN#SN", or "error".
		ApiRequest.get("cacert/ajaxhandler.ashx?method=getcnsn&ryhclienttoken=" + this.app.userInfo.getTokenValue() + "&version="
				+ CommonUtils.getAppVersionName(QLRYHAndroidApp.instance.getApplicationContext()) + "&ryhclientmacid=" + this.macIdHelper.getDeviceId(), null, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				if(content != null){
					if("".equals(content) || "error".equals(content)) {
						certInstalled = false;
						listener.isInstallCa("0", "");
						return;
					}
					
					// The limit of 2 keeps any later '#' in the SN, so "ABC#123#x" gives cn "ABC"
					// and sn "123#x". A reply without '#' keeps the previous codes.
					String[] cns = content.split("#", 2);
					if(cns != null && cns.length > 1){
						cnCode = cns[0];
						snCode = cns[1];
						
						// Preferences change only when both parts are non-empty, but the fields
						// are updated either way.
						if(cnCode.length() > 0 && snCode.length() > 0){
							prefs.putString("cn", cnCode);
							prefs.putString("sn", snCode);
						}
					}

					Credentials credential = Credentials.getInstance();
					credential.setPackName("com.QL.QLRYHAndroid");
					try{
						// The alias is built from the fields, so a reply without '#' checks the
						// codes from an earlier reply.
						certInstalled = credential.checkPKSContainsAlias(cnCode +"_"+ snCode);
						if(certInstalled){
							listener.isInstallCa("1", "");
						}else{
							listener.isInstallCa("0", "");
						}
					}catch (Exception e) {
						listener.isInstallCa("0", "");
					}
				}
			}
			
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				// Reports "neterror" so callers can tell a failed request from a missing
				// certificate.
				listener.isInstallCa("neterror", "");
			}
		});
	}
	
	/*
	 * 获取并保存 cn，sn编号，完成后通知证书下载结束
	 */
	private void loadCnSn(){
		// Sends the same getcnsn request as checkCertInstalled, but only stores the codes and
		// signals downloadFinish without checking the store. A reply without '#' produces no
		// callback at all.
		ApiRequest.get("cacert/ajaxhandler.ashx?method=getcnsn&ryhclienttoken=" + this.app.userInfo.getTokenValue() + "&version="
				+ CommonUtils.getAppVersionName(QLRYHAndroidApp.instance.getApplicationContext()) + "&ryhclientmacid=" + this.macIdHelper.getDeviceId(), null, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				if(content != null){
					if("".equals(content) || "error".equals(content)) {
						certInstalled = false;
						listener.isInstallCa("0", "");
						return;
					}
					
					String[] cns = content.split("#", 2);
					if(cns != null && cns.length > 1){
						cnCode = cns[0];
						snCode = cns[1];
						
						if(cnCode.length() > 0 && snCode.length() > 0){
							prefs.putString("cn", cnCode);
							prefs.putString("sn", snCode);
						}
						
						listener.downloadFinish();
					}
				}
			}
			
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				listener.isInstallCa("neterror", "");
			}
		});
	}
}
