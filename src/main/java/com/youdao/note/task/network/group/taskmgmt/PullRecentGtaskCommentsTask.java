package com.youdao.note.task.network.group.taskmgmt;

import com.youdao.note.data.group.taskmgmt.GtaskComment;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Fetches one page of a task's comments: at most limit comments after the comment lastId (0 for
 * the first page). The server answers a JSON array of comments.
 */
public class PullRecentGtaskCommentsTask extends GroupTasksApiRequestTask<List<GtaskComment>> {

    public PullRecentGtaskCommentsTask(long groupId, long gtaskId, long lastId, int limit) {
        super(groupId, "task/" + gtaskId + "/comment", "list", new Object[] {
                "lastId", lastId,
                "limit", limit
        });
    }

    @Override
    protected List<GtaskComment> handleResponse(String response) throws Exception {
        JSONArray array = new JSONArray(response);
        List<GtaskComment> list = new ArrayList<GtaskComment>(array.length());
        for (int i = 0; i < array.length(); i++) {
            list.add(GtaskComment.fromJsonObject(array.getJSONObject(i)));
        }
        return list;
    }
}
