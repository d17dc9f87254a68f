/*
 * Signs a fresh stub-server account in, saves a note with three paragraphs and syncs it, then
 * opens the note, shares it as a long image and checks the preview. Each test gets its own local
 * stub server in setUp, which tearDown stops. Accounts added with addAccount therefore live for
 * one test only. The test passes when LongImagePreviewActivity is started with an "image_url" file
 * whose decoded height is over 100 pixels.
 */
package com.youdao.note.noteslist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;

import com.youdao.note.StartTest;
import com.youdao.note.YNoteApplication;
import com.youdao.note.account.Accounts;
import com.youdao.note.activity2.LongImagePreviewActivity;
import com.youdao.note.activity2.MainActivity;
import com.youdao.note.activity2.SingleNoteActivity;
import com.youdao.note.data.Note;
import com.youdao.note.share.ThirdPartyShareDialogFragment;
import com.youdao.note.stubserver.StubServer;
import com.youdao.note.utils.note.YdocUtils;
import com.youdao.note.yz.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** Sharing a note as one long picture: the server draws it, the phone fetches and previews it. */
@RunWith(RobolectricTestRunner.class)
public class LongImageTest {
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
    public void longImageOfASyncedNoteOpensInThePreview() throws Exception {
        MainActivity main = StartTest.startToMain();
        mServer.addAccount("long", "secret");
        Accounts.signIn(main, "long", "secret");
        YNoteApplication app = YNoteApplication.getInstance();
        // The sync that sign-in starts must end before the note is added, so that the later
        // startSync(false) is the sync that uploads it.
        StartTest.waitFor(() -> !app.getSyncManager().isSyncing());
        Note note = new Note(false);
        note.getNoteMeta().setTitle("poem.note");
        note.getNoteMeta().setNoteBook(YdocUtils.getRootDirID());
        note.setBody("<p>first line</p><p>second line</p><p>third line</p>");
        assertTrue(app.getDataSource().insertOrUpdateNote(note));
        assertTrue(app.getSyncManager().startSync(false));
        // The note counts as uploaded only when no sync is running and its meta is no longer
        // dirty. The server draws the picture, so it must already hold the note.
        StartTest.waitFor(() -> !app.getSyncManager().isSyncing()
                && !app.getDataSource().getNoteMetaById(note.getNoteId()).isDirty());

        Intent intent = new Intent(app, SingleNoteActivity.class);
        intent.putExtra("noteid", note.getNoteId());
        SingleNoteActivity activity = Robolectric.buildActivity(SingleNoteActivity.class, intent).setup().get();
        shadowOf(activity).clickMenuItem(R.id.menu_share);
        // Runs the main thread's pending work so the share dialog fragment is added before it is
        // looked up by its class-name tag.
        shadowOf(Looper.getMainLooper()).idle();
        ThirdPartyShareDialogFragment dialog = (ThirdPartyShareDialogFragment) activity.getFragmentManager()
                .findFragmentByTag(ThirdPartyShareDialogFragment.class.getName());
        dialog.getDialog().findViewById(R.id.share_long_image).performClick();
        // The image arrives in the background, so this polls until an activity start is recorded.
        // The peek leaves the intent queued for getNextStartedActivity below.
        StartTest.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(LongImagePreviewActivity.class.getName(), preview.getComponent().getClassName());
        Uri image = preview.getParcelableExtra("image_url");
        assertNotNull(image);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile fills only outWidth and outHeight and builds no
        // bitmap. For example, 720x2400 passes, while 720x80 fails and reports its size in the
        // message.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(new File(image.getPath()).getPath(), bounds);
        assertTrue("a tall picture: " + bounds.outWidth + "x" + bounds.outHeight, bounds.outHeight > 100);
    }
}
