/*
 * Tests sync between the app and a local stub server under Robolectric. The test acts both as the
 * user on the main screen and, through StartTest.callServer, as another client of the same
 * account. signedInMain signs in and waits for the first sync and the profile. Each test then
 * changes data on one side, starts a sync by double tapping the notes tab, waits for the sync
 * manager to go idle, and checks the other side through the server's pull and download calls or
 * the texts on screen. Notes are written in the real text editor by calling its JavaScript bridge
 * as the editor page would and reading the app's Base64 replies.
 */
package com.youdao.note.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.youdao.note.StartTest;
import com.youdao.note.YNoteApplication;
import com.youdao.note.activity2.LoginActivity;
import com.youdao.note.activity2.MainActivity;
import com.youdao.note.activity2.TextNoteActivity;
import com.youdao.note.activity2.YDocAccountInfoActivity;
import com.youdao.note.stubserver.StubServer;
import com.youdao.note.ui.pulltorefresh.SyncNotifyPullToRefreshLayout;
import com.youdao.note.yz.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/** Sync between the device and the server's replacement, started from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {
    /**
     * New for each test; startServer adds the one account the tests sign in with.
     */
    private StubServer mServer;

    @Before
    public void startServer() throws Exception {
        mServer = StartTest.startLocalServer();
        mServer.addAccount("reader", "secret-1");
    }

    @After
    public void stopServer() throws Exception {
        // requests still under way end against the server, not in the next test
        SignInTest.settle(20);
        StartTest.stop(mServer);
    }

    /** Signs in from the main screen and lets the first sync (which the sign-in starts) end. */
    static MainActivity signedInMain() throws Exception {
        MainActivity main = StartTest.startToMain();
        final LoginActivity login = SignInTest.openLogin(main, "reader", "secret-1");
        // The login screen finishing marks a successful sign-in.
        StartTest.waitFor("sign-in", () -> login.isFinishing());
        // Robolectric does not return results by itself, so the test passes the login result to
        // the main screen.
        shadowOf(main).receiveResult(login.getIntent(), Activity.RESULT_OK, null);
        // The sign-in starts a sync; tests must begin after it, or the double tap would find one
        // still running.
        StartTest.waitFor("the first sync", () -> !YNoteApplication.getInstance().getSyncManager().isSyncing());
        SignInTest.waitForProfile();
        return main;
    }

    /** Another client of the same account, over HTTP: signs in and calls the server. */
    private String call(String path, String form) throws Exception {
        // Every call uses the test account's credentials, so server changes happen under the same
        // account as the device.
        return StartTest.callServer(mServer, "reader", "secret-1", path, form);
    }

    /** The server's notes, each as "name: content". */
    private List<String> serverNotes() throws Exception {
        // Pull lists the entries, then each entry's content is downloaded by its id, giving items
        // such as "From the web.note: hello".
        JSONArray entries = new JSONObject(call("/yws/api/personal/sync?method=pull", "type=2&baseVersion=-1"))
                .getJSONArray("entries");
        List<String> notes = new ArrayList<String>();
        for (int i = 0; i < entries.length(); i++) {
            JSONObject entry = entries.getJSONObject(i);
            String content = call("/yws/api/personal/sync?method=download", "fileId=" + entry.getString("id"));
            notes.add(entry.getString("name") + ": " + content);
        }
        return notes;
    }

    /** Double tap on the notes tab: back to the top of the list and sync. */
    private static void doubleTapNotesTab(MainActivity main) {
        main.findViewById(R.id.tab_doc).performClick();
        main.findViewById(R.id.tab_doc).performClick();
    }

    /** Writes a text note in the editor, as a user would: the editor page's calls played by the test. */
    private static void writeNote(MainActivity main, String html) throws Exception {
        saveNote(main, openEditor(main), html);
    }

    /** Opens a new text note's editor from the main screen; its page says it is ready. */
    private static TextNoteActivity openEditor(MainActivity main) throws Exception {
        ViewGroup floater = (ViewGroup) main.findViewById(R.id.add_note_floater);
        // The floater's first child opens the popup, and the text-note item is picked by its
        // title, so the menu's order does not matter.
        floater.getChildAt(0).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem text = null;
        for (int i = 0; i < popup.getMenu().size(); i++) {
            if (main.getString(R.string.widgets_new_text).equals(popup.getMenu().getItem(i).getTitle().toString())) {
                text = popup.getMenu().getItem(i);
            }
        }
        // The shadow exposes the popup's listener, and calling it plays the user choosing the
        // item.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(text);
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Built from the recorded intent, because Robolectric does not start activities.
        TextNoteActivity editor = Robolectric.buildActivity(TextNoteActivity.class, intent).setup().get();
        // Plays the ready message the page sends once loaded.
        pageCall(editor, "callNativeApiSync", "{\"name\":\"ready\",\"data\":{}}");
        return editor;
    }

    /** Calls the app's bridge as the editor page does. */
    private static void pageCall(TextNoteActivity editor, String method, String json) throws Exception {
        // Robolectric's WebView shadow keeps the objects added as JavaScript interfaces, and this
        // one is named NativeApi. The bridge method is found by name and called by reflection.
        Object bridge = shadowOf(find(editor.getWindow().getDecorView(), WebView.class)).getJavascriptInterface("NativeApi");
        Method call = bridge.getClass().getMethod(method, String.class);
        call.setAccessible(true);
        call.invoke(bridge, json);
        // Idling runs whatever the bridge call posted to the main thread before the next step.
        ShadowLooper.idleMainLooper();
    }

    /** The message of the app's last call to the editor page. */
    private static String lastPageCall(TextNoteActivity editor) throws Exception {
        String js = shadowOf(find(editor.getWindow().getDecorView(), WebView.class)).getLastEvaluatedJavascript();
        // Takes the text between the first "('" and the last "')" of the last evaluated script and
        // decodes it as Base64 UTF-8; a script f('eyJhIjoxfQ==') gives {"a":1}. It returns "" when
        // nothing was evaluated or the script has no "('".
        return js == null || !js.contains("('") ? "" : new String(Base64.decode(js.substring(js.indexOf("('") + 2,
                js.lastIndexOf("')")), Base64.NO_WRAP), "UTF-8");
    }

    /** Types into the editor and leaves it: the note is saved. */
    private static void saveNote(MainActivity main, final TextNoteActivity editor, String html) throws Exception {
        // A commandExec message stands for the page reporting an edit.
        pageCall(editor, "callNativeApiSync", "{\"name\":\"commandExec\",\"data\":{}}");
        editor.onBackPressed();
        ShadowLooper.idleMainLooper();
        // the app asks the page for its content; the page answers
        JSONObject answer = new JSONObject().put("callbackId", new JSONObject(lastPageCall(editor)).getString("callbackId"))
                .put("data", new JSONObject().put("content", html).put("summary", html));
        pageCall(editor, "handleResponseFromWebView", answer.toString());
        StartTest.waitFor("the editor to close", () -> editor.isFinishing());
        // Passes the editor's result to the main screen, which Robolectric does not do by itself.
        shadowOf(main).receiveResult(editor.getIntent(), Activity.RESULT_OK, null);
    }

    /** The texts that show on the screen. */
    static String shown(Activity activity) {
        // Walks visible TextViews depth-first and returns the list's toString, for example
        // "[Notes, From the web]", which tests search with contains.
        List<String> texts = new ArrayList<String>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts.toString();
    }

    private static void collect(View view, List<String> out) {
        // A view that is not visible hides its whole subtree, so the walk stops there.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T find(View view, Class<T> type) {
        // Depth-first in child order: the root counts, the first match wins, and null comes back
        // when nothing matches.
        if (type.isInstance(view)) {
            return (T) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void noteMadeOnDeviceIsPushed() throws Exception {
        MainActivity main = signedInMain();
        writeNote(main, "Groceries! eggs and bread");
        doubleTapNotesTab(main);
        // The double tap starts a sync, and the server is read only after it ends.
        StartTest.waitFor("the sync", () -> !YNoteApplication.getInstance().getSyncManager().isSyncing());
        List<String> notes = serverNotes();
        assertTrue(notes.toString(), notes.toString().contains("Groceries! eggs and bread"));
    }

    @Test
    public void readingPasswordOfANoteSurvivesItsSync() throws Exception {
        MainActivity main = signedInMain();
        writeNote(main, "Diary of secrets");
        doubleTapNotesTab(main);
        StartTest.waitFor("the sync", () -> !YNoteApplication.getInstance().getSyncManager().isSyncing());
        YNoteApplication app = YNoteApplication.getInstance();
        // The note just written is taken as the first entry of the mobile default folder.
        com.youdao.note.data.YDocEntryMeta entry = com.youdao.note.data.YDocEntryMeta.fillListFromCursor(
                app.getDataSource().getYDocEntriesByParentId(app.getMobileDefaultFolderId(), 10),
                new java.util.ArrayList<com.youdao.note.data.YDocEntryMeta>()).get(0);
        // the account has a reading password; the reading-password operation stores this (YDocEntryOperator)
        call("/yws/mapi/user?method=setPassword", "oldPassword=&newPassword=abc123");
        com.youdao.note.data.NoteMeta meta = app.getDataSource().getNoteMetaById(entry.getEntryId());
        // Marks the note encrypted and its meta as changed, so that the next sync carries the
        // change.
        meta.setEncrypted(true);
        meta.setMetaDirty(true);
        app.getDataSource().insertOrUpdateNoteMeta(meta);
        doubleTapNotesTab(main);
        StartTest.waitFor("the sync", () -> !app.getSyncManager().isSyncing());
        // The stored meta keeps the encrypted flag through the sync rather than taking an
        // unencrypted copy back from the server.
        assertTrue(app.getDataSource().getNoteMetaById(entry.getEntryId()).isEncrypted());
    }

    @Test
    public void noteWithAToDoIsPushedWithIt() throws Exception {
        MainActivity main = signedInMain();
        com.youdao.note.datasource.DataSource data = YNoteApplication.getInstance().getDataSource();
        com.youdao.note.data.Note note = new com.youdao.note.data.Note(false);
        note.getNoteMeta().setTitle("chores.note");
        note.getNoteMeta().setNoteBook(com.youdao.note.utils.note.YdocUtils.getRootDirID());
        // Dirty, so that the next sync pushes it.
        note.getNoteMeta().setDirty(true);
        note.setBody("<p>chores</p>");
        assertTrue(data.insertOrUpdateNote(note));
        com.youdao.note.data.resource.TodoResourceMeta todo = new com.youdao.note.data.resource.TodoResourceMeta();
        todo.setResourceId("todo1");
        todo.setNoteId(note.getNoteId());
        todo.setDirty(true);
        com.youdao.note.utils.io.FileUtils.saveToFile(data.getResourcePath(todo),
                "{\"content\":\"buy milk\",\"checked\":false}".getBytes("UTF-8"));
        assertTrue(data.insertOrUpdateResourceMeta(todo));
        doubleTapNotesTab(main);
        StartTest.waitFor("the sync", () -> !YNoteApplication.getInstance().getSyncManager().isSyncing());
        assertTrue(serverNotes().toString(), serverNotes().toString().contains("chores"));
        assertTrue(call("/yws/api/personal/sync?method=downloadResource", "resourceId=todo1").contains("buy milk"));
    }

    @Test
    public void noteWithHandwritingIsPushedWithIt() throws Exception {
        MainActivity main = signedInMain();
        com.youdao.note.datasource.DataSource data = YNoteApplication.getInstance().getDataSource();
        com.youdao.note.data.Note note = new com.youdao.note.data.Note(false);
        note.getNoteMeta().setTitle("letter.note");
        note.getNoteMeta().setNoteBook(com.youdao.note.utils.note.YdocUtils.getRootDirID());
        note.getNoteMeta().setDirty(true);
        note.setBody("<p>letter</p>");
        assertTrue(data.insertOrUpdateNote(note));
        // no screen of this build writes by hand (the handwriting library is not here): the resource as it keeps one
        com.youdao.note.data.resource.BaseResourceMeta hand = new com.youdao.note.data.resource.BaseResourceMeta(3);
        hand.setResourceId("hand1");
        hand.setNoteId(note.getNoteId());
        hand.setFileName("hand1.png");
        // 7 is the byte length of "strokes", the file saved below.
        hand.setLength(7);
        hand.setDirty(true);
        com.youdao.note.utils.io.FileUtils.saveToFile(data.getResourcePath(hand), "strokes".getBytes("UTF-8"));
        // The character pack lives at a path of its own, kept by the resource's package id.
        com.youdao.note.utils.io.FileUtils.saveToFile(data.getCharacterPackPath(hand.getPackageId()),
                "characters".getBytes("UTF-8"));
        assertTrue(data.insertOrUpdateResourceMeta(hand));
        doubleTapNotesTab(main);
        StartTest.waitFor("the sync", () -> !YNoteApplication.getInstance().getSyncManager().isSyncing());
        assertEquals("strokes", call("/yws/api/personal/sync?method=downloadResource", "resourceId=hand1"));
        // The note is clean after the sync, so its push with the resource finished.
        assertFalse(data.getNoteMetaById(note.getNoteId()).isDirty());
    }

    @Test
    public void backgroundPickedInTheEditorIsShownAndPushed() throws Exception {
        byte[] image = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAAAAAA6fptVAAAACklEQVR4nGP4DwABAQEAWk1v8QAAAABJRU5ErkJggg==", 0);
        // The server offers this one background, under the id paper-1.
        mServer.addNoteBackground("paper-1", "Paper", image);
        MainActivity main = signedInMain();
        final TextNoteActivity editor = openEditor(main);
        // A new editor offers backgrounds from the server in a dialog tagged
        // TryNoteBackGroundDialog; the wait covers the fetch.
        StartTest.waitFor("the backgrounds offered", () -> editor.getFragmentManager().findFragmentByTag("TryNoteBackGroundDialog") != null);
        android.app.AlertDialog offer = (android.app.AlertDialog) ((android.app.DialogFragment) editor.getFragmentManager()
                .findFragmentByTag("TryNoteBackGroundDialog")).getDialog();
        assertEquals("paper-1", offer.getListView().getAdapter().getItem(0));
        // Choosing the item makes the app send the page a setBackground message whose data is a
        // local file path.
        shadowOf(offer).clickOnItem(0);
        StartTest.waitFor("the background shown", () -> lastPageCall(editor).contains("setBackground"));
        String path = new JSONObject(lastPageCall(editor)).getString("data");
        // The file at that path holds exactly the bytes the server was given.
        assertTrue(path, java.util.Arrays.equals(image, java.nio.file.Files.readAllBytes(new java.io.File(path).toPath())));
        saveNote(main, editor, "On paper");
        doubleTapNotesTab(main);
        StartTest.waitFor("the sync", () -> !YNoteApplication.getInstance().getSyncManager().isSyncing());
        String pulled = call("/yws/api/personal/sync?method=pull", "type=2&baseVersion=-1");
        // The note pulled from the server carries the chosen background's id.
        assertTrue(pulled, pulled.contains("\"noteBackgroundId\":\"paper-1\""));
    }

    @Test
    public void noteFromServerShowsAfterSync() throws Exception {
        final MainActivity main = signedInMain();
        // Another client pushes the note; the + in the form decodes to a space, so its name is
        // "From the web.note".
        call("/yws/api/personal/sync?method=push", "id=web-1&parentId=&name=From+the+web.note"
                + "&dir=false&domain=0&entryType=0&createTime=1&modifyTime=2&content=hello");
        // Not on screen before the sync, so the list must get it from the sync.
        assertFalse(shown(main).contains("From the web"));
        doubleTapNotesTab(main);
        StartTest.waitFor("the note in the list", () -> shown(main).contains("From the web"));
    }

    @Test
    public void syncBarReportsStartAndFinish() throws Exception {
        MainActivity main = signedInMain();
        final SyncNotifyPullToRefreshLayout bar = find(main.getWindow().getDecorView(),
                SyncNotifyPullToRefreshLayout.class);
        assertNotNull(bar);
        assertFalse(bar.isRefreshing());
        doubleTapNotesTab(main);
        // Checked right after the double tap with no wait, so the bar must show the start at once.
        assertTrue("the bar shows the sync's start", bar.isRefreshing());
        StartTest.waitFor("the finish", () -> !bar.isRefreshing());
    }

    @Test
    public void userMetaIsPulledAndShown() throws Exception {
        MainActivity main = signedInMain();
        StringBuilder big = new StringBuilder();
        // 65536 times "note " is 327680 characters; if usedSpace came to 327680 bytes, the screen
        // would show 0.31M.
        for (int i = 0; i < 64 * 1024; i++) {
            big.append("note ");
        }
        call("/yws/api/personal/sync?method=push", "id=big-1&parentId=&name=Big.note&dir=false&domain=0&content=" + big);
        doubleTapNotesTab(main);
        StartTest.waitFor("the sync", () -> !YNoteApplication.getInstance().getSyncManager().isSyncing());
        JSONObject meta = new JSONObject(call("/yws/mapi/user?method=get", ""));

        shadowOf(main).clickMenuItem(android.R.id.home);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(YDocAccountInfoActivity.class.getName(), intent.getComponent().getClassName());
        YDocAccountInfoActivity account = Robolectric.buildActivity(YDocAccountInfoActivity.class, intent).setup().get();
        // The account screen shows usedSpace in bytes as megabytes with two decimals and an M
        // suffix, compared against the server's own figure.
        assertEquals(String.format("%.2fM", meta.getLong("usedSpace") / 1024.0 / 1024.0),
                ((TextView) account.findViewById(R.id.used_space)).getText().toString());
        assertTrue(shown(account), shown(account).contains(account.getString(R.string.be_senior)));
        // The account is not a senior one, so the screen offers the upgrade text.
        assertFalse(YNoteApplication.getInstance().isSeniorAccount());
    }

    @Test
    public void logOutHidesAccountData() throws Exception {
        final MainActivity main = signedInMain();
        call("/yws/api/personal/sync?method=push", "id=web-2&parentId=&name=Private.note&dir=false&domain=0&content=x");
        doubleTapNotesTab(main);
        StartTest.waitFor("the note in the list", () -> shown(main).contains("Private"));

        main.findViewById(R.id.tab_setting).performClick();
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.logout).performClick();
        // Logout starts the main screen again instead of closing it.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // the main screen is on top: Android pauses it, hands it the intent and resumes it
        ReflectionHelpers.callInstanceMethod(Activity.class, main, "performPause");
        main.onNewIntent(intent);
        ReflectionHelpers.callInstanceMethod(Activity.class, main, "performResume",
                ReflectionHelpers.ClassParameter.from(boolean.class, false),
                ReflectionHelpers.ClassParameter.from(String.class, "new intent"));
        ShadowLooper.idleMainLooper();
        assertFalse(YNoteApplication.getInstance().isLogin());
        // The logout entry hides once signed out.
        assertEquals(View.GONE, main.findViewById(R.id.logout).getVisibility());
        main.findViewById(R.id.tab_doc).performClick();
        // Opening the notes tab after logout must no longer show the account's note.
        StartTest.waitFor("the list without the account's notes", () -> !shown(main).contains("Private"));
    }

    @Test
    public void noteDeletedOnServerLeavesTheList() throws Exception {
        final MainActivity main = signedInMain();
        call("/yws/api/personal/sync?method=push", "id=web-3&parentId=&name=Old.note&dir=false&domain=0&content=x");
        doubleTapNotesTab(main);
        StartTest.waitFor("the note in the list", () -> shown(main).contains("Old"));
        // Pushing with deleted=true removes the note on the server, and the next sync must drop it
        // from the list.
        call("/yws/api/personal/sync?method=push", "id=web-3&deleted=true");
        doubleTapNotesTab(main);
        StartTest.waitFor("the note gone from the list", () -> !shown(main).contains("Old"));
    }

    @Test
    public void failedSyncEndsTheBarAndSaysWhy() throws Exception {
        MainActivity main = signedInMain();
        final SyncNotifyPullToRefreshLayout bar = find(main.getWindow().getDecorView(),
                SyncNotifyPullToRefreshLayout.class);
        // With the server stopped, every request of the next sync fails.
        StartTest.stop(mServer);
        // Cleared so that the toast checked comes from this sync.
        ShadowToast.reset();
        doubleTapNotesTab(main);
        StartTest.waitFor("the finish", () -> !bar.isRefreshing()
                && !YNoteApplication.getInstance().getSyncManager().isSyncing());
        // The failure ends the bar and shows the network error toast.
        assertEquals(main.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
    }
}
