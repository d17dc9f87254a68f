package com.youdao.sdk.common;

import com.youdao.sdk.other.at;

@SuppressWarnings("deprecation")
public class YouDaoAd {
	
	private static final YouDaoOptions youDaoOptions;
	
	private static final NativeDownloadOptions nativeDownloadOptions;
	
	static {
		youDaoOptions = new YouDaoOptions();
		nativeDownloadOptions = new NativeDownloadOptions();
	}

	/**
	 * 获取YouDaoOptions实例 \n
	 * get the instance of YouDaoOptions
	 * @return YouDaoOptions实例 \n
	 * the instance of YouDaoOptions
	 */
	public static YouDaoOptions getYouDaoOptions() {
		return youDaoOptions;
	}

	/**
	 * 获取NativeDownloadOptions实例 \n
	 * get the instance of NativeDownloadOptions
	 * @return NativeDownloadOptions实例 \n
	 * the instance of NativeDownloadOptions
	 */
	@Deprecated
	public static NativeDownloadOptions getNativeDownloadOptions() {
		return nativeDownloadOptions;
	}

	/**
	 * 停止应用后台下载
	 * stop downloading.
	 */
	public static void stopDownload() {
		at.b().a();
	}
	
}
