/*
 * Posts the given user id to the user getUserInfo endpoint and builds the result with
 * GroupUserMeta.fromJsonObject, the same parser CheckMyInfoTask uses for the user's own profile.
 */
package com.youdao.note.task.network;

import com.youdao.note.data.group.GroupUserMeta;
import com.youdao.note.task.network.base.FormPostHttpRequest;
import com.youdao.note.utils.network.NetworkUtils;

import org.json.JSONObject;

/**
 * Fetches another user's public profile.
 */
public class CheckOtherUserInfoTask extends FormPostHttpRequest<GroupUserMeta> {

    public CheckOtherUserInfoTask(String userId) {
        super(NetworkUtils.getYNoteAPI("user", "getUserInfo", null), "userId", userId);
    }

    @Override
    protected GroupUserMeta handleResponse(String response) throws Exception {
        return GroupUserMeta.fromJsonObject(new JSONObject(response));
    }
}
