package com.stock.utils;

/**
 * CA证书下载、安装检测与签名校验的回调
 */
public interface DownloadListener {
	/**
	 * 签名校验结束
	 * @param result "true"/"false"/"fail"
	 */
	public void onFinish(String result);

	/**
	 * 证书安装状态
	 * @param isInstall "0"未安装/"1"已安装/"neterror"网络错误
	 * @param errorinfo 服务器返回的错误信息
	 */
	public void isInstallCa(String isInstall, String errorinfo);

	/**
	 * 证书下载完成
	 */
	public void downloadFinish();
}
