/*
 * Checks the viewer against a server that holds newer versions of a note. Setup signs a user in on
 * the local server, creates a note, and syncs it until the stored meta has a server version;
 * changeOnServer then pushes a later version as another device would. One test reads the history
 * list the viewer opens, the other refreshes the viewer and checks the new text is shown and
 * stored.
 */
package com.youdao.note.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.youdao.note.StartTest;
import com.youdao.note.YNoteApplication;
import com.youdao.note.account.Accounts;
import com.youdao.note.activity2.MainActivity;
import com.youdao.note.activity2.NoteDiffActivity;
import com.youdao.note.activity2.SingleNoteActivity;
import com.youdao.note.data.NoteMeta;
import com.youdao.note.stubserver.StubServer;
import com.youdao.note.yz.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URLEncoder;

/** A signed-in user's note, pushed, then changed on the server: the viewer's history and refresh. */
@RunWith(RobolectricTestRunner.class)
public class NoteHistoryTest {
    /**
     * Menu ids the viewer's overflow entries carry; they must match the menuId values of its items
     * or overflow throws.
     */
    private static final int MENU_REFRESH = 1002;
    private static final int MENU_HISTORY = 1011;

    private StubServer mServer;
    private NoteMeta mMeta;

    @Before
    public void start() throws Exception {
        mServer = StartTest.startLocalServer();
        mServer.addAccount("writer", "secret-1");
        MainActivity main = StartTest.startToMain();
        Accounts.signIn(main, "writer", "secret-1");
        // Signing in starts a sync; the note is created only after it ends, so it is not caught by
        // that first run.
        StartTest.waitFor(() -> !YNoteApplication.getInstance().getSyncManager().isSyncing());
        final String id = NoteViewTest.newNote("Recipe.note", "<p>Flour and water</p>").getNoteId();
        // a double tap on the notes tab syncs: the note goes to the server
        main.findViewById(R.id.tab_doc).performClick();
        main.findViewById(R.id.tab_doc).performClick();
        // A positive version together with no running sync means the push is finished, so the meta
        // read next holds the server version.
        StartTest.waitFor(() -> YNoteApplication.getInstance().getDataSource().getNoteMetaById(id).getVersion() > 0
                && !YNoteApplication.getInstance().getSyncManager().isSyncing());
        mMeta = YNoteApplication.getInstance().getDataSource().getNoteMetaById(id);
    }

    /** Another device of the same account changes the note. */
    private void changeOnServer() throws Exception {
        // The pushed modify time is the local one plus 60000, so the server sees a later change
        // with the new content.
        push("id=" + mMeta.getNoteId() + "&modifyTime=" + (mMeta.getModifyTime() + 60000)
                + "&content=" + URLEncoder.encode("<p>Flour, water and salt</p>", "UTF-8"));
    }

    @After
    public void stopServer() {
        StartTest.stop(mServer);
    }

    /**
     * Sends a form to the stub server's push endpoint as the signed-in user.
     */
    private void push(String form) throws Exception {
        StartTest.callServer(mServer, "writer", "secret-1", "/yws/api/personal/sync?method=push", form);
    }

    @Test
    public void historyListsTheServersVersionsAndMarksTheLocalOne() throws Exception {
        SingleNoteActivity viewer = NoteViewTest.open(mMeta.getNoteId());
        // The change is pushed after the viewer is open, so the viewer starts from the local
        // version.
        changeOnServer();
        NoteViewTest.overflow(viewer, MENU_HISTORY);
        Intent intent = shadowOf(viewer).getNextStartedActivity();
        NoteDiffActivity history = Accounts.start(intent);
        final ListView list = findList(history.getWindow().getDecorView());
        StartTest.waitFor(() -> list.getAdapter() != null);
        // Two entries: the version pushed from another device and the one uploaded in setup.
        assertEquals(2, list.getAdapter().getCount());
        View newest = list.getAdapter().getView(0, null, list);
        View local = list.getAdapter().getView(1, null, list);
        assertTrue(((TextView) newest.findViewById(R.id.time)).getText().toString()
                .startsWith(String.format(history.getString(R.string.n_note_version), 2)));
        assertEquals(View.GONE, newest.findViewById(R.id.version_state).getVisibility());
        // Only the local version shows the version state mark.
        assertEquals(View.VISIBLE, local.findViewById(R.id.version_state).getVisibility());
    }

    @Test
    public void refreshShowsTheNewerVersionFromTheServer() throws Exception {
        final SingleNoteActivity viewer = NoteViewTest.open(mMeta.getNoteId());
        final WebView page = (WebView) viewer.findViewById(R.id.mode_normal);
        // Before refresh the page shows the body created in setup.
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Flour and water"));
        changeOnServer();
        NoteViewTest.overflow(viewer, MENU_REFRESH);
        // Waits until the viewer reloads its page with the text pushed from the other device.
        StartTest.waitFor(() -> shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Flour, water and salt"));
        // The stored version must rise above the one read in setup, so the refresh saved the
        // server's version and did not only show it.
        assertTrue(YNoteApplication.getInstance().getDataSource().getNoteMetaById(mMeta.getNoteId()).getVersion()
                > mMeta.getVersion());
    }

    /**
     * Depth-first search of the view tree: returns the root if it is a ListView, otherwise the
     * first ListView found among children in order, or null when there is none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
