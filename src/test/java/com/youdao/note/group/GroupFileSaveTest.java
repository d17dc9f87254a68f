/*
 * Saves a group file by walking external storage in GroupFileSaveActivity. Storage is mounted with
 * the folders Books/Chess and a loose file notes.txt. The activity is started with the meta for
 * rules.pdf. The test goes down into Books and then Chess, climbs back up, and presses download.
 * The result intent must carry the chosen folder joined with the file's name.
 */
package com.youdao.note.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.youdao.note.YNoteApplication;
import com.youdao.note.activity2.group.GroupFileSaveActivity;
import com.youdao.note.adapter.group.GroupPathAdapter;
import com.youdao.note.data.group.GroupFileMeta;
import com.youdao.note.yz.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/** Saving a group file: the user walks the storage's folders and picks where it goes. */
@RunWith(RobolectricTestRunner.class)
public class GroupFileSaveTest {

    @Test
    public void folderIsPickedByWalkingDownAndUp() throws Exception {
        // Storage is reported mounted before the activity lists the root.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File root = Environment.getExternalStorageDirectory();
        // mkdirs must create both folders. notes.txt sits beside them at the root but is not
        // offered.
        assertTrue(new File(root, "Books/Chess").mkdirs());
        new File(root, "notes.txt").createNewFile();
        GroupFileMeta meta = GroupFileMeta.fromJsonObject(new JSONObject().put("fileId", 9).put("groupId", 3)
                .put("parentId", 0).put("fileName", "rules.pdf").put("dir", false));
        Intent intent = new Intent(YNoteApplication.getInstance(), GroupFileSaveActivity.class)
                .putExtra("group_file_meta", meta);
        Activity save = Robolectric.buildActivity(GroupFileSaveActivity.class, intent).setup().get();
        ListView list = (ListView) save.findViewById(android.R.id.list);

        // only folders are offered; at the top there is no way further up
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Books", ((File) list.getAdapter().getItem(0)).getName());
        // Books is at position 0 from the top. Once inside Books, position 0 is the Previous row,
        // so Chess is at position 1.
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 1, 0);
        assertTrue(((TextView) save.findViewById(R.id.path)).getText().toString().endsWith(">Books>Chess"));
        // the first row leads back up
        assertTrue(list.getAdapter().getItem(0) instanceof GroupPathAdapter.Previous);
        // Clicking Previous from Chess returns to Books, and the path text ends in >Books again.
        list.performItemClick(null, 0, 0);
        assertTrue(((TextView) save.findViewById(R.id.path)).getText().toString().endsWith(">Books"));

        // Download answers RESULT_OK with dst_file_path equal to the current folder plus the
        // meta's file name: root/Books/rules.pdf.
        save.findViewById(R.id.download).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(save).getResultCode());
        assertEquals(new File(root, "Books/rules.pdf").getAbsolutePath(),
                shadowOf(save).getResultIntent().getStringExtra("dst_file_path"));
    }
}
