package com.youdao.note.task.network;

import com.youdao.note.data.group.GroupFileComment;
import com.youdao.note.task.network.base.FormPostHttpRequest;
import com.youdao.note.utils.network.NetworkUtils;

/**
 * Deletes a comment on a group file.
 */
public class RemoveGroupFileCommentTask extends FormPostHttpRequest<Boolean> {

    public RemoveGroupFileCommentTask(GroupFileComment comment) {
        // The group id for the url path is taken from the comment itself, and its file id and
        // comment id become the form fields.
        super(NetworkUtils.getYNoteAPI(String.format("group/%s/file", comment.getGroupId()), "removeComment", null),
                "fileId", comment.getFileId(),
                "commentId", comment.getId());
    }

    @Override
    protected Boolean handleResponse(String response) throws Exception {
        // Any reply that gets this far counts as success; the body is ignored.
        return true;
    }
}
