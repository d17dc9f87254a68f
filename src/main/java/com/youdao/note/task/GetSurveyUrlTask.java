/*
 * Posts to a fixed survey endpoint and parses the JSON reply; a non-empty "url" makes it a
 * success. When the whole reply differs from the stored survey text it is stored, flagged as a new
 * survey with a red point on settings, and the TaskManager is told. Empty replies, a missing url
 * or parse errors give false.
 */
package com.youdao.note.task;

import android.text.TextUtils;

import com.youdao.note.YNoteApplication;
import com.youdao.note.task.network.base.FormPostHttpRequest;

import org.json.JSONObject;

public class GetSurveyUrlTask extends FormPostHttpRequest<Boolean> {

    private static final String sSurveyQueryUrl = "http://app.example/MobileAppRec/android/survey.json";

    public GetSurveyUrlTask() {
        super(sSurveyQueryUrl, false);
    }

    @Override
    protected Boolean handleResponse(String result) {
        YNoteApplication ynote = YNoteApplication.getInstance();
        if (TextUtils.isEmpty(result)) {
            return false;
        }

        try {
            JSONObject js = new JSONObject(result);
            String surveyUrl = js.optString("url");
            if (TextUtils.isEmpty(surveyUrl)) {
                return false;
            }

            String lastSurveyInfo = ynote.getSurveyInfo();
            // The whole reply is compared, not just the url, so any change in the JSON counts as a
            // new survey.
            if (TextUtils.isEmpty(lastSurveyInfo) || !result.equals(lastSurveyInfo)) {
                ynote.setSurveyInfo(result);
                ynote.setHasNewSurvey(true);
                ynote.getTaskManager().updateResult(46, null, true);
                ynote.setShowNpsSurvayRedPointOnSetting(true);
            }
        } catch(Exception e) {
            return false;
        }

        return true;
    }

}
