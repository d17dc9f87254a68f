/*
 * Builds requests that rename a group task list, change its description, or update both, and
 * parses the JSON reply into a GtasklistMeta. Factories choose the action and the name/value
 * pairs, and the private constructors add the path "list/<id>" before handing off to
 * GroupTasksApiRequestTask.
 */
package com.youdao.note.task.network.group.taskmgmt;

import com.youdao.note.data.group.taskmgmt.GtasklistMeta;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateGtasklistTask extends GroupTasksApiRequestTask<GtasklistMeta> {

    public static UpdateGtasklistTask newRenameGtasklistTask(
            long groupId, long gtasklistId, String newTitle) {
        return new UpdateGtasklistTask(groupId, gtasklistId,
                "rename", "title", newTitle);
    }

    public static UpdateGtasklistTask newUpdateGtasklistDescTask(
            long groupId, long gtasklistId, String newDesc) {
        return new UpdateGtasklistTask(groupId, gtasklistId,
                "updateDesc", "desc", newDesc);
    }

    /**
     * Sends title and description together under "updateList" as a four-entry alternating
     * name/value array.
     */
    public static UpdateGtasklistTask newUpdateGtasklistTask(GtasklistMeta meta) {
        return new UpdateGtasklistTask(meta.getGroupId(), meta.getId(), "updateList",
                new Object[] {
                        "title", meta.getTitle(),
                        "desc", meta.getDescription()
                });
    }

    private UpdateGtasklistTask(
            long groupId, long gtasklistId, String action, Object[] requestParams) {
        super(groupId, "list/" + gtasklistId, action, requestParams);
    }

    /**
     * Turns one field into a two-entry array. For example, newRenameGtasklistTask(3, 9, "Q1")
     * gives path "list/9", action "rename" and params {"title", "Q1"}.
     */
    private UpdateGtasklistTask(
            long groupId, long gtasklistId,
            String action, String name, Object value) {
        super(groupId, "list/" + gtasklistId, action, new Object[] {name, value});
    }

    @Override
    protected GtasklistMeta handleResponse(String response) throws Exception {
        // Parse failures reported as JSONException are printed and give a null result. Other
        // exceptions are not caught here.
        GtasklistMeta meta = null;
        try {
            meta = GtasklistMeta.fromJsonObject(new JSONObject(response));
        } catch (JSONException je) {
            je.printStackTrace();
        }
        return meta;
    }

}
