package com.youdao.note.task.network.group.taskmgmt;

import com.youdao.note.data.group.taskmgmt.GtaskMeta;

import org.json.JSONObject;

/**
 * Moves a task into another task list of the same group; the server answers the moved task.
 */
public class MoveGtaskTask extends GroupTasksApiRequestTask<GtaskMeta> {

    public MoveGtaskTask(long groupId, long gtaskId, long targetGtasklistId) {
        super(groupId, "task/" + gtaskId, "move", new Object[] {"listId", targetGtasklistId});
    }

    @Override
    protected GtaskMeta handleResponse(String response) throws Exception {
        return GtaskMeta.fromJsonObject(new JSONObject(response));
    }
}
