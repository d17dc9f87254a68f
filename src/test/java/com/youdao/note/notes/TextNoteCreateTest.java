/*
 * Drives text-note creation through the UI under Robolectric, against a local stub server that is
 * started before and stopped after each test. addTextNote taps the add floater, picks the text
 * entry from its popup and checks the launch intent. It then builds TextNoteActivity from that
 * intent and hands it to typeAndLeave, which replays the editor page's messages around a Back
 * press. findByTitle reads the saved note from the DataSource, names reads the main screen's list
 * fragments, and waitListed polls those lists until a title appears or leaves. Saved titles are
 * expected to be the text before the '!' plus ".note".
 */
package com.youdao.note.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.database.Cursor;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.youdao.note.StartTest;
import com.youdao.note.YNoteApplication;
import com.youdao.note.activity2.MainActivity;
import com.youdao.note.activity2.SingleNoteActivity;
import com.youdao.note.activity2.TextNoteActivity;
import com.youdao.note.data.Note;
import com.youdao.note.data.NoteMeta;
import com.youdao.note.datasource.DataSource;
import com.youdao.note.stubserver.StubServer;
import com.youdao.note.yz.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.List;

/** Creating a text note: from the main screen's add button into TextNoteActivity, typed in the editor page, saved. */
@RunWith(RobolectricTestRunner.class)
public class TextNoteCreateTest {
    /**
     * Set in startServer and stopped in stopServer, so each test gets its own stub server.
     */
    private StubServer mServer;

    @Before
    public void startServer() throws Exception {
        mServer = StartTest.startLocalServer();
    }

    @After
    public void stopServer() {
        StartTest.stop(mServer);
    }

    /**
     * Scans the notebook's notes in order and returns the first meta whose title matches exactly,
     * or null when none does; callers assert non-null. The title must not be null, since equals is
     * called on it.
     */
    static NoteMeta findByTitle(String noteBookId, String title) {
        List<NoteMeta> notes = YNoteApplication.getInstance().getDataSource().listNotesAsList(noteBookId);
        for (NoteMeta meta : notes) {
            if (title.equals(meta.getTitle())) {
                return meta;
            }
        }
        return null;
    }

    /** Types into the editor page and leaves with Back, as a user does; the page answers with html. */
    static void typeAndLeave(TextNoteActivity activity, String html, String summary) throws Exception {
        EditorPage page = new EditorPage(activity.getWindow().getDecorView());
        // The editor must have loaded the bundled bulb.html asset before any page message is
        // simulated; a different URL fails here first.
        assertEquals("file:///android_asset/bulbeditor/bulb.html", page.loadedUrl());
        // The page's own calls are replayed in the order ready, then commandExec, before Back, so
        // the activity has heard from the page before it asks for content.
        page.call("ready", null);
        page.call("commandExec", null);
        // Back does not finish the activity at once: the activity first asks the page for its
        // content, and the next assert checks that request as the last message sent.
        activity.onBackPressed();
        assertEquals("getContent", page.lastMessage().getString("name"));
        // The answer carries the callbackId of that getContent request so it can be matched to it;
        // idling the main looper afterwards lets the save and finish run.
        page.answerContent(page.lastMessage().getString("callbackId"), html, summary);
        ShadowLooper.idleMainLooper();
    }

    /** Creates a text note from the main screen's add button, typed and left as a user does. */
    static TextNoteActivity addTextNote(MainActivity main, String html, String summary) throws Exception {
        // The floater's first child is the add button; clicking it opens a popup menu, which
        // Robolectric's latest-popup shadow then returns.
        ViewGroup floater = (ViewGroup) main.findViewById(R.id.add_note_floater);
        floater.getChildAt(0).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        Menu menu = popup.getMenu();
        MenuItem text = null;
        // The text item is matched by its localized title rather than its position; if several
        // titles matched, the last would win, and if none does, the assert below fails.
        for (int i = 0; i < menu.size(); i++) {
            if (main.getString(R.string.widgets_new_text).equals(menu.getItem(i).getTitle().toString())) {
                text = menu.getItem(i);
            }
        }
        assertNotNull("the add menu offers a text note", text);
        // Calls the popup's click listener directly, as a tap on the item would.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(text);

        // The click only records an activity start; the intent is taken from the shadow and
        // launched by hand below, and its notebook extra is what the test later uses to look up
        // the saved note.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(TextNoteActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("com.youdao.note.action.CREATE_TEXT", intent.getAction());
        assertNotNull(intent.getStringExtra("noteBook"));

        // setup() drives the activity through create, start and resume and makes it visible, so
        // the editor view exists before typing.
        TextNoteActivity activity = Robolectric.buildActivity(TextNoteActivity.class, intent).setup().get();
        typeAndLeave(activity, html, summary);
        return activity;
    }

