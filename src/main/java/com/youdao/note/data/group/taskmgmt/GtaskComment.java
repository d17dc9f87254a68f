/*
 * Parses a task comment from server JSON into the fields of BaseGroupComment plus the task id. It
 * keeps the whole JSON text so toJsonObject can hand it back with only the deleted flag brought up
 * to date.
 */
package com.youdao.note.data.group.taskmgmt;

import com.youdao.note.data.group.BaseGroupComment;
import com.youdao.note.data.group.GroupUserMeta;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A comment on a group task. The server gives {id, groupId, taskId, commenter{userId, name,
 * photo, modifyTime}, content, createTime, parentId, deleted}.
 */
public class GtaskComment extends BaseGroupComment {
    private static final long serialVersionUID = 1L;

    /**
     * The raw JSON as received. toJsonObject parses it again, so keys this class does not read
     * survive the round trip.
     */
    private String mJson;
    private long mTaskId;

    public long getTaskId() {
        return mTaskId;
    }

    public JSONObject toJsonObject() throws JSONException {
        JSONObject json = new JSONObject(mJson);
        // The deleted flag is overwritten from the field, so a change to mDeleted after parsing
        // shows in the output while the rest stays as received.
        json.put("deleted", mDeleted);
        return json;
    }

    public static GtaskComment fromJsonObject(JSONObject json) {
        GtaskComment comment = new GtaskComment();
        comment.mJson = json.toString();
        comment.mId = json.optLong("id", 0);
        comment.mGroupId = json.optLong("groupId", 0);
        comment.mTaskId = json.optLong("taskId", 0);
        JSONObject user = json.optJSONObject("commenter");
        // Without a commenter object, the commenter stays unset.
        if (user != null) {
            comment.mCommenter = GroupUserMeta.updateGroupUserMeta(user.optString("userId", null),
                    user.optString("name", null), user.optString("photo", null), user.optLong("modifyTime", 0));
        }
        comment.mContent = json.optString("content", "");
        comment.mCreateTime = json.optLong("createTime", 0);
        comment.mParentId = json.optLong("parentId", 0);
        comment.mDeleted = json.optBoolean("deleted", false);
        return comment;
    }
}
