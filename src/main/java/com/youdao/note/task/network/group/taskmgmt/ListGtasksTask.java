package com.youdao.note.task.network.group.taskmgmt;

import com.youdao.note.data.group.taskmgmt.GtaskMeta;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the tasks of one task list, or of the whole group when the list id is -1 (then no listId
 * is sent). The server answers a JSON array of tasks.
 */
public class ListGtasksTask extends GroupTasksApiRequestTask<List<GtaskMeta>> {

    public static ListGtasksTask newListInGtasklistTask(long groupId, long gtasklistId) {
        return new ListGtasksTask(groupId, gtasklistId);
    }

    private ListGtasksTask(long groupId, long gtasklistId) {
        super(groupId, "task", "list", new Object[] {"listId", gtasklistId == -1 ? null : gtasklistId});
    }

    @Override
    protected List<GtaskMeta> handleResponse(String response) throws Exception {
        JSONArray array = new JSONArray(response);
        List<GtaskMeta> list = new ArrayList<GtaskMeta>(array.length());
        for (int i = 0; i < array.length(); i++) {
            list.add(GtaskMeta.fromJsonObject(array.getJSONObject(i)));
        }
        return list;
    }
}
