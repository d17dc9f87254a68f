/*
 * Posts a group id and a file id to the group file listRevision endpoint, then maps each element
 * of the JSON array reply to a GroupFileMeta, keeping the reply's order.
 */
package com.youdao.note.task.network;

import com.youdao.note.data.group.GroupFileMeta;
import com.youdao.note.task.network.base.FormPostHttpRequest;
import com.youdao.note.utils.network.NetworkUtils;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the stored versions of a group file.
 */
public class ListGroupFileRevisionTask extends FormPostHttpRequest<List<GroupFileMeta>> {

    public ListGroupFileRevisionTask(long groupId, long fileId) {
        // The group id goes into the url path through String.format, so group 42 gives
        // "group/42/file". The file id travels as the form field fileId.
        super(NetworkUtils.getYNoteAPI(String.format("group/%s/file", groupId), "listRevision", null), "fileId", fileId);
    }

    @Override
    protected List<GroupFileMeta> handleResponse(String response) throws Exception {
        // The reply must be a top-level array; an object here makes the JSONArray constructor
        // throw.
        JSONArray array = new JSONArray(response);
        List<GroupFileMeta> list = new ArrayList<GroupFileMeta>();
        for (int i = 0; i < array.length(); i++) {
            list.add(GroupFileMeta.fromJsonObject(array.getJSONObject(i)));
        }
        return list;
    }
}
