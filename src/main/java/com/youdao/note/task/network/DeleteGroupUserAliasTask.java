/*
 * Posts another user's id to the user deleteAlias endpoint and parses the reply with
 * GroupUserMeta.fromJsonObject, so callers get that user's profile as the server returns it after
 * the removal.
 */
package com.youdao.note.task.network;

import com.youdao.note.data.group.GroupUserMeta;
import com.youdao.note.task.network.base.FormPostHttpRequest;
import com.youdao.note.utils.network.NetworkUtils;

import org.json.JSONObject;

/**
 * Removes the alias the user gave another user; returns that user's profile.
 */
public class DeleteGroupUserAliasTask extends FormPostHttpRequest<GroupUserMeta> {

    public DeleteGroupUserAliasTask(GroupUserMeta userMeta) {
        // Only the user id of the given meta is sent; none of its other fields are used.
        super(NetworkUtils.getYNoteAPI("user", "deleteAlias", null), "userId", userMeta.getUserID());
    }

    @Override
    protected GroupUserMeta handleResponse(String response) throws Exception {
        return GroupUserMeta.fromJsonObject(new JSONObject(response));
    }
}
