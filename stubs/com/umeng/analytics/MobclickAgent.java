// Stand-in for the Umeng analytics SDK's MobclickAgent (com.umeng.analytics), which no registry serves: it records nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    public static void openActivityDurationTrack(boolean enabled) {
    }

    public static void onPageStart(String page) {
    }

    public static void onPageEnd(String page) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onEvent(Context context, String eventId) {
    }

    public static void onEvent(Context context, String eventId, int value) {
    }
}
