/*
 * Posts a user id to a group's removeMember action and treats any reply that reaches
 * handleResponse as success, without reading its body.
 */
package com.youdao.note.task.network;


import com.youdao.note.task.network.base.FormPostHttpRequest;
import com.youdao.note.utils.network.NetworkUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Removes a member from a group (admins only).
 */
public class RemoveGroupMemberTask extends FormPostHttpRequest<Boolean> {

    public RemoveGroupMemberTask(long groupId, String userId) {
        // The group id is in the url path, for example "group/7"; the user id is the only form
        // field.
        super(NetworkUtils.getYNoteAPI(String.format("group/%s", groupId), "removeMember", null), "userId", userId);
    }

    @Override
    protected Boolean handleResponse(String response) throws Exception {
        return true;
    }
}
