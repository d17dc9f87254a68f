/*
 * Posts to a group's listMember endpoint with no form fields and turns each element of the JSON
 * array reply into a GroupMemberViewData, in reply order.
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
 * Lists a group's accepted members with their user info.
 */
public class ListGroupMemberAndUserTask extends FormPostHttpRequest<List<GroupMemberViewData>> {

    public ListGroupMemberAndUserTask(long groupId) {
        // The group id only appears in the url path, for example "group/7", so the form body is
        // empty.
        super(NetworkUtils.getYNoteAPI(String.format("group/%s", groupId), "listMember", null));
    }

    @Override
    protected List<GroupMemberViewData> handleResponse(String response) throws Exception {
        JSONArray array = new JSONArray(response);
        List<GroupMemberViewData> list = new ArrayList<GroupMemberViewData>();
        // An empty array gives an empty list, not null. getJSONObject throws if any element is not
        // an object, and that fails the whole call.
        for (int i = 0; i < array.length(); i++) {
            list.add(GroupMemberViewData.fromJsonObject(array.getJSONObject(i)));
        }
        return list;
    }
}
