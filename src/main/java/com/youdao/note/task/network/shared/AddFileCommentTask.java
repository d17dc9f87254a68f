package com.youdao.note.task.network.shared;

import com.youdao.note.data.FileComment;
import com.youdao.note.task.network.base.FormPostHttpRequest;
import com.youdao.note.utils.network.NetworkUtils;

import org.json.JSONObject;

/**
 * Posts a comment (or a reply to parentId) on a shared personal file of ownerId, telling the users
 * in targets; returns the stored comment. isMyShare marks a file shared with the user rather than
 * the user's own.
 */
public class AddFileCommentTask extends FormPostHttpRequest<FileComment> {

    public AddFileCommentTask(FileComment comment, String ownerId, String targets, boolean isMyShare) {
        super(NetworkUtils.getYNoteAPI("personal/comment", "add", null),
                "fileId", comment.getFileId(),
                "ownerId", ownerId,
                "content", comment.getContent(),
                "parentId", comment.getParentId(),
                "targets", targets,
                "isMyShare", isMyShare);
    }

    @Override
    protected FileComment handleResponse(String response) throws Exception {
        return FileComment.fromJsonObject(new JSONObject(response));
    }
}
