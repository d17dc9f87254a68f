/*
 * Tests YDocSearchActivity in the root directory. search builds the activity with a "directory"
 * extra, types the keyword, waits, and returns the items' toString values sorted. The first test
 * checks name matching while signed out. The second signs in, syncs a note to the server, finds it
 * by a word in its body, then drops the network and expects no hits.
 */
package com.youdao.note.noteslist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.youdao.note.StartTest;
import com.youdao.note.UserSteps;
import com.youdao.note.YNoteApplication;
import com.youdao.note.account.Accounts;
import com.youdao.note.activity2.MainActivity;
import com.youdao.note.activity2.YDocSearchActivity;
import com.youdao.note.data.Note;
import com.youdao.note.stubserver.StubServer;
import com.youdao.note.utils.note.YdocUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Searching from the widget's search button: local names, and the server's hits when online. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    private StubServer mServer;
    private MainActivity mMain;

    @Before
    public void setUp() throws Exception {
        mServer = StartTest.startLocalServer();
        mMain = StartTest.startToMain();
    }

    @After
    public void tearDown() {
        StartTest.stop(mServer);
    }

    /**
     * Returns the generated note id so a test can change the meta afterwards.
     */
    static String note(String title, String body) throws Exception {
        Note note = new Note(false);
        note.getNoteMeta().setTitle(title);
        note.getNoteMeta().setNoteBook(YdocUtils.getRootDirID());
        note.setBody(body);
        assertTrue(YNoteApplication.getInstance().getDataSource().insertOrUpdateNote(note));
        return note.getNoteId();
    }

    /** Types the keyword into the search screen that the widget opens, and reads the hits. */
    static List<String> search(String keyword) {
        Intent intent = new Intent(YNoteApplication.getInstance(), YDocSearchActivity.class);
        intent.putExtra("directory", YdocUtils.getRootDirID());
        YDocSearchActivity activity = Robolectric.buildActivity(YDocSearchActivity.class, intent).setup().get();
        UserSteps.find(activity.getWindow().getDecorView(), EditText.class).setText(keyword);
        // Gives the search started by the text change time to fill the list before it is read.
        UserSteps.run(1500);
        ListAdapter adapter = UserSteps.find(activity.getWindow().getDecorView(), ListView.class).getAdapter();
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Items are read through toString, so they must print as their names. Sorting makes
            // the comparison independent of order.
            names.add(adapter.getItem(i).toString());
        }
        Collections.sort(names);
        return names;
    }

    @Test
    public void localSearchFindsNamesButNoEncryptedNote() throws Exception {
        note("holiday plan.note", "<p>sea</p>");
        note("holiday costs.note", "<p>money</p>");
        note("work.note", "<p>holiday rota</p>");
        // This note's name matches "holiday", but once it is flagged encrypted and saved again it
        // must not be listed.
        String secret = note("holiday secret.note", "<p>x</p>");
        com.youdao.note.data.NoteMeta meta = YNoteApplication.getInstance().getDataSource().getNoteMetaById(secret);
        meta.setEncrypted(true);
        YNoteApplication.getInstance().getDataSource().insertOrUpdateNoteMeta(meta);
        // not signed in: the server is not asked, so the body's "holiday" is not found
        assertEquals(Arrays.asList("holiday costs.note", "holiday plan.note"), search("holiday"));
    }

    @Test
    public void serverFindsTheBodyWhenOnline() throws Exception {
        mServer.addAccount("finder", "secret");
        Accounts.signIn(mMain, "finder", "secret");
        YNoteApplication app = YNoteApplication.getInstance();
        StartTest.waitFor(() -> !app.getSyncManager().isSyncing());
        String id = note("memo.note", "<p>the needle is here</p>");
        assertTrue(app.getSyncManager().startSync(false));
        // The note must reach the server before a server search can match its body.
        StartTest.waitFor(() -> !app.getSyncManager().isSyncing()
                && !app.getDataSource().getNoteMetaById(id).isDirty());
        assertEquals(Arrays.asList("memo.note"), search("needle"));

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes isNetworkAvailable false. The same search then finds
        // nothing, because "needle" appears in no note name.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertFalse(app.isNetworkAvailable());
        assertEquals(Collections.emptyList(), search("needle"));
    }
}
