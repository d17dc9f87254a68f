/*
 * End-to-end test of sharing a file: another app sends in a file, the file is synced up, then its
 * link is shared and opened. After signing in, the test feeds a send intent to the receiving
 * screen, waits for the entry, syncs until it is no longer dirty, and then reaches a note screen's
 * entry sharer through reflection. It copies the link from the share dialog and reads the file
 * back through that link over HTTP from the local server.
 */
package com.youdao.note.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import com.youdao.note.StartTest;
import com.youdao.note.YNoteApplication;
import com.youdao.note.activity2.ActionSendActivity;
import com.youdao.note.activity2.BaseFileViewActivity;
import com.youdao.note.activity2.SingleNoteActivity;
import com.youdao.note.data.YDocEntryMeta;
import com.youdao.note.stubserver.StubServer;
import com.youdao.note.yz.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;

/**
 * A file that another app sends in, synced up, then shared by link. Nothing in the app offers file sharing
 * yet (as for folders in ShareTest), so the test hands the entry to a screen's sharer.
 */
@RunWith(RobolectricTestRunner.class)
public class FileShareTest {
    /**
     * Server for the current test; the copied link must point to its port.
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

    @Test
    public void fileCopyLinkPublishesTheFile() throws Exception {
        // Signs in against this server, which starts a first sync.
        ShareTest.signIn(mServer);
        final YNoteApplication app = YNoteApplication.getInstance();
        StartTest.waitFor("first sync", () -> !app.getSyncManager().isSyncing());
        // Written to external storage and sent by file URI, as another app would send it.
        File file = new File(Environment.getExternalStorageDirectory(), "report.txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("numbers".getBytes("UTF-8"));
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setClass(app, ActionSendActivity.class);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        ActionSendActivity activity = Robolectric.buildActivity(ActionSendActivity.class, send).setup().get();
        // The receiving screen finishes once it has stored the file.
        StartTest.waitFor("file stored", activity::isFinishing);
        final String folderId = app.getMobileDefaultFolderId();
        StartTest.waitFor("file entry", () -> app.getDataSource().getYDocEntryByTitle(folderId, "report.txt") != null);
        // Any sync running after the store is waited out, so the sync started next is the one
        // checked.
        StartTest.waitFor("sync", () -> !app.getSyncManager().isSyncing());
        assertTrue(app.getSyncManager().startSync(false));
        // The entry counts as pushed once no sync runs and it is no longer dirty.
        StartTest.waitFor("file pushed", () -> !app.getSyncManager().isSyncing()
                && !app.getDataSource().getYDocEntryByTitle(folderId, "report.txt").isDirty());
        YDocEntryMeta entry = app.getDataSource().getYDocEntryByTitle(folderId, "report.txt");
        // The shared entry is a file, not a folder.
        assertFalse(entry.isDirectory());

        SingleNoteActivity screen = ShareTest.noteScreen(ShareTest.syncedNote());
        // The field is declared on BaseFileViewActivity, so it is looked up there and opened for
        // access before it is read from the note screen.
        Field field = BaseFileViewActivity.class.getDeclaredField("mEntrySharer");
        field.setAccessible(true);
        ((YDocEntrySharer) field.get(screen)).shareYdocEntry(entry.getParentId(), entry);
        final String dialogTag = ThirdPartyShareDialogFragment.class.getName();
        // The dialog is added under its class's full name.
        StartTest.waitFor("share dialog", () -> screen.getFragmentManager().findFragmentByTag(dialogTag) != null);
        ThirdPartyShareDialogFragment dialog = (ThirdPartyShareDialogFragment) screen.getFragmentManager()
                .findFragmentByTag(dialogTag);
        // The permission settings row shows for a file.
        assertEquals("permissions for a file", View.VISIBLE,
                dialog.getDialog().findViewById(R.id.permission_setting_state_layout).getVisibility());
        dialog.getDialog().findViewById(R.id.share_link).performClick();
        final ClipboardManager clip = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        StartTest.waitFor("link copied", () -> clip.getText() != null);
        String url = clip.getText().toString();
        // The link points to this server's share path.
        assertTrue(url, url.startsWith("http://127.0.0.1:" + mServer.getPort() + "/share/"));
        // the link opens the uploaded file
        try (InputStream in = new URL(url).openStream()) {
            // The bytes read back through the link match those written into the file.
            assertEquals("numbers", new String(in.readAllBytes(), "UTF-8"));
        }
    }
}
