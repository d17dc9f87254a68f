/*
 * Per-ad variant of the download settings. It has the same texts, flag, icon and APK paths as
 * NativeDownloadOptions but no listener pair, and adds a message and an app title for one ad.
 * Those two start as null and are filled by init from a NativeResponse: the message from ci.a
 * applied to the ad's download title, and the title taken directly from it. Values set earlier
 * through the setters are kept.
 */
package com.youdao.sdk.common;

import android.content.Context;
import android.text.TextUtils;

import com.youdao.sdk.nativeads.NativeResponse;
import com.youdao.sdk.other.be;
import com.youdao.sdk.other.ci;

public class NativeIndividualDownloadOptions implements be {

	/**
	 * These two fields are not volatile, unlike the settings below. They stay null until init or a
	 * setter fills them.
	 */
	private String message = null;
	private String appTitle = null;

	private volatile boolean isConfirmDialogEnabled = true;

	private volatile String title = "应用下载";

	private volatile String startTips = "开始下载...";

	private volatile String failTips = "下载失败";

	private volatile String failNotWiFiTips = "网络环境为非WiFi，已停止下载";

	/**
	 * The path is a prefix with no separator added, so it must end with '/'.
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
	
	public NativeIndividualDownloadOptions() {
		
	}
	
	private NativeIndividualDownloadOptions(NativeResponse nativeResponse, Context context) {
		this.message = ci.a(nativeResponse.getDownloadTitle(), context);
		this.appTitle = nativeResponse.getDownloadTitle();
	}
	
	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getAppTitle() {
		return appTitle;
	}

	public void setAppTitle(String appTitle) {
		this.appTitle = appTitle;
	}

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
	 * With key "abc" and the default path this gives "/sdcard/update/abc.temp". The .apk path
	 * below uses the same stem.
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
	 * Fills only fields that TextUtils.isEmpty reports as null or empty. A caller can preset
	 * message or appTitle and still call init without losing them, and a second call leaves the
	 * first values in place. nativeResponse must be non-null whenever either field is empty,
	 * because getDownloadTitle is called on it.
	 */
	public void init(NativeResponse nativeResponse, Context context) {
		if (TextUtils.isEmpty(this.message)) {
			this.message = ci.a(nativeResponse.getDownloadTitle(), context);
		}
		if (TextUtils.isEmpty(this.appTitle)) {
			this.appTitle = nativeResponse.getDownloadTitle();
		}
	}
	
}
