/*
 * Builds requests that change one group task, or several of its fields at once, and turns the
 * server's JSON reply into a GtaskMeta. Each static factory picks an action name and its
 * parameters, and then calls one of two private constructors. Both constructors pass the path
 * "task/<id>", the action and a flat name/value array to GroupTasksApiRequestTask. handleResponse
 * parses the reply body.
 */
package com.youdao.note.task.network.group.taskmgmt;

import com.youdao.note.data.group.taskmgmt.GtaskMeta;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateGtaskTask extends GroupTasksApiRequestTask<GtaskMeta> {

    /**
     * Finishing and cancelling need no field, so both the name and the value are null and the
     * array sent is {null, null}.
     */
    public static UpdateGtaskTask newUpdateFinishStatusTask(
            long groupId, long gtaskId, boolean isFinished) {
        return new UpdateGtaskTask(groupId, gtaskId,
                isFinished ? "finish" : "cancelFinish", null, null);
    }

    public static UpdateGtaskTask newUpdateTitleTask(
            long groupId, long gtaskId, String newTitle) {
        return new UpdateGtaskTask(groupId, gtaskId, "rename", "title", newTitle);
    }

    public static UpdateGtaskTask newUpdateExecutorTask(
            long groupId, long gtaskId, String newExecUserName) {
        return new UpdateGtaskTask(groupId, gtaskId,
                "updateExecutor", "executor", newExecUserName);
    }

    public static UpdateGtaskTask newUpdatePriorityTask(
            long groupId, long gtaskId, int newPriority) {
        return new UpdateGtaskTask(groupId, gtaskId,
                "updatePriority", "priority", Integer.valueOf(newPriority));
    }

    public static UpdateGtaskTask newUpdateTime(
            long groupId, long gtaskId, long newTime) {
        return new UpdateGtaskTask(groupId, gtaskId,
                "updateTime", "expfinishTime", Long.valueOf(newTime));
    }

    /**
     * Sends all four editable fields in one "updateTask" call, as alternating name and value
     * entries, so the array always has an even length of eight.
     */
    public static UpdateGtaskTask newUpdateGtask(GtaskMeta gtaskMeta) {
        return new UpdateGtaskTask(gtaskMeta.getGroupId(), gtaskMeta.getId(),
                "updateTask", new Object[] {
                        "title", gtaskMeta.getTitle(),
                        "executor", gtaskMeta.getExecutor(),
                        "priority", gtaskMeta.getPriority(),
                        "expfinishTime", gtaskMeta.getExpectFinishTime()
                });
    }


    /**
     * Used when the caller has already built the alternating name/value array, which is passed
     * through unchanged.
     */
    private UpdateGtaskTask(long groupId, long gtaskId, String action, Object[] requestParams) {
        super(groupId, "task/" + gtaskId, action, requestParams);
    }

    /**
     * Wraps a single field into a two-element array. For example, newUpdateTitleTask(5, 42,
     * "Plan") gives path "task/42", action "rename" and params {"title", "Plan"}.
     */
    private UpdateGtaskTask(
            long groupId, long gtaskId,
            String action, String name, Object value) {
        super(groupId, "task/" + gtaskId, action, new Object[] {name, value});
    }

    @Override
    protected GtaskMeta handleResponse(String response) throws Exception {
        // A JSONException, from a malformed body or raised inside fromJsonObject, is printed and
        // yields null instead of failing the task. Any other exception propagates to the caller.
        GtaskMeta meta = null;
        try {
            meta = GtaskMeta.fromJsonObject(new JSONObject(response));
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
        return meta;
    }

}
