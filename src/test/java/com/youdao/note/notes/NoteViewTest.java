/*
 * Tests the note viewer, SingleNoteActivity, on a note stored before each test: the body page,
 * reader mode, the favourite, move and comment buttons, and the overflow menu jobs. It also holds
 * the static helpers newNote, open and overflow, which the edit and history tests call as well.
 * Those helpers need the application's data source, so StartTest must have started the app first.
 * overflow reaches the popup menu through reflection and picks an entry by its menu id.
 */
package com.youdao.note.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;

import com.youdao.note.StartTest;
import com.youdao.note.YNoteApplication;
import com.youdao.note.activity2.BaseFileViewActivity;
import com.youdao.note.activity2.NoteCommentActivity;
import com.youdao.note.activity2.NoteDiffActivity;
import com.youdao.note.activity2.NotesListActivity;
import com.youdao.note.activity2.SingleNoteActivity;
import com.youdao.note.activity2.TagActivity;
import com.youdao.note.data.DataFactory;
import com.youdao.note.data.Note;
import com.youdao.note.data.NoteBook;
import com.youdao.note.data.NoteMeta;
import com.youdao.note.data.StatePopMenuItem;
import com.youdao.note.datasource.DataSource;
import com.youdao.note.stubserver.StubServer;
import com.youdao.note.yz.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

/** Viewing a note: SingleNoteActivity shows the body, switches to reader mode, and its menu jobs. */
@RunWith(RobolectricTestRunner.class)
public class NoteViewTest {
    /**
     * Menu ids compared with StatePopMenuItem.menuId; they must equal the ids the viewer gives its
     * entries.
     */
    private static final int MENU_REFRESH = 1002;
    private static final int MENU_TAG = 1003;
    static final int MENU_DELETE = 1004;
    private static final int MENU_INFO = 1005;
    private static final int MENU_SWITCH_MODE = 1009;
    private static final int MENU_HISTORY = 1011;

    private StubServer mServer;
    private NoteMeta mMeta;
    /**
     * Main screen kept so the password test can sign in from it.
     */
    private com.youdao.note.activity2.MainActivity mMain;

    @Before
    public void start() throws Exception {
        mServer = StartTest.startLocalServer();
        mMain = StartTest.startToMain();
        mMeta = newNote("Recipe.note", "<p>Flour and water</p>");
    }

    @After
    public void stopServer() {
        StartTest.stop(mServer);
    }

    /**
     * Stores a note with the given title and body in the mobile default notebook and returns its
     * meta read back from the data source, so callers get the stored state.
     */
    static NoteMeta newNote(String title, String body) throws Exception {
        DataSource dataSource = YNoteApplication.getInstance().getDataSource();
        Note note = new Note(false);
        NoteMeta meta = note.getNoteMeta();
        meta.setTitle(title);
        meta.setNoteBook(YNoteApplication.getInstance().getMobileDefaultFolderId());
        note.setBody(body);
        // Length is the body's character count; for "<p>Flour and water</p>" that is 22.
        meta.setLength(body.length());
        // Fails the calling test at once if the insert is refused.
        assertTrue(dataSource.insertOrUpdateNote(note, meta.getNoteBook()));
        return dataSource.getNoteMetaById(meta.getNoteId());
    }

    /**
     * Opens the viewer for a note id passed in the noteid extra, then runs the main looper for up
     * to a second so loading work posted during setup finishes before callers check the views.
     */
    static SingleNoteActivity open(String noteId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SingleNoteActivity.class);
        intent.putExtra("noteid", noteId);
        SingleNoteActivity activity = Robolectric.buildActivity(SingleNoteActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return activity;
    }

    /** Picks an entry of the viewer's overflow menu (opened from its "more" button) by its id. */
    static void overflow(SingleNoteActivity activity, int menuId) throws Exception {
        // The button must be clicked first, so the popup is shown before its list and adapter are
        // read.
        activity.findViewById(R.id.menu_overflow).performClick();
        // popMenu is read by reflection from BaseFileViewActivity, the class that declares the
        // field.
        Field field = BaseFileViewActivity.class.getDeclaredField("popMenu");
        field.setAccessible(true);
        ListPopupWindow popup = (ListPopupWindow) field.get(activity);
        ListAdapter adapter = popup.getListView().getAdapter();
        // Clicks the first item whose menuId matches, by position, then idles so its action runs.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((StatePopMenuItem) adapter.getItem(i)).menuId == menuId) {
                popup.performItemClick(i);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        // No matching item fails the test, so an entry the viewer does not offer shows up here.
        throw new AssertionError("no menu entry " + menuId);
    }

