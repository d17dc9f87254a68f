// Stand-in for an internal class of the ad SDK (com.youdao.sdk.other.at), whose code is not in this project:
// the app downloads that ads started, by URL.
package com.youdao.sdk.other;

import java.util.HashMap;
import java.util.Map;

public class at {
    /** One download. */
    public static class a {
        final String mUrl;
        volatile boolean mRunning;
        volatile boolean mStopped;

        a(String url) {
            mUrl = url;
        }

        /** Whether it is downloading now. */
        public boolean j() {
            return mRunning;
        }
    }

    private static at sInstance;

    private final Map<String, a> mTasks = new HashMap<String, a>();

    public static synchronized at b() {
        if (sInstance == null) {
            sInstance = new at();
        }
        return sInstance;
    }

    /** The download of this URL, made when there is none yet. */
    public synchronized a b(String url) {
        a task = mTasks.get(url);
        if (task == null) {
            task = new a(url);
            mTasks.put(url, task);
        }
        return task;
    }

    /** Stops every download. */
    public synchronized void a() {
        for (a task : mTasks.values()) {
            task.mStopped = true;
        }
        mTasks.clear();
    }

    /** Whether any download is running. */
    public synchronized boolean c() {
        for (a task : mTasks.values()) {
            if (task.mRunning) {
                return true;
            }
        }
        return false;
    }

    synchronized void d(a task) {
        mTasks.remove(task.mUrl);
    }
}
