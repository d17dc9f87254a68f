/*
 * Waits for the sync that follows login to end, then adds an Openings note to the root folder and
 * syncs it until its meta is no longer dirty. From the group page's import button, the conversion
 * screen is built from the recorded intent. The test waits for the note's row, clicks it, and
 * presses the title in the edit menu item's action view. The screen finishing marks the import as
 * done, and the fake server must then hold exactly that one file name for the group.
 */
package com.youdao.note.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.youdao.note.StartTest;
import com.youdao.note.YNoteApplication;
import com.youdao.note.activity2.group.GroupActivity;
import com.youdao.note.activity2.group.GroupConvertYDocActivity;
import com.youdao.note.data.Note;
import com.youdao.note.ui.config.YDocItemViewFactory;
import com.youdao.note.utils.note.YdocUtils;
import com.youdao.note.yz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/** From a group's page, the user picks a synced note of their own and imports it into the group. */
@RunWith(RobolectricTestRunner.class)
public class GroupImportNotesTest extends GroupTestBase {

    /**
     * Depth-first search that returns the first view of the given type, or null. When text is
     * non-null, the view is read through a Button cast, so text is only passed with Button types.
     */
    private static <T extends View> T find(View view, Class<T> type, String text) {
        if (type.isInstance(view) && (text == null || ((Button) view).getText().toString().equals(text))) {
            return type.cast(view);
        }
        // The instanceof check in the loop condition stops the search at leaf views.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Scans only the rows currently laid out, by their holder tag's entry name. It returns the
     * child index, not the adapter position, or -1 when no laid-out row matches.
     */
    private static int rowOf(ListView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            Object tag = list.getChildAt(i).getTag();
            if (tag instanceof YDocItemViewFactory.BaseHolder
                    && name.equals(((YDocItemViewFactory.BaseHolder) tag).mEntryMeta.getName())) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void pickedNoteIsImported() throws Exception {
        mServer.addAccount("owner", "pw123456");
        long groupId = mServer.addGroup("owner", "Chess", 1, USER);
        GroupActivity group = openGroup("Chess");
        YNoteApplication app = YNoteApplication.getInstance();
        // The sync started at login must end first, so the note added next is sent by the sync
        // this test starts.
        StartTest.waitFor(() -> !app.getSyncManager().isSyncing());
        Note note = new Note(false);
        note.getNoteMeta().setTitle("Openings.note");
        // The note is put in the root folder so it is listed on the conversion screen.
        note.getNoteMeta().setNoteBook(YdocUtils.getRootDirID());
        note.setBody("<p>e4 e5</p>");
        assertTrue(app.getDataSource().insertOrUpdateNote(note));
        assertTrue(app.getSyncManager().startSync(false));
        StartTest.waitFor(() -> !app.getSyncManager().isSyncing());
        // The meta is no longer dirty after the sync, which is how the test knows the note reached
        // the server.
        assertFalse(app.getDataSource().getNoteMetaById(note.getNoteId()).isDirty());

        find(group.getWindow().getDecorView(), Button.class, group.getString(R.string.group_import_ydoc_title))
                .performClick();
        Intent intent = shadowOf(group).getNextStartedActivity();
        GroupConvertYDocActivity convert = Robolectric.buildActivity(GroupConvertYDocActivity.class, intent)
                .setup().get();
        ListView list = find(convert.getWindow().getDecorView(), ListView.class, null);
        StartTest.waitFor(() -> rowOf(list, "Openings.note") >= 0);
        int row = rowOf(list, "Openings.note");
        // The child index is turned into an adapter position by adding the first visible position;
        // for example, child 2 with first visible position 5 is position 7.
        list.performItemClick(list.getChildAt(row), row + list.getFirstVisiblePosition(), 0);
        // Idling lets the selection update the options menu before it is read.
        idle();
        Menu menu = shadowOf(convert).getOptionsMenu();
        assertNotNull(menu.findItem(R.id.menu_edit));
        // The clickable title in the menu item's action view is found by an id from the
        // org.xwalk.core R class.
        menu.findItem(R.id.menu_edit).getActionView().findViewById(org.xwalk.core.R.id.title).performClick();
        StartTest.waitFor(() -> convert.isFinishing());
        // The conversion screen finishes once the import has run, and the server must then list
        // only the imported name.
        assertEquals(Collections.singletonList("Openings.note"), mServer.getGroupFileNames(groupId));
    }
}
