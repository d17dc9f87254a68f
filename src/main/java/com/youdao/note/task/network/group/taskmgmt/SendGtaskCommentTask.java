package com.youdao.note.task.network.group.taskmgmt;

import com.youdao.note.data.group.taskmgmt.GtaskComment;

import org.json.JSONObject;

/**
 * Adds a comment to a task; targets names the users the comment mentions. The server answers the
 * stored comment.
 */
public class SendGtaskCommentTask extends GroupTasksApiRequestTask<GtaskComment> {

    public SendGtaskCommentTask(GtaskComment comment, String targets) {
        super(comment.getGroupId(), "task/" + comment.getTaskId() + "/comment", "create", new Object[] {
                "content", comment.getContent(),
                "targets", targets
        });
    }

    @Override
    protected GtaskComment handleResponse(String response) throws Exception {
        return GtaskComment.fromJsonObject(new JSONObject(response));
    }
}
