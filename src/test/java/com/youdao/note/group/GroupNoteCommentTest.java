/*
 * Creates a Rules.note group file on the server for a group with owner and bob, and builds the
 * comment screen for it, which starts empty. Typing "@" in the comment box starts the member
 * picker; bob is clicked there and the picker's result is passed back by hand before sending. The
 * fake server must then record the text with bob's mention. Clicking the comment row opens an
 * options dialog found by tag, and its first item deletes the comment, leaving both the list and
 * the server empty.
 */
package com.youdao.note.group;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.youdao.note.StartTest;
import com.youdao.note.activity2.group.GroupNoteCommentActivity;
import com.youdao.note.activity2.group.SelectGroupMemberActivity;
import com.youdao.note.data.group.GroupFileMeta;
import com.youdao.note.task.network.CreateGroupFileMetaTask;
import com.youdao.note.yz.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

/** Comments on a group note: listed, added with an @-mention of a member, deleted. */
@RunWith(RobolectricTestRunner.class)
public class GroupNoteCommentTest extends GroupTestBase {

    /**
     * Depth-first search returning the first ListView under the view, or null.
     */
    private static ListView listIn(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = listIn(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void commentWithMentionIsAddedAndDeleted() throws Exception {
        mServer.addAccount("owner", "pw123456");
        mServer.addAccount("bob", "pw123456");
        long groupId = mServer.addGroup("owner", "Chess", 1, USER, "bob");
        openGroup("Chess");
        // The task runs synchronously and returns the created note's meta, whose file id keys the
        // server's comment lookups below.
        GroupFileMeta note = new CreateGroupFileMetaTask(GroupFileMeta.fromJsonObject(new JSONObject()
                .put("fileId", -1).put("groupId", groupId).put("parentId", 0).put("fileName", "Rules.note")
                .put("dir", false)), false, false).syncExecute();

        Intent intent = new Intent().putExtra("BUNDLE_GROUP_FILE_META", note);
        // The component is set by package and class name rather than through a context.
        intent.setClassName("com.youdao.note.yz", GroupNoteCommentActivity.class.getName());
        GroupNoteCommentActivity comments = Robolectric.buildActivity(GroupNoteCommentActivity.class, intent)
                .setup().get();
        ListView list = (ListView) comments.findViewById(R.id.list);
        // The screen loads its comments asynchronously and starts with none.
        StartTest.waitFor(() -> list.getAdapter().getCount() == 0);

        comments.findViewById(R.id.add).performClick();
        EditText content = (EditText) comments.findViewById(R.id.content);
        content.getText().append("see ");
        // The "@" is appended separately from "see ", and the test expects typing it to start the
        // member picker checked next.
        content.getText().append("@");
        Intent pick = shadowOf(comments).getNextStartedActivity();
        assertEquals(SelectGroupMemberActivity.class.getName(), pick.getComponent().getClassName());
        Activity picker = Robolectric.buildActivity(SelectGroupMemberActivity.class, pick).setup().get();
        ListView members = listIn(picker.getWindow().getDecorView());
        for (int i = 0; i < members.getAdapter().getCount(); i++) {
            // Every member whose text starts with bob is clicked.
            if (members.getAdapter().getItem(i).toString().startsWith("bob")) {
                members.performItemClick(null, i, i);
            }
        }
        // The picker's result code and intent are passed back so the comment screen adds the
        // mention to the text.
        shadowOf(comments).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        comments.findViewById(R.id.send).performClick();
        StartTest.waitFor(() -> list.getAdapter().getCount() == 1);
        // The fake server records the comment text, an arrow, and the mentioned user id.
        assertEquals(Collections.singletonList("see @bob@163.com -> bob@163.com"), mServer.getComments(note.getFileID()));

        // the writer taps the comment and deletes it
        list.getAdapter().getView(0, null, list).performClick();
        idle();
        // The dialog is looked up by the simple name of its class, which is used as its tag.
        DialogFragment options = (DialogFragment) comments.getFragmentManager()
                .findFragmentByTag(GroupNoteCommentActivity.CommentOptDialog.class.getSimpleName());
        ListView items = listIn(options.getDialog().getWindow().getDecorView());
        // The first option deletes the comment, after which both the list and the server must be
        // empty.
        items.performItemClick(null, 0, 0);
        StartTest.waitFor(() -> list.getAdapter().getCount() == 0);
        assertEquals(Arrays.asList(), mServer.getComments(note.getFileID()));
    }
}
