/*
 * Drives the group note viewer under Robolectric against the mServer test server inherited from
 * GroupTestBase. openRules adds an owner account and the group Chess, stores a note with fileId
 * 900 directly in the DataSource, and starts the viewer with that meta and the keyword moves. It
 * keeps the controller in mViewer so that a test can drive the lifecycle later. The edit tests
 * click menu_edit, build GroupNoteEditActivity from the intent the viewer started, and reach the
 * editor's fields by child position through form. The last test reads each download manager's
 * private listener list by reflection after destroy.
 */
package com.youdao.note.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.youdao.note.YNoteApplication;
import com.youdao.note.activity2.MainActivity;
import com.youdao.note.activity2.group.GroupNoteEditActivity;
import com.youdao.note.activity2.group.GroupNoteViewerActivity;
import com.youdao.note.data.group.GroupFileMeta;
import com.youdao.note.data.group.GroupNote;
import com.youdao.note.data.group.GroupNoteMeta;
import com.youdao.note.datasource.DataSource;
import com.youdao.note.task.PullResourceTaskManager;
import com.youdao.note.task.PullThumbnailTaskManager;
import com.youdao.note.task.group.PullGroupResourceTaskManager;
import com.youdao.note.task.group.PullGroupThumbnailTaskManager;
import com.youdao.note.yz.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** A group note opened from search: its host shows the note's title and its stored body; its edit comes back to it; an unsaved edit is kept as a draft; once closed it hears of no more downloads. */
@RunWith(RobolectricTestRunner.class)
public class GroupNoteViewerTest extends GroupTestBase {

    /** Signs in, opens the group "Chess" and its stored note "Rules" from search. */
    private GroupNoteViewerActivity openRules() throws Exception {
        mServer.addAccount("owner", "pw123456");
        long groupId = mServer.addGroup("owner", "Chess", 1, USER);
        openGroup("Chess");
        // The meta is built from JSON and cast to GroupNoteMeta, so fromJsonObject must return the
        // note subtype for these fields or the cast throws. The same object is stored and also put
        // in the intent, which keeps the stored note and the extra on fileId 900.
        GroupNoteMeta meta = (GroupNoteMeta) GroupFileMeta.fromJsonObject(new JSONObject().put("fileId", 900)
                .put("groupId", groupId).put("parentId", 0).put("fileName", "Rules").put("title", "Rules")
                .put("domain", 0).put("version", 1).put("modifier", "owner"));
        // The note and its body are written to the local store before the activity is built, since
        // the tests then expect the viewer to show this body.
        YNoteApplication.getInstance().getDataSource()
                .insertOrUpdateGroupNote(new GroupNote(meta, "<p>Opening moves</p>"));

        Intent intent = new Intent(YNoteApplication.getInstance(), GroupNoteViewerActivity.class)
                .putExtra("BUNDLE_GROUP_NOTE_META", meta).putExtra("keyword", "moves");
        // setup runs create, start and resume. The controller is kept in mViewer because
        // closedViewerIsNoLongerToldOfDownloads needs it to destroy the viewer.
        mViewer = Robolectric.buildActivity(GroupNoteViewerActivity.class, intent).setup();
        idle();
        return mViewer.get();
    }

    /**
     * Assigned on each openRules call and read only by the destroy test; it is null until
     * openRules has run.
     */
    private ActivityController<GroupNoteViewerActivity> mViewer;

    /**
     * Returns the first child of the editor's content root. The tests treat its children 0, 1 and
     * 2 as the title field, the body field and the save control, so a layout that reorders them
     * breaks every editor check here.
     */
    private static android.view.ViewGroup form(android.app.Activity editor) {
        return (android.view.ViewGroup) ((android.view.ViewGroup) editor.findViewById(android.R.id.content))
                .getChildAt(0);
    }

    @Test
    public void storedNoteIsShown() throws Exception {
        GroupNoteViewerActivity viewer = openRules();
        assertEquals("Rules", viewer.getYNoteTitle());
        WebView web = (WebView) viewer.findViewById(R.id.plain_viewer);
        // getLastLoadDataWithBaseURL reports only the latest loadDataWithBaseURL call, so the
        // check sees the HTML the viewer rendered last.
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("Opening moves"));

        // edit: the editor's result is what the viewer shows next
        viewer.findViewById(R.id.menu_edit).performClick();
        // getNextStartedActivity removes the queued intent from the shadow. The same intent is
        // passed to receiveResult later, so the result is matched to this request.
        Intent edit = shadowOf(viewer).getNextStartedActivity();
        android.app.Activity editor = Robolectric.buildActivity(GroupNoteEditActivity.class, edit).setup().get();
        android.view.ViewGroup form = form(editor);
        ((android.widget.EditText) form.getChildAt(0)).setText("Rules 2");
        ((android.widget.EditText) form.getChildAt(1)).setText("<p>Endgames</p>");
        form.getChildAt(2).performClick();
        // The save click is expected to finish the editor. Its result code and result intent are
        // then handed to the viewer by hand through receiveResult.
        assertTrue(editor.isFinishing());
        shadowOf(viewer).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        idle();
        // Reading the last load again shows that the viewer loaded its page again after the
        // result, this time with the edited body.
        html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("Endgames"));
    }

    @Test
    public void editLeftUnsavedIsReopenedAtTheNextStart() throws Exception {
        GroupNoteViewerActivity viewer = openRules();
        viewer.findViewById(R.id.menu_edit).performClick();
        ActivityController<GroupNoteEditActivity> editor = Robolectric.buildActivity(GroupNoteEditActivity.class,
                shadowOf(viewer).getNextStartedActivity()).setup();
        ((android.widget.EditText) form(editor.get()).getChildAt(1)).setText("<p>Castling</p>");
        // Only pause is called, so the editor never saves. The next MainActivity start is expected
        // to reopen it with the unsaved body and the original title Rules.
        editor.pause();

        // A fresh MainActivity models the next app start, and the intent it launches is built into
        // a second editor.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        android.view.ViewGroup again = form(Robolectric.buildActivity(GroupNoteEditActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get());
        assertEquals("Rules", ((android.widget.EditText) again.getChildAt(0)).getText().toString());
        assertEquals("<p>Castling</p>", ((android.widget.EditText) again.getChildAt(1)).getText().toString());
    }

    @Test
    public void closedViewerIsNoLongerToldOfDownloads() throws Exception {
        openRules();
        // destroy runs the viewer's teardown. Both managers must then hold no listeners, so a
        // closed viewer is not called back on later downloads.
        mViewer.destroy();
        DataSource data = YNoteApplication.getInstance().getDataSource();
        assertEquals(0, listeners(PullGroupResourceTaskManager.getInstance(data), PullResourceTaskManager.class));
        assertEquals(0, listeners(PullGroupThumbnailTaskManager.getInstance(data), PullThumbnailTaskManager.class));
    }

    /**
     * The field is looked up on type rather than on manager's runtime class, because
     * getDeclaredField does not search superclasses. field.get then requires manager to be an
     * instance of type.
     */
    private static int listeners(Object manager, Class<?> type) throws Exception {
        java.lang.reflect.Field field = type.getDeclaredField("mListeners");
        field.setAccessible(true);
        return ((java.util.List<?>) field.get(manager)).size();
    }
}
