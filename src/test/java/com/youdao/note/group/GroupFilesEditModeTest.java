/*
 * Creates a Plans folder in the Chess group through the task manager, then builds the edit-mode
 * file browser from a hand-made intent. It checks the action bar title against the edit-title
 * string and checks that the list's only entry is "Plans/".
 */
package com.youdao.note.group;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.youdao.note.YNoteApplication;
import com.youdao.note.activity2.group.GroupActivity;
import com.youdao.note.activity2.group.GroupFilesEditModeActivity;
import com.youdao.note.data.group.GroupFileMeta;
import com.youdao.note.yz.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The group's file browser in edit mode: its title, and the group's files listed. */
@RunWith(RobolectricTestRunner.class)
public class GroupFilesEditModeTest extends GroupTestBase {

    @Test
    public void editModeListsGroupFiles() throws Exception {
        mServer.addAccount("owner", "pw123456");
        long groupId = mServer.addGroup("owner", "Chess", 1, USER);
        GroupActivity group = openGroup("Chess");
        // A fileId of -1 gives the new folder no id of its own; a parentId of 0 places it where
        // the browser first shows its entries.
        GroupFileMeta folder = GroupFileMeta.fromJsonObject(new JSONObject().put("fileId", -1)
                .put("groupId", groupId).put("parentId", 0).put("fileName", "Plans").put("dir", true));
        // The folder is made before the edit screen exists, so the asserts below read the list
        // without waiting for it.
        YNoteApplication.getInstance().getTaskManager().createGroupDirectory(folder, false, false);

        // The group is copied from the group page's own intent, using its "param" extra or else
        // its "group" extra, whichever is set.
        Intent intent = new Intent(group, GroupFilesEditModeActivity.class)
                .putExtra("group", group.getIntent().getSerializableExtra("param") != null
                        ? group.getIntent().getSerializableExtra("param") : group.getIntent().getSerializableExtra("group"));
        GroupFilesEditModeActivity edit = Robolectric.buildActivity(GroupFilesEditModeActivity.class, intent)
                .setup().get();
        assertEquals(edit.getString(R.string.groupfiles_edit_title), edit.getActionBar().getTitle().toString());
        ListView list = (ListView) edit.getFragmentManager().findFragmentById(R.id.fragment_file_browser).getView();
        assertEquals(1, list.getAdapter().getCount());
        // Folders are listed by name with a trailing slash.
        assertEquals("Plans/", list.getAdapter().getItem(0));
    }
}
