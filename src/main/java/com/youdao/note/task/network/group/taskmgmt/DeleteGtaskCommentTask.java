package com.youdao.note.task.network.group.taskmgmt;

import com.youdao.note.data.group.taskmgmt.GtaskComment;

/**
 * Deletes a comment of a task; on success the deleted comment is the result.
 */
public class DeleteGtaskCommentTask extends GroupTasksApiRequestTask<GtaskComment> {

    private final GtaskComment mComment;

    public DeleteGtaskCommentTask(GtaskComment comment) {
        super(comment.getGroupId(), "task/" + comment.getTaskId() + "/comment/" + comment.getId(), "delete", null);
        mComment = comment;
    }

    @Override
    protected GtaskComment handleResponse(String response) throws Exception {
        return mComment;
    }
}
