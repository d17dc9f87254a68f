/*
 * Opens TextNoteActivity with intents that arrive from outside the note list: the notification's
 * create action, another app's create request, and a plain text SEND. Each test then saves through
 * the TextNoteCreateTest helpers and finds the stored note by title in the notebook the intent
 * should lead to. The local server and main screen start before every test so the application and
 * its data source are ready.
 */
package com.youdao.note.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.youdao.note.StartTest;
import com.youdao.note.YNoteApplication;
import com.youdao.note.activity2.TextNoteActivity;
import com.youdao.note.data.NoteBook;
import com.youdao.note.data.NoteMeta;
import com.youdao.note.datasource.DataSource;
import com.youdao.note.stubserver.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The other actions that TextNoteFragment handles: from the notification, from a third-party app, SEND. */
@RunWith(RobolectricTestRunner.class)
public class TextNoteActionsTest {
    private StubServer mServer;

    @Before
    public void startServer() throws Exception {
        mServer = StartTest.startLocalServer();
        StartTest.startToMain();
    }

    @After
    public void stopServer() {
        StartTest.stop(mServer);
    }

    /**
     * setClass sends each action intent straight to TextNoteActivity; setup() runs it up to
     * resumed.
     */
    private static TextNoteActivity open(Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), TextNoteActivity.class);
        return Robolectric.buildActivity(TextNoteActivity.class, intent).setup().get();
    }

    @Test
    public void notificationCreatesNoteInDefaultNotebook() throws Exception {
        TextNoteActivity activity = open(new Intent("com.youdao.note.action.CREATE_TEXT_IN_NOTIFICATION"));
        // Types the given HTML and plain text and leaves the editor, which saves the note.
        TextNoteCreateTest.typeAndLeave(activity, "<p>Call mum</p>", "Call mum");
        String noteBook = YNoteApplication.getInstance().getMobileDefaultFolderId();
        // The note is expected in the mobile default notebook under the title Call.note.
        assertNotNull(TextNoteCreateTest.findByTitle(noteBook, "Call.note"));
    }

    @Test
    public void thirdPartyNoteGoesIntoTheAppsFolder() throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = "org.example.memo";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.nonLocalizedLabel = "Memo";
        // Installs a package with the label Memo so the app can look up the requesting app's name.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);

        // what YNoteEntryActivity hands on for a verified app's "create note" request
        Intent intent = new Intent("com.youdao.note.action.CREATE_CREATE_TEXT_FROM_THIRD_PARTY");
        intent.putExtra("ynote_openapi_userPackageName", "org.example.memo");
        intent.putExtra("ynote_openapi_userCode", "code");
        // The request gives the app's package, its user code and the notebook name Trips.
        intent.putExtra("ynote_openapi_noteBook", "Trips");
        TextNoteActivity activity = open(intent);
        TextNoteCreateTest.typeAndLeave(activity, "<p>Packing</p>", "Packing");

        DataSource dataSource = YNoteApplication.getInstance().getDataSource();
        // A folder under the external folder, titled with a prefix and the app label Memo, is
        // expected for the requesting app.
        NoteBook appFolder = dataSource.getNoteBookByTitle(YNoteApplication.getInstance().getExternalFolderId(), "来自Memo");
        assertNotNull("a folder for the app", appFolder);
        NoteBook trips = dataSource.getNoteBookByTitle(appFolder.getNoteBookId(), "Trips");
        // The requested notebook Trips must be created inside that app folder.
        assertNotNull("the notebook the app asked for, inside it", trips);
        NoteMeta meta = TextNoteCreateTest.findByTitle(trips.getNoteBookId(), "Packing.note");
        assertNotNull(meta);
        // The stored note carries the user code from the request as its SDK key.
        assertEquals("code", meta.getSDKKey());
    }

    @Test
    public void sendPutsSubjectAndTextIntoTheEditor() throws Exception {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, "Quote");
        intent.putExtra(Intent.EXTRA_TEXT, "Less is more");
        TextNoteActivity activity = open(intent);
        EditorPage page = new EditorPage(activity.getWindow().getDecorView());
        // After ready, the first message sent to the page is setContent with the shared text.
        page.call("ready", null);
        JSONObject message = page.lastMessage();
        assertEquals("setContent", message.getString("name"));
        assertTrue(message.toString(), message.getJSONObject("data").getString("content").contains("Less is more"));

        // Leaving with back makes the editor ask the page for its content; answering that request
        // saves the note.
        activity.onBackPressed();
        page.answerContent(page.lastMessage().getString("callbackId"), "<p>Less is more</p>", "Less is more");
        NoteMeta meta = TextNoteCreateTest.findByTitle(YNoteApplication.getInstance().getMobileDefaultFolderId(),
                "Quote.note");
        // The note is expected in the default notebook under the subject, Quote.note.
        assertNotNull("saved under the subject", meta);
    }
}
