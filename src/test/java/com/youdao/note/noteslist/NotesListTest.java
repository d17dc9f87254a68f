/*
 * Drives NotesListActivity through each of its actions: browsing a folder, favourites, a tag,
 * picking a move target, moving an entry, and notes shared by others. setUp makes a Trips folder
 * under the root for every test. The folder and note helpers write straight to the data source,
 * and open builds the activity from an intent. names reads the list back through the "name" column
 * of the adapter's cursor. Intents the app starts are captured from the Robolectric shadow and
 * replayed through open.
 */
package com.youdao.note.noteslist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.youdao.note.StartTest;
import com.youdao.note.UserSteps;
import com.youdao.note.YNoteApplication;
import com.youdao.note.activity2.MainActivity;
import com.youdao.note.activity2.NotesListActivity;
import com.youdao.note.activity2.TagActivity;
import com.youdao.note.data.DataFactory;
import com.youdao.note.data.Note;
import com.youdao.note.data.NoteBook;
import com.youdao.note.data.NoteMeta;
import com.youdao.note.data.Tag;
import com.youdao.note.datasource.DataSource;
import com.youdao.note.logic.YDocOverflowFuncBox;
import com.youdao.note.stubserver.StubServer;
import com.youdao.note.utils.note.YdocUtils;
import com.youdao.note.yz.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The note lists: a folder, favourites, a tag's notes, picking a folder to move to, my shared. */
@RunWith(RobolectricTestRunner.class)
public class NotesListTest {
    private StubServer mServer;
    private MainActivity mMain;
    private DataSource mData;
    private NoteBook mTrips;

    @Before
    public void setUp() throws Exception {
        mServer = StartTest.startLocalServer();
        mMain = StartTest.startToMain();
        mData = YNoteApplication.getInstance().getDataSource();
        mTrips = folder(YdocUtils.getRootDirID(), "Trips");
    }

    @After
    public void tearDown() throws Exception {
        StartTest.stop(mServer);
    }

    /**
     * Stores the notebook meta locally only. Unlike note, this helper does not assert the result
     * of the insert.
     */
    NoteBook folder(String parent, String title) {
        NoteBook book = DataFactory.newNotebookMeta(parent, title);
        mData.insertOrUpdateNoteBookMeta(book);
        return book;
    }

    /**
     * The body is the title wrapped in a paragraph. The returned meta carries the note id
     * generated for it.
     */
    NoteMeta note(String folder, String title) throws Exception {
        Note note = new Note(false);
        note.getNoteMeta().setTitle(title);
        note.getNoteMeta().setNoteBook(folder);
        note.setBody("<p>" + title + "</p>");
        assertTrue(mData.insertOrUpdateNote(note));
        return note.getNoteMeta();
    }

    /**
     * Runs pending work after setup so the list's data has loaded before names reads it.
     */
    static NotesListActivity open(Intent intent) {
        NotesListActivity list = Robolectric.buildActivity(NotesListActivity.class, intent).setup().get();
        UserSteps.run(300);
        return list;
    }

    static ListView list(Activity activity) {
        return (ListView) activity.findViewById(android.R.id.list);
    }

