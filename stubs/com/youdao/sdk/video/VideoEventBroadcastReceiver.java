// Stand-in for the ad SDK's VideoEventBroadcastReceiver (com.youdao.sdk.video), whose code is not in this project:
// carries the video screen's events (such as close) back to the YouDaoVideo that opened it.
package com.youdao.sdk.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

public class VideoEventBroadcastReceiver extends BroadcastReceiver {
    private static final String ACTION_CLOSE = "com.youdao.action.video.close";

    private final Context mContext;
    private final YouDaoVideo mVideo;
    private boolean mRegistered;

    public VideoEventBroadcastReceiver(Context context, YouDaoVideo video) {
        mContext = context.getApplicationContext();
        mVideo = video;
    }

    public static void broadcastAction(Context context, String action) {
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    public void register() {
        if (!mRegistered) {
            IntentFilter filter = new IntentFilter(ACTION_CLOSE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                mContext.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                mContext.registerReceiver(this, filter);
            }
            mRegistered = true;
        }
    }

    public void unregister() {
        if (mRegistered) {
            mContext.unregisterReceiver(this);
            mRegistered = false;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_CLOSE.equals(intent.getAction())) {
            mVideo.getmYouDaoVideoEventListener().onClosed(mVideo.videoAd);
        }
    }
}