    @Test
    public void addButtonCreatesTextNoteInNotebook() throws Exception {
        // Traced: the text "Groceries! milk, eggs" is expected to be saved as "Groceries.note",
        // the part before the '!'.
        TextNoteActivity activity = addTextNote(StartTest.startToMain(), "<p>Groceries! milk, eggs</p>",
                "Groceries! milk, eggs");
        String noteBook = activity.getIntent().getStringExtra("noteBook");

        // Leaving with Back is expected to finish the editor with RESULT_OK.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        DataSource dataSource = YNoteApplication.getInstance().getDataSource();
        NoteMeta meta = findByTitle(noteBook, "Groceries.note");
        assertNotNull("saved into the notebook, titled by the text up to the '!'", meta);
        Note note = dataSource.getNote(meta);
        // The body itself is the failure message, so a failure shows what was stored.
        assertTrue(note.getBody(), note.getBody().contains("Groceries! milk, eggs"));
        assertTrue(meta.isDirty());
    }

    /** The names that the main screen's list page ("latest" 0, "all" 1) shows. */
    static List<String> names(MainActivity main, int page) {
        // Each list page is a fragment tagged "DockerMainActivity#0_" plus the page index; its
        // ListView has the id android.R.id.list.
        Fragment fragment = main.getFragmentManager().findFragmentByTag("DockerMainActivity#0_" + page);
        ListAdapter adapter = ((ListView) fragment.getView().findViewById(android.R.id.list)).getAdapter();
        List<String> names = new ArrayList<String>();
        // A null adapter yields an empty list instead of failing, and rows that are not Cursors
        // are skipped; each remaining row contributes its "name" column.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof Cursor) {
                names.add(((Cursor) item).getString(((Cursor) item).getColumnIndex("name")));
            }
        }
        return names;
    }

    /**
     * Waits on page 0 and then page 1 until the name's presence equals listed; the label passed to
     * waitFor names the page being waited on.
     */
    static void waitListed(MainActivity main, String name, boolean listed) {
        for (int page = 0; page < 2; page++) {
            // The lambda needs an effectively final copy of the loop index.
            final int p = page;
            StartTest.waitFor(name + " listed " + listed + " on page " + p,
                    () -> names(main, p).contains(name) == listed);
        }
    }

    @Test
    public void savedNotesShowInTheMainListsAtOnceAndADeletedOneLeaves() throws Exception {
        MainActivity main = StartTest.startToMain();
        // Two notes are created so that deleting one can be checked not to remove the other.
        addTextNote(main, "<p>Garden! weed the beds</p>", "Garden! weed the beds");
        waitListed(main, "Garden.note", true);
        TextNoteActivity editor = addTextNote(main, "<p>Seeds! beans, peas</p>", "Seeds! beans, peas");
        waitListed(main, "Seeds.note", true);

        NoteMeta seeds = findByTitle(editor.getIntent().getStringExtra("noteBook"), "Seeds.note");
        // Opens the saved note by its id and chooses delete from the overflow menu; the
        // confirmation dialog's positive button, clicked next, commits the deletion.
        SingleNoteActivity viewer = NoteViewTest.open(seeds.getNoteId());
        NoteViewTest.overflow(viewer, NoteViewTest.MENU_DELETE);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The deleted note must leave both pages, while Garden.note stays on the "all" page.
        waitListed(main, "Seeds.note", false);
        assertTrue(names(main, 1).contains("Garden.note"));
    }
}
