/*
 * Full-screen activity that plays one video ad in a MediaView. onCreate reads the "videourl" extra
 * and fetches the NativeVideoAd that YouDaoVideo.play stored under that URL, then adds a hidden
 * close button and a video listener. onPause stops playback, onResume schedules a DelayedTask
 * unless a finish was requested, and finish records a tracking event and broadcasts a close action
 * before closing.
 */
package com.youdao.sdk.video;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.youdao.sdk.other.VideoAdAsset;
import com.youdao.sdk.other.DisplayUtils;
import com.youdao.sdk.other.DebugLog;
import com.youdao.sdk.other.VideoTracker;
import com.youdao.sdk.other.NativeVideoAdManager;
import com.youdao.sdk.other.CloseButtonClickListener;
import com.youdao.sdk.other.MediaViewVideoListener;
import com.youdao.sdk.other.DelayedTask;

public class YouDaoVideoActivity extends Activity {
    private MediaView mediaView;
    private String videoUrl;
    /**
     * Set through setFinishRequested; when true, onResume schedules no delayed task.
     */
    private boolean finishRequested = false;
    private Button closeButton;

    // Accessors used by the close button, video listener and delayed task classes.
    public static MediaView mediaViewOf(YouDaoVideoActivity activity) {
        return activity.mediaView;
    }

    public static Button closeButtonOf(YouDaoVideoActivity activity) {
        return activity.closeButton;
    }

    public static void setFinishRequested(YouDaoVideoActivity activity, boolean finishRequested) {
        activity.finishRequested = finishRequested;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(1);
        this.getWindow().setFlags(1024, 1024);
        this.mediaView = new MediaView(this);
        this.mediaView.attachActivity = this;
        this.setContentView(this.mediaView);
        this.mediaView.setBackgroundColor(-16777216);
        Intent intent = this.getIntent();
        this.videoUrl = intent.getStringExtra("videourl");
        NativeVideoAd videoAd = NativeVideoAdManager.getInstance().get(this.videoUrl);
        // finish() does not return from onCreate, so the close button and listener are still built
        // even when no ad was found.
        if (videoAd == null) {
            DebugLog.debug("video can't play . videoad is null. ");
            this.finish();
        } else {
            this.mediaView.setVideoAd(videoAd);
        }

        this.closeButton = new Button(this);
        this.closeButton.setVisibility(8);
        // The button is a 30 dp square, converted to pixels for this screen.
        int size = DisplayUtils.dipToPixels(this, 30.0F);
        RelativeLayout.LayoutParams btnlayoutParams = new RelativeLayout.LayoutParams(size, size);
        btnlayoutParams.addRule(10);
        btnlayoutParams.addRule(11);
        Drawable closeBmp = VideoAdAsset.VIDEO_AD_CLOSE.decodeImage(this);
        this.closeButton.setBackgroundDrawable(closeBmp);
        this.closeButton.setLayoutParams(btnlayoutParams);
        this.mediaView.addView(this.closeButton);
        this.closeButton.setOnClickListener(new CloseButtonClickListener(this));
        this.mediaView.setVideoListener(new MediaViewVideoListener(this));
    }

    /**
     * Stops the video whenever the activity leaves the foreground.
     */
    protected void onPause() {
        this.mediaView.stop();
        super.onPause();
    }

    protected void onResume() {
        super.onResume();
        if (!this.finishRequested) {
            Handler myHandler = new Handler();
            // Deferred by 100 ms through a Handler on this thread instead of running inside
            // onResume.
            myHandler.postDelayed(new DelayedTask(this), 100L);
        }

    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    protected void onDestroy() {
        // After this, mediaViewOf returns null for any class still holding the activity.
        this.mediaView = null;
        super.onDestroy();
    }

    public void finish() {
        // Every finish, including the early one in onCreate, records tracking with code 0 and
        // broadcasts the close action first.
        VideoTracker.track(this, this.videoUrl, 0);
        VideoEventBroadcastReceiver.broadcastAction(this, "com.youdao.action.video.close");
        super.finish();
    }
}
