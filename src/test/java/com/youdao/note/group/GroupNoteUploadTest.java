/*
 * Tests a note the owner wrote on the fake server, opened by the signed-in user through the group
 * file browser. openNote waits until the note is pulled and listed, pauses the browser, builds the
 * viewer from the recorded intent, waits for its web view to load, and registers a listener that
 * counts finished uploads. edit opens the editor from the viewer, fills the name and body fields,
 * saves, passes the result back, and waits for the count to rise before checking the body on the
 * server. The tests check the title, a rename that reaches the viewer, the browser, the server and
 * local storage, and a version history listed newest first.
 */
package com.youdao.note.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.youdao.note.StartTest;
import com.youdao.note.YNoteApplication;
import com.youdao.note.activity2.group.GroupActivity;
import com.youdao.note.activity2.group.GroupFilesTargetModeActivity;
import com.youdao.note.activity2.group.GroupNoteDiffActivity;
import com.youdao.note.activity2.group.GroupNoteEditActivity;
import com.youdao.note.activity2.group.GroupNoteViewerActivity;
import com.youdao.note.data.group.GroupFileMeta;
import com.youdao.note.data.group.GroupNoteMeta;
import com.youdao.note.datasource.DataSource;
import com.youdao.note.task.group.GroupNoteSyncManager;
import com.youdao.note.task.group.GroupNoteSyncManager.GroupNoteUploadListener;
import com.youdao.note.yz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** A group note another member wrote, opened from its folder in the file browser: its title, its edits on the server and on the screens, its history. */
@RunWith(RobolectricTestRunner.class)
public class GroupNoteUploadTest extends GroupTestBase {
    private long mGroupId;
    private long mNoteId;
    private DataSource mData;
    /**
     * Counts finished uploads; it only grows, and edit compares it with a snapshot.
     */
    private int mUploaded;
    /**
     * The browser's controller is kept so the browser can be paused while the viewer is in front
     * and resumed later.
     */
    private ActivityController<GroupFilesTargetModeActivity> mFiles;

    private GroupNoteViewerActivity openNote() throws Exception {
        mServer.addAccount("owner", "pw123456");
        mGroupId = mServer.addGroup("owner", "Chess", 1, USER);
        mNoteId = mServer.addGroupNote(mGroupId, "owner", "Rules", "<p>Opening moves</p>");
        GroupActivity group = openGroup("Chess");
        button(group.getWindow().getDecorView(), group.getString(R.string.group_files)).performClick();
        mFiles = Robolectric.buildActivity(GroupFilesTargetModeActivity.class, shadowOf(group).getNextStartedActivity())
                .setup();
        // The note is pulled from the server, so the test waits until Rules is the only listed
        // entry.
        StartTest.waitFor("the pulled note", () -> items(files()).equals(Collections.singletonList("Rules")));
        files().performItemClick(null, 0, 0);
        // The browser is paused as it would be when the viewer covers it; editedNoteReachesServer
        // resumes it to see the new name.
        mFiles.pause();
        mData = YNoteApplication.getInstance().getDataSource();
        GroupNoteViewerActivity viewer = Robolectric.buildActivity(GroupNoteViewerActivity.class,
                shadowOf(mFiles.get()).getNextStartedActivity()).setup().get();
        WebView web = (WebView) viewer.findViewById(R.id.plain_viewer);
        // A recorded loadDataWithBaseURL call shows that the viewer has rendered the note.
        StartTest.waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        // told after the viewer is
        GroupNoteSyncManager.getInstance().registerUploadGroupNoteListener(new GroupNoteUploadListener() {
            public void onGroupNoteUploading(String noteId) {
            }

            public void onGroupNoteUploadFinished(String noteId, GroupNoteMeta meta) {
                // Counts every finished upload, whatever its note id.
                mUploaded++;
            }
        });
        return viewer;
    }

    private ListView files() {
        return (ListView) mFiles.get().getFragmentManager().findFragmentById(R.id.fragment_file_browser).getView();
    }

    private void edit(GroupNoteViewerActivity viewer, String name, String body) {
        // Snapshot of the count, so the wait below needs one more upload than before this edit.
        int uploaded = mUploaded;
        viewer.findViewById(R.id.menu_edit).performClick();
        Intent edit = shadowOf(viewer).getNextStartedActivity();
        Activity editor = Robolectric.buildActivity(GroupNoteEditActivity.class, edit).setup().get();
        // The editor form is read by position: child 0 is the name field, child 1 the body field,
        // and child 2 the save control.
        ViewGroup form = (ViewGroup) ((ViewGroup) editor.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText(name);
        ((EditText) form.getChildAt(1)).setText(body);
        form.getChildAt(2).performClick();
        // Passing the editor's result back to the viewer starts the upload.
        shadowOf(viewer).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        StartTest.waitFor(() -> mUploaded > uploaded);
        // Once the upload has finished, the server must hold the new body.
        assertEquals(body, mServer.getGroupFileText(mNoteId));
    }

    @Test
    public void listedNoteShowsItsTitle() throws Exception {
        assertEquals("Rules", openNote().getYNoteTitle());
    }

    @Test
    public void editedNoteReachesServer() throws Exception {
        GroupNoteViewerActivity viewer = openNote();
        edit(viewer, "Rules 2", "<p>Endgames</p>");
        // the new name shows on the viewer, and on the file list once back on it
        assertEquals("Rules 2", viewer.getYNoteTitle());
        // Resuming the browser makes it read the list again, which now shows the new name.
        mFiles.resume();
        assertEquals(Collections.singletonList("Rules 2"), items(files()));
        assertEquals(Collections.singletonList("Rules 2"), mServer.getGroupFileNames(mGroupId));
        // No dirty meta is left for the note once the upload is done.
        assertNull(mData.getGroupDirtyNoteMetaById(String.valueOf(mNoteId)));
    }

    @Test
    public void historyListsVersions() throws Exception {
        GroupNoteViewerActivity viewer = openNote();
        edit(viewer, "Rules", "<p>Middle game</p>");
        // Two edits on top of the first version give three versions.
        edit(viewer, "Rules", "<p>Endgames</p>");
        // The overflow menu opens as a popup, and its first item starts the history screen.
        viewer.findViewById(R.id.menu_overflow).performClick();
        ((ListView) shadowOf(viewer.getApplication()).getLatestPopupWindow().getContentView())
                .performItemClick(null, 0, 0);
        Intent intent = shadowOf(viewer).getNextStartedActivity();
        assertEquals(GroupNoteDiffActivity.class.getName(), intent.getComponent().getClassName());
        Activity history = Robolectric.buildActivity(GroupNoteDiffActivity.class, intent).setup().get();
        ListView list = (ListView) ((ViewGroup) history.findViewById(android.R.id.content)).getChildAt(0);
        // The history adapter is set only once the versions have loaded.
        StartTest.waitFor(() -> list.getAdapter() != null);
        List<Integer> versions = new ArrayList<Integer>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            versions.add(((GroupFileMeta) list.getAdapter().getItem(i)).getVersion());
        }
        // Versions are listed newest first, so the two edits appear as 3 and 2 above the first
        // version.
        assertEquals(Arrays.asList(3, 2, 1), versions);
    }
}
