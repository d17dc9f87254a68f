package com.youdao.note.data.group;

import com.youdao.note.data.BaseData;

import org.json.JSONObject;

/**
 * Up to when the user read a group on another device, from a push: {groupId, type, lrt}. Stored
 * in group_push_cancel_entity, one row per group.
 */
public class GroupPushCancelEntity extends BaseData {
    private static final long serialVersionUID = 1L;

    private long mGroupId;
    private int mType;
    private long mLastReadTime;

    public long getGroupId() {
        return mGroupId;
    }

    public int getType() {
        return mType;
    }

    public long getLastReadTime() {
        return mLastReadTime;
    }

    public static GroupPushCancelEntity fromJson(JSONObject json) {
        GroupPushCancelEntity entity = new GroupPushCancelEntity();
        entity.mGroupId = json.optLong("groupId", 0);
        entity.mType = json.optInt("type", 0);
        entity.mLastReadTime = json.optLong("lrt", 0);
        return entity;
    }
}
