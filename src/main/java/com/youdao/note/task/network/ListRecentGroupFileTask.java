/*
 * Pulls one page of a group's changed files. It posts a cursor of time and id plus a page size,
 * then reads a reply object whose files array becomes GroupFileMeta items and whose hasNext flag
 * is wrapped with them into GroupFileSyncData.
 */
package com.youdao.note.task.network;

import com.youdao.note.data.GroupFileSyncData;
import com.youdao.note.data.group.GroupFileMeta;
import com.youdao.note.task.network.base.FormPostHttpRequest;
import com.youdao.note.utils.network.NetworkUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Pulls up to count files of a group changed after the cursor (lastTime, lastId), oldest first.
 * Reply {"files": [file, ...], "hasNext": bool}.
 */
public class ListRecentGroupFileTask extends FormPostHttpRequest<GroupFileSyncData> {

    public ListRecentGroupFileTask(long groupId, long lastTime, long lastId, int count) {
        // The group id is put in the url path. lastTime and lastId together form the cursor, and
        // count caps the page size.
        super(NetworkUtils.getYNoteAPI(String.format("group/%s/file", groupId), "listRecent", null),
                "lastTime", lastTime,
                "lastId", lastId,
                "count", count);
    }

    @Override
    protected GroupFileSyncData handleResponse(String response) throws Exception {
        JSONObject json = new JSONObject(response);
        // The files key is required; getJSONArray throws if it is missing or not an array.
        JSONArray array = json.getJSONArray("files");
        List<GroupFileMeta> files = new ArrayList<GroupFileMeta>();
        for (int i = 0; i < array.length(); i++) {
            files.add(GroupFileMeta.fromJsonObject(array.getJSONObject(i)));
        }
        // A reply with no hasNext counts as the last page, so a loop that keeps fetching while
        // hasNext is true stops instead of repeating.
        return new GroupFileSyncData(files, json.optBoolean("hasNext", false));
    }
}
