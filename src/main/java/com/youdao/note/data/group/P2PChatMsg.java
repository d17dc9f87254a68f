/*
 * Holds one message of a chat between two users and moves it between three forms: a database row
 * (toContentValues and fromCursor), the server or push JSON (fromJsonObject), and an outgoing text
 * just typed (createTextMsg). Sender and target are held as GroupUserMeta objects. Which of them
 * is the other side depends on whether the sender is the current user, and that choice drives both
 * the session key written with each row and the cached image file name.
 */
package com.youdao.note.data.group;

import android.content.ContentValues;
import android.database.Cursor;

import com.youdao.note.YNoteApplication;
import com.youdao.note.data.BaseData;
import com.youdao.note.datasource.DataSource;
import com.youdao.note.datasource.database.DataSchema.P2P_CHAT_MSG;
import com.youdao.note.utils.CursorHelper;
import com.youdao.note.yz.R;

import org.json.JSONObject;

/**
 * A chat message between two users: a row of p2p_chat_msg. Its session is the other user's id.
 * Server and push give it like group messages: {id, localId, user{userId, name, photo,
 * modifyTime}, targetUser{...}, time, type, message}.
 */
public class P2PChatMsg extends BaseData implements IChatMsg {
    private static final long serialVersionUID = 1L;

    private long mMsgID;
    private String mLocalMsgID;
    private GroupUserMeta mUser;
    private GroupUserMeta mTargetUser;
    private long mMsgTime;
    private int mType;
    private String mMsg;
    /**
     * True for messages built in code; rows read back take the stored value instead.
     */
    private boolean mFull = true;
    private boolean mShowTime;
    private boolean mDirty;
    private boolean mFirstMsg;
    /**
     * Not written to the row, so a message read back from the database starts at 0 again.
     */
    private long mCurrentSize;

    @Override
    public long getMsgID() {
        return mMsgID;
    }

    @Override
    public String getLocalMsgID() {
        return mLocalMsgID;
    }

    public void setLocalMsgID(String localMsgID) {
        mLocalMsgID = localMsgID;
    }

    @Override
    public long getMsgTime() {
        return mMsgTime;
    }

    @Override
    public String getMsg() {
        return mMsg;
    }

    @Override
    public int getType() {
        return mType;
    }

    @Override
    public GroupUserMeta getUser() {
        return mUser;
    }

    public GroupUserMeta getTargetUser() {
        return mTargetUser;
    }

    @Override
    public void setType(int type) {
        mType = type;
    }

    @Override
    public boolean isDirty() {
        return mDirty;
    }

    @Override
    public void setDrity(boolean isDirty) {
        mDirty = isDirty;
    }

    public boolean isFull() {
        return mFull;
    }

    public void setFull(boolean full) {
        mFull = full;
    }

    @Override
    public boolean isMyMsg() {
        // False when the sender or its id is missing. Otherwise the sender id must equal the
        // current user's id exactly.
        return mUser != null && mUser.getUserID() != null
                && mUser.getUserID().equals(YNoteApplication.getInstance().getUserId_2());
    }

    @Override
    public boolean isShowTime() {
        return mShowTime;
    }

    @Override
    public void setShowTime(boolean showTime) {
        mShowTime = showTime;
    }

    @Override
    public boolean isFirstMsg() {
        return mFirstMsg;
    }

    @Override
    public void setCurrentSize(long currentSize) {
        mCurrentSize = currentSize;
    }

    @Override
    public long getCurrentSize() {
        return mCurrentSize;
    }

    @Override
    public void persist(DataSource dataSource) {
        dataSource.insertOrUpdateP2PChatMsg(this, false);
    }

    /**
     * Image messages keep their picture in the group chat message cache, named by sender and
     * message id.
     */
    @Override
    public String getImageMsgPath() {
        // Every message of one chat shares a prefix because the session key names the other user.
        // For example, session u2 and message id 15 give p2p_u2_15.jpg, and a message still at id
        // 0 gives p2p_u2_0.jpg.
        return YNoteApplication.getInstance().getDataSource().getGroupChatMsgCache()
                .getAbsolutePath("p2p_" + getSessionKey() + "_" + mMsgID + ".jpg");
    }

