// Stand-in for the ad SDK's CloseButtonClickListener (com.youdao.sdk.other), whose code is not in this project:
// the video screen's close button finishes it.
package com.youdao.sdk.other;

import android.view.View;

import com.youdao.sdk.video.YouDaoVideoActivity;

public class CloseButtonClickListener implements View.OnClickListener {
    private final YouDaoVideoActivity mActivity;

    public CloseButtonClickListener(YouDaoVideoActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onClick(View v) {
        YouDaoVideoActivity.setFinishRequested(mActivity, true);
        mActivity.finish();
    }
}
