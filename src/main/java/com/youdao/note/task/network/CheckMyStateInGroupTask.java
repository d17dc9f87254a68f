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

    private final long mGroupId;

    public CheckMyStateInGroupTask(long groupId) {
        super(NetworkUtils.getYNoteAPI(String.format("group/%s", groupId), "getMyState", null));
        mGroupId = groupId;
    }

    @Override
    protected GroupMember handleResponse(String response) throws Exception {
        // stored as is, a joined member of the group, when the group's member rows are not there yet
        GroupMember member = GroupMember.fromJsonObject(new JSONObject(response));
        member.setGroupID(mGroupId);
        member.setAccepted(true);
        return member;
    }
}