    /**
     * The other user's id.
     */
    @Override
    public String getSessionKey() {
        GroupUserMeta other = isMyMsg() ? mTargetUser : mUser;
        return other == null ? null : other.getUserID();
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(P2P_CHAT_MSG.MSGID, mMsgID);
        values.put(P2P_CHAT_MSG.USERID, mUser == null ? null : mUser.getUserID());
        values.put(P2P_CHAT_MSG.TARGET_USERID, mTargetUser == null ? null : mTargetUser.getUserID());
        values.put(P2P_CHAT_MSG.MSG_LOCALID, mLocalMsgID);
        values.put(P2P_CHAT_MSG.MSG_TIME, mMsgTime);
        values.put(P2P_CHAT_MSG.TYPE, mType);
        values.put(P2P_CHAT_MSG.MSG, mMsg);
        // Derived at write time, so the stored key depends on the current user id at the moment of
        // writing.
        values.put(P2P_CHAT_MSG.P2P_SESSION_KEY, getSessionKey());
        values.put(P2P_CHAT_MSG.IS_FULL, mFull);
        values.put(P2P_CHAT_MSG.SHOW_TIME, mShowTime);
        values.put(P2P_CHAT_MSG.IS_DIRTY, mDirty);
        return values;
    }

    public static P2PChatMsg fromCursor(Cursor cursor) {
        CursorHelper helper = new CursorHelper(cursor);
        P2PChatMsg msg = new P2PChatMsg();
        msg.mMsgID = helper.getLong(P2P_CHAT_MSG.MSGID);
        // Only the user ids are stored, so sender and target are rebuilt from the id through
        // GroupUserMeta.
        msg.mUser = GroupUserMeta.getGroupUserMetaById(helper.getString(P2P_CHAT_MSG.USERID));
        msg.mTargetUser = GroupUserMeta.getGroupUserMetaById(helper.getString(P2P_CHAT_MSG.TARGET_USERID));
        msg.mLocalMsgID = helper.getString(P2P_CHAT_MSG.MSG_LOCALID);
        msg.mMsgTime = helper.getLong(P2P_CHAT_MSG.MSG_TIME);
        msg.mType = helper.getInt(P2P_CHAT_MSG.TYPE);
        msg.mMsg = helper.getString(P2P_CHAT_MSG.MSG);
        msg.mFull = helper.getBoolean(P2P_CHAT_MSG.IS_FULL);
        msg.mShowTime = helper.getBoolean(P2P_CHAT_MSG.SHOW_TIME);
        msg.mDirty = helper.getBoolean(P2P_CHAT_MSG.IS_DIRTY);
        return msg;
    }

    /**
     * A text of the current user to another one, as it goes out.
     */
    public static P2PChatMsg createTextMsg(GroupUserMeta targetUser, String text) {
        P2PChatMsg msg = new P2PChatMsg();
        // The sender is the current user, so isMyMsg is true and the session key is the target's
        // id. Message id and type stay 0, which getReadbleMsg treats as text.
        msg.mUser = GroupUserMeta.getGroupUserMetaById(YNoteApplication.getInstance().getUserId_2());
        msg.mTargetUser = targetUser;
        msg.mMsgTime = System.currentTimeMillis();
        msg.mMsg = text;
        return msg;
    }

    private static GroupUserMeta readUser(JSONObject json) {
        if (json == null) {
            return null;
        }
        // Missing user fields pass on as null or 0, and the user comes from
        // GroupUserMeta.updateGroupUserMeta rather than a new object.
        return GroupUserMeta.updateGroupUserMeta(json.optString("userId", null), json.optString("name", null),
                json.optString("photo", null), json.optLong("modifyTime", 0));
    }

    public static P2PChatMsg fromJsonObject(JSONObject json) {
        P2PChatMsg msg = new P2PChatMsg();
        // Absent keys give id 0, empty local id and text, time 0 and type 0. A missing user or
        // targetUser leaves that side null, so getSessionKey returns null when the missing side is
        // the other user.
        msg.mMsgID = json.optLong("id", 0);
        msg.mLocalMsgID = json.optString("localId", "");
        msg.mUser = readUser(json.optJSONObject("user"));
        msg.mTargetUser = readUser(json.optJSONObject("targetUser"));
        msg.mMsgTime = json.optLong("time", 0);
        msg.mType = json.optInt("type", 0);
        msg.mMsg = json.optString("message", "");
        return msg;
    }

    /**
     * One line for a notification: who sent what.
     */
    public static String getReadbleMsg(P2PChatMsg msg) {
        YNoteApplication ynote = YNoteApplication.getInstance();
        // A message without a sender shows an empty name instead of failing.
        String name = msg.getUser() == null ? "" : msg.getUser().getShownName();
        // Types 2 and 3 use image and voice templates that take only the name. Every other type
        // uses the text template, which also shows the message body.
        switch (msg.getType()) {
            case 2:
                return String.format(ynote.getString(R.string.grouppush_remind_message_content_image), name);
            case 3:
                return String.format(ynote.getString(R.string.grouppush_remind_message_content_voice), name);
            default:
                return String.format(ynote.getString(R.string.grouppush_remind_message_content_text), name, msg.getMsg());
        }
    }
}