    @Test
    public void showsBodyAndReaderMode() throws Exception {
        SingleNoteActivity activity = open(mMeta.getNoteId());
        WebView normal = (WebView) activity.findViewById(R.id.mode_normal);
        ShadowWebView.LoadDataWithBaseURL page = shadowOf(normal).getLastLoadDataWithBaseURL();
        assertTrue(page.data.contains("Flour and water"));
        // The page loads its script from the relative path reader/note-view.js.
        assertTrue(page.data.contains("src=\"reader/note-view.js\""));
        // Opening and closing the asset throws if it is not packaged, so the referenced script
        // must exist.
        activity.getAssets().open("reader/note-view.js").close();
        assertEquals("the loading dialog is gone", null,
                activity.getFragmentManager().findFragmentByTag("LoadingNoteDialog"));

        WebView reader = (WebView) activity.findViewById(R.id.mode_reader);
        assertEquals("file:///android_asset/reader/android-readMod.html", shadowOf(reader).getLastLoadedUrl());
        activity.getAssets().open("reader/android-readMod.html").close();
        // the reader page, loaded, says it is ready; the note goes to it
        Object api = shadowOf(reader).getJavascriptInterface("NativeApis");
        Method ready = api.getClass().getMethod("Ready");
        // setAccessible lets the call go through even when the interface class is not public.
        ready.setAccessible(true);
        ready.invoke(api);
        ShadowLooper.idleMainLooper();
        String js = shadowOf(reader).getLastLoadedUrl();
        assertTrue(js, js.startsWith("javascript:window.Reader.setTitleAndContent('"));
        // The argument is the text between the first "('" and the last "')"; for
        // setTitleAndContent('abc') it is abc.
        String param = js.substring(js.indexOf("('") + 2, js.lastIndexOf("')"));
        // The argument is Base64 without line breaks over UTF-8 text, decoded back here.
        String shown = new String(Base64.decode(param, Base64.NO_WRAP), "utf-8");
        assertTrue(shown, shown.contains("Flour and water"));

        // Switching mode makes the reader view visible.
        overflow(activity, MENU_SWITCH_MODE);
        assertEquals(View.VISIBLE, reader.getVisibility());
    }

    @Test
    public void favouriteButtonMarksTheNote() {
        SingleNoteActivity activity = open(mMeta.getNoteId());
        activity.findViewById(R.id.menu_favorite).performClick();
        // The favourite is stored on the meta, and the button shows it selected.
        assertTrue(YNoteApplication.getInstance().getDataSource().getNoteMetaById(mMeta.getNoteId()).getIsFavorite());
        assertTrue(activity.findViewById(R.id.menu_favorite).isSelected());
    }

    @Test
    public void moveTakesTheChosenNotebook() throws Exception {
        // Kitchen is created from the note's current notebook id and stored before the viewer
        // opens.
        NoteBook target = DataFactory.newNotebookMeta(mMeta.getNoteBook(), "Kitchen");
        YNoteApplication.getInstance().getDataSource().insertOrUpdateNoteBookMeta(target);
        SingleNoteActivity activity = open(mMeta.getNoteId());
        activity.findViewById(R.id.menu_move).performClick();
        // Move asks NotesListActivity for a notebook; that request is then answered with Kitchen's
        // id under the noteBook extra.
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(NotesListActivity.class.getName(), chooser.intent.getComponent().getClassName());
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK,
                new Intent().putExtra("noteBook", target.getNoteBookId()));
        ShadowLooper.idleMainLooper();
        assertEquals(target.getNoteBookId(),
                YNoteApplication.getInstance().getDataSource().getNoteMetaById(mMeta.getNoteId()).getNoteBook());
    }

    @Test
    public void deleteAfterConfirmClosesTheViewer() throws Exception {
        SingleNoteActivity activity = open(mMeta.getNoteId());
        overflow(activity, MENU_DELETE);
        // Delete first shows a confirmation; the note changes only after its positive button is
        // pressed.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        NoteMeta meta = YNoteApplication.getInstance().getDataSource().getNoteMetaById(mMeta.getNoteId());
        // Either outcome passes: the meta removed, or kept and marked deleted.
        assertTrue(meta == null || meta.isDeleted());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void menuOpensTagsDetailsHistoryAndComments() throws Exception {
        SingleNoteActivity activity = open(mMeta.getNoteId());
        overflow(activity, MENU_TAG);
        Intent tags = shadowOf(activity).getNextStartedActivity();
        assertEquals(TagActivity.class.getName(), tags.getComponent().getClassName());
        // The tag screen gets the note id in the same noteid extra the viewer was opened with.
        assertEquals(mMeta.getNoteId(), tags.getStringExtra("noteid"));

        overflow(activity, MENU_INFO);
        // Details open as a dialog fragment in the viewer, not as a new activity.
        assertNotNull(activity.getFragmentManager().findFragmentByTag("NoteDetailsDialog"));

        overflow(activity, MENU_HISTORY);
        Intent history = shadowOf(activity).getNextStartedActivity();
        assertEquals(NoteDiffActivity.class.getName(), history.getComponent().getClassName());

        activity.findViewById(R.id.menu_comment).performClick();
        Intent comments = shadowOf(activity).getNextStartedActivity();
        assertEquals(NoteCommentActivity.class.getName(), comments.getComponent().getClassName());
    }

    @Test
    public void lockingANoteAsksForTheReadingPasswordSetOnAnotherDevice() throws Exception {
        mServer.addAccount("reader", "secret");
        com.youdao.note.account.Accounts.signIn(mMain, "reader", "secret");
        StartTest.waitFor("the sync", () -> !YNoteApplication.getInstance().getSyncManager().isSyncing());
        // A reading password is set on the server for this account with an empty old password, as
        // another device would do.
        StartTest.callServer(mServer, "reader", "secret", "/yws/mapi/user?method=setPassword", "oldPassword=&newPassword=x");
        // The note is created after the sync so it only exists locally.
        SingleNoteActivity activity = open(newNote("Diary.note", "<p>secrets</p>").getNoteId());
        // Menu entry 1000 is picked; overflow throws if the viewer does not offer it.
        overflow(activity, 1000);
        // Waits until the viewer starts an activity, then requires that its action is the
        // reading-password check.
        StartTest.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("com.youdao.note.action.VERIFY_READING_PASSWORD", shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void refreshWithoutNetworkSaysSo() throws Exception {
        SingleNoteActivity activity = open(mMeta.getNoteId());
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the refresh cannot start and shows the network error toast
        // instead.
        shadowOf(cm).setActiveNetworkInfo(null);
        overflow(activity, MENU_REFRESH);
        assertEquals(activity.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
    }
}
