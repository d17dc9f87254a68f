package com.youdao.note.task.network;

import com.youdao.note.data.group.GroupChatMsg;
import com.youdao.note.task.network.base.FormPostHttpRequest;
import com.youdao.note.utils.network.NetworkUtils;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Pulls up to limit chat messages of a group up to lastId (the newest ones when lastId is 0 or
 * less), as a JSON array of messages.
 */
public class ListRecentGroupChatMessageTask extends FormPostHttpRequest<List<GroupChatMsg>> {

    public ListRecentGroupChatMessageTask(long groupId, long lastId, int limit) {
        super(NetworkUtils.getYNoteAPI(String.format("group/%s/chat", groupId), "listRecent", null),
                "lastId", lastId,
                "limit", limit);
    }

    @Override
    protected List<GroupChatMsg> handleResponse(String response) throws Exception {
        JSONArray array = new JSONArray(response);
        List<GroupChatMsg> list = new ArrayList<GroupChatMsg>();
        for (int i = 0; i < array.length(); i++) {
            list.add(GroupChatMsg.fromJsonObject(array.getJSONObject(i)));
        }
        return list;
    }
}
