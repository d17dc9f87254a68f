/*
 * Carries the per-day rules for space granted by watching ads: how many claims are allowed, how
 * much each claim adds, the total granted so far, today's claim count and the last request time.
 * An instance is built from a JSON reply by fromJsonObject. Its accessors then read or overwrite
 * single fields.
 */
package com.youdao.note.data.ad;

import com.youdao.note.data.BaseData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 人每日看广告赠送容量控制参数
 */

public class SignInWatchVideoSpaceGivingProp extends BaseData {
    private static final long serialVersionUID = 5361473473560943638L;

    /**
     * 已领取的广告赠送容量总量
     */
    private int mAdSpaceTotal;
    /**
     * 每次限制领取次数
     */
    private int mTimesLimit;
    /**
     * 每次领取的容量大小增量
     */
    private int mPerIncrement;
    /**
     * 当日广告领取次数
     */
    private int mTodayCount;
    /**
     * 最后一次请求时间
     */
    private long mLastReqTime;

    /**
     * JSON keys that fromJsonObject reads; they must match the server reply's field names exactly.
     */
    private static final String NAME_TIMES_LIMIT = "timesLimit";
    private static final String NAME_PER_INCREMENT = "perIncrement";
    private static final String NAME_AD_SPACE_TOTAL = "adSpaceTotal";
    private static final String NAME_TODAY_COUNT = "todayCount";
    private static final String NAME_LAST_REQ_TIME = "lastReqTime";

    public int getTimesLimit() {
        return mTimesLimit;
    }

    public void setTimesLimit(int timesLimit) {
        mTimesLimit = timesLimit;
    }

    public int getPerIncrement() {
        return mPerIncrement;
    }

    public void setmerIncrement(int perIncrement) {
        mPerIncrement = perIncrement;
    }

    public int getAdSpaceTotal() {
        return mAdSpaceTotal;
    }

    public void setAdSpaceTotal(int adSpaceTotal) {
        mAdSpaceTotal = adSpaceTotal;
    }

    public int getTodayCount() {
        return mTodayCount;
    }

    public void setTodayCount(int todayCount) {
        mTodayCount = todayCount;
    }

    public long getLastReqTime() {
        return mLastReqTime;
    }

    public void setLastReqTime(long lastReqTime) {
        mLastReqTime = lastReqTime;
    }
    /**
     * All five keys are required. getInt and getLong throw JSONException when a key is absent or
     * not numeric, so the caller gets either a fully filled object or an exception. The last
     * request time is read as a long, while the counters and sizes are read as ints.
     */
    public static SignInWatchVideoSpaceGivingProp fromJsonObject(final JSONObject json) throws JSONException {
        final SignInWatchVideoSpaceGivingProp data = new SignInWatchVideoSpaceGivingProp();
        data.mTimesLimit = json.getInt(NAME_TIMES_LIMIT);
        data.mPerIncrement = json.getInt(NAME_PER_INCREMENT);
        data.mAdSpaceTotal = json.getInt(NAME_AD_SPACE_TOTAL);
        data.mTodayCount = json.getInt(NAME_TODAY_COUNT);
        data.mLastReqTime = json.getLong(NAME_LAST_REQ_TIME);
        return data;
    }
}
