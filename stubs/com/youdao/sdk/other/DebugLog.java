// Stand-in for the ad SDK's DebugLog (com.youdao.sdk.other), whose code is not in this project: writes to Android's log.
package com.youdao.sdk.other;

import android.util.Log;

public class DebugLog {
    private static final String TAG = "YouDaoSDK";

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void warn(String message) {
        Log.w(TAG, message);
    }

    public static void error(String message, Throwable throwable) {
        Log.e(TAG, message, throwable);
    }
}
