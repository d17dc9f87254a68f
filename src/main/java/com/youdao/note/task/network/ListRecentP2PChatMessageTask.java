package com.youdao.note.task.network;

import com.youdao.note.data.group.P2PChatMsg;
import com.youdao.note.task.network.base.FormPostHttpRequest;
import com.youdao.note.utils.network.NetworkUtils;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Pulls up to limit messages of the chat with one user up to lastId (the newest ones when lastId
 * is 0 or less), as a JSON array.
 */
public class ListRecentP2PChatMessageTask extends FormPostHttpRequest<List<P2PChatMsg>> {

    public ListRecentP2PChatMessageTask(String peerId, long lastId, int limit) {
        super(NetworkUtils.getYNoteAPI("p2p/chat", "listRecent", null),
                "peerId", peerId,
                "lastId", lastId,
                "limit", limit);
    }

    @Override
    protected List<P2PChatMsg> handleResponse(String response) throws Exception {
        JSONArray array = new JSONArray(response);
        List<P2PChatMsg> list = new ArrayList<P2PChatMsg>();
        for (int i = 0; i < array.length(); i++) {
            list.add(P2PChatMsg.fromJsonObject(array.getJSONObject(i)));
        }
        return list;
    }
}