    /** The names the list shows. */
    static List<String> names(Activity activity) {
        // Each adapter item is cast to a Cursor positioned at its row, so the list must be
        // cursor-backed and have a "name" column. Names come back in adapter order, and callers
        // sort them where the order is not under test.
        UserSteps.run(200);
        ListAdapter adapter = list(activity).getAdapter();
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Cursor cursor = (Cursor) adapter.getItem(i);
            names.add(cursor.getString(cursor.getColumnIndex("name")));
        }
        return names;
    }

    static void click(Activity activity, String name) {
        ListView list = list(activity);
        // A name that is not listed fails this assertion, so the click never goes to position -1.
        // The clicked view is built fresh from the adapter, with row id 0.
        int position = names(activity).indexOf(name);
        assertTrue(name + " is listed", position >= 0);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        UserSteps.run(300);
    }

    @Test
    public void folderListsItsEntriesAndOpensASubfolderInPlace() throws Exception {
        folder(mTrips.getNoteBookId(), "Rome");
        NoteMeta plan = note(mTrips.getNoteBookId(), "plan.note");
        YdocUtils.intentOpenFolder(mMain, mMain, mTrips.getNoteBookId(), "Trips", null);
        // intentOpenFolder records the start on mMain, and open replays that intent.
        NotesListActivity list = open(shadowOf(mMain).getNextStartedActivity());
        assertEquals(Arrays.asList("Rome", "plan.note"), sorted(names(list)));
        assertEquals(android.view.View.VISIBLE, list.findViewById(R.id.add_note_floater).getVisibility());

        // This note is added to Rome after the list is open. Clicking Rome must open the subfolder
        // in the same activity, and the back press must return to Trips' entries.
        note(folderIdOf("Rome"), "colosseum.note");
        click(list, "Rome");
        assertEquals(Arrays.asList("colosseum.note"), names(list));
        list.onBackPressed();
        assertEquals(Arrays.asList("Rome", "plan.note"), sorted(names(list)));
        // a note opens in its viewer
        click(list, "plan.note");
        Intent view = shadowOf(list).getNextStartedActivity();
        assertEquals(plan.getNoteId(), view.getStringExtra("noteid"));
    }

    /**
     * Looks the folder up by title within Trips, because the meta returned for Rome was not kept.
     */
    String folderIdOf(String title) {
        return mData.getNoteBookByTitle(mTrips.getNoteBookId(), title).getNoteBookId();
    }

    static List<String> sorted(List<String> names) {
        java.util.Collections.sort(names);
        return names;
    }

    @Test
    public void favouritesFromTheOverflowListTheMarkedNotesButNoEncryptedOne() throws Exception {
        // Three notes go into Trips: liked is marked favourite, plain is not, and secret is marked
        // but encrypted. Only liked.note may be listed.
        mData.markFavoriteNoteBook(note(mTrips.getNoteBookId(), "liked.note"), true);
        note(mTrips.getNoteBookId(), "plain.note");
        NoteMeta secret = note(mTrips.getNoteBookId(), "secret.note");
        // The encrypted flag is set on the in-memory meta before that meta is passed to
        // markFavoriteNoteBook.
        secret.setEncrypted(true);
        mData.markFavoriteNoteBook(secret, true);

        YDocOverflowFuncBox box = new YDocOverflowFuncBox();
        // The box gets one overflow item whose callback opens favourites. The popup is shown over
        // the decor view, and its first item is clicked through the latest ListPopupWindow.
        box.setOverflowData(new YDocOverflowFuncBox.OverflowItem[] {
                new YDocOverflowFuncBox.IconTitleItem(R.drawable.empty_favorite_notes, R.string.favorite_notebook,
                        new YDocOverflowFuncBox.CommonFavoriteFunctionCallback(mMain))});
        box.invokePopupWindow(mMain.getWindow().getDecorView(), 0, 0, 200);
        android.widget.ListPopupWindow popup = org.robolectric.shadows.ShadowListPopupWindow.getLatestListPopupWindow();
        popup.performItemClick(0);
        Intent intent = shadowOf(mMain).getNextStartedActivity();
        assertEquals(NotesListActivity.ACTION_OPEN_FAVORITE, intent.getAction());
        assertEquals(Arrays.asList("liked.note"), names(open(intent)));
    }

    @Test
    public void tagAddedOnTheTagPageListsItsNotes() throws Exception {
        NoteMeta tagged = note(mTrips.getNoteBookId(), "tagged.note");
        note(mTrips.getNoteBookId(), "other.note");
        // intentTag starts the tag page for the note. Typing "work" and pressing its button adds
        // the tag, which getTagByName then finds; the tag's id drives ACTION_OPEN_TAG.
        YdocUtils.intentTag(mMain, mMain, tagged.getNoteId());
        TagActivity tags = Robolectric.buildActivity(TagActivity.class, shadowOf(mMain).getNextStartedActivity())
                .setup().get();
        ((EditText) UserSteps.find(tags.getWindow().getDecorView(), EditText.class)).setText("work");
        UserSteps.find(tags.getWindow().getDecorView(), Button.class).performClick();
        Tag work = mData.getTagAccessor().getTagByName("work");

        Intent intent = new Intent(mMain, NotesListActivity.class);
        intent.setAction(NotesListActivity.ACTION_OPEN_TAG);
        intent.putExtra(NotesListActivity.EXTRA_DIRECTORY, work.getId());
        intent.putExtra(NotesListActivity.EXTRA_TITLE, "work");
        assertEquals(Arrays.asList("tagged.note"), names(open(intent)));
    }

    @Test
    public void moveEntriesPicksAFolderForTheCaller() throws Exception {
        folder(mTrips.getNoteBookId(), "Rome");
        Intent intent = new Intent(mMain, NotesListActivity.class);
        intent.setAction(NotesListActivity.ACTION_MOVE_ENTRIES);
        // EXTRA_SELECT makes the list a folder picker. Inside Trips only Rome is shown, not notes,
        // and menu item 1 returns the current folder.
        intent.putExtra(NotesListActivity.EXTRA_SELECT, true);
        NotesListActivity list = open(intent);
        assertTrue(names(list).contains("Trips"));
        click(list, "Trips");
        assertEquals("only folders", Arrays.asList("Rome"), names(list));
        // Menu item 1 is clicked while Trips is open, so the "noteBook" result is Trips' id, not
        // Rome's. The list then finishes with RESULT_OK.
        shadowOf(list).clickMenuItem(1);
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        assertEquals(mTrips.getNoteBookId(), shadowOf(list).getResultIntent().getStringExtra("noteBook"));
        assertTrue(list.isFinishing());
    }

    @Test
    public void moveTakesTheEntryIntoThePickedFolder() throws Exception {
        NoteMeta plan = note(YdocUtils.getRootDirID(), "plan.note");
        Intent intent = new Intent(mMain, NotesListActivity.class);
        intent.setAction(NotesListActivity.ACTION_MOVE);
        // For ACTION_MOVE, the entry's id travels in EXTRA_DIRECTORY. Confirming with menu item 1
        // inside Trips must set the note's notebook to Trips and mark its meta dirty.
        intent.putExtra(NotesListActivity.EXTRA_DIRECTORY, plan.getNoteId());
        NotesListActivity list = open(intent);
        click(list, "Trips");
        shadowOf(list).clickMenuItem(1);
        NoteMeta moved = mData.getNoteMetaById(plan.getNoteId());
        assertEquals(mTrips.getNoteBookId(), moved.getNoteBook());
        assertTrue(moved.isMetaDirty());
    }

    @Test
    public void mySharedListsTheNotesOthersShared() throws Exception {
        NoteMeta shared = note(mTrips.getNoteBookId(), "from.friend.note");
        // The owner is set to another user and the meta is stored again. Only this note, and not
        // mine.note, may appear under my shared.
        shared.setOwnerId("friend");
        mData.insertOrUpdateNoteMeta(shared);
        note(mTrips.getNoteBookId(), "mine.note");
        Intent intent = new Intent(mMain, NotesListActivity.class);
        intent.setAction(NotesListActivity.ACTION_OPEN_MY_SHARED);
        assertEquals(Arrays.asList("from.friend.note"), names(open(intent)));
    }
}
