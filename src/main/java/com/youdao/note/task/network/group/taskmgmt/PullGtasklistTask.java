package com.youdao.note.task.network.group.taskmgmt;

import android.text.TextUtils;

import com.youdao.note.data.group.taskmgmt.GtasklistMeta;

import org.json.JSONObject;

/**
 * Fetches one task list. A list that no longer exists comes back as an empty body, "null" or
 * "{}", which gives null.
 */
public class PullGtasklistTask extends GroupTasksApiRequestTask<GtasklistMeta> {

    public static PullGtasklistTask newPullGtasklistTask(long groupId, long gtasklistId) {
        return new PullGtasklistTask(groupId, gtasklistId);
    }

    private PullGtasklistTask(long groupId, long gtasklistId) {
        super(groupId, "list/" + gtasklistId, "get", null);
    }

    @Override
    protected GtasklistMeta handleResponse(String response) throws Exception {
        if (TextUtils.isEmpty(response) || "null".equals(response.trim())) {
            return null;
        }
        JSONObject object = new JSONObject(response);
        return object.length() == 0 ? null : GtasklistMeta.fromJsonObject(object);
    }
}
