/*
 * Checks, under Robolectric and against a local stub server, the notes another account shares and
 * the signed-in account keeps. A kept share must arrive on the device by sync, show under the
 * notes list's my-shared action and open with its content, and an edit to a collaborative one must
 * reach its owner's copy. A further test covers comments on the user's own published note. The
 * tests reuse the ShareTest helpers for sign-in and the note screen, and use StartTest.callServer
 * to act as other accounts. Each test gets a new server in setUp, which tearDown stops.
 */
package com.youdao.note.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.youdao.note.StartTest;
import com.youdao.note.UserSteps;
import com.youdao.note.YNoteApplication;
import com.youdao.note.activity2.NoteCommentActivity;
import com.youdao.note.activity2.NotesListActivity;
import com.youdao.note.activity2.SingleNoteActivity;
import com.youdao.note.data.Note;
import com.youdao.note.data.NoteMeta;
import com.youdao.note.stubserver.StubServer;
import com.youdao.note.yz.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Notes others shared that the user keeps ("my shares"), and the comments on a shared note. */
@RunWith(RobolectricTestRunner.class)
public class MySharesTest {
    /**
     * A new stub server for each test; the app under test and every direct HTTP call in the tests
     * go to it.
     */
    private StubServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = StartTest.startLocalServer();
    }

    @After
    public void tearDown() {
        StartTest.stop(mServer);
    }

    /** Signed in, the user's other client keeps bob's note, shared by link, among the user's shares; then a sync. */
    private NoteMeta keepBobsShareAndSync(boolean collab) throws Exception {
        // The second account needs its own credentials on the stub server before it can push and
        // publish a note.
        ShareTest.signIn(mServer);
        mServer.addAccount("bob", "pw");
        StartTest.callServer(mServer, "bob", "pw", "/yws/api/personal/sync?method=push", "id=bob-note&name=bob.note&content=hi");
        // collabEnable takes the method's argument, so one helper yields either a read-only or a
        // writable share.
        String url = new JSONObject(StartTest.callServer(mServer, "bob", "pw",
                "/yws/api/personal/share?method=publish", "fileId=bob-note&collabEnable=" + collab)).getString("url");
        // The share key is the last path segment of the published url: for a url ending in
        // /share/k7 the key is k7. The save runs under the credentials that ShareTest.signIn
        // registered, so it lands in the signed-in account's shares.
        StartTest.callServer(mServer, "share", "secret", "/yws/api/personal/myshare?method=save",
                "entryId=bob-note&shareKey=" + url.substring(url.lastIndexOf('/') + 1));
        // The save changes only the server, so the local database holds the note only after this
        // sync pulls it.
        sync();
        NoteMeta kept = YNoteApplication.getInstance().getDataSource().getNoteMetaById("bob-note");
        // The owner id shows that the stored row is the other account's note, not a note of the
        // signed-in user.
        assertEquals("bob@163.com", kept.getOwnerId());
        return kept;
    }

    private static void sync() {
        final YNoteApplication app = YNoteApplication.getInstance();
        // Any sync still running, such as the one the sign-in started, must end first, because
        // startSync is asserted to start a new run that sees the latest server state.
        StartTest.waitFor("first sync", () -> !app.getSyncManager().isSyncing());
        assertTrue(app.getSyncManager().startSync(false));
        StartTest.waitFor("sync", () -> !app.getSyncManager().isSyncing());
    }

    @Test
    public void aKeptShareIsPulledByTheSyncListedInMySharesAndOpens() throws Exception {
        final NoteMeta kept = keepBobsShareAndSync(false);
        final YNoteApplication app = YNoteApplication.getInstance();
        Intent intent = new Intent(app, NotesListActivity.class).setAction(NotesListActivity.ACTION_OPEN_MY_SHARED);
        // Opens the list the way the my-shared entry would, then lets queued work run so the
        // list's cursor loads.
        NotesListActivity list = Robolectric.buildActivity(NotesListActivity.class, intent).setup().get();
        UserSteps.run(300);
        ListAdapter adapter = ((ListView) list.findViewById(android.R.id.list)).getAdapter();
        // Exactly one row, because the signed-in account keeps only this one share.
        assertEquals(1, adapter.getCount());
        Cursor row = (Cursor) adapter.getItem(0);
        assertEquals("bob.note", row.getString(row.getColumnIndex("name")));
        // Opening the note screen loads the body, and the wait passes once the stored body equals
        // the content the other account pushed.
        ShareTest.noteScreen(kept);
        StartTest.waitFor("content", () -> app.getDataSource().getNote(kept) != null
                && "hi".equals(app.getDataSource().getNote(kept).getBody()));
    }

    @Test
    public void aKeptShareEditedIsPushedToItsOwner() throws Exception {
        NoteMeta kept = keepBobsShareAndSync(true);
        // The dirty flag is what puts the kept note into the next sync's upload.
        kept.setDirty(true);
        assertTrue(YNoteApplication.getInstance().getDataSource().insertOrUpdateNote(new Note(kept, "<p>edited</p>")));
        sync();
        // Downloading as the owner returns the edited body, which shows the push went into the
        // owner's note and not into a copy.
        assertEquals("<p>edited</p>", StartTest.callServer(mServer, "bob", "pw",
                "/yws/api/personal/sync?method=download", "fileId=bob-note"));
    }

    @Test
    public void commentOnASharedNoteReachesTheServerAndOthersShowAfterReopening() throws Exception {
        ShareTest.signIn(mServer);
        NoteMeta meta = ShareTest.syncedNote();
        SingleNoteActivity note = ShareTest.noteScreen(meta);
        // Copying the link publishes the note, and the clipboard filling marks the publish's
        // return before commenting starts.
        ShareTest.openShareDialog(note).getDialog().findViewById(R.id.share_link).performClick();
        final ClipboardManager clip = (ClipboardManager) note.getSystemService(Context.CLIPBOARD_SERVICE);
        StartTest.waitFor("published", () -> clip.getText() != null);

        NoteCommentActivity comments = openComments(note);
        UserSteps.find(comments.findViewById(android.R.id.content), EditText.class).setText("nice");
        UserSteps.find(comments.findViewById(android.R.id.content), Button.class).performClick();
        // The stub server keeps comments per file id; the wait ends once the typed text is among
        // them.
        StartTest.waitFor("comment sent", () -> mServer.getFileComments(meta.getNoteId()).contains("nice"));

        mServer.addAccount("bob", "pw");
        // A second account comments straight on the server and names the note's owner, so the app
        // learns of it only on reload.
        StartTest.callServer(mServer, "bob", "pw", "/yws/api/personal/comment?method=add",
                "fileId=" + meta.getNoteId() + "&ownerId=share@163.com&content=thanks");
        // Finishing the comment screen and opening a new one makes it fetch the list again from
        // the server.
        comments.finish();
        final ListView shown = UserSteps.find(openComments(note).findViewById(android.R.id.content), ListView.class);
        StartTest.waitFor("both listed", () -> shown.getAdapter().getCount() == 2);
        // The assertion expects the later comment, from the other account, at the top of the list.
        assertEquals("thanks", shown.getAdapter().getItem(0));
    }

    private static NoteCommentActivity openComments(SingleNoteActivity note) {
        // Robolectric records the started intent without starting the activity, so the test builds
        // the comment screen from that intent.
        note.findViewById(R.id.menu_comment).performClick();
        Intent intent = shadowOf(note).getNextStartedActivity();
        return Robolectric.buildActivity(NoteCommentActivity.class, intent).setup().get();
    }
}
