package com.youdao.note.task.network.group.taskmgmt;

import com.youdao.note.data.group.taskmgmt.GtaskMeta;

import org.json.JSONObject;

/**
 * Deletes a task; the server answers the deleted task, whose list the caller then refreshes.
 */
public class DeleteGtaskTask extends GroupTasksApiRequestTask<GtaskMeta> {

    public DeleteGtaskTask(long groupId, long gtaskId) {
        super(groupId, "task/" + gtaskId, "delete", null);
    }

    @Override
    protected GtaskMeta handleResponse(String response) throws Exception {
        return GtaskMeta.fromJsonObject(new JSONObject(response));
    }
}
