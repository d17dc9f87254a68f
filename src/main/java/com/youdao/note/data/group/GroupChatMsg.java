/*
 * Models one group chat message and the per-type helpers that read and write its payload. A
 * message is built either from a server JSON object (fromJsonObject) or from a database row
 * (fromCursor), and persist writes it back through the DataSource. The type code picks a nested
 * helper. Its parseMsg copies only the keys that type uses into a new JSON string kept in msg, and
 * its readers later pull single values back out of that string. The same type codes are switched
 * on in fromJsonObject, isSupportType and getReadbleMsg, so a new type has to be added to all
 * three to be stored, shown and summarised. File-backed messages resolve local paths through the
 * application's group chat message cache.
 */
package com.youdao.note.data.group;

import android.content.res.Resources;
import android.database.Cursor;
import android.text.TextUtils;

import com.youdao.note.YNoteApplication;
import com.youdao.note.data.BaseData;
import com.youdao.note.datasource.DataSource;
import com.youdao.note.utils.CursorHelper;
import com.youdao.note.utils.StringUtils;
import com.youdao.note.yz.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds a message's header fields (ids, sender, time, type, flags) next to its payload string. The
 * payload is plain text for type 0 and a JSON string for every other parsed type.
 */
public class GroupChatMsg extends BaseData implements IChatMsg {

    private static final long serialVersionUID = -3272509612702337313L;

    /**
     * Key names read from the server JSON. The user sub-keys are also reused by nested helpers,
     * for example MemberMsg and CommentMsg read a member's display name under NAME_USER_NAME.
     */
    private static final String NAME_ID = "id";
    private static final String NAME_LOCAL_ID = "localId";
    private static final String NAME_GROUPID = "groupId";
    private static final String NAME_USER = "user";
    private static final String NAME_USER_ID = "userId";
    private static final String NAME_USER_NAME = "name";
    private static final String NAME_USER_PHOTO = "photo";
    private static final String NAME_USER_MODIFY_TIME = "modifyTime";
    private static final String NAME_TIME = "time";
    private static final String NAME_TYPE = "type";
    /**
     * Key under which HackMsg keeps its nested content, which is itself a JSON string rather than
     * an object.
     */
    private static final String MSG_CONTENT = "msgContent";
    private static final String NAME_MESSAGE = "message";

    private static final String NAME_OPERATION = "operation";
    private static final String NAME_NOTEID = "noteId";
    private static final String NAME_FILEID = "fileId";
    private static final String NAME_FILENAME = "fileName";
    private static final String NAME_TITLE = "title";
    private static final String NAME_SUMMARY = "summary";
    private static final String NAME_THUMBNAILID = "thumbnailId";
    private static final String NAME_VERSION = "version";

    /**
     * Batch keys shared by BatchFileMsg and its four subclasses, which read the file count from
     * NAME_BATCH_FILE_NUM.
     */
    private static final String NAME_BATCH_ID = "batchId";
    private static final String NAME_BATCH_FILE_NUM = "fileNum";
    private static final String NAME_BATCH_MESSAGE = "jsonMessage";

    /**
     * Compared against msgID in isFirstMsg.
     */
    private static final long FIRST_MSG_ID = 1;

    /**
     * Passed to GtaskMsg.generateMsg and returned by GtaskMsg.getType to tell whether the id is
     * stored under taskId (0) or taskListId (1).
     */
    public static final int TYPE_OF_TASK = 0;
    public static final int TYPE_OF_TASK_LIST = 1;

    /**
     * Set from the optional JSON localId (an empty string when the key is absent) or through the
     * setter; fromCursor never reads it.
     */
    private String localMsgID;

    /**
     * Server message id, from JSON "id" or the cursor's "_id" column; AscComparator orders
     * messages by it.
     */
    private long msgID;
    private long groupID;
    private GroupUserMeta user;
    private long msgTime;
    /**
     * Payload produced by the type's parseMsg or generateMsg; its readers take this string, not
     * the whole message.
     */
    private String msg;
    private int type;
    /**
     * Defaults to true; only fromCursor and the setter change it, from the "full" column.
     */
    private boolean isFull = true;
    /**
     * Derived in both factories by comparing the sender's user id with the application's
     * getUserId_2 result; getName uses it to choose between the own-name string and the sender's
     * name.
     */
    private boolean isMyMsg = false;
    /**
     * Reset to false by both factories, so a caller has to set it after loading if a time header
     * should be shown.
     */
    private boolean showTime = false;
    /**
     * Only written through setCurrentSize and returned by getCurrentSize; neither factory sets it.
     */
    private long currentSize = 0;
    /**
     * Read from the "is_dirty" column in fromCursor; fromJsonObject leaves it false.
     */
    private boolean isDirty = false;

    @Override
    public long getMsgID() {
        return msgID;
    }

    public void setMsgID(long msgID) {
        this.msgID = msgID;
    }

    @Override
    public String getLocalMsgID() {
        return String.valueOf(localMsgID);
    }

    public void setLocalMsgID(String localMsgID) {
        this.localMsgID = localMsgID;
    }

    public long getGroupID() {
        return groupID;
    }

    public void setGroupID(long groupID) {
        this.groupID = groupID;
    }

