package com.youdao.note.task.network.group.taskmgmt;

import android.text.TextUtils;

import com.youdao.note.data.group.taskmgmt.GtaskMeta;

import org.json.JSONObject;

/**
 * Fetches one task. A task that no longer exists comes back as an empty body, "null" or "{}",
 * which gives null.
 */
public class PullGtaskTask extends GroupTasksApiRequestTask<GtaskMeta> {

    public static PullGtaskTask newPullGtaskTask(long groupId, long gtaskId) {
        return new PullGtaskTask(groupId, gtaskId);
    }

    private PullGtaskTask(long groupId, long gtaskId) {
        super(groupId, "task/" + gtaskId, "get", null);
    }

    @Override
    protected GtaskMeta handleResponse(String response) throws Exception {
        if (TextUtils.isEmpty(response) || "null".equals(response.trim())) {
            return null;
        }
        JSONObject object = new JSONObject(response);
        return object.length() == 0 ? null : GtaskMeta.fromJsonObject(object);
    }
}
