/*
 * Holds one organization and converts it between server JSON, the database row, and the icon
 * interface the photo cache uses. Server JSON sets every field except the deleted flag, which only
 * the row carries. Props arrive as a nested object and are kept as its JSON text. As an icon, its
 * id is the file id, its photo URL is the download source, and its cache file name changes with
 * the URL.
 */
package com.youdao.note.data.organization;

import android.content.ContentValues;
import android.database.Cursor;

import com.youdao.note.data.BaseData;
import com.youdao.note.data.group.IGroupIcon;
import com.youdao.note.datasource.database.DataSchema.ORGANIZATION;
import com.youdao.note.utils.CursorHelper;

import org.json.JSONObject;

/**
 * An organization (team) that groups can belong to: a row of organization. The server gives it
 * as {orgId, name, description, createTime, expireTime, memberCount, groupCount, spaceUsed, photo,
 * ownerId, expired, props}.
 */
public class Organization extends BaseData implements IGroupIcon {
    private static final long serialVersionUID = 1L;

    private long mId;
    private String mOrgName;
    private String mDescription;
    private long mCreateTime;
    private long mExpireTime;
    private int mMemberCount;
    private int mGroupCount;
    private long mSpaceUsed;
    private String mOrgPhoto;
    private String mOwnerId;
    private boolean mExpired;
    private boolean mDeleted;
    /**
     * Starts as empty text, so a new organization writes an empty string rather than null.
     */
    private String mProps = "";

    public long getId() {
        return mId;
    }

    public String getOrgName() {
        return mOrgName;
    }

    public String getOrgPhoto() {
        return mOrgPhoto;
    }

    public boolean isExpired() {
        return mExpired;
    }

    @Override
    public String genPhotoRelativePath() {
        // The name mixes the id with the hash of the photo URL, so a new URL gives a new file
        // instead of reusing the old cached photo. With no URL the hash part is 0, so id 7 gives
        // org_7_0.jpg.
        return "org_" + mId + "_" + (mOrgPhoto == null ? 0 : mOrgPhoto.hashCode()) + ".jpg";
    }

    @Override
    public long getFileID() {
        return mId;
    }

    @Override
    public String getPhotoUrl() {
        return mOrgPhoto;
    }

    @Override
    public int getCacheType() {
        // Fixed for all organizations; it tells the photo cache which cache holds their photos.
        return 10;
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(ORGANIZATION.ORG_ID, mId);
        values.put(ORGANIZATION.ORG_NAME, mOrgName);
        values.put(ORGANIZATION.ORG_DESCRIPTION, mDescription);
        values.put(ORGANIZATION.ORG_CREATE_TIME, mCreateTime);
        values.put(ORGANIZATION.ORG_EXPIRE_TIME, mExpireTime);
        values.put(ORGANIZATION.ORG_MEMBER_COUNT, mMemberCount);
        values.put(ORGANIZATION.ORG_GROUP_COUNT, mGroupCount);
        values.put(ORGANIZATION.ORG_SPACE_USED, mSpaceUsed);
        values.put(ORGANIZATION.ORG_PHOTO, mOrgPhoto);
        values.put(ORGANIZATION.ORG_OWNER_ID, mOwnerId);
        values.put(ORGANIZATION.EXPIRED, mExpired);
        values.put(ORGANIZATION.IS_DELETED, mDeleted);
        // A null, which fromCursor can give when the column is null, is written as empty text.
        values.put(ORGANIZATION.ORG_PROPS, mProps == null ? "" : mProps);
        return values;
    }

    public static Organization fromCursor(Cursor cursor) {
        CursorHelper helper = new CursorHelper(cursor);
        Organization org = new Organization();
        org.mId = helper.getLong(ORGANIZATION.ORG_ID);
        org.mOrgName = helper.getString(ORGANIZATION.ORG_NAME);
        org.mDescription = helper.getString(ORGANIZATION.ORG_DESCRIPTION);
        org.mCreateTime = helper.getLong(ORGANIZATION.ORG_CREATE_TIME);
        org.mExpireTime = helper.getLong(ORGANIZATION.ORG_EXPIRE_TIME);
        org.mMemberCount = helper.getInt(ORGANIZATION.ORG_MEMBER_COUNT);
        org.mGroupCount = helper.getInt(ORGANIZATION.ORG_GROUP_COUNT);
        org.mSpaceUsed = helper.getLong(ORGANIZATION.ORG_SPACE_USED);
        org.mOrgPhoto = helper.getString(ORGANIZATION.ORG_PHOTO);
        org.mOwnerId = helper.getString(ORGANIZATION.ORG_OWNER_ID);
        // Expired is true only for a stored 1, while the deleted flag goes through the helper's
        // boolean read.
        org.mExpired = helper.getInt(ORGANIZATION.EXPIRED) == 1;
        org.mDeleted = helper.getBoolean(ORGANIZATION.IS_DELETED);
        org.mProps = helper.getString(ORGANIZATION.ORG_PROPS);
        return org;
    }

    public static Organization fromJsonObject(JSONObject json) {
        Organization org = new Organization();
        org.mId = json.optLong("orgId", 0);
        // Missing name, description, photo and owner stay null, and the numbers default to 0.
        org.mOrgName = json.optString("name", null);
        org.mDescription = json.optString("description", null);
        org.mCreateTime = json.optLong("createTime", 0);
        org.mExpireTime = json.optLong("expireTime", 0);
        org.mMemberCount = json.optInt("memberCount", 0);
        org.mGroupCount = json.optInt("groupCount", 0);
        org.mSpaceUsed = json.optLong("spaceUsed", 0);
        org.mOrgPhoto = json.optString("photo", null);
        org.mOwnerId = json.optString("ownerId", null);
        // The deleted flag is not in the server data, so it keeps its default of false.
        org.mExpired = json.optBoolean("expired", false);
        JSONObject props = json.optJSONObject("props");
        // Props come in as an object and are kept as its text; a missing or non-object value gives
        // empty text.
        org.mProps = props == null ? "" : props.toString();
        return org;
    }
}
