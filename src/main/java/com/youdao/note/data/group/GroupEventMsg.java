package com.youdao.note.data.group;

import com.youdao.note.data.BaseData;

import org.json.JSONObject;

/**
 * An event of a group pushed to the app: {event, groupId, userId, setting}. event is
 * "memberAdd", "memberRemove", "groupUpdate", "groupDismiss", "memberSetting" or "pushCancel"
 * (whose value carries read times instead).
 */
public class GroupEventMsg extends BaseData {
    private static final long serialVersionUID = 1L;

    public static final String EVENT_PUSH_CANCEL = "pushCancel";

    private String mEvent;
    private long mGroupId;
    private String mUserId;
    private int mSetting;

    public String getEvent() {
        return mEvent;
    }

    public long getGroupId() {
        return mGroupId;
    }

    public String getUserId() {
        return mUserId;
    }

    public int getSetting() {
        return mSetting;
    }

    public static boolean isPushCancelEvent(JSONObject value) {
        return EVENT_PUSH_CANCEL.equals(value.optString("event"));
    }

    public static GroupEventMsg fromJsonObject(JSONObject json) {
        GroupEventMsg msg = new GroupEventMsg();
        msg.mEvent = json.optString("event", "");
        msg.mGroupId = json.optLong("groupId", 0);
        msg.mUserId = json.optString("userId", null);
        msg.mSetting = json.optInt("setting", GroupMember.SETTING_NOTIFY_AND_UNREAD);
        return msg;
    }
}
