/*
 * Posts to the listMine method with no form pairs and maps the reply array, in order, to GtaskMeta
 * objects. It is not built on GroupTasksApiRequestTask, so its url has no group id segment.
 */
package com.youdao.note.task.network.group.taskmgmt;

import com.youdao.note.data.group.taskmgmt.GtaskMeta;
import com.youdao.note.task.network.base.FormPostHttpRequest;
import com.youdao.note.utils.network.NetworkUtils;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the signed-in user's tasks across all groups ("group/task?method=listMine"); the server
 * answers a JSON array of tasks.
 */
public class ListMyGtasksTask extends FormPostHttpRequest<List<GtaskMeta>> {

    public ListMyGtasksTask() {
        super(NetworkUtils.getYNoteAPI("group/task", "listMine", null));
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
