package com.youdao.note.data.group;

import android.database.Cursor;

import com.youdao.note.data.BaseData;
import com.youdao.note.datasource.database.DataSchema.P2P_CHAT_SESSION;
import com.youdao.note.utils.CursorHelper;

/**
 * A chat with one other user as the session list shows it: the last message, its time and how
 * many messages are unread. A row of p2p_chat_session.
 */
public class P2PSessionEntryItem extends BaseData {
    private static final long serialVersionUID = 1L;

    public String sessionID;

    public String otherUserId;

    public String lastMsg;

    public long lastMsgTime;

    public int unReadCount;

    public static P2PSessionEntryItem fromCursor(Cursor cursor) {
        CursorHelper helper = new CursorHelper(cursor);
        P2PSessionEntryItem item = new P2PSessionEntryItem();
        item.sessionID = helper.getString(P2P_CHAT_SESSION.P2P_SESSION_ID);
        item.otherUserId = helper.getString(P2P_CHAT_SESSION.OTHER_USERID);
        item.lastMsg = helper.getString(P2P_CHAT_SESSION.LAST_MSG);
        item.lastMsgTime = helper.getLong(P2P_CHAT_SESSION.LAST_MSG_TIME);
        item.unReadCount = helper.getInt(P2P_CHAT_SESSION.COUNT);
        return item;
    }
}