    @Override
    public long getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }

    @Override
    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public GroupUserMeta getUser() {
        return user;
    }

    public void setUser(GroupUserMeta user) {
        this.user = user;
    }

    @Override
    public void setType(int type) {
        this.type = type;
    }

    @Override
    public boolean isDirty() {
        return isDirty;
    }

    @Override
    public void setDrity(boolean isDirty) {
        this.isDirty = isDirty;
    }

    public boolean isFull() {
        return isFull;
    }

    public void setFull(boolean isFull) {
        this.isFull = isFull;
    }

    @Override
    public boolean isMyMsg() {
        return isMyMsg;
    }

    public void setMyMsg(boolean isMyMsg) {
        this.isMyMsg = isMyMsg;
    }

    @Override
    public boolean isShowTime() {
        return showTime;
    }

    @Override
    public void setShowTime(boolean showTime) {
        this.showTime = showTime;
    }

    @Override
    public boolean isFirstMsg() {
        // True only when msgID equals FIRST_MSG_ID, i.e. 1; a message created without an id has 0
        // and is not first.
        return msgID == FIRST_MSG_ID;
    }

    @Override
    public void setCurrentSize(long currentSize) {
        this.currentSize = currentSize;
    }

    @Override
    public long getCurrentSize() {
        return currentSize;
    }

    /**
     * Reads id, groupId, user (with userId and name), time and type with the throwing getters, so
     * any of them missing aborts with JSONException. localId, photo and modifyTime are optional
     * and fall back to empty or 0. The sender is passed through GroupUserMeta.updateGroupUserMeta
     * with all four user fields, and the payload is then cut down by the type's parseMsg.
     */
    public static GroupChatMsg fromJsonObject(JSONObject object) throws JSONException {
        GroupChatMsg groupChatMsg = new GroupChatMsg();
        groupChatMsg.msgID = object.getLong(NAME_ID);
        groupChatMsg.localMsgID = object.optString(NAME_LOCAL_ID);
        groupChatMsg.groupID = object.getLong(NAME_GROUPID);

        JSONObject userObject = object.getJSONObject(NAME_USER);
        // The user's photo and modifyTime use opt getters, so a user object without them still
        // yields a GroupUserMeta, with "" and 0.
        groupChatMsg.user = GroupUserMeta.updateGroupUserMeta(userObject.getString(NAME_USER_ID),
                userObject.getString(NAME_USER_NAME), userObject.optString(NAME_USER_PHOTO),
                userObject.optLong(NAME_USER_MODIFY_TIME));
        groupChatMsg.msgTime = object.getLong(NAME_TIME);
        groupChatMsg.showTime = false; // init show time false

        groupChatMsg.type = object.getInt(NAME_TYPE);

        // Must run after user is set, because it reads the id from the GroupUserMeta just
        // returned.
        groupChatMsg.isMyMsg = groupChatMsg.user.getUserID().equals(YNoteApplication.getInstance().getUserId_2());

        // Each branch stores only that type's keys as a JSON string (type 0 stores plain text).
        // Types 15, 20, 21 and 22 share BatchFileMsg.parseMsg because they carry the same batch
        // keys. A type not listed here, such as 6, leaves msg null.
        switch (groupChatMsg.type) {
        case 0:
            groupChatMsg.msg = TextMsg.parseMsg(object);
            break;
        case 1:
            groupChatMsg.msg = MemberMsg.parseMsg(object);
            break;
        case 7:
            groupChatMsg.msg = GroupMsg.parseMsg(object);
            break;
        case 2:
            groupChatMsg.msg = ImageMsg.parseMsg(object);
            break;
        case 3:
            groupChatMsg.msg = VoiceMsg.parseMsg(object);
            break;
        case 4:
            groupChatMsg.msg = FileMsg.parseMsg(object);
            break;
        case 5:
            groupChatMsg.msg = GroupNoteMsg.parseMsg(object);
            break;
        case 8:
            groupChatMsg.msg = CommentMsg.parseMsg(object);
            break;
        case 12:
            groupChatMsg.msg = TableFileMsg.parseMsg(object);
            break;
        case 15:
        case 20:
        case 21:
        case 22:
            groupChatMsg.msg = BatchFileMsg.parseMsg(object);
            break;
        case 16:
            groupChatMsg.msg = HackMsg.parseMsg(object);
            break;
        case 17:
            groupChatMsg.msg = GtaskMsg.parseMsg(object);
            break;
        case 18:
            groupChatMsg.msg = GtaskCommentMsg.parseMsg(object);
            break;
        }

        return groupChatMsg;
    }

    /**
     * Builds a message from a stored row. The msg column is taken as already-parsed payload and is
     * not re-filtered. The sender is looked up by the user_id column through
     * GroupUserMeta.getGroupUserMetaById, not rebuilt from row data. localMsgID is not a column
     * read here, so it stays null.
     */
    public static GroupChatMsg fromCursor(Cursor cursor) {
        CursorHelper helper = new CursorHelper(cursor);
        GroupChatMsg msg = new GroupChatMsg();
        msg.msgID = helper.getLong("_id");
        msg.groupID = helper.getLong("group_id");
        msg.user = GroupUserMeta.getGroupUserMetaById(helper.getString("user_id"));
        msg.msgTime = helper.getLong("msg_time");
        msg.type = helper.getInt("type");
        msg.msg = helper.getString("msg");
        msg.isDirty = helper.getBoolean("is_dirty");
        msg.isFull = helper.getBoolean("full");
        msg.showTime = false; // init show time false
        msg.isMyMsg = msg.user.getUserID().equals(YNoteApplication.getInstance().getUserId_2());
        return msg;
    }

    /**
     * A flag given as a boolean or a number (non-zero is true); missing is false.
     */
    private static boolean toBool(JSONObject jsonObject, String name) {
        Object obj = jsonObject.opt(name);
        if (obj instanceof Boolean) {
            return (Boolean) obj;
        }
        return obj instanceof Number && ((Number) obj).intValue() != 0;
    }

    /**
     * Splits a key built by CachedFileMsg.getFileIdWithMsgId back into file id, message id and
     * group id. Returns null unless there are exactly three parts. For example "f1_42_7" gives
     * ["f1","42","7"], while a file id that itself contains "_" gives four or more parts and null.
     */
    public static String[] parseFileIdWithMsgId(String fileIdWithMsgId) {
        String[] fileIdAndMsgId = fileIdWithMsgId.split("_");

        if (fileIdAndMsgId == null || fileIdAndMsgId.length != 3) {
            fileIdAndMsgId = null;
        }

        return fileIdAndMsgId;
    }

    /**
     * Twelve types (0, 1, 2, 3, 4, 5, 8, 12, 15, 20, 21, 22) are supported whatever their payload.
     * Types 7, 16, 17 and 18 are supported only when their helper accepts the payload, and every
     * other type code returns false.
     */
    public static boolean isSupportType(GroupChatMsg chatMsg) {
        boolean result = false;

        int type = chatMsg.getType();
        switch (type) {
        case 0:
        case 2:
        case 3:
        case 21:
        case 1:
        case 5:
        case 12:
        case 8:
        case 4:
        case 22:
        case 15:
        case 20:
            result = true;
            break;
        case 7:
            result = GroupMsg.isSupportAction(chatMsg.getMsg());
            break;
        case 16:
            result = HackMsg.isSupportType(chatMsg.getMsg());
            break;
        case 17:
            result = GtaskMsg.isSupport(chatMsg.getMsg());
            break;
        case 18:
            result = GtaskCommentMsg.isSupport(chatMsg.getMsg());
            break;
        default:
            break;
        }

        return result;
    }

    /**
     * Own messages get the localized R.string.wo text. For others the DataSource alias for the
     * sender id is used when it is non-empty, otherwise the GroupUserMeta name.
     */
    public static String getName(GroupChatMsg chatMsg) {
        YNoteApplication ynote = YNoteApplication.getInstance();
        String name = ynote.getString(R.string.wo);
        if (!chatMsg.isMyMsg()) {
            String aliasName = ynote.getDataSource().getGroupUserAliasName(chatMsg.getUser().getUserID());
            if (!TextUtils.isEmpty(aliasName)) {
                name = aliasName;
            }else{
            	name = chatMsg.getUser().getName();
            }
        }
        return name;
    }

    /**
     * 返回可读性
     */
    public static String getReadbleMsg(GroupChatMsg msg) {

        YNoteApplication ynote = YNoteApplication.getInstance();
        String message = null;
        String textFormat = ynote.getString(R.string.grouppush_remind_message_content_text);
        String imageFormat = ynote.getString(R.string.grouppush_remind_message_content_image);
        String voiceFormat = ynote.getString(R.string.grouppush_remind_message_content_voice);

        String name = getName(msg);

        switch (msg.getType()) {
        case 0:
            // Type 0 payload is the raw message text stored by TextMsg.parseMsg, so it is inserted
            // directly.
            message = String.format(textFormat, name, msg.getMsg());
            break;
        case 2:
            message = String.format(imageFormat, name);
            break;
        case 3:
            message = String.format(voiceFormat, name);
            break;
        case 4:
            // Types 4, 5, 12, 8 and 16 to 22 all use the text format with a helper-built detail,
            // so each helper must return a string even on bad payloads; most return an empty
            // string then.
            message = String.format(textFormat, name, FileMsg.getOperationMsg(msg.getMsg()));
            break;
        case 1:
            message = MemberMsg.getMessage(name, msg.getMsg());
            break;
        case 7:
            message = GroupMsg.getMessage(msg.getMsg());
            break;
        case 5:
            message = String.format(textFormat, name, GroupNoteMsg.getOperationMsg(msg.getMsg()));
            break;
        case 12:
            message = String.format(textFormat, name, TableFileMsg.getOperationMsg(msg.getMsg()));
            break;
        case 8:
            message = String.format(textFormat, name, CommentMsg.getOpertaionMsg(msg.getMsg()));
            break;
        case 22:
            message = String.format(textFormat, name, BatchCopyFileMsg.getOperationMsg(msg.getMsg()));
            break;
        case 21:
            message = String.format(textFormat, name, BatchImportFileMsg.getOperationMsg(msg.getMsg()));
            break;
        case 15:
            message = String.format(textFormat, name, BatchUploadFileMsg.getOperationMsg(msg.getMsg()));
            break;
        case 20:
            message = String.format(textFormat, name, BatchRemoveFileMsg.getOperationMsg(msg.getMsg()));
            break;
        case 16:
            message = String.format(textFormat, name, HackMsg.getOperationMsg(msg.getMsg()));
            break;
        case 17:
            message = String.format(textFormat, name, GtaskMsg.getOperationMsg(msg.getMsg()));
            break;
        case 18:
            message = String.format(textFormat, name, GtaskCommentMsg.getOpertaionMsg(msg.getMsg()));
            break;
        }
        return message;
    }

    /**
     * 根据msgid升序排列
     */
    public static class AscComparator implements Comparator<GroupChatMsg> {
        @Override
        public int compare(GroupChatMsg object1, GroupChatMsg object2) {
            long result = object1.getMsgID() - object2.getMsgID();
            return result < 0 ? -1 : (result > 0 ? 1 : 0);
        }
    }

    /*
     * 自实现接口函数
     */

    @Override
    public void persist(DataSource dataSource) {
        // Writes this message through insertOrUpdateGroupChatMsg, which takes the whole object.
        dataSource.insertOrUpdateGroupChatMsg(this);
    }

    @Override
    public String getImageMsgPath() {
        // Image messages use the CachedFileMsg path rule (inherited by ImageMsg), so the path
        // depends on this message's group id, message time and payload file name.
        return ImageMsg.getPath(this);
    }

    @Override
    public String getSessionKey() {
        // Messages are grouped into sessions by group, e.g. groupID 42 gives the key "42".
        return String.valueOf(groupID);
    }

    // 文本消息
    public static class TextMsg {

        /**
         * Returns the "message" value as plain text, or "" when it is absent, so a type-0 msg is
         * not JSON and the JSON readers must not be used on it.
         */
        public static String parseMsg(JSONObject object) {
            return object.optString(NAME_MESSAGE);
        }
    }

    // 成员消息
    public static class MemberMsg {

        private static final String NAME_ACTION = "action";

        private static final String NAME_OBJECT = "object";

        private static final String NAME_VALUE = "value";

        /**
         * Values of the integer "action" key in a member payload; getMessage switches on them.
         */
        private static final int ACTION_JOIN = 0;
        private static final int ACTION_ALLOW = 1;
        private static final int ACTION_ADD = 2;
        private static final int ACTION_EXIT = 3;
        private static final int ACTION_REMOVE = 4;
        private static final int ACTION_ROLE = 5;
        private static final int ACTION_ASSIGN = 6;
        private static final int ACTION_ACCEPT_INVITE = 7;

        /**
         * The JSONObject copy constructor takes only the listed names that exist in the source, so
         * absent keys are left out rather than stored as null.
         */
        public static String parseMsg(JSONObject object) throws JSONException {
            JSONObject jsonObject = new JSONObject(object, new String[] {
                    NAME_ACTION,
                    NAME_OBJECT,
                    NAME_VALUE,
            });
            return jsonObject.toString();
        }

        /**
         * Reads the action from the payload. Actions 1, 2, 4, 5, 6 and 7 also need object.name,
         * the other member, and action 5 also maps "value" through GroupMember.getRoleName. For
         * example {"action":3} with name "Ann" yields member_msg_exit formatted with "Ann". A
         * parse error, a missing field or an unknown action gives "".
         */
        public static String getMessage(String name, String object) {
            String message = "";
            try {
                JSONObject json = new JSONObject(object);
                int action = json.getInt(NAME_ACTION);

                switch (action) {
                case ACTION_JOIN:
                    message = StringUtils.formatString(R.string.member_msg_join, name);
                    break;
                case ACTION_ALLOW:
                    String allowName = json.getJSONObject(NAME_OBJECT).getString(NAME_USER_NAME);
                    message = StringUtils.formatString(R.string.member_msg_allow, name, allowName);
                    break;
                case ACTION_ADD:
                    String addName = json.getJSONObject(NAME_OBJECT).getString(NAME_USER_NAME);
                    message = StringUtils.formatString(R.string.member_msg_add, name, addName);
                    break;
                case ACTION_EXIT:
                    message = StringUtils.formatString(R.string.member_msg_exit, name);
                    break;
                case ACTION_REMOVE:
                    String removeName = json.getJSONObject(NAME_OBJECT).getString(NAME_USER_NAME);
                    message = StringUtils.formatString(R.string.member_msg_remove, name, removeName);
                    break;
                case ACTION_ROLE:
                    String role_name = json.getJSONObject(NAME_OBJECT).getString(NAME_USER_NAME);
                    String role = GroupMember.getRoleName(json.getString(NAME_VALUE));
                    message = StringUtils.formatString(R.string.member_msg_role, name, role_name, role);
                    break;
                case ACTION_ASSIGN:
                    String assign_name = json.getJSONObject(NAME_OBJECT).getString(NAME_USER_NAME);
                    message = StringUtils.formatString(R.string.member_msg_assign, name, assign_name);
                    break;
                case ACTION_ACCEPT_INVITE:
                    String joinName = json.getJSONObject(NAME_OBJECT).getString(NAME_USER_NAME);
                    message = StringUtils.formatString(R.string.member_msg_accept_invite, name, joinName);
                    break;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return message;
        }
    }

    // 群组消息
    public static class GroupMsg {

        private static final String NAME_GROUP = "groupName";

        private static final String NAME_ACTION = "action";

        public static final int ACTION_EDITNAME = 1;

        /**
         * Only action 1 (ACTION_EDITNAME) is supported; an unparsable payload or a missing action
         * also gives false.
         */
        public static boolean isSupportAction(String message) {
            boolean result = false;

            try {
                int action = new JSONObject(message).getInt(NAME_ACTION);
                switch (action) {
                case ACTION_EDITNAME:
                    result = true;
                    break;
                default:
                    result = false;
                    break;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return result;
        }

        /**
         * Keeps groupName and action; isSupportAction and getMessage later read these two keys
         * back.
         */
        public static String parseMsg(JSONObject object) throws JSONException {
            JSONObject jsonObject = new JSONObject(object, new String[] {
                    NAME_GROUP,
                    NAME_ACTION,
            });
            return jsonObject.toString();

        }

        /**
         * Reads both keys before switching, so a payload without groupName gives "" even for
         * action 1.
         */
        public static String getMessage(String object) {
            String message = "";

            try {
                JSONObject json = new JSONObject(object);
                int action = json.getInt(NAME_ACTION);
                String groupName = json.getString(NAME_GROUP);

                switch (action) {
                case ACTION_EDITNAME:
                    message = StringUtils.formatString(R.string.group_msg_editgroupname, groupName);
                    break;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return message;
        }
    }

    // 图片消息
    public static class ImageMsg extends CachedFileMsg {

        private static final String NAME_SIZE = "size";

        public static String parseMsg(JSONObject jsonObject) throws JSONException {
            JSONObject object = new JSONObject(jsonObject, new String[] {
                    NAME_FILEID,
                    NAME_FILENAME,
                    NAME_SIZE,
            });
            return object.toString();
        }

        /**
         * Builds the same three keys that parseMsg keeps, so a locally created image message can
         * be read by the same helpers as a received one.
         */
        public static String generateMsg(String fileId, String fileName, long fileSize) {
            JSONObject object = new JSONObject();
            try {
                object.put(NAME_FILEID, fileId);
                object.put(NAME_FILENAME, fileName);
                object.put(NAME_SIZE, fileSize);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return object.toString();
        }

        /**
         * Returns the stored size, or 0 when the key is missing or the payload does not parse.
         */
        public static long getSize(String jsonObject) {
            long fileSize = 0;

            try {
                fileSize = new JSONObject(jsonObject).getLong(NAME_SIZE);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return fileSize;
        }
    }

    // 语音消息
    public static class VoiceMsg extends CachedFileMsg {

        private static final String NAME_DURATION = "duration";

        private static final String NAME_SIZE = "size";

        public static String parseMsg(JSONObject jsonObject) throws JSONException {
            JSONObject object = new JSONObject(jsonObject, new String[] {
                    NAME_FILEID,
                    NAME_FILENAME,
                    NAME_DURATION,
                    NAME_SIZE,
            });
            return object.toString();
        }

        /**
         * Writes the four keys kept by parseMsg, so locally created voice messages match received
         * ones.
         */
        public static String generateMsg(String fileId, String fileName, long duration, long fileSize) {
            JSONObject object = new JSONObject();
            try {
                object.put(NAME_FILEID, fileId);
                object.put(NAME_FILENAME, fileName);
                object.put(NAME_DURATION, duration);
                object.put(NAME_SIZE, fileSize);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return object.toString();
        }

        /**
         * Returns 0 when duration is missing or the payload does not parse.
         */
        public static long getDuration(String jsonObject) {
            long duration = 0;
            try {
                duration = new JSONObject(jsonObject).getLong(NAME_DURATION);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return duration;
        }

        /**
         * Returns a new payload string with duration replaced or added. The input string is not
         * changed, so callers must store the result, for example through setMsg. An unparsable
         * input is returned unchanged.
         */
        public static String updateDuration(String jsonObject, long duration) {
            try {
                JSONObject object = new JSONObject(jsonObject);
                object.put(NAME_DURATION, duration);
                jsonObject = object.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return jsonObject;
        }

        /**
         * Reads the size key despite the local variable's name; 0 when missing.
         */
        public static long getSize(String jsonObject) {
            long duration = 0;
            try {
                duration = new JSONObject(jsonObject).getLong(NAME_SIZE);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return duration;
        }

        /**
         * Same pattern as updateDuration for the size key: the result must be stored, and
         * unparsable input comes back unchanged.
         */
        public static String updateSize(String jsonObject, long size) {
            try {
                JSONObject object = new JSONObject(jsonObject);
                object.put(NAME_SIZE, size);
                jsonObject = object.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return jsonObject;
        }
    }

    // 文件消息
    public static class FileMsg extends OperationMsg {

        private static final String NAME_DIR = "dir";

        public static String parseMsg(JSONObject jsonObject) throws JSONException {
            JSONObject object = new JSONObject(jsonObject, new String[] {
                    NAME_OPERATION,
                    NAME_FILEID,
                    NAME_FILENAME,
                    NAME_VERSION,
                    NAME_DIR,
            });
            return object.toString();
        }

        /**
         * Stores dir as a JSON boolean. isDirectory reads it through toBool, so a numeric dir from
         * the server (non-zero meaning true) is read the same way.
         */
        public static String generateMsg(int operation, String fileId, String fileName, int version, boolean isDirectory) {
            JSONObject object = new JSONObject();
            try {
                object.put(NAME_OPERATION, operation);
                object.put(NAME_FILEID, fileId);
                object.put(NAME_FILENAME, fileName);
                object.put(NAME_VERSION, version);
                object.put(NAME_DIR, isDirectory);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return object.toString();
        }

        /**
         * Picks the directory or file word from the payload, then lets OperationMsg build the
         * sentence for the operation code.
         */
        public static String getOperationMsg(String jsonObject) {
            String targetTypeName;
            if (isDirectory(jsonObject)) {
                targetTypeName = StringUtils.getString(R.string.text_directory);
            } else {
                targetTypeName = StringUtils.getString(R.string.text_file);
            }
            return getOperationMsg(jsonObject, targetTypeName);
        }

        /**
         * Reads fileId as a long, unlike CachedFileMsg.getFileId, which reads the same key as a
         * string. Gives -1 when it is missing or cannot be read as a long.
         */
        public static long getFileId(String jsonObject) {
            long fileId = -1;
            try {
                fileId = new JSONObject(jsonObject).getLong(NAME_FILEID);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return fileId;
        }

        public static String getFileName(String jsonObject) {
            String fileName = "";
            try {
                fileName = new JSONObject(jsonObject).getString(NAME_FILENAME);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return fileName;
        }

        /**
         * False when dir is absent, not a boolean or number, or the payload does not parse.
         */
        public static boolean isDirectory(String jsonObject) {
            boolean isDirectory = false;
            try {
                isDirectory = toBool(new JSONObject(jsonObject), NAME_DIR);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return isDirectory;
        }
    }

    // 笔记消息
    public static class GroupNoteMsg extends OperationMsg {

        public static String parseMsg(JSONObject jsonObject) throws JSONException {
            JSONObject object = new JSONObject(jsonObject, new String[] {
                    NAME_OPERATION,
                    NAME_NOTEID,
                    NAME_TITLE,
                    NAME_SUMMARY,
                    NAME_THUMBNAILID,
                    NAME_VERSION,
            });
            return object.toString();
        }

        /**
         * Writes the six keys kept by parseMsg for a locally created note message.
         */
        public static String generateMsg(int operation, String noteId, String title, String summary, String thumbnailId,
                int version) {
            JSONObject object = new JSONObject();
            try {
                object.put(NAME_OPERATION, operation);
                object.put(NAME_NOTEID, noteId);
                object.put(NAME_TITLE, title);
                object.put(NAME_SUMMARY, summary);
                object.put(NAME_THUMBNAILID, thumbnailId);
                object.put(NAME_VERSION, version);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return object.toString();
        }

        /**
         * The target word is always the group-note string, and only the operation code varies.
         */
        public static String getOperationMsg(String jsonObject) {
            return getOperationMsg(jsonObject, StringUtils.getString(R.string.text_groupnote));
        }

        public static String getNoteId(String jsonObject) {
            String id = "";
            try {
                id = new JSONObject(jsonObject).getString(NAME_NOTEID);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return id;
        }

        public static String getNoteTitle(String jsonObject) {
            String title = "";
            try {
                title = new JSONObject(jsonObject).getString(NAME_TITLE);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return title;
        }

        public static String getNoteSummary(String jsonObject) {
            String summary = "";
            try {
                summary = new JSONObject(jsonObject).getString(NAME_SUMMARY);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return summary;
        }

        /**
         * Joins thumbnail id and message id with "_", e.g. "t9" and 42 give "t9_42";
         * parseThumbnailIdWithMsgId reverses it.
         */
        public static String getThumbnailIdWithMsgId(String jsonObject, long msgId) {
            return getThumbnailId(jsonObject) + "_" + msgId;
        }

        /**
         * Returns the two parts, or null when the split gives any other count, so a thumbnail id
         * containing "_" cannot be recovered this way.
         */
        public static String[] parseThumbnailIdWithMsgId(String thumbnailIdWithMsgId) {
            String[] thumbnailIdAndMsgId = thumbnailIdWithMsgId.split("_");

            if (thumbnailIdAndMsgId == null || thumbnailIdAndMsgId.length != 2) {
                thumbnailIdAndMsgId = null;
            }

            return thumbnailIdAndMsgId;
        }

        public static String getThumbnailId(String jsonObject) {
            String id = "";
            try {
                id = new JSONObject(jsonObject).getString(NAME_THUMBNAILID);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return id;
        }

        /**
         * Returns the payload with thumbnailId replaced; the caller must keep the returned string,
         * and unparsable input is returned as is.
         */
        public static String updateThumbnailId(String jsonObject, String thumbnailId) {
            try {
                JSONObject object = new JSONObject(jsonObject);
                object.put(NAME_THUMBNAILID, thumbnailId);
                jsonObject = object.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return jsonObject;
        }

        /**
         * Unlike CachedFileMsg, the thumbnail id is used as the cache file name directly, without
         * the group and time prefix.
         */
        public static File getFile(String jsonObject) {
            return new File(getPath(jsonObject));
        }

        /**
         * Resolves the name inside the application's group chat message cache; an empty thumbnail
         * id is passed through as an empty name.
         */
        private static String getPath(String jsonObject) {
            String fileName = getThumbnailId(jsonObject);
            String path = YNoteApplication.getInstance().getDataSource().getGroupChatMsgCache().getAbsolutePath(fileName);
            return path;
        }
    }

    // 表格文件消息
    public static class TableFileMsg extends OperationMsg {

        public static String parseMsg(JSONObject jsonObject) throws JSONException {
            JSONObject object = new JSONObject(jsonObject, new String[] {
                    NAME_OPERATION,
                    NAME_FILEID,
                    NAME_TITLE,
                    NAME_VERSION,
            });
            return object.toString();
        }

        /**
         * The noteId argument is written under the fileId key, which is the key getFileId reads
         * back.
         */
        public static String generateMsg(int operation, String noteId, String title, int version) {
            JSONObject object = new JSONObject();
            try {
                object.put(NAME_OPERATION, operation);
                object.put(NAME_FILEID, noteId);
                object.put(NAME_TITLE, title);
                object.put(NAME_VERSION, version);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return object.toString();
        }

        public static String getOperationMsg(String jsonObject) {
            return getOperationMsg(jsonObject, StringUtils.getString(R.string.text_notetable));
        }

        /**
         * -1 when fileId is missing or cannot be read as a long.
         */
        public static long getFileId(String jsonObject) {
            long fileId = -1;

            try {
                fileId = new JSONObject(jsonObject).getLong(NAME_FILEID);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return fileId;
        }

        public static String getTitle(String jsonObject) {
            String title = "";
            try {
                title = new JSONObject(jsonObject).getString(NAME_TITLE);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return title;
        }
    }

    // 评论消息
    public static class CommentMsg {

        private static final String NAME_FILEID = "fileId";

        private static final String NAME_COMMENTID = "commentId";

        private static final String NAME_FILENAME = "fileName";

        private static final String NAME_CONTENT = "content";

        private static final String NAME_ACTION = "action";

        private static final String NAME_OBJECT = "object";

        /**
         * Action strings compared with equals, so case matters; delete is sent as "REMOVE".
         */
        private static final String ACTION_REPLY = "REPLY";

        private static final String ACTION_ADD = "ADD";

        private static final String ACTION_DELETE = "REMOVE";

        private static final String NAME_REPLYCONTENT = "replyContent";

        /**
         * Keeps all seven comment keys, including object, which holds the replied-to user, and
         * replyContent.
         */
        public static String parseMsg(JSONObject jsonObject) throws JSONException {
            JSONObject object = new JSONObject(jsonObject, new String[] {
                    NAME_FILEID,
                    NAME_COMMENTID,
                    NAME_FILENAME,
                    NAME_CONTENT,
                    NAME_ACTION,
                    NAME_OBJECT,
                    NAME_REPLYCONTENT,
            });

            return object.toString();
        }

        /**
         * True only when action is exactly "REPLY"; a missing action or bad payload gives false.
         */
        public static boolean isReplyComment(String jsonObject) {
            boolean isReplyComment = false;
            try {
                String action = new JSONObject(jsonObject).getString(NAME_ACTION);
                if (ACTION_REPLY.equals(action)) {
                    isReplyComment = true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return isReplyComment;
        }

        /**
         * Builds a title without the file name. Only a reply reads object.name, so an add or
         * delete payload does not need object.
         */
        public static String getTitle(String jsonObject) {
            String title = "";
            try {
                JSONObject object = new JSONObject(jsonObject);
                String action = object.getString(NAME_ACTION);

                if (ACTION_ADD.equals(action)) {
                    title = StringUtils.getString(R.string.comment_msg_add);
                } else if (ACTION_REPLY.equals(action)) {
                    String name = object.getJSONObject(NAME_OBJECT).getString(NAME_USER_NAME);
                    title = StringUtils.formatString(R.string.comment_msg_reply, name);
                } else if (ACTION_DELETE.equals(action)) {
                    title = StringUtils.getString(R.string.comment_msg_delete);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return title;
        }

        /**
         * Reads fileName before checking the action, so a payload without fileName gives "" even
         * for a delete, whose text does not use the name.
         */
        public static String getHasFileNameTitle(String jsonObject) {
            String title = "";
            try {
                JSONObject object = new JSONObject(jsonObject);
                String action = object.getString(NAME_ACTION);
                String filename = object.getString(NAME_FILENAME);

                if (ACTION_ADD.equals(action)) {
                    title = StringUtils.formatString(R.string.group_comment_title_format, filename);
                } else if (ACTION_REPLY.equals(action)) {
                    String name = object.getJSONObject(NAME_OBJECT).getString(NAME_USER_NAME);
                    title = StringUtils.formatString(R.string.group_comment_reply_title_format, name, filename);
                } else if (ACTION_DELETE.equals(action)) {
                    title = StringUtils.getString(R.string.comment_msg_delete);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return title;
        }

        /**
         * Same result as getHasFileNameTitle for the same payload; getReadbleMsg uses this one for
         * type 8.
         */
        public static String getOpertaionMsg(String jsonObject) {
            String title = "";
            try {
                JSONObject object = new JSONObject(jsonObject);
                String action = object.getString(NAME_ACTION);
                String filename = object.getString(NAME_FILENAME);

                if (ACTION_ADD.equals(action)) {
                    title = StringUtils.formatString(R.string.group_comment_title_format, filename);
                } else if (ACTION_REPLY.equals(action)) {
                    String name = object.getJSONObject(NAME_OBJECT).getString(NAME_USER_NAME);
                    title = StringUtils.formatString(R.string.group_comment_reply_title_format, name, filename);
                } else if (ACTION_DELETE.equals(action)) {
                    title = StringUtils.getString(R.string.comment_msg_delete);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return title;
        }

        public static String getFileName(String jsonObject) {
            String name = "";
            try {
                name = new JSONObject(jsonObject).getString(NAME_FILENAME);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return name;
        }

        /**
         * -1 when fileId is missing or cannot be read as a long.
         */
        public static long getFileID(String jsonObject) {
            long id = -1;
            try {
                id = new JSONObject(jsonObject).getLong(NAME_FILEID);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return id;
        }

        /**
         * -1 when commentId is missing or cannot be read as a long.
         */
        public static long getCommentID(String jsonObject) {
            long id = -1;
            try {
                id = new JSONObject(jsonObject).getLong(NAME_COMMENTID);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return id;
        }

        public static String getContent(String jsonObject) {
            String content = "";
            try {
                content = new JSONObject(jsonObject).getString(NAME_CONTENT);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return content;
        }

        /**
         * Returns "" when the comment is not a reply or replyContent was not sent.
         */
        public static String getReplyContent(String jsonObject) {
            String replyContent = "";
            try {
                replyContent = new JSONObject(jsonObject).getString(NAME_REPLYCONTENT);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return replyContent;
        }
    }

    // 母消息
    public abstract static class OperationMsg {

        /**
         * Values of the "operation" key, 0 through 8; getOperationMsg has one branch for each.
         */
        public static final int OP_MESSAGE = 0;

        public static final int OP_NEW = 1;

        public static final int OP_MOD = 2;

        public static final int OP_REMOVE = 3;

        public static final int OP_MOVE = 4;

        public static final int OP_IMPORT = 5;

        public static final int OP_UPLOAD_DIR = 6;

        public static final int OP_RENAME = 7;

        public static final int OP_RESTORE = 8;

        /**
         * Returns -1 when the payload has no readable operation, which matches no code, so the
         * callers return "" or false.
         */
        protected static int getOpCode(String jsonObject) {
            int opCode = -1;
            try {
                opCode = new JSONObject(jsonObject).getInt(NAME_OPERATION);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return opCode;
        }

        /**
         * Formats the operation's string with the target word. For example code 3 with the file
         * word yields op_msg_remove formatted with that word. Code 6 uses a fixed string and
         * ignores the name, and an unknown or missing code gives "".
         */
        public static String getOperationMsg(String jsonObject, String name) {
            String operationMsg = "";
            switch (getOpCode(jsonObject)) {
            case OP_MESSAGE:
                operationMsg = StringUtils.formatString(R.string.op_msg_msg, name);
                break;
            case OP_NEW:
                operationMsg = StringUtils.formatString(R.string.op_msg_new, name);
                break;
            case OP_MOD:
                operationMsg = StringUtils.formatString(R.string.op_msg_mod, name);
                break;
            case OP_REMOVE:
                operationMsg = StringUtils.formatString(R.string.op_msg_remove, name);
                break;
            case OP_MOVE:
                operationMsg = StringUtils.formatString(R.string.op_msg_move, name);
                break;
            case OP_IMPORT:
                operationMsg = StringUtils.formatString(R.string.op_msg_import, name);
                break;
            case OP_UPLOAD_DIR:
                operationMsg = StringUtils.getString(R.string.op_msg_upload_directory);
                break;
            case OP_RENAME:
                operationMsg = StringUtils.formatString(R.string.op_msg_rename, name);
                break;
            case OP_RESTORE:
                operationMsg = StringUtils.formatString(R.string.op_msg_restore, name);
                break;
            }

            return operationMsg;
        }

        /**
         * True only for OP_REMOVE; a missing operation gives -1 and false.
         */
        public static boolean isRemoved(String jsonObject) {
            return (getOpCode(jsonObject) == OP_REMOVE);
        }

        public static boolean isMessage(String jsonObject) {
            return (getOpCode(jsonObject) == OP_MESSAGE);
        }

        /**
         * -1 when version is missing or not an integer.
         */
        public static int getVersion(String jsonObject) {
            int version = -1;
            try {
                version = new JSONObject(jsonObject).getInt(NAME_VERSION);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return version;
        }
    }

    // 缓存文件
    public abstract static class CachedFileMsg {

        public static final String PATH_PREFIX = "elifgsmtahcdiordna-";

        /**
         * For group 7, timestamp 1000 and "a.jpg" the name is PATH_PREFIX followed by
         * "7-1000-a.jpg".
         */
        private static final String PATH_FORMAT = PATH_PREFIX + "%s-%s-%s";

        /**
         * Joins file id, message id and group id with "_", e.g. "f1", 42, 7 give "f1_42_7", which
         * the outer parseFileIdWithMsgId splits back into three parts.
         */
        public static String getFileIdWithMsgId(String jsonObject, long msgId, long groupId) {
            return getFileId(jsonObject) + "_" + msgId + "_" + groupId;
        }

        /**
         * Reads fileId as a string; "" when missing or the payload does not parse.
         */
        public static String getFileId(String jsonObject) {
            String id = "";
            try {
                id = new JSONObject(jsonObject).getString(NAME_FILEID);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return id;
        }

        /**
         * Returns the payload with fileId replaced; callers must store the returned string, and
         * unparsable input comes back unchanged.
         */
        public static String updateFileId(String jsonObject, String fileId) {
            try {
                JSONObject object = new JSONObject(jsonObject);
                object.put(NAME_FILEID, fileId);
                jsonObject = object.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return jsonObject;
        }

        public static String getFileName(String jsonObject) {
            String name = "";
            try {
                name = new JSONObject(jsonObject).getString(NAME_FILENAME);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return name;
        }

        /**
         * Uses Long.valueOf so the ids fill the %s slots as decimal text.
         */
        public static String genRegularFileName(long groupId, long timestamp, String fileName) {
            return String.format(PATH_FORMAT, Long.valueOf(groupId), Long.valueOf(timestamp), fileName);
        }

        /**
         * A name that already starts with the prefix is treated as final, which lets getPath
         * accept both bare and already-built names.
         */
        private static boolean isRegularFileName(String fileName) {
            return fileName.startsWith(PATH_PREFIX);
        }

        public static File getFile(GroupChatMsg msg) {
            return new File(getPath(msg));
        }

        public static File getFile(long groupId, long timestamp, String fileName) {
            return new File(getPath(groupId, timestamp, fileName));
        }

        /**
         * Takes the timestamp from msgTime, so the same file maps to a different cache path if the
         * message time changes.
         */
        public static String getPath(GroupChatMsg msg) {
            String jsonContent = msg.getMsg();

            String fileName = getFileName(jsonContent);
            return getPath(msg.getGroupID(), msg.getMsgTime(), fileName);
        }

        /**
         * Adds the prefix only when it is missing, so a built name passed back in is not wrapped
         * twice. An empty file name still becomes a prefixed name ending in "-".
         */
        public static String getPath(long groupId, long timestamp, String fileName) {

            if (!isRegularFileName(fileName)) {
                fileName = genRegularFileName(groupId, timestamp, fileName);
            }

            String path = YNoteApplication.getInstance().getDataSource().getGroupChatMsgCache().getAbsolutePath(fileName);

            return path;
        }
    }

    /**
     * Payload whose hackType is a numeric string and whose msgContent is a JSON string. Inside it,
     * calendar entries carry a further JSON string under content, so reading one means parsing up
     * to three levels.
     */
    public static class HackMsg {

        private static final String HACK_TYPE = "hackType";
        private static final String HACK_OP_TYPE = "type";
        private static final String HACK_OP_TYPE_CREATE = "create";
        private static final String HACK_OP_TYPE_UPDATE = "update";
        private static final String HACK_OP_TYPE_DELETE = "destroy";
        private static final String HACK_CONTENT = "content";
        private static final String HACK_CONTENT_TITLE = "title";
        private static final String HACK_CONTENT_START = "start";
        private static final String HACK_CONTENT_END = "end";
        private static final String HACK_CONTENT_NOTICE = "notice";

        /**
         * Only these two hackType values are shown; isSupportType rejects every other value.
         */
        public static final int TYPE_NOTICE = 1;
        public static final int TYPE_CALENDAR = 2;

        /**
         * Parses hackType from its string form; an empty value maps to -1 and gives false, as does
         * a JSON error.
         */
        public static boolean isSupportType(String jsonObject) {
            boolean result = false;
            try {
                String hackType = new JSONObject(jsonObject).getString(HACK_TYPE);
                int typeInt = -1;
                if (!TextUtils.isEmpty(hackType))
                    typeInt = Integer.parseInt(hackType);

                switch (typeInt) {
                case TYPE_NOTICE:
                case TYPE_CALENDAR:
                    result = true;
                    break;
                default:
                    result = false;
                    break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return result;
        }

        /**
         * Keeps hackType and msgContent as they are; the nested JSON is parsed only when read.
         */
        public static String parseMsg(JSONObject jsonObject) throws JSONException {
            JSONObject object = new JSONObject(jsonObject, new String[]{
                    HACK_TYPE,
                    MSG_CONTENT,
            });
            return object.toString();
        }

        /**
         * Returns a holder with "" and not removed when parsing fails or the type is neither
         * notice nor calendar. msgContent is parsed before hackType is checked, so a bad
         * msgContent also gives the default holder.
         */
        public static HackMsgHolder getMessage(String jsonObject) {
            HackMsgHolder message = new HackMsgHolder();
            try {
                JSONObject object = new JSONObject(jsonObject);
                JSONObject messageObj = new JSONObject(object.getString(MSG_CONTENT));
                String hackTypeStr = object.getString(HACK_TYPE);
                int hackType = -1;
                if (!TextUtils.isEmpty(hackTypeStr)) {
                    hackType = Integer.parseInt(hackTypeStr);
                }
                switch (hackType) {
                    case TYPE_NOTICE:
                        message = getNoticeMessage(messageObj);
                        break;
                    case TYPE_CALENDAR:
                        message = getCalendarMessage(messageObj);
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return message;
        }

        /**
         * The notice text is read with optString, so a missing notice gives an empty message.
         */
        private static HackMsgHolder getNoticeMessage(JSONObject messageObj) {
            HackMsgHolder message = new HackMsgHolder();
            message.message = messageObj.optString(HACK_CONTENT_NOTICE);
            return message;
        }

        /**
         * Parses the content string into its own object for title, start and end, but reads the
         * operation type from messageObj. The holder is marked removed when that type is
         * "destroy". Start and end pass through StringUtils.getDateByYear before formatting.
         */
        private static HackMsgHolder getCalendarMessage(JSONObject messageObj) throws JSONException {
            HackMsgHolder message = new HackMsgHolder();
            JSONObject content = new JSONObject(messageObj.getString(HACK_CONTENT));
            String title = content.optString(HACK_CONTENT_TITLE);
            String type = messageObj.getString(HACK_OP_TYPE);
            message.isRemoved = HACK_OP_TYPE_DELETE.equals(type);
            message.message = StringUtils.formatString(R.string.msg_calendar,
                    title,
                    StringUtils.getDateByYear(content.optString(HACK_CONTENT_START)),
                    StringUtils.getDateByYear(content.optString(HACK_CONTENT_END)));
            return message;
        }

        /**
         * Same parse and dispatch as getMessage, but yields a short operation string for the chat
         * summary instead of the full text.
         */
        public static String getOperationMsg(String jsonObject) {
            String message = "";
            try {
                JSONObject object = new JSONObject(jsonObject);
                JSONObject messageObj = new JSONObject(object.getString(MSG_CONTENT));
                String hackTypeStr = object.getString(HACK_TYPE);
                int hackType = -1;
                if (!TextUtils.isEmpty(hackTypeStr)) {
                    hackType = Integer.parseInt(hackTypeStr);
                }
                switch (hackType) {
                case TYPE_NOTICE:
                    message = getNoticeOperationMessage(messageObj);
                    break;
                case TYPE_CALENDAR:
                    message = getCalendarOperationMessage(messageObj);
                    break;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return message;
        }

        /**
         * A fixed new-notice string; the notice content is not used.
         */
        private static String getNoticeOperationMessage(JSONObject object) {
            return StringUtils.getString(R.string.msg_new_notice);
        }

        /**
         * Maps the create, update and destroy type strings to fixed messages; any other value or a
         * missing type gives "".
         */
        private static String getCalendarOperationMessage(JSONObject object) {
            String message = "";
            try {
                String operationType = object.getString(HACK_OP_TYPE);
                if (HACK_OP_TYPE_CREATE.equals(operationType)) {
                    message = StringUtils.getString(R.string.msg_new_calendar);
                } else if (HACK_OP_TYPE_UPDATE.equals(operationType)) {
                    message = StringUtils.getString(R.string.msg_update_calendar);
                } else if (HACK_OP_TYPE_DELETE.equals(operationType)) {
                    message = StringUtils.getString(R.string.msg_delete_calendar);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return message;
        }
    }

    /**
     * Result of HackMsg.getMessage; the defaults are what callers see when parsing fails.
     */
    public static class HackMsgHolder {
        public String message = "";
        public boolean isRemoved = false;
    }

    /**
     * Task payload. Its operation is stored under "operationOrdinal", which hides the outer
     * NAME_OPERATION inside this class, and it holds either a task id or a task list id.
     */
    public static class GtaskMsg extends OperationMsg {

        private static final String NAME_EXPECT_FINISH_TIME = "expectFinishTime";
        private static final String NAME_TITLE = "title";
        private static final String NAME_TASK_ID = "taskId";
        private static final String NAME_TASK_LIST_ID = "taskListId";
        private static final String NAME_OPERATION = "operationOrdinal";

        /**
         * Operation codes 0 through 16, the same range isSupport accepts; getOperationMsg has one
         * string for each.
         */
        private static final int TASK_OPERATION_CREATE_LIST = 0;
        private static final int TASK_OPERATION_RENAME_LIST = 1;
        private static final int TASK_OPERATION_UPDATE_LIST = 2;
        private static final int TASK_OPERATION_DELETE_LIST = 3;
        private static final int TASK_OPERATION_ARCHIVE_LIST = 4;
        private static final int TASK_OPERATION_COMMENT_LIST = 5;
        private static final int TASK_OPERATION_CREATE_TASK = 6;
        private static final int TASK_OPERATION_FINISH_TASK = 7;
        private static final int TASK_OPERATION_UNFINISH_TASK = 8;
        private static final int TASK_OPERATION_DELETE_TASK = 9;
        private static final int TASK_OPERATION_RENAME_TASK = 10;
        private static final int TASK_OPERATION_UPDATE_TASK = 11;
        private static final int TASK_OPERATION_COMMENT_TASK = 12;
        private static final int TASK_OPERATION_UPDATE_FINISH_DATE_TASK = 13;
        private static final int TASK_OPERATION_ASSIGN_TASK = 14;
        private static final int TASK_OPERATION_CHANGE_PRIORITY = 15;
        private static final int TASK_OPERATION_REOPEN_LIST = 16;

        /**
         * taskId is checked first, so a payload holding both ids keeps only the task form. A
         * payload with neither id is stored as "{}".
         */
        public static String parseMsg(JSONObject jsonObject) throws JSONException {
            JSONObject object = new JSONObject();
            if (jsonObject.has(NAME_TASK_ID)) {
                object = new JSONObject(jsonObject, new String[] {
                        NAME_OPERATION,
                        NAME_TASK_ID,
                        NAME_TITLE,
                        NAME_EXPECT_FINISH_TIME
                });
            } else if (jsonObject.has(NAME_TASK_LIST_ID)) {
                object = new JSONObject(jsonObject, new String[] {
                        NAME_OPERATION,
                        NAME_TASK_LIST_ID,
                        NAME_TITLE,
                        NAME_EXPECT_FINISH_TIME
                });
            }

            return object.toString();
        }

        /**
         * The type argument picks the id key: TYPE_OF_TASK writes taskId, TYPE_OF_TASK_LIST writes
         * taskListId, and any other value writes no id. A payload written with no id makes getType
         * return -1 and isSupport return false.
         */
        public static String generateMsg(int operation, long id, String title, long expectFinishTime, int type) {
            JSONObject object = new JSONObject();
            try {
                object.put(NAME_OPERATION, operation);
                object.put(NAME_TITLE, title);
                object.put(NAME_EXPECT_FINISH_TIME, expectFinishTime);
                if (type == TYPE_OF_TASK) {
                    object.put(NAME_TASK_ID, id);
                } else if (type == TYPE_OF_TASK_LIST) {
                    object.put(NAME_TASK_LIST_ID, id);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return object.toString();
        }

        /**
         * Reads whichever id key is present, taskId first; -1 when neither is there.
         */
        public static long getId(String jsonObject) {
            long id = -1;
            try {
                JSONObject object = new JSONObject(jsonObject);
                if (object.has(NAME_TASK_ID)) {
                    id = object.getLong(NAME_TASK_ID);
                } else if (object.has(NAME_TASK_LIST_ID)) {
                    id = object.getLong(NAME_TASK_LIST_ID);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return id;
        }

        public static String getTitle(String jsonObject) {
            String title = "";
            try {
                title = new JSONObject(jsonObject).getString(NAME_TITLE);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return title;
        }

        /**
         * -1 when expectFinishTime is missing or not a number.
         */
        public static long getexpectFinishTime(String jsonObject) {
            long time = -1;
            try {
                time = new JSONObject(jsonObject).getLong(NAME_EXPECT_FINISH_TIME);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return time;
        }

        /**
         * Inverse of the id choice in generateMsg: taskId gives TYPE_OF_TASK, taskListId gives
         * TYPE_OF_TASK_LIST, neither gives -1.
         */
        public static int getType(String jsonObject) {
            int type = -1;
            try {
                JSONObject object = new JSONObject(jsonObject);
                if (object.has(NAME_TASK_ID)) {
                    type = TYPE_OF_TASK;
                } else if (object.has(NAME_TASK_LIST_ID)) {
                    type = TYPE_OF_TASK_LIST;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return type;
        }

        /**
         * Looks up the string for operationOrdinal through the application's Resources; a missing
         * key or a code outside 0 to 16 gives "".
         */
        public static String getOperationMsg(String jsonObject) {
            String str = "";
            try {
                JSONObject object = new JSONObject(jsonObject);
                Resources res = YNoteApplication.getInstance().getResources();
                if (object.has(NAME_OPERATION)) {
                    int operation = object.getInt(NAME_OPERATION);

                    switch (operation) {
                    case TASK_OPERATION_CREATE_LIST:
                        str = res.getString(R.string.task_operation_create_list);
                        break;
                    case TASK_OPERATION_RENAME_LIST:
                        str = res.getString(R.string.task_operation_rename_list);
                        break;
                    case TASK_OPERATION_UPDATE_LIST:
                        str = res.getString(R.string.task_operation_update_list);
                        break;
                    case TASK_OPERATION_DELETE_LIST:
                        str = res.getString(R.string.task_operation_delete_list);
                        break;
                    case TASK_OPERATION_ARCHIVE_LIST:
                        str = res.getString(R.string.task_operation_archive_list);
                        break;
                    case TASK_OPERATION_COMMENT_LIST:
                        str = res.getString(R.string.task_operation_comment_list);
                        break;
                    case TASK_OPERATION_CREATE_TASK:
                        str = res.getString(R.string.task_operation_create_task);
                        break;
                    case TASK_OPERATION_FINISH_TASK:
                        str = res.getString(R.string.task_operation_finish_task);
                        break;
                    case TASK_OPERATION_UNFINISH_TASK:
                        str = res.getString(R.string.task_operation_unfinish_task);
                        break;
                    case TASK_OPERATION_DELETE_TASK:
                        str = res.getString(R.string.task_operation_delete_task);
                        break;
                    case TASK_OPERATION_RENAME_TASK:
                        str = res.getString(R.string.task_operation_rename_task);
                        break;
                    case TASK_OPERATION_UPDATE_TASK:
                        str = res.getString(R.string.task_operation_update_task);
                        break;
                    case TASK_OPERATION_COMMENT_TASK:
                        str = res.getString(R.string.task_operation_comment_task);
                        break;
                    case TASK_OPERATION_UPDATE_FINISH_DATE_TASK:
                        str = res.getString(R.string.task_operation_update_finish_date_task);
                        break;
                    case TASK_OPERATION_ASSIGN_TASK:
                        str = res.getString(R.string.task_operation_assign_task);
                        break;
                    case TASK_OPERATION_CHANGE_PRIORITY:
                        str = res.getString(R.string.task_operation_change_priority_task);
                        break;
                    case TASK_OPERATION_REOPEN_LIST:
                        str = res.getString(R.string.task_operation_reopen_list);
                        break;
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return str;
        }

        /**
         * Needs either id key and an operation between 0 and 16. A missing operationOrdinal throws
         * inside the check and ends in false.
         */
        public static boolean isSupport(String jsonObject) {
            try {
                JSONObject object = new JSONObject(jsonObject);
                if ((object.has(NAME_TASK_ID) || object.has(NAME_TASK_LIST_ID))
                        && object.getInt(NAME_OPERATION) >= 0 && object.getInt(NAME_OPERATION) <= 16) {
                    return true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return false;
        }

        /**
         * True only for the delete-list (3) and delete-task (9) operations.
         */
        public static boolean isDeleteOperation(String jsonObject) {
            try {
                JSONObject object = new JSONObject(jsonObject);
                if (object.has(NAME_OPERATION)) {
                    int operation = object.getInt(NAME_OPERATION);

                    if (operation == TASK_OPERATION_DELETE_LIST || operation == TASK_OPERATION_DELETE_TASK) {
                        return true;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return false;
        }
    }

    /**
     * Task comment payload. Like CommentMsg, but the replied-to user is under userObject and the
     * title is the task name, not a file name.
     */
    public static class GtaskCommentMsg {

        private static final String NAME_TASK_ID = "taskId";
        private static final String NAME_TASK_COMMENT_ID = "commentId";
        private static final String NAME_TITLE = "title";
        private static final String NAME_CONTENT = "content";
        private static final String NAME_ACTION = "action";
        private static final String NAME_USER_OBJECT = "userObject";
        private static final String NAME_REPLYCONTENT = "replyContent";

        private static final String ACTION_REPLY = "REPLY";
        private static final String ACTION_ADD = "ADD";
        private static final String ACTION_DELETE = "REMOVE";

        public static String parseMsg(JSONObject jsonObject) throws JSONException {
            JSONObject object = new JSONObject(jsonObject, new String[] {
                    NAME_TASK_ID,
                    NAME_TASK_COMMENT_ID,
                    NAME_TITLE,
                    NAME_CONTENT,
                    NAME_ACTION,
                    NAME_USER_OBJECT,
                    NAME_REPLYCONTENT,
            });

            return object.toString();
        }

        public static boolean isReplyComment(String jsonObject) {
            boolean isReplyComment = false;
            try {
                String action = new JSONObject(jsonObject).getString(NAME_ACTION);
                if (ACTION_REPLY.equals(action)) {
                    isReplyComment = true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return isReplyComment;
        }

        /**
         * Takes the task name through a separate parse before reading the action; reply text needs
         * userObject.name, while delete uses a fixed string.
         */
        public static String getOpertaionMsg(String jsonObject) {
            String title = "";
            String gtaskName = getGtaskName(jsonObject);
            try {
                JSONObject object = new JSONObject(jsonObject);
                String action = object.getString(NAME_ACTION);

                if (ACTION_ADD.equals(action)) {
                    title = StringUtils.formatString(R.string.gtask_comment_msg_add, gtaskName);
                } else if (ACTION_REPLY.equals(action)) {
                    String name = object.getJSONObject(NAME_USER_OBJECT).getString(NAME_USER_NAME);
                    title = StringUtils.formatString(R.string.gtask_comment_msg_reply, name, gtaskName);
                } else if (ACTION_DELETE.equals(action)) {
                    title = StringUtils.getString(R.string.gtask_comment_msg_delete);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return title;
        }

        /**
         * Returns null, not "", when title is missing or the payload does not parse.
         */
        public static String getGtaskName(String jsonObject) {
            String name = null;
            try {
                name = new JSONObject(jsonObject).getString(NAME_TITLE);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return name;
        }

        /**
         * -1 when taskId is missing or cannot be read as a long.
         */
        public static long getGtaskID(String jsonObject) {
            long id = -1;
            try {
                id = new JSONObject(jsonObject).getLong(NAME_TASK_ID);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return id;
        }

        public static long getGtaskCommentID(String jsonObject) {
            long id = -1;
            try {
                id = new JSONObject(jsonObject).getLong(NAME_TASK_COMMENT_ID);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return id;
        }

        public static String getContent(String jsonObject) {
            String content = "";
            try {
                content = new JSONObject(jsonObject).getString(NAME_CONTENT);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return content;
        }

        public static String getReplyContent(String jsonObject) {
            String replyContent = "";
            try {
                replyContent = new JSONObject(jsonObject).getString(NAME_REPLYCONTENT);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return replyContent;
        }

        /**
         * Accepts only payloads carrying both taskId and commentId; the action is not checked
         * here.
         */
        public static boolean isSupport(String jsonObject) {
            try {
                JSONObject object = new JSONObject(jsonObject);
                if (object.has(NAME_TASK_ID) && object.has(NAME_TASK_COMMENT_ID)) {
                    return true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return false;
        }

        /**
         * True only when action is exactly "REMOVE".
         */
        public static boolean isDeleteOperation(String jsonObject) {
            try {
                JSONObject object = new JSONObject(jsonObject);
                if (object.has(NAME_ACTION)) {
                    String action = object.getString(NAME_ACTION);
                    if (ACTION_DELETE.equals(action)) {
                        return true;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return false;
        }
    }

    /**
     * One entry of a batch file list; the fields are public and filled by BatchFileMsg.parseFile.
     */
    public static class BatchFileInfo {
        public String name = "";
        public long id;
        public boolean isFolder = false;

        public BatchFileInfo() {
        }

        public BatchFileInfo(long id, String name, boolean isFolder) {
            this.id = id;
            this.name = name;
            this.isFolder = isFolder;
        }
    }

    /**
     * Static helpers for batch payloads (types 15, 20, 21, 22) plus an instance form filled by
     * getBatchFileMsg. Each file entry is a JSON string with the short keys id, n and r.
     */
    public static class BatchFileMsg {

        private static final String NAME_FILE_ID = "id";
        private static final String NAME_FILE_NAME = "n";
        private static final String NAME_IS_FOLDER = "r";

        /**
         * Keeps batchId, fileNum and jsonMessage; jsonMessage is left as the string the server
         * sent.
         */
        public static String parseMsg(JSONObject jsonObject) throws JSONException {
            JSONObject object = new JSONObject(jsonObject, new String[] {
                    NAME_BATCH_ID,
                    NAME_BATCH_FILE_NUM,
                    NAME_BATCH_MESSAGE,
            });
            return object.toString();
        }

        public static String getOperationMsg(String jsonObject) {
            return null;
        }

        /**
         * Cap on how many files getBatchFileMsg parses when needFull is false.
         */
        private static final int MAX_FILE_VISIBLE_COUNT = 5;

        /**
         * Set only by getBatchFileMsg. mLastId and mHasMore keep their defaults of 0 and false
         * when parsing stops early.
         */
        private long mBatchId;
        private int mFileNum;
        private long mLastId;
        private boolean mHasMore;
        private List<BatchFileInfo> mFileInfos;

        public long getBatchId() {
            return mBatchId;
        }

        public int getFileNum() {
            return mFileNum;
        }

        public long getLastId() {
            return mLastId;
        }

        public boolean hasMore() {
            return mHasMore;
        }

        public List<BatchFileInfo> getFileInfos() {
            return mFileInfos;
        }

        /**
         * Each entry is parsed from a string; n and id are required, and r counts as a folder only
         * when it equals 1, with a missing r meaning not a folder.
         */
        private static BatchFileInfo parseFile(String jsonObject) throws JSONException {
            JSONObject object = new JSONObject(jsonObject);
            String fileName = object.getString(NAME_FILE_NAME);
            long fileId = object.getLong(NAME_FILE_ID);
            boolean isFolder = false;

            if (object.has(NAME_IS_FOLDER)) {
                int isFolderInt = object.getInt(NAME_IS_FOLDER);
                isFolder = (isFolderInt == 1) ? true : false;
            }

            return new BatchFileInfo(fileId, fileName, isFolder);
        }

        /**
         * batchId and fileNum are read first, so they survive even when the file list cannot be
         * read. The file list is element 1 of the array held in jsonMessage; an array shorter than
         * 2 returns an empty list. A JSON error part-way through keeps the entries already added
         * and leaves lastId and hasMore at their defaults.
         */
        public static BatchFileMsg getBatchFileMsg(String jsonObject, boolean needFull) {
            BatchFileMsg result = new BatchFileMsg();
            result.mFileInfos = new ArrayList<BatchFileInfo>();

            try {
                JSONObject object = new JSONObject(jsonObject);
                result.mBatchId = object.getLong(NAME_BATCH_ID);

                result.mFileNum = object.getInt(NAME_BATCH_FILE_NUM);
                // A missing jsonMessage gives "", which JSONArray cannot parse; the exception is
                // caught below and the result comes back with an empty list.
                String content = object.optString(NAME_BATCH_MESSAGE);
                JSONArray array = new JSONArray(content);
                if (array == null || array.length() < 2) {
                    return result;
                }

                // getJSONArray throws when element 1 is not an array, which also ends in the catch
                // below.
                JSONArray files = array.getJSONArray(1);
                if (files == null) {
                    return result;
                }

                int len = files.length();
                // hasMore reflects the full list even when needFull is true. With 8 files and
                // needFull false, 5 are parsed and hasMore is true; with needFull true, all 8 are
                // parsed and hasMore is still true.
                boolean hasMore = len > MAX_FILE_VISIBLE_COUNT ? true : false;
                if (!needFull && hasMore) {
                    len = MAX_FILE_VISIBLE_COUNT;
                }

                long lastId = -1;
                for (int index = 0; index < len; index++) {
                    String file = files.getString(index);
                    BatchFileInfo fileInfo = parseFile(file);
                    lastId = fileInfo.id;
                    result.mFileInfos.add(fileInfo);
                }

                // lastId is the id of the last parsed entry, so with the cap it is the fifth
                // file's id; an empty list gives -1.
                result.mLastId = lastId;
                result.mHasMore = hasMore;

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return result;
        }
    }

    /**
     * Summary for type 15. It hides the static getOperationMsg with a count-based string and reads
     * fileNum directly, 0 when missing. Types 20, 21 and 22 use the sibling classes below in the
     * same way.
     */
    public static class BatchUploadFileMsg extends BatchFileMsg {
        public static String getOperationMsg(String jsonObject) {
            int fileNum = 0;
            try {
                fileNum = new JSONObject(jsonObject).getInt(NAME_BATCH_FILE_NUM);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return StringUtils.formatString(R.string.batch_upload_files, fileNum);
        }
    }

    /**
     * Summary for type 20, built from fileNum with the remove string.
     */
    public static class BatchRemoveFileMsg extends BatchFileMsg {
        public static String getOperationMsg(String jsonObject) {
            int fileNum = 0;
            try {
                fileNum = new JSONObject(jsonObject).getInt(NAME_BATCH_FILE_NUM);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return StringUtils.formatString(R.string.batch_remove_files, fileNum);
        }
    }

    /**
     * Summary for type 21, built from fileNum with the import string.
     */
    public static class BatchImportFileMsg extends BatchFileMsg {
        public static String getOperationMsg(String jsonObject) {
            int fileNum = 0;
            try {
                fileNum = new JSONObject(jsonObject).getInt(NAME_BATCH_FILE_NUM);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return StringUtils.formatString(R.string.batch_import_files, fileNum);
        }
    }

    /**
     * Summary for type 22, built from fileNum with the copy string.
     */
    public static class BatchCopyFileMsg extends BatchFileMsg {
        public static String getOperationMsg(String jsonObject) {
            int fileNum = 0;
            try {
                fileNum = new JSONObject(jsonObject).getInt(NAME_BATCH_FILE_NUM);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return StringUtils.formatString(R.string.batch_copy_files, fileNum);
        }
    }
}
