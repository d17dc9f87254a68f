/*
 * Seeds the stub server the way another client of the same account would, then signs in and ticks
 * the Travel notebook on the offline settings screen. It then switches the shadow network to Wi-Fi
 * and starts a sync after a new server change. The test passes once note web-1's body has been
 * downloaded. push posts form-encoded entries to the sync push endpoint with the account's
 * credentials. isDownloaded reads the stored note back and looks for its text.
 */
package com.youdao.note.noteslist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;

import com.youdao.note.StartTest;
import com.youdao.note.UserSteps;
import com.youdao.note.YNoteApplication;
import com.youdao.note.account.Accounts;
import com.youdao.note.activity2.MainActivity;
import com.youdao.note.activity2.PreferenceActivity;
import com.youdao.note.data.Note;
import com.youdao.note.data.NoteMeta;
import com.youdao.note.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


/** A notebook ticked for offline use has its notes' contents downloaded after the next sync. */
@RunWith(RobolectricTestRunner.class)
public class OfflineNotebookTest {
    private StubServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = StartTest.startLocalServer();
    }

    @After
    public void tearDown() {
        StartTest.stop(mServer);
    }

    /** Another client of the same account pushes an entry. */
    private void push(String form) throws Exception {
        // The form fields become the pushed entry: its id, parent, name, whether it is a folder,
        // its times and, for notes, its content.
        StartTest.callServer(mServer, "off", "secret", "/yws/api/personal/sync?method=push", form);
    }

    @Test
    public void tickedNotebookIsDownloadedAfterTheSync() throws Exception {
        mServer.addAccount("off", "secret");
        // Pushes folder dir-1, named Travel, at the root, then note web-1 inside it. The note's
        // encoded content carries the words "offline body" that isDownloaded looks for.
        push("id=dir-1&parentId=&name=Travel&dir=true&domain=0&createTime=1&modifyTime=2");
        push("id=web-1&parentId=dir-1&name=Route.note&dir=false&domain=0&entryType=0&createTime=1&modifyTime=2"
                + "&content=%3Cp%3Eoffline+body%3C%2Fp%3E");
        MainActivity main = StartTest.startToMain();
        Accounts.signIn(main, "off", "secret");
        YNoteApplication app = YNoteApplication.getInstance();
        // The first sync only has to bring web-1's meta; its body is not fetched at this point.
        StartTest.waitFor(() -> !app.getSyncManager().isSyncing() && app.getDataSource().getNoteMetaById("web-1") != null);
        NoteMeta meta = app.getDataSource().getNoteMetaById("web-1");

        // settings, offline notebooks: tick Travel
        Intent intent = new Intent(main, PreferenceActivity.class);
        intent.setAction("com.youdao.note.setting.offline_notebook");
        PreferenceActivity settings = Robolectric.buildActivity(PreferenceActivity.class, intent).setup().get();
        // The first CheckBox on the screen must be Travel, the only notebook. Clicking it must
        // store the offline flag at once.
        CheckBox travel = UserSteps.find(settings.getWindow().getDecorView(), CheckBox.class);
        assertEquals("Travel", travel.getText().toString());
        travel.performClick();
        assertTrue(app.getDataSource().getNoteBookById("dir-1").isOffline());

        // on the phone's Wi-Fi (offline notebooks are downloaded only there by default),
        android.net.ConnectivityManager connectivity = (android.net.ConnectivityManager)
                app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // Arguments in order: connected state, Wi-Fi type, subtype 0, available, connected.
        org.robolectric.Shadows.shadowOf(connectivity).setActiveNetworkInfo(
                org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                        android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
        // a change on the server makes the next sync download the offline notebooks
        push("id=web-2&parentId=&name=Other.note&dir=false&domain=0&entryType=0&createTime=1&modifyTime=3&content=x");
        assertTrue(app.getSyncManager().startSync(false));
        // Polls until no sync is running and web-1's body holds the expected text.
        StartTest.waitFor(() -> !app.getSyncManager().isSyncing() && isDownloaded("web-1"));
        Note note = app.getDataSource().getNote(app.getDataSource().getNoteMetaById("web-1"));
        assertTrue(note.getBody(), note.getBody().contains("offline body"));
    }

    static boolean isDownloaded(String noteId) {
        YNoteApplication app = YNoteApplication.getInstance();
        Note note = app.getDataSource().getNote(app.getDataSource().getNoteMetaById(noteId));
        // While the note or its body is still missing, the check returns false instead of
        // throwing, so it is safe to poll.
        return note != null && note.getBody() != null && note.getBody().contains("offline body");
    }
}
