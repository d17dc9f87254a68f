package com.youdao.note.task.network;

import com.youdao.note.data.group.GroupFileComment;
import com.youdao.note.task.network.base.FormPostHttpRequest;
import com.youdao.note.utils.network.NetworkUtils;

import org.json.JSONObject;

/**
 * Posts a comment (or a reply to parentId) on a group file, telling the users in targets; returns
 * the stored comment.
 */
public class AddGroupFileCommentTask extends FormPostHttpRequest<GroupFileComment> {

    public AddGroupFileCommentTask(GroupFileComment comment, String targets) {
        super(NetworkUtils.getYNoteAPI(String.format("group/%s/file", comment.getGroupId()), "addComment", null),
                "fileId", comment.getFileId(),
                "content", comment.getContent(),
                "parentId", comment.getParentId(),
                "targets", targets);
    }

    @Override
    protected GroupFileComment handleResponse(String response) throws Exception {
        return GroupFileComment.fromJsonObject(new JSONObject(response));
    }
}
