package com.youdao.note.task.network.group.taskmgmt;

import com.youdao.note.data.group.taskmgmt.GtasklistMeta;

import org.json.JSONObject;

/**
 * Deletes a task list with its tasks; the server answers the deleted list.
 */
public class DeleteGtasklistTask extends GroupTasksApiRequestTask<GtasklistMeta> {

    public DeleteGtasklistTask(long groupId, long gtasklistId) {
        super(groupId, "list/" + gtasklistId, "delete", null);
    }

    @Override
    protected GtasklistMeta handleResponse(String response) throws Exception {
        return GtasklistMeta.fromJsonObject(new JSONObject(response));
    }
}
