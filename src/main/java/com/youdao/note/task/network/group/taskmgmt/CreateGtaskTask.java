package com.youdao.note.task.network.group.taskmgmt;

import com.youdao.note.data.group.taskmgmt.GtaskMeta;

import org.json.JSONObject;

/**
 * Creates a task in a task list of a group from the builder's fields; the server answers the new task.
 */
public class CreateGtaskTask extends GroupTasksApiRequestTask<GtaskMeta> {

    public CreateGtaskTask(GtaskMeta.GtaskBuilder builder) {
        super(builder.getGroupId(), "task", "create", new Object[] {
                "listId", builder.getGtasklistId(),
                "title", builder.getTitle(),
                "executor", builder.getExecutor(),
                "priority", builder.getPriority(),
                "expfinishTime", builder.getExpectFinishTime()
        });
    }

    @Override
    protected GtaskMeta handleResponse(String response) throws Exception {
        return GtaskMeta.fromJsonObject(new JSONObject(response));
    }
}
