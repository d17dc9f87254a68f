/*
 * Posts an empty form to the group lastMessages endpoint and turns each element of the top-level
 * JSON array reply into a GroupChatMsg, keeping the server's order.
 */
package com.youdao.note.task.network;

import com.youdao.note.data.group.GroupChatMsg;
import com.youdao.note.task.network.base.FormPostHttpRequest;
import com.youdao.note.utils.network.NetworkUtils;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Pulls the last chat message of each of the user's groups, as a JSON array of messages.
 */
public class GetGroupLastMessageTask extends FormPostHttpRequest<List<GroupChatMsg>> {

    public GetGroupLastMessageTask() {
        super(NetworkUtils.getYNoteAPI("group", "lastMessages", null));
    }

    @Override
    protected List<GroupChatMsg> handleResponse(String response) throws Exception {
        // The reply must be an array; if it is an object, the constructor throws and no list is
        // returned. An empty array gives an empty list.
        JSONArray array = new JSONArray(response);
        List<GroupChatMsg> list = new ArrayList<GroupChatMsg>();
        for (int i = 0; i < array.length(); i++) {
            list.add(GroupChatMsg.fromJsonObject(array.getJSONObject(i)));
        }
        return list;
    }
}
