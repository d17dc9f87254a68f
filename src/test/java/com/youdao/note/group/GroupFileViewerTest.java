/*
 * Runs one scenario against the fake server: an owner, a group named Chess and one text file are
 * set up, then the file's row in the group file browser is clicked. Robolectric only records
 * started activities, so the viewer and then the save picker are each built by hand from the
 * intent the previous screen recorded. The picker's result is also passed back to the viewer by
 * hand. The test passes when the file's bytes, read back as UTF-8 from the chosen folder, equal
 * the text that was added.
 */
package com.youdao.note.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;

import com.youdao.note.StartTest;
import com.youdao.note.activity2.group.GroupFileSaveActivity;
import com.youdao.note.activity2.group.GroupFileViewerActivity;
import com.youdao.note.activity2.group.GroupFilesTargetModeActivity;
import com.youdao.note.yz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/** A group file opens with its content downloaded, and is saved into a folder the user picks. */
@RunWith(RobolectricTestRunner.class)
public class GroupFileViewerTest extends GroupTestBase {

    @Test
    public void fileIsDownloadedAndSavedIntoChosenFolder() throws Exception {
        mServer.addAccount("owner", "pw123456");
        long groupId = mServer.addGroup("owner", "Chess", 1, USER);
        ownerAdds(groupId, 0, "rules.txt", "Rooks move in lines");
        GroupFilesTargetModeActivity files = openFiles(openGroup("Chess"));
        ListView list = (ListView) files.getFragmentManager().findFragmentById(R.id.fragment_file_browser).getView();
        // The browser fills its list asynchronously, so the click below waits until exactly the
        // one file is listed.
        StartTest.waitFor("the file", () -> items(list).size() == 1);
        list.performItemClick(null, 0, 0);
        // Nothing is launched by the click; the recorded intent is checked and then used to build
        // the viewer.
        Intent intent = shadowOf(files).getNextStartedActivity();
        assertEquals(GroupFileViewerActivity.class.getName(), intent.getComponent().getClassName());
        Activity viewer = Robolectric.buildActivity(GroupFileViewerActivity.class, intent).setup().get();
        String open = viewer.getString(R.string.open);
        // The test takes the viewer's open label as the sign that the download has ended, so
        // saving never starts before the content is there.
        StartTest.waitFor("the downloaded file", () -> texts(viewer.getWindow().getDecorView()).contains(open));

        // The Books folder is made before the picker is built so the picker can list it as the
        // first row clicked below; mkdirs returns false if the folder already exists, so a
        // leftover folder fails the test here.
        File books = new File(Environment.getExternalStorageDirectory(), "Books");
        assertTrue(books.mkdirs());
        shadowOf(viewer).clickMenuItem(R.id.menu_save);
        Intent pick = shadowOf(viewer).getNextStartedActivityForResult().intent;
        Activity save = Robolectric.buildActivity(GroupFileSaveActivity.class, pick).setup().get();
        ((ListView) save.findViewById(android.R.id.list)).performItemClick(null, 0, 0);
        save.findViewById(R.id.download).performClick();
        // The picker's result intent goes back to the viewer under the same request intent it was
        // started for, and the viewer then writes the file.
        shadowOf(viewer).receiveResult(pick, Activity.RESULT_OK, shadowOf(save).getResultIntent());
        assertEquals("Rooks move in lines", new String(Files.readAllBytes(new File(books, "rules.txt").toPath()), "UTF-8"));
    }
}
