/*
 * Makes a Plans folder in the Chess group, opens the file browser through the group page's files
 * button and checks that the one folder is listed. Clicking the folder shows its contents in the
 * same list, and pressing back returns to the parent without finishing the activity. It then adds
 * Openings inside Plans, using the Plans id read from the local data source, and builds the
 * browser with the go-to-dir action for Plans; that browser's first row must be Openings.
 */
package com.youdao.note.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.youdao.note.YNoteApplication;
import com.youdao.note.activity2.group.GroupActivity;
import com.youdao.note.activity2.group.GroupFilesTargetModeActivity;
import com.youdao.note.data.group.GroupFileMeta;
import com.youdao.note.yz.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A group's files: a folder made in the group shows in its file browser and opens. */
@RunWith(RobolectricTestRunner.class)
public class GroupFilesTest extends GroupTestBase {

    @Test
    public void newFolderShowsInFileBrowser() throws Exception {
        mServer.addAccount("owner", "pw123456");
        long groupId = mServer.addGroup("owner", "Chess", 1, USER);
        GroupActivity group = openGroup("Chess");
        GroupFileMeta folder = GroupFileMeta.fromJsonObject(new JSONObject().put("fileId", -1)
                .put("groupId", groupId).put("parentId", 0).put("fileName", "Plans").put("dir", true));
        YNoteApplication.getInstance().getTaskManager().createGroupDirectory(folder, false, false);

        button(group.getWindow().getDecorView(), group.getString(R.string.group_files)).performClick();
        Intent intent = shadowOf(group).getNextStartedActivity();
        // The button only records an intent; this checks that it targets the target-mode browser
        // before building that browser from it.
        assertEquals(GroupFilesTargetModeActivity.class.getName(), intent.getComponent().getClassName());
        GroupFilesTargetModeActivity files = Robolectric.buildActivity(GroupFilesTargetModeActivity.class, intent)
                .setup().get();
        ListView list = (ListView) files.getFragmentManager().findFragmentById(R.id.fragment_file_browser).getView();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Plans/", list.getAdapter().getItem(0));
        // the folder opens in place; back leads up again
        list.performItemClick(null, 0, 0);
        // The same ListView now holds the folder's contents, and it is empty because Plans has
        // nothing in it yet.
        assertEquals(0, list.getAdapter().getCount());
        // Back leads to the parent level; the list shows Plans again and the activity is not
        // finishing.
        files.onBackPressed();
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(!files.isFinishing());

        // a search's hit on the folder opens the browser at that folder
        com.youdao.note.datasource.DataSource data = YNoteApplication.getInstance().getDataSource();
        // The stored Plans meta is read back by parent 0 to get the file id it was given, which
        // the -1 passed at creation lacked.
        GroupFileMeta plans = data.getGroupFileMetasByParentId(groupId, 0L).get(0);
        // Giving parentId the Plans id puts Openings inside Plans.
        YNoteApplication.getInstance().getTaskManager().createGroupDirectory(GroupFileMeta.fromJsonObject(
                new JSONObject().put("fileId", -1).put("groupId", groupId).put("parentId", plans.getFileID())
                        .put("fileName", "Openings").put("dir", true)), false, false);
        // The action string and the Plans meta extra tell the browser to open at Plans, and the
        // group extra is copied from the files intent.
        Intent hit = new Intent(group, com.youdao.note.activity2.group.GroupFileBrowserActivity.class)
                .setAction("INTENT_ACTION_GO_TO_DIR").putExtra("EXTRA_GO_TO_DIR_META", plans)
                .putExtra("group", intent.getSerializableExtra("group"));
        android.app.Activity browser = Robolectric.buildActivity(
                com.youdao.note.activity2.group.GroupFileBrowserActivity.class, hit).setup().get();
        ListView found = (ListView) browser.getFragmentManager().findFragmentById(R.id.fragment_file_browser).getView();
        // The browser opens inside Plans, so its first row is the subfolder.
        assertEquals("Openings/", found.getAdapter().getItem(0));
    }
}
