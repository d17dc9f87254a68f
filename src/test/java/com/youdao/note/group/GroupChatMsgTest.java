/*
 * Builds group messages from JSON as the server sends them and turns each into the line a
 * notification shows, using GroupChatMsg.getReadbleMsg. Each expected line is either a literal
 * sender-plus-text string or a formatted string resource. A second test checks that a message
 * without a sender is refused while parsing.
 */
package com.youdao.note.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.youdao.note.YNoteApplication;
import com.youdao.note.data.group.GroupChatMsg;
import com.youdao.note.yz.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each kind of group message, as the server sends it, read back as the line a notification shows. */
@RunWith(RobolectricTestRunner.class)
public class GroupChatMsgTest {

    /**
     * Adds the fields every message shares to the given object, which it changes in place: id 7,
     * group 3, time 1000, the type and a sender named Ann. It also checks that the message is not
     * counted as the user's own.
     */
    private static String readable(int type, JSONObject fields) throws Exception {
        fields.put("id", 7).put("groupId", 3).put("time", 1000).put("type", type)
                .put("user", new JSONObject().put("userId", "ann@163.com").put("name", "Ann"));
        GroupChatMsg msg = GroupChatMsg.fromJsonObject(fields);
        assertFalse(msg.isMyMsg());
        return GroupChatMsg.getReadbleMsg(msg);
    }

    private static String string(int id, Object... args) {
        return YNoteApplication.getInstance().getString(id, args);
    }

    @Test
    public void eachTypeReadsAsItsOwnLine() throws Exception {
        // Type 0 reads as sender, colon and text, while types 2, 1 and 7 read as their resource
        // strings. For example, type 1 with action 2 and object Bob gives member_msg_add for Ann
        // and Bob.
        assertEquals("Ann:hi", readable(0, new JSONObject().put("message", "hi")));
        assertEquals(string(R.string.grouppush_remind_message_content_image, "Ann"),
                readable(2, new JSONObject().put("fileName", "a.png")));
        assertEquals(string(R.string.member_msg_add, "Ann", "Bob"), readable(1,
                new JSONObject().put("action", 2).put("object", new JSONObject().put("name", "Bob"))));
        assertEquals(string(R.string.group_msg_editgroupname, "Chess"),
                readable(7, new JSONObject().put("action", 1).put("groupName", "Chess")));
        JSONObject batch = new JSONObject().put("batchId", "b").put("fileNum", 2).put("jsonMessage", "[]");
        // Each batch call gets its own copy built from batch's text, because readable adds fields
        // to whatever object it is handed. Types 20, 21 and 22 give remove, import and copy lines
        // for 2 files.
        assertEquals("Ann:" + string(R.string.batch_remove_files, 2), readable(20, new JSONObject(batch.toString())));
        assertEquals("Ann:" + string(R.string.batch_import_files, 2), readable(21, new JSONObject(batch.toString())));
        assertEquals("Ann:" + string(R.string.batch_copy_files, 2), readable(22, new JSONObject(batch.toString())));
        // a kind this version does not know is kept but reads as nothing
        assertNull(readable(99, new JSONObject()));
    }

    @Test(expected = org.json.JSONException.class)
    public void messageWithoutSenderIsRefused() throws Exception {
        // This JSON has no "user" object, and fromJsonObject throws JSONException for it.
        GroupChatMsg.fromJsonObject(new JSONObject().put("id", 1).put("groupId", 3).put("time", 1).put("type", 0));
    }
}
