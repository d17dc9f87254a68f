package com.youdao.note.data;

import android.text.TextUtils;

import java.io.File;

/**
 * A picture shown on start: its files in the splash folder, a link, the background colour,
 * when it may show and how many times more.
 */
public class SplashScreenConfig extends BaseData {
    private static final long serialVersionUID = 1L;

    private String mLocalFileName;
    private String mThumbLocalFileName;
    private String mLinkUrl;
    private String mBgColor;
    private long mStartTime;
    private long mEndTime;
    private int mCount;
    private boolean mReady;

    public String getLocalFileName() {
        return mLocalFileName;
    }

    public String getThumbLocalFileName() {
        return mThumbLocalFileName;
    }

    public String getLinkUrl() {
        return mLinkUrl;
    }

    public String getBgColor() {
        return mBgColor;
    }

    /**
     * Its picture is downloaded.
     */
    public boolean isReady() {
        return mReady && !TextUtils.isEmpty(mLocalFileName);
    }

    /**
     * Within its time and not shown up yet.
     */
    public boolean isActivate() {
        long now = System.currentTimeMillis();
        return now >= mStartTime && now <= mEndTime && mCount > 0;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() > mEndTime || mCount <= 0;
    }

    public void updateCount(int delta) {
        mCount += delta;
    }

    /**
     * Removes its files from the splash folder.
     */
    public void destory(String dir) {
        if (!TextUtils.isEmpty(mLocalFileName)) {
            new File(dir, mLocalFileName).delete();
        }
        if (!TextUtils.isEmpty(mThumbLocalFileName)) {
            new File(dir, mThumbLocalFileName).delete();
        }
    }
}
