/*
 * Describes a user as seen by groups and keeps one copy per user in group_user through DataSource.
 * Server answers come in through fromJsonObject, which also builds the user's GroupUserRealInfo;
 * rows come back through fromCursor, which leaves real info null since toContentValues does not
 * write it. refreshGroupUserMeta stores a full server copy while keeping the locally set alias,
 * and updateGroupUserMeta merges the name, photo and modify time that messages carry. It also
 * supplies a photo URL, a cache file path, a file id and a cache type for icon handling.
 */
package com.youdao.note.data.group;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.youdao.note.YNoteApplication;
import com.youdao.note.data.BaseData;
import com.youdao.note.datasource.DataSource;
import com.youdao.note.datasource.database.DataSchema.GROUP_USER;
import com.youdao.note.utils.CursorHelper;

import org.json.JSONObject;

/**
 * A user as groups see them: name, photo, sex, location, signature, the alias the current user
 * gave them and their real info. A row of group_user.
 */
public class GroupUserMeta extends BaseData implements IGroupIcon {
    private static final long serialVersionUID = 1L;

    /**
     * JSON keys read by fromJsonObject; none is for the alias, which that method never reads.
     */
    public static final String NAME_USER_ID = "userId";
    public static final String NAME_NAME = "name";
    public static final String NAME_SEX = "sex";
    public static final String NAME_LOCATION = "location";
    public static final String NAME_SIGNATURE = "signature";
    public static final String NAME_PHONE = "phone";
    public static final String NAME_MAILBOX = "mailbox";
    public static final String NAME_PHOTO = "photo";
    public static final String NAME_REAL_INFO_STATE = "realInfoState";
    public static final String NAME_REAL_INFO = "realInfo";
    public static final String NAME_MODIFY_TIME = "modifyTime";

    private String mUserID;
    private String mName;
    private int mSex;
    private String mLocation;
    private String mSignature;
    private String mPhone;
    private String mMailbox;
    private String mAliasName;
    private String mPhoto;
    /**
     * 0: real info given, 2 (default): none.
     */
    private int mRealInfoState = 2;
    private long mModifyTime;
    /**
     * Filled only by fromJsonObject or setRealInfo; it is not stored in group_user, so fromCursor
     * leaves it null.
     */
    private GroupUserRealInfo mRealInfo;

    public String getUserID() {
        return mUserID;
    }

