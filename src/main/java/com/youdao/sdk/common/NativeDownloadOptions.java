/*
 * Holds the settings for app downloads started from native ads: dialog and toast texts, whether a
 * confirm dialog appears, an icon resource, the folder APK files are saved to, and a pair of
 * PropertyListener strategies for working out tip and title texts per ad. Each field has a plain
 * getter/setter pair, and the strings default to fixed Chinese texts. The texts, flag, path and
 * icon are volatile, so a value set on one thread is seen by download code on another. The two
 * listener fields are not volatile. YouDaoAd keeps one static instance of this class.
 */
package com.youdao.sdk.common;

import android.content.Context;

import com.youdao.sdk.nativeads.NativeResponse;
import com.youdao.sdk.other.be;
import com.youdao.sdk.other.bg;
import com.youdao.sdk.other.bh;

/**
 * has be deprecated !!! \n
 * NativeDownloadOptions 用来设置下载行为。\n
 * NativeDownloadOptions is deprecated !!! setting the download behavior by it.
 */
@Deprecated
public class NativeDownloadOptions implements be {

	/**
	 * These default listeners are shared by all instances. The listener setters replace only the
	 * per-instance field, never these statics.
	 */
	static final PropertyListener TIP_PROPERTY_LISTENER = new bg();
	static final PropertyListener TITLE_PROPERTY_LISTENER = new bh();

	private PropertyListener tipListener = TIP_PROPERTY_LISTENER;

	private PropertyListener titleListener = TITLE_PROPERTY_LISTENER;

	private volatile boolean isConfirmDialogEnabled = true;

	private volatile String title = "应用下载";

	private volatile String startTips = "开始下载...";

	private volatile String failTips = "下载失败";

	private volatile String failNotWiFiTips = "网络环境为非WiFi，已停止下载";

	/**
	 * The path is used as a prefix with no separator added, so any path set here must end with
	 * '/'.
	 */
	private volatile String apkDownloadPath = "/sdcard/update/";

	private volatile String networkOutTip = "无法连接网络，请稍后再试";

	private volatile String taskDownloading = "已有任务正在下载，请稍后再试";

	private volatile String okText = "确定";

	private volatile String cancelText = "取消";

	/**
	 * Defaults to 0, which is never a valid Android resource id.
	 */
	private volatile int iconResId = 0;
	
	public boolean isConfirmDialogEnabled() {
		return isConfirmDialogEnabled;
	}

	public void setConfirmDialogEnabled(boolean isConfirmDialogEnabled) {
		this.isConfirmDialogEnabled = isConfirmDialogEnabled;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getStartTips() {
		return startTips;
	}

	public void setStartTips(String startTips) {
		this.startTips = startTips;
	}

	public String getApkDownloadPath() {
		return apkDownloadPath;
	}

	/**
	 * With the default path and key "abc" this gives "/sdcard/update/abc.temp", and getApkFilePath
	 * gives "/sdcard/update/abc.apk", so the partial file and the finished file share one name
	 * stem.
	 */
	public String getApkTempPath(String urlMd5){
		return getApkDownloadPath()+urlMd5+".temp";
	}

	public String getApkFilePath(String urlMd5){
		return getApkDownloadPath()+urlMd5+".apk";
	}

	public void setApkDownloadPath(String apkDownloadPath) {
		this.apkDownloadPath = apkDownloadPath;
	}

	public String getNetworkOutTip() {
		return networkOutTip;
	}

	public void setNetworkOutTip(String networkOutTip) {
		this.networkOutTip = networkOutTip;
	}

	public String getTaskDownloading() {
		return taskDownloading;
	}

	public void setTaskDownloading(String taskDownloading) {
		this.taskDownloading = taskDownloading;
	}

	public String getOkText() {
		return okText;
	}

	public void setOkText(String okText) {
		this.okText = okText;
	}

	public String getCancelText() {
		return cancelText;
	}

	public void setCancelText(String cancelText) {
		this.cancelText = cancelText;
	}

	public PropertyListener getTipListener() {
		return tipListener;
	}

	public void setTipListener(PropertyListener tipListener) {
		this.tipListener = tipListener;
	}

	public PropertyListener getTitleListener() {
		return titleListener;
	}

	public void setTitleListener(PropertyListener titleListener) {
		this.titleListener = titleListener;
	}

	public String getFailTips() {
		return failTips;
	}

	public void setFailTips(String failTips) {
		this.failTips = failTips;
	}

	public String getFailNotWiFiTips() {
		return failNotWiFiTips;
	}

	public void setFailNotWiFiTips(String failNotWiFiTips) {
		this.failNotWiFiTips = failNotWiFiTips;
	}

	public int getIconResId() {
		return iconResId;
	}

	public void setIconResId(int iconResId) {
		this.iconResId = iconResId;
	}

	/**
	 * NativeDownloadOptions 文件属性监听接口，可以获取某个属性的值。\n
	 * this can get the attribute value
	 */
	public interface PropertyListener {
		/**
		 * @param nativeResponse 获取到的广告的NativeResponse
		 * @param context 上下文对象
		 * @return property的getter值
		 */
		String getText(NativeResponse nativeResponse, Context context);
	}
	
}
