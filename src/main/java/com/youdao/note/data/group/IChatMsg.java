/*
 * Common view of a chat message, whether in a group or between two users, so list, storage and
 * display code can treat both kinds alike. Each implementation stores itself through the data
 * source passed to persist.
 */
package com.youdao.note.data.group;

import com.youdao.note.datasource.DataSource;

/**
 * A chat message, of a group or between two users.
 */
public interface IChatMsg {
    long getMsgID();

    String getLocalMsgID();

    long getMsgTime();

    String getMsg();

    int getType();

    GroupUserMeta getUser();

    void setType(int type);

    boolean isDirty();

    void setDrity(boolean isDirty);

    boolean isMyMsg();

    boolean isShowTime();

    void setShowTime(boolean showTime);

    boolean isFirstMsg();

    void setCurrentSize(long currentSize);

    long getCurrentSize();

    void persist(DataSource dataSource);

    String getImageMsgPath();

    String getSessionKey();
}
