/*
 * Drives a group's file browser against the stub server. Before each test, an owner account and a
 * group named Chess are added, and the group's id is kept. openGroup and openFiles from
 * GroupTestBase reach the browser, and ownerAdds places files on the server as another member
 * would. Actions are taken through the new-folder menu, the long-press dialog and a text dialog
 * confirmed with its positive button. Each test polls the list and then compares it with the
 * server's file names.
 */
package com.youdao.note.group;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;

import com.youdao.note.StartTest;
import com.youdao.note.activity2.group.GroupFilesTargetModeActivity;
import com.youdao.note.yz.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.Collections;

/** The group's file browser pulls each folder it opens, and makes, renames and deletes files on the server. */
@RunWith(RobolectricTestRunner.class)
public class GroupFileBrowserTest extends GroupTestBase {
    /**
     * Set by addGroup before each test and used for ownerAdds and for the server queries.
     */
    private long mGroupId;

    @Before
    public void addGroup() throws Exception {
        mServer.addAccount("owner", "pw123456");
        mGroupId = mServer.addGroup("owner", "Chess", 1, USER);
    }

    private static ListView list(GroupFilesTargetModeActivity files) {
        // The file browser fragment's root view is the list itself.
        return (ListView) files.getFragmentManager().findFragmentById(R.id.fragment_file_browser).getView();
    }

    /** Long-presses the first file and picks the dialog's item. */
    private static void pick(ListView list, int item) {
        // Long-presses position 0 with no view and picks the dialog item by position.
        // renameReachesServer picks 0 and then answers a name, and deleteReachesServer picks 1 and
        // confirms without one.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ((ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).performItemClick(null, item, 0);
    }

    /**
     * With a name, the latest dialog's view must be an EditText, which gets the text. With null,
     * the dialog is only confirmed.
     */
    private static void answer(String name) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (name != null) {
            ((EditText) shadowOf(dialog).getView()).setText(name);
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void anotherMembersFileShowsInItsFolder() throws Exception {
        // The folder, with parent 0 and no content, is listed where the browser opens. rules.txt
        // goes inside it, using the id ownerAdds returned.
        long plans = ownerAdds(mGroupId, 0, "Plans", null);
        ownerAdds(mGroupId, plans, "rules.txt", "Rooks move in lines");
        ListView list = list(openFiles(openGroup("Chess")));
        StartTest.waitFor("the pulled folder", () -> items(list).equals(Arrays.asList("Plans/")));
        list.performItemClick(null, 0, 0);
        // Opening the folder row makes the list show only the folder's own file, which must have
        // been pulled from the server.
        StartTest.waitFor("the pulled file", () -> items(list).equals(Arrays.asList("rules.txt")));
    }

    @Test
    public void newFolderReachesServer() throws Exception {
        GroupFilesTargetModeActivity files = openFiles(openGroup("Chess"));
        shadowOf(files).clickMenuItem(R.id.menu_new_dir);
        answer("Openings");
        StartTest.waitFor("the new folder", () -> items(list(files)).equals(Arrays.asList("Openings/")));
        // The list marks folders with a trailing slash, but the server's names have none.
        assertEquals(Arrays.asList("Openings"), mServer.getGroupFileNames(mGroupId));
    }

    @Test
    public void renameReachesServer() throws Exception {
        ownerAdds(mGroupId, 0, "rules.txt", "Rooks move in lines");
        ListView list = list(openFiles(openGroup("Chess")));
        StartTest.waitFor("the file", () -> items(list).size() == 1);
        pick(list, 0);
        answer("laws.txt");
        StartTest.waitFor("the new name", () -> items(list).equals(Arrays.asList("laws.txt")));
        assertEquals(Arrays.asList("laws.txt"), mServer.getGroupFileNames(mGroupId));
    }

    @Test
    public void deleteReachesServer() throws Exception {
        ownerAdds(mGroupId, 0, "rules.txt", "Rooks move in lines");
        ListView list = list(openFiles(openGroup("Chess")));
        StartTest.waitFor("the file", () -> items(list).size() == 1);
        pick(list, 1);
        answer(null);
        StartTest.waitFor("the file gone", () -> items(list).isEmpty());
        assertEquals(Collections.emptyList(), mServer.getGroupFileNames(mGroupId));
    }
}
