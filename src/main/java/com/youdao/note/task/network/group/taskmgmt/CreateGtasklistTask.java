package com.youdao.note.task.network.group.taskmgmt;

import com.youdao.note.data.group.taskmgmt.GtasklistMeta;

import org.json.JSONObject;

/**
 * Creates a task list in a group; a null description is left out. The server answers the new list.
 */
public class CreateGtasklistTask extends GroupTasksApiRequestTask<GtasklistMeta> {

    public CreateGtasklistTask(long groupId, String title, String desc) {
        super(groupId, "list", "create", new Object[] {"title", title, "desc", desc});
    }

    @Override
    protected GtasklistMeta handleResponse(String response) throws Exception {
        return GtasklistMeta.fromJsonObject(new JSONObject(response));
    }
}
