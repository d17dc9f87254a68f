// Stand-in for the ad SDK's DelayedTask (com.youdao.sdk.other), whose code is not in this project:
// starts the video screen's playback.
package com.youdao.sdk.other;

import com.youdao.sdk.video.MediaView;
import com.youdao.sdk.video.YouDaoVideoActivity;

public class DelayedTask implements Runnable {
    private final YouDaoVideoActivity mActivity;

    public DelayedTask(YouDaoVideoActivity activity) {
        mActivity = activity;
    }

    @Override
    public void run() {
        MediaView mediaView = YouDaoVideoActivity.mediaViewOf(mActivity);
        if (mediaView != null) {
            mediaView.play();
        }
    }
}
