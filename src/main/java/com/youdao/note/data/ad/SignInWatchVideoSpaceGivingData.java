/*
 * Holds the result of one ad-watch space grant: a success flag, the space amount, today's count
 * and the running ad space total. Instances come from a JSON reply through fromJsonObject, or are
 * filled through the plain setters.
 */
package com.youdao.note.data.ad;

import com.youdao.note.data.BaseData;

import org.json.JSONException;
import org.json.JSONObject;

public class SignInWatchVideoSpaceGivingData extends BaseData {
    private static final long serialVersionUID = 3899320227540330095L;
    private static final String NAME_SUCCESS = "success";
    private static final String NAME_SPACE = "space";
    private static final String NAME_TODAY_COUNT = "todayCount";
    private static final String NAME_AD_SPACE_TOTAL = "adSpaceTotal";
    private boolean success;
    private int space;
    private int todayCount;
    private int adSpaceTotal;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public int getSpace() {
        return space;
    }

    public void setSpace(int space) {
        this.space = space;
    }

    public int getTodayCount() {
        return todayCount;
    }

    public void setTodayCount(int todayCount) {
        this.todayCount = todayCount;
    }

    public int getAdSpaceTotal() {
        return adSpaceTotal;
    }

    public void setAdSpaceTotal(int adSpaceTotal) {
        this.adSpaceTotal = adSpaceTotal;
    }

    /**
     * Reads all four keys with the strict getters. A missing key, or a value of the wrong type,
     * throws JSONException, so no half-filled object is returned. Extra keys in the JSON are
     * ignored.
     */
    public static SignInWatchVideoSpaceGivingData fromJsonObject(final JSONObject json) throws JSONException {
        final SignInWatchVideoSpaceGivingData data = new SignInWatchVideoSpaceGivingData();
        data.success = json.getBoolean(NAME_SUCCESS);
        data.space = json.getInt(NAME_SPACE);
        data.todayCount = json.getInt(NAME_TODAY_COUNT);
        data.adSpaceTotal = json.getInt(NAME_AD_SPACE_TOTAL);
        return data;
    }
}
