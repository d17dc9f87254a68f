/*
 * Searches a group's chat by keyword. Both constructors end in one five-field request, and the
 * reply array becomes GroupChatMsg items in reply order.
 */
package com.youdao.note.task.network;

import com.youdao.note.data.group.GroupChatMsg;
import com.youdao.note.task.network.base.FormPostHttpRequest;
import com.youdao.note.utils.network.NetworkUtils;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches a group's chat for a keyword: up to count hits with ids below maxId (all when -1), or
 * only those between oldMax and currentMax.
 */
public class SearchGroupMessageTask extends FormPostHttpRequest<List<GroupChatMsg>> {

    public SearchGroupMessageTask(long groupId, String key, long maxId, int count) {
        // The maxId given here is sent as max, with oldMax fixed at -1, so only the upper bound
        // limits the search.
        this(groupId, key, -1L, maxId, count);
    }

    public SearchGroupMessageTask(long groupId, String key, long oldMax, long currentMax, int count) {
        // The group id is in the url path. oldMax and currentMax, sent as oldMax and max, bound
        // the ids searched, and count caps the number of hits.
        super(NetworkUtils.getYNoteAPI(String.format("group/%s/chat", groupId), "search", null),
                "key", key,
                "oldMax", oldMax,
                "max", currentMax,
                "count", count);
    }

    @Override
    protected List<GroupChatMsg> handleResponse(String response) throws Exception {
        JSONArray array = new JSONArray(response);
        List<GroupChatMsg> list = new ArrayList<GroupChatMsg>();
        for (int i = 0; i < array.length(); i++) {
            // A non-object element makes getJSONObject throw and fails the whole search.
            list.add(GroupChatMsg.fromJsonObject(array.getJSONObject(i)));
        }
        return list;
    }
}
