// Stand-in for an internal class of the ad SDK (com.youdao.sdk.other.bx), whose code is not in this project:
// downloads one app file into the cache on a background thread.
package com.youdao.sdk.other;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class bx {
    private final Context mContext;
    private final at.a mTask;

    public bx(Context context, at.a task) {
        mContext = context;
        mTask = task;
    }

    public void a() {
        mTask.mRunning = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = new File(mContext.getCacheDir(), Integer.toHexString(mTask.mUrl.hashCode()) + ".apk");
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(mTask.mUrl).openConnection();
                    InputStream in = connection.getInputStream();
                    OutputStream out = new FileOutputStream(file);
                    try {
                        byte[] buffer = new byte[8192];
                        int n;
                        while (!mTask.mStopped && (n = in.read(buffer)) > 0) {
                            out.write(buffer, 0, n);
                        }
                    } finally {
                        out.close();
                        in.close();
                    }
                    if (mTask.mStopped) {
                        file.delete();
                    }
                } catch (Exception e) {
                    DebugLog.warn("download of " + mTask.mUrl + " failed: " + e);
                    file.delete();
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                    mTask.mRunning = false;
                    at.b().d(mTask);
                }
            }
        }).start();
    }
}
