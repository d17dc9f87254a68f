/*
 * Posts a user id and the alias to give that user to the user updateAlias endpoint and parses the
 * reply into a GroupUserMeta.
 */
package com.youdao.note.task.network;

import com.youdao.note.data.group.GroupUserMeta;
import com.youdao.note.task.network.base.FormPostHttpRequest;
import com.youdao.note.utils.network.NetworkUtils;

import org.json.JSONObject;

/**
 * Sets the alias the user gives another user; returns that user's profile.
 */
public class UpdateGroupUserAliasTask extends FormPostHttpRequest<GroupUserMeta> {

    public UpdateGroupUserAliasTask(GroupUserMeta userMeta) {
        // A null alias drops the aliasName pair from the form entirely; an empty string is sent as
        // an empty value.
        super(NetworkUtils.getYNoteAPI("user", "updateAlias", null), "userId", userMeta.getUserID(), "aliasName", userMeta.getAliasName());
    }

    @Override
    protected GroupUserMeta handleResponse(String response) throws Exception {
        return GroupUserMeta.fromJsonObject(new JSONObject(response));
    }
}
