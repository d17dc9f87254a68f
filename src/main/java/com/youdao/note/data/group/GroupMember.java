/*
 * Represents one user's membership in a group: role, join time, acceptance and per-user message
 * settings. fromJsonObject builds it from a server object, and when that object also carries
 * photo, name and userModifyTime it passes them on to GroupUserMeta. fromCursor restores it from a
 * database row. The sound and vibrate flags share one int as separate bits, set through
 * setSoundMode and setVibrateMode, while messageSetting holds one of the SETTING_* values.
 * addGroupMemberForPush uses the application's DataSource and TaskManager to mark a user as an
 * accepted member and save the row.
 */
package com.youdao.note.data.group;

import android.database.Cursor;

import com.youdao.note.YNoteApplication;
import com.youdao.note.data.BaseData;
import com.youdao.note.datasource.DataSource;
import com.youdao.note.task.TaskManager;
import com.youdao.note.utils.CursorHelper;
import com.youdao.note.yz.R;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupMember extends BaseData {
    /**
     * Role used when the server omits "role"; every isX check returns false for it, and
     * getRoleName maps it to the viewer name.
     */
    public static final String ROLE_NO_VALUE = "";
    public static final String ROLE_GROUP_FOUNDER = "ROLE_GROUP_FOUNDER";
    public static final String ROLE_GROUP_MANAGER = "ROLE_GROUP_MANAGER";
    public static final String ROLE_GROUP_EDITOR = "ROLE_GROUP_EDITOR";
    public static final String ROLE_GROUP_READER = "ROLE_GROUP_READER";

    private static final long serialVersionUID = 4333050355411516305L;

    /**
     * Values for messageSetting, read from mobileMsgSetting; fromJsonObject falls back to
     * SETTING_NOTIFY_AND_UNREAD.
     */
    public static final int SETTING_NOTIFY_AND_UNREAD = 0b000;
    public static final int SETTING_UNREAD = 0b001;
    public static final int SETTING_SAVE_ONLY = 0b010;
    public static final int SETTING_NOTIFY_ABOUT_ME = 0b011;

    /**
     * Bit 0 of mNotificationMode is sound and bit 1 is vibrate, so 0b11 means both are on.
     */
    public static final int SOUND_SETTING_MASK = 0b01;
    public static final int VIBRATE_SETTING_MASK = 0b10;

    /**
     * Used when the server omits joinTime and for members created in addGroupMemberForPush.
     */
    public static final long JOIN_TIME_NO_VALUE = -1;

    public static final int NOTIFIACTION_MODE_AVAILABLE = 1;

    //Keys for property
    private static final String NAME_GROUP_ID = "groupId";
    private static final String NAME_USER_ID = "userId";
    private static final String NAME_JOIN_TIME = "joinTime";
    private static final String NAME_VIBRATE_SETTING = "shakeSetting";
    private static final String NAME_SOUND_SETTING = "soundSetting";
    private static final String NAME_MSG_SETTING = "mobileMsgSetting";
    private static final String NAME_ROLE = "role";

    private static final String NAME_PHOTO = "photo";
    private static final String NAME_NAME = "name";
    private static final String NAME_USER_MODIFY_TIME = "userModifyTime";


    private long groupID;
    private String userID;
    private long joinTime;
    private boolean accepted;

    private int messageSetting;

    /**
     * Use this to show notification.
     */
    private int mNotificationMode = 0b000;

    private String role;

    /**
     * Returns SETTING_NOTIFY_ABOUT_ME, which is 0b011; read as a notification mode, those bits set
     * both SOUND_SETTING_MASK and VIBRATE_SETTING_MASK.
     */
    public static int getDeflautNotifactionMode() {
        return SETTING_NOTIFY_ABOUT_ME;
    }

    /**
     * Tests a raw mode value; 0b10 gives false here and true in isVibrateModeSet.
     */
    public static boolean isSoundModeSet(int notificationMode) {
        return (notificationMode & SOUND_SETTING_MASK) != 0;
    }

    public static boolean isVibrateModeSet(int notificationMode) {
        return (notificationMode & VIBRATE_SETTING_MASK) != 0;
    }

    public long getGroupID() {
        return groupID;
    }

    public void setGroupID(long groupID) {
        this.groupID = groupID;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public boolean isAccepted() {
        return accepted;
    }

    public void setAccepted(boolean accepted) {
        this.accepted = accepted;
    }

    public long getJoinTime() {
        return joinTime;
    }

    public void setJoinTime(long joinTime) {
        this.joinTime = joinTime;
    }

    public int getMessageSetting() {
        return messageSetting;
    }

    public void setMessageSetting(int messageSetting) {
        this.messageSetting = messageSetting;
    }

    public boolean isSoundModeSet() {
        return (mNotificationMode & SOUND_SETTING_MASK) != 0;
    }

    public boolean isVibrateModeSet() {
        return (mNotificationMode & VIBRATE_SETTING_MASK) != 0;
    }

    public void setSoundMode(boolean set) {
        // Clears the bit before setting it, so the vibrate bit is untouched; 0b10 with true
        // becomes 0b11, and 0b11 with false becomes 0b10.
        mNotificationMode &= ~(SOUND_SETTING_MASK);
        if (set) {
            mNotificationMode |= SOUND_SETTING_MASK;
        }
    }

    public void setVibrateMode(boolean set) {
        // Same clear-then-set step on bit 1, leaving the sound bit as it was.
        mNotificationMode &= ~(VIBRATE_SETTING_MASK);
        if (set) {
            mNotificationMode |= VIBRATE_SETTING_MASK;
        }
    }

    public int getMessageNotificationMode() {
        return mNotificationMode;
    }

    /**
     * Replaces the whole value without masking, so any extra bits are stored as given.
     */
    public void setMessageNotifiactionMode(int setting) {
        mNotificationMode = setting;
    }

    public String getRole() {
        return role;
    }

    public String getRoleName() {
        return getRoleName(this.role);
    }

    /**
     * Null, empty and unknown roles fall through to the viewer name, which is the same result as
     * the explicit READER branch; the lookup needs the application instance to exist.
     */
    public static String getRoleName(String role) {
        int roleNameId = R.string.role_group_viewer;
        if (ROLE_GROUP_FOUNDER.equals(role)) {
            roleNameId = R.string.role_group_founder;
        } else if (ROLE_GROUP_MANAGER.equals(role)) {
            roleNameId = R.string.role_group_manager;
        } else if (ROLE_GROUP_EDITOR.equals(role)) {
            roleNameId = R.string.role_group_editor;
        } else if (ROLE_GROUP_READER.equals(role)) {
            roleNameId = R.string.role_group_viewer;
        }
        return YNoteApplication.getInstance().getString(roleNameId);
    }

    public void setRole(String role) {
        this.role = role;
    }

    public boolean isFounder() {
        return ROLE_GROUP_FOUNDER.equals(role);
    }

    public boolean isManager() {
        return ROLE_GROUP_MANAGER.equals(role);
    }

    public boolean isEditor() {
        return ROLE_GROUP_EDITOR.equals(role);
    }

    public boolean isReader() {
        return ROLE_GROUP_READER.equals(role);
    }

    /**
     * groupID and accepted are not read from JSON and stay 0 and false, so the caller must set
     * them.
     */
    public static GroupMember fromJsonObject(JSONObject jsonObject) throws JSONException {
        GroupMember userMeta = new GroupMember();
        userMeta.userID = jsonObject.getString(NAME_USER_ID);
        userMeta.joinTime = jsonObject.optLong(NAME_JOIN_TIME, JOIN_TIME_NO_VALUE);
        userMeta.messageSetting = jsonObject.optInt(NAME_MSG_SETTING, SETTING_NOTIFY_AND_UNREAD);
        // Sound and vibrate default to on when the keys are absent, and any non-zero value counts
        // as on.
        int sound = jsonObject.optInt(NAME_SOUND_SETTING, 1);
        userMeta.setSoundMode(sound != 0);
        int vibrate = jsonObject.optInt(NAME_VIBRATE_SETTING, 1);
        userMeta.setVibrateMode(vibrate != 0);
        userMeta.role = jsonObject.optString(NAME_ROLE, ROLE_NO_VALUE);
        // Shared user meta is updated only when all three keys are present; otherwise it is left
        // alone.
        if (jsonObject.has(NAME_PHOTO) && jsonObject.has(NAME_NAME) &&
                jsonObject.has(NAME_USER_MODIFY_TIME)) {
            String photo = jsonObject.optString(NAME_PHOTO);
            String name = jsonObject.optString(NAME_NAME);
            long modifyTime = jsonObject.optLong(NAME_USER_MODIFY_TIME);
            GroupUserMeta.updateGroupUserMeta(userMeta.userID, name, photo, modifyTime);
        }
        return userMeta;
    }

    public static GroupMember fromCursor(Cursor cursor) {
        CursorHelper helper = new CursorHelper(cursor);
        GroupMember userMeta = new GroupMember();
        userMeta.userID = helper.getString("user_id");
        userMeta.groupID = helper.getLong("group_id");
        userMeta.joinTime = helper.getLong("join_time");
        userMeta.accepted = helper.getBoolean("accepted");
        userMeta.messageSetting = helper.getInt("msg_notification");
        // The stored mode is taken raw, so both bits come back exactly as saved.
        userMeta.mNotificationMode = helper.getInt("msg_notification_mode");
        userMeta.role = helper.getString("group_role");
        return userMeta;
    }

    /**
     * Loads the group and asks TaskManager to refresh it, then finds or creates this user's
     * membership, marks it accepted, saves it and returns it.
     */
    public static GroupMember addGroupMemberForPush(GroupUserMeta user, long groupId) {
        DataSource dataSource = YNoteApplication.getInstance().getDataSource();
        TaskManager taskManager = YNoteApplication.getInstance().getTaskManager();
        Group g = dataSource.getGroupById(groupId);
        taskManager.refreshGroup(g, false);
        GroupMember lm = dataSource.getGroupMemberMetaById(user.getUserID(), groupId);
        // An existing member keeps its settings and role; only the accepted flag changes.
        if(lm != null) {
            lm.setAccepted(true);
        } else {
            // A new member gets notify-about-me messages, sound and vibrate on, no role and an
            // unknown join time.
            lm = new GroupMember();
            lm.setAccepted(true);
            lm.setGroupID(groupId);
            lm.setJoinTime(GroupMember.JOIN_TIME_NO_VALUE);
            lm.setMessageSetting(GroupMember.SETTING_NOTIFY_ABOUT_ME);
            lm.setSoundMode(true);
            lm.setVibrateMode(true);
            lm.setRole(ROLE_NO_VALUE);
            lm.setUserID(user.getUserID());
        }
        // Both branches go through insertOrUpdate, so a member that already exists is updated
        // rather than duplicated.
        dataSource.insertOrUpdateGroupMemberMeta(lm);
        return lm;
    }
}
