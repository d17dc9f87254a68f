/*
 * Tests sharing a note into a group. The user is made a member of the owner's group before signing
 * in, and the test waits for the groups to load and the first sync to end. It then saves a note in
 * the root folder, syncs it until it is no longer dirty, opens the share screen for that note and
 * picks the group. The group's file names on the server must then be exactly the note's title, and
 * a success toast must show.
 */
package com.youdao.note.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.youdao.note.StartTest;
import com.youdao.note.YNoteApplication;
import com.youdao.note.activity2.YDocShareToGroupActivity;
import com.youdao.note.data.Note;
import com.youdao.note.data.NoteMeta;
import com.youdao.note.utils.note.YdocUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/** A note of the user's own, made on the device and synced up, is shared into one of the user's groups. */
@RunWith(RobolectricTestRunner.class)
public class ShareNoteToGroupTest extends GroupTestBase {

    @Test
    public void ownNoteIsCopiedIntoGroup() throws Exception {
        mServer.addAccount("owner", "pw123456");
        // Made with the user as a member, so the group shows up in the share list.
        long groupId = mServer.addGroup("owner", "Chess", 1, USER);
        signInOnGroupTab();
        YNoteApplication app = YNoteApplication.getInstance();
        // Waits for both the group list and the first sync, so the sync started below is not
        // refused for running alongside another.
        StartTest.waitFor(() -> !app.getDataSource().getAllGroups().isEmpty() && !app.getSyncManager().isSyncing());
        Note note = new Note(false);
        note.getNoteMeta().setTitle("Openings.note");
        note.getNoteMeta().setNoteBook(YdocUtils.getRootDirID());
        note.setBody("<p>e4 e5</p>");
        assertTrue(app.getDataSource().insertOrUpdateNote(note));
        assertTrue(app.getSyncManager().startSync(false));
        StartTest.waitFor(() -> !app.getSyncManager().isSyncing());
        NoteMeta meta = app.getDataSource().getNoteMetaById(note.getNoteId());
        // Not dirty after the sync means the note is on the server, which the share needs.
        assertFalse(meta.isDirty());

        // The share screen finds the note by the id in its "noteid" extra.
        Intent intent = new Intent(app, YDocShareToGroupActivity.class).putExtra("noteid", meta.getNoteId());
        YDocShareToGroupActivity share = Robolectric.buildActivity(YDocShareToGroupActivity.class, intent)
                .setup().get();
        ListView list = (ListView) ((android.view.ViewGroup) share.findViewById(android.R.id.content)).getChildAt(0);
        // The share list's adapter holds group names as strings, and the only group is first.
        assertEquals("Chess", list.getAdapter().getItem(0));
        list.performItemClick(null, 0, 0);
        StartTest.waitFor(() -> share.isFinishing());
        // The group holds exactly one file, named after the note's title.
        assertEquals(Collections.singletonList("Openings.note"), mServer.getGroupFileNames(groupId));
        assertEquals(share.getString(com.youdao.note.yz.R.string.share_succ), ShadowToast.getTextOfLatestToast());
    }
}
