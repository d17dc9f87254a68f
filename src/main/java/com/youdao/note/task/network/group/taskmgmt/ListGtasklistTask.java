/*
 * Posts method=list to the group's list path with no parameters, then turns each element of the
 * JSON array reply into a GtasklistMeta, keeping the server's order.
 */
package com.youdao.note.task.network.group.taskmgmt;

import com.youdao.note.data.group.taskmgmt.GtasklistMeta;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists every task list of a group; the server answers a JSON array of lists.
 */
public class ListGtasklistTask extends GroupTasksApiRequestTask<List<GtasklistMeta>> {

    public ListGtasklistTask(long groupId) {
        super(groupId, "list", "list", null);
    }

    @Override
    protected List<GtasklistMeta> handleResponse(String response) throws Exception {
        // A reply that is not a JSON array throws here, which fails the request.
        JSONArray array = new JSONArray(response);
        // The list is sized to the array so it never grows; an empty array gives an empty list,
        // not null.
        List<GtasklistMeta> list = new ArrayList<GtasklistMeta>(array.length());
        for (int i = 0; i < array.length(); i++) {
            list.add(GtasklistMeta.fromJsonObject(array.getJSONObject(i)));
        }
        return list;
    }
}
