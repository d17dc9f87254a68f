/*
 * Posts to a group's listInvitedMember action with no form fields and turns the reply array into
 * GroupMemberViewData items. It uses the same element type and parsing as the accepted-member
 * list, so both lists can be shown the same way.
 */
package com.youdao.note.task.network;

import com.youdao.note.data.group.GroupMemberViewData;
import com.youdao.note.task.network.base.FormPostHttpRequest;
import com.youdao.note.utils.network.NetworkUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the users invited into a group who have not answered yet.
 */
public class ListInviteGroupMemberAndUserTask extends FormPostHttpRequest<List<GroupMemberViewData>> {

    public ListInviteGroupMemberAndUserTask(long groupId) {
        // Only the url path carries the group id, for example "group/7". The action name is the
        // one thing that sets this apart from the member list.
        super(NetworkUtils.getYNoteAPI(String.format("group/%s", groupId), "listInvitedMember", null));
    }

    @Override
    protected List<GroupMemberViewData> handleResponse(String response) throws Exception {
        JSONArray array = new JSONArray(response);
        List<GroupMemberViewData> list = new ArrayList<GroupMemberViewData>();
        // A non-object element throws and aborts the whole parse. An empty array gives an empty
        // list.
        for (int i = 0; i < array.length(); i++) {
            list.add(GroupMemberViewData.fromJsonObject(array.getJSONObject(i)));
        }
        return list;
    }
}
