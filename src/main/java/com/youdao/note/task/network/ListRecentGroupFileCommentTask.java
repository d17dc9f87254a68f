/*
 * Fetches the comments on one group file newer than a creation time, posting the file id and time,
 * and maps the reply array into GroupFileComment objects in reply order.
 */
package com.youdao.note.task.network;

import com.youdao.note.data.group.GroupFileComment;
import com.youdao.note.task.network.base.FormPostHttpRequest;
import com.youdao.note.utils.network.NetworkUtils;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Pulls the comments on a group file made after lastCreateTime.
 */
public class ListRecentGroupFileCommentTask extends FormPostHttpRequest<List<GroupFileComment>> {

    public ListRecentGroupFileCommentTask(long groupId, long fileId, long lastCreateTime) {
        // The group id goes into the url path. The file id and lastCreateTime are form fields, and
        // lastCreateTime acts as the lower bound of the returned comments.
        super(NetworkUtils.getYNoteAPI(String.format("group/%s/file", groupId), "listComment", null), "fileId", fileId, "lastCreateTime", lastCreateTime);
    }

    @Override
    protected List<GroupFileComment> handleResponse(String response) throws Exception {
        JSONArray array = new JSONArray(response);
        List<GroupFileComment> list = new ArrayList<GroupFileComment>();
        // An empty array means no new comments, and the result is an empty list, not null.
        for (int i = 0; i < array.length(); i++) {
            list.add(GroupFileComment.fromJsonObject(array.getJSONObject(i)));
        }
        return list;
    }
}
