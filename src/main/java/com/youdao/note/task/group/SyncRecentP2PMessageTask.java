package com.youdao.note.task.group;

import com.youdao.note.YNoteApplication;
import com.youdao.note.data.group.P2PChatMsg;
import com.youdao.note.datasource.DataSource;
import com.youdao.note.task.network.base.FormPostHttpRequest;
import com.youdao.note.utils.network.NetworkUtils;

import org.json.JSONArray;

/**
 * Pulls the latest message of each of the user's one-to-one chats
 * ("p2p/chat?method=listSessions"; the server answers a JSON array of messages) and stores the
 * ones not stored yet, so that the chat sessions list is current. Voice messages are left to
 * their own pull, as in pullP2PChatMsg.
 */
public class SyncRecentP2PMessageTask extends FormPostHttpRequest<Boolean> {

    public SyncRecentP2PMessageTask() {
        super(NetworkUtils.getYNoteAPI("p2p/chat", "listSessions", null));
    }

    @Override
    protected Boolean handleResponse(String response) throws Exception {
        JSONArray array = new JSONArray(response);
        DataSource dataSource = YNoteApplication.getInstance().getDataSource();
        for (int i = 0; i < array.length(); i++) {
            P2PChatMsg msg = P2PChatMsg.fromJsonObject(array.getJSONObject(i));
            if (msg.getType() != 3 && !dataSource.hasP2PChatMsg(msg)) {
                dataSource.insertOrUpdateP2PChatMsg(msg, false);
            }
        }
        return true;
    }
}
