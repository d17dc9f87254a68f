// Stand-in for the ad SDK's MediaViewVideoListener (com.youdao.sdk.other), whose code is not in this project:
// shows the close button when the video ends and closes the screen when it can't play.
package com.youdao.sdk.other;

import android.view.View;

import com.youdao.sdk.video.MediaView;
import com.youdao.sdk.video.YouDaoVideoActivity;

public class MediaViewVideoListener implements MediaView.VideoListener {
    private final YouDaoVideoActivity mActivity;

    public MediaViewVideoListener(YouDaoVideoActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onVideoEnd() {
        if (YouDaoVideoActivity.closeButtonOf(mActivity) != null) {
            YouDaoVideoActivity.closeButtonOf(mActivity).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onVideoError() {
        YouDaoVideoActivity.setFinishRequested(mActivity, true);
        mActivity.finish();
    }
}
