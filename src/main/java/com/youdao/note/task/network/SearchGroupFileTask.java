/*
 * Searches a group's files by keyword. Two constructors build the same request, one filling in -1
 * when there is no upper bound, and the reply array is mapped into GroupFileMeta items in reply
 * order.
 */
package com.youdao.note.task.network;

import com.youdao.note.data.group.GroupFileMeta;
import com.youdao.note.task.network.base.FormPostHttpRequest;
import com.youdao.note.utils.network.NetworkUtils;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches a group's files for a keyword: up to count hits, below currentMax when given.
 */
public class SearchGroupFileTask extends FormPostHttpRequest<List<GroupFileMeta>> {

    public SearchGroupFileTask(long groupId, String key, int count) {
        // Sends -1 as max, the value this class uses when the caller gives no upper bound.
        this(groupId, key, -1L, count);
    }

    public SearchGroupFileTask(long groupId, String key, long currentMax, int count) {
        // currentMax goes out under the field name max, and count caps how many hits come back.
        // The group id is in the url path.
        super(NetworkUtils.getYNoteAPI(String.format("group/%s/file", groupId), "search", null),
                "key", key,
                "max", currentMax,
                "count", count);
    }

    @Override
    protected List<GroupFileMeta> handleResponse(String response) throws Exception {
        JSONArray array = new JSONArray(response);
        List<GroupFileMeta> list = new ArrayList<GroupFileMeta>();
        for (int i = 0; i < array.length(); i++) {
            // An empty reply array gives an empty list, meaning no more hits.
            list.add(GroupFileMeta.fromJsonObject(array.getJSONObject(i)));
        }
        return list;
    }
}