    public void setUserID(String userID) {
        mUserID = userID;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public int getSex() {
        return mSex;
    }

    public void setSex(int sex) {
        mSex = sex;
    }

    public String getLocation() {
        return mLocation;
    }

    public void setLocation(String location) {
        mLocation = location;
    }

    public String getSignature() {
        return mSignature;
    }

    public void setSignature(String signature) {
        mSignature = signature;
    }

    public String getAliasName() {
        return mAliasName;
    }

    public void setAliasName(String aliasName) {
        mAliasName = aliasName;
    }

    /**
     * The alias the current user gave, else the user's own name.
     */
    public String getShownName() {
        // A null or "" alias falls back to the name: alias "" with name N gives N.
        return TextUtils.isEmpty(mAliasName) ? mName : mAliasName;
    }

    public String getPhoto() {
        return mPhoto;
    }

    public void setPhoto(String photo) {
        mPhoto = photo;
    }

    public int getRealInfoState() {
        return mRealInfoState;
    }

    public GroupUserRealInfo getRealInfo() {
        return mRealInfo;
    }

    public void setRealInfo(GroupUserRealInfo realInfo) {
        mRealInfo = realInfo;
    }

    public long getModifyTime() {
        return mModifyTime;
    }

    /**
     * The photo's file in the user info cache, named by user and photo modify time so a new
     * photo gets a new file.
     */
    @Override
    public String genPhotoRelativePath() {
        // User "u1" with modify time 1700 gives "u1_1700.jpg".
        return mUserID + "_" + mModifyTime + ".jpg";
    }

    public String genRelativePath() {
        return genPhotoRelativePath();
    }

    @Override
    public long getFileID() {
        // A null or "" id gives 0; otherwise the id's String hash, so the same id always yields
        // the same number.
        return TextUtils.isEmpty(mUserID) ? 0 : mUserID.hashCode();
    }

    @Override
    public String getPhotoUrl() {
        return mPhoto;
    }

    @Override
    public int getCacheType() {
        // A fixed value, the same for every user.
        return 7;
    }

    /**
     * Eleven columns; mRealInfo is left out and is written on its own through
     * GroupUserRealInfo.toContentValues.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(GROUP_USER.USERID, mUserID);
        values.put(GROUP_USER.NAME, mName);
        values.put(GROUP_USER.SEX, mSex);
        values.put(GROUP_USER.LOCATION, mLocation);
        values.put(GROUP_USER.SIGNATURE, mSignature);
        values.put(GROUP_USER.PHONE, mPhone);
        values.put(GROUP_USER.MAILBOX, mMailbox);
        values.put(GROUP_USER.ALIAS_NAME, mAliasName);
        values.put(GROUP_USER.PHOTO, mPhoto);
        values.put(GROUP_USER.REAL_INFO_STATE, mRealInfoState);
        values.put(GROUP_USER.MODIFY_TIME, mModifyTime);
        return values;
    }

    /**
     * Reads back the same eleven columns; the real info stays null.
     */
    public static GroupUserMeta fromCursor(Cursor cursor) {
        CursorHelper helper = new CursorHelper(cursor);
        GroupUserMeta meta = new GroupUserMeta();
        meta.mUserID = helper.getString(GROUP_USER.USERID);
        meta.mName = helper.getString(GROUP_USER.NAME);
        meta.mSex = helper.getInt(GROUP_USER.SEX);
        meta.mLocation = helper.getString(GROUP_USER.LOCATION);
        meta.mSignature = helper.getString(GROUP_USER.SIGNATURE);
        meta.mPhone = helper.getString(GROUP_USER.PHONE);
        meta.mMailbox = helper.getString(GROUP_USER.MAILBOX);
        meta.mAliasName = helper.getString(GROUP_USER.ALIAS_NAME);
        meta.mPhoto = helper.getString(GROUP_USER.PHOTO);
        meta.mRealInfoState = helper.getInt(GROUP_USER.REAL_INFO_STATE);
        meta.mModifyTime = helper.getLong(GROUP_USER.MODIFY_TIME);
        return meta;
    }

    /**
     * Reads a user of the server's answer (keys NAME_*).
     */
    public static GroupUserMeta fromJsonObject(JSONObject json) {
        GroupUserMeta meta = new GroupUserMeta();
        // mAliasName is left null here, which refreshGroupUserMeta takes as "keep the stored
        // alias".
        meta.mUserID = json.optString(NAME_USER_ID, null);
        meta.mName = json.optString(NAME_NAME, null);
        meta.mSex = json.optInt(NAME_SEX, 0);
        meta.mLocation = json.optString(NAME_LOCATION, null);
        meta.mSignature = json.optString(NAME_SIGNATURE, null);
        meta.mPhone = json.optString(NAME_PHONE, null);
        meta.mMailbox = json.optString(NAME_MAILBOX, null);
        meta.mPhoto = json.optString(NAME_PHOTO, null);
        // A missing realInfoState gives 2, the same as the field's default.
        meta.mRealInfoState = json.optInt(NAME_REAL_INFO_STATE, 2);
        meta.mModifyTime = json.optLong(NAME_MODIFY_TIME, 0);
        // A missing or non-object realInfo still yields a GroupUserRealInfo with this user's id,
        // null strings and a modify time of 0, so mRealInfo is not null after parsing.
        JSONObject realInfo = json.optJSONObject(NAME_REAL_INFO);
        meta.mRealInfo = GroupUserRealInfo.fromJsonObject(meta.mUserID, realInfo != null ? realInfo : new JSONObject());
        return meta;
    }

    /**
     * The stored user; one that is not stored yet comes back with its id alone.
     */
    public static GroupUserMeta getGroupUserMetaById(String userId) {
        // The notification getters rely on this method never returning null.
        GroupUserMeta meta = YNoteApplication.getInstance().getDataSource().getGroupUserMetaById(userId);
        if (meta == null) {
            meta = new GroupUserMeta();
            meta.mUserID = userId;
        }
        return meta;
    }

    /**
     * Stores what the server says of a user now, keeping the alias the current user gave them.
     */
    public static void refreshGroupUserMeta(GroupUserMeta user) {
        DataSource dataSource = YNoteApplication.getInstance().getDataSource();
        // The old row must be read before insertOrUpdate overwrites it, or the alias would be
        // lost.
        GroupUserMeta old = dataSource.getGroupUserMetaById(user.getUserID());
        // Only a null alias is replaced; an empty string from the caller is kept and overwrites
        // the stored alias. The passed user is changed in place.
        if (old != null && user.mAliasName == null) {
            user.mAliasName = old.mAliasName;
        }
        dataSource.insertOrUpdateGroupUserMeta(user);
    }

    /**
     * Updates the name and photo of a user from a message or member list, and stores it.
     */
    public static GroupUserMeta updateGroupUserMeta(String userId, String name, String photo, long modifyTime) {
        DataSource dataSource = YNoteApplication.getInstance().getDataSource();
        // An unknown user starts as a bare meta with just the id, so the call also creates the
        // row.
        GroupUserMeta meta = dataSource.getGroupUserMetaById(userId);
        if (meta == null) {
            meta = new GroupUserMeta();
            meta.mUserID = userId;
        }
        // Empty name or photo and a non-positive time keep the earlier values: stored name A with
        // name "" and photo "p2" keeps A and takes "p2".
        if (!TextUtils.isEmpty(name)) {
            meta.mName = name;
        }
        if (!TextUtils.isEmpty(photo)) {
            meta.mPhoto = photo;
        }
        if (modifyTime > 0) {
            meta.mModifyTime = modifyTime;
        }
        // Returned after storing, so callers such as GroupNotification.readUser can take its id.
        dataSource.insertOrUpdateGroupUserMeta(meta);
        return meta;
    }
}
