/*
 * Holds one shared group's metadata and builds it from two sources: a server JSON object through
 * fromJsonObject, and a local database row through fromCursor. The server's nested quotas object
 * is flattened into the extProp map under its own keys, next to fileSpace and noteSpace.
 * getPropsAsStr serializes that map to JSON, and fromCursor reads the same flat keys back from the
 * props column into the typed fields. The size getters format their values with one shared
 * two-decimal DecimalFormat. The IGroupIcon methods expose the group ID and photo, and
 * genPhotoRelativePath and getDefaultAssetsFilePath name the downloaded or bundled image.
 */
package com.youdao.note.data.group;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.youdao.note.data.BaseData;
import com.youdao.note.utils.CursorHelper;
import com.youdao.note.utils.L;
import com.youdao.note.utils.StringUtils;
import com.youdao.note.utils.UIUtilities;
import com.youdao.note.utils.UnitUtils;
import com.youdao.note.yz.R;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Group extends BaseData implements IGroupIcon {

    /**
     * verification holds one of these three ACL values, taken from the server's "acl" field by
     * fromJsonObject or from the verification column by fromCursor.
     */
    public static final int ACL_ANYONE = 1; //任何人都可以加入
    public static final int ACL_NEED_VERIFY = 2; //需要群管理员验证
    public static final int ACL_NO_ONE_CAN_JOIN = 3; //任何人都不可以加入

    /**
     * Equals the -1 that maxNormalHistoryLimit starts with; a group parsed from JSON without a
     * quotas object keeps this value.
     */
    public static final int NORMAL_HISTORY_NOT_LIMIT = -1;
    public static final int DEFAULT_TASK_COUNT_LIMIT = 500; //默认任务数限制

    private static final long serialVersionUID = -1399872752898377480L;
    /**
     * The pattern always prints exactly two decimal places and at least one integer digit, so 1.5
     * becomes "1.50" and 0.456 becomes "0.46"; every *AsString size getter shares this instance.
     */
    private static DecimalFormat mDecFormat = new DecimalFormat("##0.00");
    private static final String FREE_ORG_INNER = "free_org_inner";
    /**
     * isVIPGroup compares groupType against this value.
     */
    private static final String INNER_GROUP = "inner_group";
    private static final String NORMAL = "normal";

    //Keys for property
    private static final String NAME_GROUP_ID = "groupId";
    private static final String NAME_CREATE_TIME = "createTime";
    private static final String NAME_UPDATE_TIME = "modifyTime";
    private static final String NAME_GROUP_OWNER_ID = "ownerId";
    private static final String NAME_GROUP_OWNER_NAME = "name";
    private static final String NAME_GROUP_NAME = "groupName";
    private static final String NAME_DESC = "description";
    private static final String NAME_ACL = "acl";
    private static final String NAME_PHOTO = "photo";
    private static final String NAME_MEMBER_COUNT = "memberCount";

    //Keys for properties
    private static final String NAME_PROPERTIES = "properties";
    private static final String NAME_DISPLAY_LIMIT = "displayLimit";
    private static final String NAME_QUOTAS = "quotas";
    private static final String NAME_SINGLE_FILE_MAX_SIZE = "singleFileMaxSize";
    /**
     * fromJsonObject uses this exact key to read the server quota and to store it flat in extProp,
     * and fromCursor uses it to read stored props; renaming it stops fromCursor from finding
     * values already saved under the old key.
     */
    private static final String NAME_SINGLE_RESOURCE_MAX_SIZE = "singleResouceMaxSize";
    private static final String NAME_GROUP_MAX_QUOTA_SPACE = "groupMaxQuotaSpace";
    private static final String NAME_GROUP_MAX_TASK_LIMIT = "taskLimit";
    private static final String NAME_FILE_SPACE = "fileSpace";
    private static final String NAME_NOTE_SPACE = "noteSpace";
    private static final String NAME_ORG_ID = "orgId";

    //Keys for quotas
    private static final String NORMAL_HISTORY_LIMIT = "noteVersionMaxNum";

    /**
     * Eighteen bundled default avatars; getDefaultAssetsFilePath picks one by groupID modulo this
     * length, so adding, removing or reordering entries changes the image every existing group
     * shows.
     */
    private static final String[] GROUP_DEFAULT_IMAGE_NAMES = new String[]{
            "group_image_01.png",
            "group_image_02.png",
            "group_image_03.png",
            "group_image_04.png",
            "group_image_05.png",
            "group_image_06.png",
            "group_image_07.png",
            "group_image_08.png",
            "group_image_09.png",
            "group_image_10.png",
            "group_image_11.png",
            "group_image_12.png",
            "group_image_13.png",
            "group_image_14.png",
            "group_image_15.png",
            "group_image_16.png",
            "group_image_17.png",
            "group_image_18.png"};

    private long groupID;
    private long curDirID;
    /**
     * fromJsonObject sets this to the decimal text of groupID, while fromCursor reads it from its
     * own column.
     */
    private String groupNumber;
    private String groupName;
    private String ownerID;
    private String ownerName;
    private String groupDesc;
    private int verification;
    private long createTime;
    private long updateTime;
    private long memberCount;
    private String photo;
    /**
     * This field and the next five hold quota and usage sizes; the quota values come only from the
     * quotas object or the stored props, and each stays 0 when absent.
     */
    private long singleFileLimit;
    private long singleResourceLimit;
    private long maxQuotaLimit;
    private long fileSpace;
    private int maxTaskLimit;
    private long noteSpace;

    private boolean isDirty;
    private boolean deleted;
    private long unReadMsg;
    private long latestSyncDraftTime;

    /**
     * Flat map of the server properties plus the flattened quota and space values; the parse
     * methods replace the whole map, and getPropsAsStr serializes it.
     */
    private Map<String, Object> extProp = new HashMap<String, Object>(1);
    private GroupChatMsg lastMsg;

    private int messageSetting;

    /**
     * Stays -1 until quotas are parsed; fromJsonObject stores 0 when quotas exist but lack the
     * history key, because optInt defaults to 0.
     */
    private int maxNormalHistoryLimit = -1;
    /**
     * 所属组织的 id，-1 表示不属于任何组织
     */
    private long orgId = -1;

    /**
     * Filled from the displayLimit property in JSON or from the group_type column.
     */
    private String groupType;

    private boolean isOrgExpired = false; //for flag to tell whether org group expired or not.

    public long getGroupID() {
        return groupID;
    }

    public void setGroupID(long groupID) {
        this.groupID = groupID;
    }

    public long getCurDirID() {
        return curDirID;
    }

    public void setCurDirID(long dirId) {
        this.curDirID = dirId;
    }

    public String getGroupNumber() {
        return groupNumber;
    }

    public void setGroupNumber(String groupNumber) {
        this.groupNumber = groupNumber;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getOwnerID() {
        return ownerID;
    }

    public void setOwnerID(String ownerID) {
        this.ownerID = ownerID;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public String getGroupDesc() {
        return groupDesc;
    }

    public void setGroupDesc(String groupDesc) {
        this.groupDesc = groupDesc;
    }

    public int getVerification() {
        return verification;
    }

    public void setVerification(int verification) {
        this.verification = verification;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public long getMemberCount() {
        return memberCount;
    }

    public void setMemberCount(long memberCount) {
        this.memberCount = memberCount;
    }

    public long getSingleFileLimit() {
        return singleFileLimit;
    }

    public String getSingleFileLimitAsString() {
        return UnitUtils.getSize(singleFileLimit, mDecFormat);
    }

    public long getSingleResourceLimit() {
        return singleResourceLimit;
    }

    public String getSingleResourceLimitAsString() {
        return UnitUtils.getSize(singleResourceLimit, mDecFormat);
    }

    public long getMaxQuotaLimit() {
        return maxQuotaLimit;
    }

    public String getMaxQuotaLimitAsString() {
        return UnitUtils.getSize(maxQuotaLimit, mDecFormat);
    }

    public long getFileSpace() {
        return fileSpace;
    }

    public int getMaxTaskLimit() {
        return maxTaskLimit;
    }

    /**
     * Mirrors the value into extProp so that getPropsAsStr carries it and fromCursor can restore
     * it from stored props.
     */
    public void setFileSpace(long fileSpace) {
        extProp.put(NAME_FILE_SPACE, fileSpace);
        this.fileSpace = fileSpace;
    }

    public long getNoteSpace() {
        return noteSpace;
    }

    /**
     * Kept in extProp for the same round trip as setFileSpace.
     */
    public void setNoteSpace(long noteSpace) {
        extProp.put(NAME_NOTE_SPACE, noteSpace);
        this.noteSpace = noteSpace;
    }

    /**
     * The result is not clamped; with maxQuotaLimit 100, fileSpace 70 and noteSpace 40 it returns
     * -10.
     */
    public long getRemainSpace() {
        return maxQuotaLimit - fileSpace - noteSpace;
    }

    public String getRemainSpaceAsString() {
        return UnitUtils.getSize(getRemainSpace(), mDecFormat);
    }

    /**
     * -1 when no quotas were parsed, 0 when quotas lacked the key, otherwise the server's cap.
     */
    public int getNormalHistoryLimit() {
        return maxNormalHistoryLimit;
    }

    public boolean isDirty() {
        return isDirty;
    }

    public void setDirty(boolean isDirty) {
        this.isDirty = isDirty;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public long getUnReadMsg() {
        return unReadMsg;
    }

    public void setUnReadMsg(long unReadMsg) {
        this.unReadMsg = unReadMsg;
    }

    public long getLatestSyncDraftTime() {
        return latestSyncDraftTime;
    }

    public void setLatestSyncDraftTime(long latestSyncDraftTime) {
        this.latestSyncDraftTime = latestSyncDraftTime;
    }

    public GroupChatMsg getLastMsg() {
        return lastMsg;
    }

    public void setLastMsg(GroupChatMsg lastMsg) {
        this.lastMsg = lastMsg;
    }

    public int getMessageSetting() {
        return messageSetting;
    }

    public void setMessageSetting(int messageSetting) {
        this.messageSetting = messageSetting;
    }

    public long getOrgId() {
        return orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public boolean isOrgExpired() {
        return isOrgExpired;
    }

    public void setOrgExpired(boolean isExpired) {
        this.isOrgExpired = isExpired;
    }

    public String getGroupType() {
        return groupType;
    }

    /**
     * True only when groupType equals INNER_GROUP; a null or any other type gives false.
     */
    public boolean isVIPGroup() {
        return !TextUtils.isEmpty(groupType) && INNER_GROUP.equals(groupType);
    }

    /**
     * Depends on the -1 sentinel; fromJsonObject uses -1 when orgId is absent, and fromCursor
     * takes the orgId column as it is.
     */
    public boolean isOrgGroup() {
        return orgId != -1;
    }

    /**
     * Returns "{}" when the map is null; otherwise JSONObject serializes every entry, including
     * the flattened quota and space keys.
     */
    public String getPropsAsStr() {
        if (extProp == null) {
            return "{}";
        } else {
            JSONObject jsonObject = new JSONObject(extProp);
            return jsonObject.toString();
        }
    }

    /**
     * Takes the text between "image/" and "?userId" in photo and turns slashes into underscores;
     * for example, photo "x/image/jpg/123?userId=7" with groupID 5 gives "5_jpg_123.jpg". When
     * photo is null or lacks "?userId", the thrown exception falls back to "<groupID>.jpg".
     */
    @Override
    public String genPhotoRelativePath() {
        String fileName;
        try {
            String type_timeStamp = (photo.substring(photo.indexOf("image/") + 6,
                    photo.indexOf("?userId"))).replaceAll("/", "_");
            fileName = groupID + "_" + type_timeStamp  + ".jpg";
        } catch (Exception ex) {
            fileName = groupID + ".jpg";
        }

        return fileName;
    }

    /**
     * 返回存放在Assets目录中默认群组头像
     *
     * @return Assets Path
     */
    public String getDefaultAssetsFilePath() {
        // The modulo keeps the index inside the array for non-negative IDs; groupID 40 gives 40 %
        // 18 = 4, which selects group_image_05.png.
        String path = GROUP_DEFAULT_IMAGE_NAMES[(int) (groupID % GROUP_DEFAULT_IMAGE_NAMES.length)];
        return "group_head_image/" + path;
    }

    /**
     * groupId, ownerId, groupName, description, acl, createTime and memberCount are required, and
     * a missing one throws JSONException; the other fields are read with opt* defaults.
     */
    public static Group fromJsonObject(JSONObject jsonObject) throws JSONException {
        Group group = new Group();
        group.groupID = jsonObject.getLong(NAME_GROUP_ID);
        group.groupNumber = String.valueOf(group.groupID);
        group.ownerID = jsonObject.getString(NAME_GROUP_OWNER_ID);
        group.groupName = jsonObject.getString(NAME_GROUP_NAME);
        group.groupDesc = jsonObject.getString(NAME_DESC);
        group.verification = jsonObject.getInt(NAME_ACL);
        group.createTime = jsonObject.getLong(NAME_CREATE_TIME);
        // optLong and optString return 0 and "" when the key is absent, so these two never throw.
        group.updateTime = jsonObject.optLong(NAME_UPDATE_TIME);
        group.memberCount = jsonObject.getLong(NAME_MEMBER_COUNT);
        group.ownerName = jsonObject.optString(NAME_GROUP_OWNER_NAME);
        // Without properties, extProp keeps its empty initial map, photo and groupType stay null,
        // and orgId stays -1.
        if(jsonObject.has(NAME_PROPERTIES)) {
            JSONObject props = jsonObject.getJSONObject(NAME_PROPERTIES);
            group.extProp = StringUtils.json2Map(props);
            group.groupType = props.optString(NAME_DISPLAY_LIMIT);
            group.photo = props.optString(NAME_PHOTO);
            // Drops one leading slash, so "/a/b.jpg" becomes "a/b.jpg".
            if (!TextUtils.isEmpty(group.photo) && group.photo.startsWith("/")) {
                group.photo = group.photo.substring(1);
            }
            group.orgId = props.optLong(NAME_ORG_ID, -1);
            if (props.has(NAME_QUOTAS)) {
                // The cast requires the map to hold quotas as a String of JSON text; any other
                // value type throws ClassCastException out of this method.
                JSONObject quotas = new JSONObject((String)group.extProp.get(
                        NAME_QUOTAS));
                group.singleFileLimit = quotas.optLong(NAME_SINGLE_FILE_MAX_SIZE);
                group.extProp.put(NAME_SINGLE_FILE_MAX_SIZE, group.singleFileLimit);
                group.singleResourceLimit = quotas.optLong(NAME_SINGLE_RESOURCE_MAX_SIZE);
                group.extProp.put(NAME_SINGLE_RESOURCE_MAX_SIZE, group.singleResourceLimit);
                group.maxQuotaLimit = quotas.optLong(NAME_GROUP_MAX_QUOTA_SPACE);
                group.extProp.put(NAME_GROUP_MAX_QUOTA_SPACE, group.maxQuotaLimit);
                // optInt falls back to 500 when the key is missing or its value can't be read as a
                // number.
                group.maxTaskLimit = quotas.optInt(NAME_GROUP_MAX_TASK_LIMIT,
                        DEFAULT_TASK_COUNT_LIMIT); //If encounter exception use default value.
                group.extProp.put(NAME_GROUP_MAX_TASK_LIMIT, group.maxTaskLimit);

                // Defaults to 0, not -1, when quotas lack this key.
                group.maxNormalHistoryLimit = quotas.optInt(NORMAL_HISTORY_LIMIT);
                group.extProp.put(NORMAL_HISTORY_LIMIT, group.maxNormalHistoryLimit);

                group.extProp.remove(NAME_QUOTAS); //quotas are flattened into extProp, drop the raw key
            }
        }
        // Covers a null result from json2Map, so the puts below always have a map.
        if (group.extProp == null) {
            group.extProp = new HashMap<String, Object>();
        }
        // The space values come from the top-level object, not from properties, and default to 0.
        group.fileSpace = jsonObject.optLong(NAME_FILE_SPACE);
        group.extProp.put(NAME_FILE_SPACE, group.fileSpace);
        group.noteSpace = jsonObject.optLong(NAME_NOTE_SPACE);
        group.extProp.put(NAME_NOTE_SPACE, group.noteSpace);
        return group;
    }

    /**
     * Column names must match the group table. Unlike fromJsonObject, this reads ownerName nowhere
     * and restores the limits only from the props JSON column.
     */
    public static Group fromCursor(Cursor cursor) {
        CursorHelper helper = new CursorHelper(cursor);
        Group group = new Group();

        group.groupID = helper.getLong("_id");
        group.groupName = helper.getString("title");
        group.groupNumber = helper.getString("group_number");
        group.ownerID = helper.getString("ownerID");
        group.groupDesc = helper.getString("group_desc");
        group.verification = helper.getInt("verification");
        group.createTime = helper.getLong("create_time");
        group.updateTime = helper.getLong("update_time");
        group.memberCount = helper.getLong("memberCount");
        group.isDirty = helper.getBoolean("is_dirty");
        group.deleted = helper.getBoolean("is_deleted");
        group.unReadMsg = helper.getLong("unreadMsg");
        group.photo = helper.getString("photo");
        group.latestSyncDraftTime = helper.getLong("latestSyncDraftTime");
        // Taken from the column as it is; isOrgGroup then tests it against -1.
        group.orgId = helper.getLong("orgId");
        group.isOrgExpired = helper.getBoolean("isOrgExpired");
        group.groupType = helper.getString("group_type");
        // When props is empty, the quota fields stay 0, maxTaskLimit stays 0 instead of 500, and
        // extProp keeps its empty initial map.
        String propStr = helper.getString("props");
        if (!TextUtils.isEmpty(propStr)) {
            try {
                JSONObject propsJson = new JSONObject(propStr);
                group.extProp = StringUtils.json2Map(propsJson);
                if (group.extProp.containsKey(NAME_FILE_SPACE)) {
                    // Parsing through String.valueOf accepts an Integer, a Long or numeric text
                    // alike.
                    group.fileSpace = Long.valueOf(String.valueOf(group.extProp.get(NAME_FILE_SPACE)));
                }
                if (group.extProp.containsKey(NAME_NOTE_SPACE)) {
                    group.noteSpace = Long.valueOf(String.valueOf(group.extProp.get(NAME_NOTE_SPACE)));
                }
                if (group.extProp.containsKey(NAME_SINGLE_FILE_MAX_SIZE)) {
                    group.singleFileLimit = Long.valueOf(String.valueOf(group.extProp.get(NAME_SINGLE_FILE_MAX_SIZE)));
                }
                if (group.extProp.containsKey(NAME_SINGLE_RESOURCE_MAX_SIZE)) {
                    group.singleResourceLimit = Long.valueOf(String.valueOf(
                            group.extProp.get(NAME_SINGLE_RESOURCE_MAX_SIZE)));
                }
                if (group.extProp.containsKey(NAME_GROUP_MAX_QUOTA_SPACE)) {
                    group.maxQuotaLimit = Long.valueOf(String.valueOf(group.extProp.get(NAME_GROUP_MAX_QUOTA_SPACE)));
                }
                if (group.extProp.containsKey(NAME_GROUP_MAX_TASK_LIMIT)) {
                    // A value outside the int range, or not numeric, throws here and is caught
                    // below.
                    group.maxTaskLimit = Integer.valueOf(String.valueOf(group.extProp.get(NAME_GROUP_MAX_TASK_LIMIT)));
                } else {
                    group.maxTaskLimit = DEFAULT_TASK_COUNT_LIMIT;
                }
                if (group.extProp.containsKey(NORMAL_HISTORY_LIMIT)) {
                    group.maxNormalHistoryLimit = Integer.valueOf(String.valueOf(group.extProp.get(NORMAL_HISTORY_LIMIT)));
                }
            } catch (Exception ex) {
                // Only extProp is reset; fields assigned before the failure keep their parsed
                // values.
                group.extProp = new HashMap<String, Object>(3);
                L.w(group, "Convert data from database error, just create a empty props.");
            }
        }
        return group;
    }

    /**
     * Check group is expired or not.If expired show toast.
     *
     * @param group   to check.
     * @param context context for showing Toast.
     * @return true if expired,otherwise false.
     */
    public static boolean checkOrgExpired(Group group, Context context) {
        // The flag is never set by fromJsonObject; it comes from the isOrgExpired column or from
        // setOrgExpired.
        if (group.isOrgExpired) {
            UIUtilities.showToast(context, R.string.org_group_expire_toast);
        }
        return group.isOrgExpired;
    }

    @Override
    public long getFileID() {
        return groupID;
    }

    @Override
    public String getPhotoUrl() {
        return photo;
    }

    @Override
    public int getCacheType() {
        return 8;
    }

}
