package com.youdao.note.task.network;

import com.youdao.note.data.group.GroupMember;
import com.youdao.note.task.network.base.FormPostHttpRequest;
import com.youdao.note.utils.network.NetworkUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Fetches the user's own membership in a group (role, message setting ...).
 */
public class CheckMyStateInGroupTask extends FormPostHttpRequest<GroupMember> {

    public CheckMyStateInGroupTask(long groupId) {
        super(NetworkUtils.getYNoteAPI(String.format("group/%s", groupId), "getMyState", null));
    }

    @Override
    protected GroupMember handleResponse(String response) throws Exception {
        return GroupMember.fromJsonObject(new JSONObject(response));
    }
}
