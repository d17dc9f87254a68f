/*
 * Starts app downloads on request. Each start command carrying a "url" extra gets a task from
 * at.b().b(url) and runs it through bx when the task exists and its j() is false.
 */
package com.youdao.sdk.common;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.youdao.sdk.other.at;
import com.youdao.sdk.other.bi;
import com.youdao.sdk.other.bx;

public class YouDaoAppService extends Service {

	Handler handler = new Handler();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// This is the same call YouDaoAd.stopDownload makes, and it runs whenever the service is
		// destroyed.
		at.b().a();
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && intent.getExtras() != null) {
			String apkUrl = intent.getExtras().getString("url");
			if (apkUrl != null) {
				at.a downloadTask = at.b().b(apkUrl);
				if (downloadTask != null && !downloadTask.j()) {
					new bx(getApplicationContext(), downloadTask).a();
				}
			}
		}
		// Posted even when the intent is null or carries no url.
		handler.postDelayed(new bi(this), 100);
		return super.onStartCommand(intent, flags, startId);
	}
}
