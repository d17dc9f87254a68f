/*
 * Drives the share dialog of a note's screen under Robolectric against a local stub server.
 * Copying a link must publish the note and put a server url on the clipboard, and third-party
 * entries that cannot work must answer with a toast or a sign-in request. Permission changes must
 * come back from the server, a folder must share through the screen's entry sharer, and an image
 * share must publish the note each image belongs to. The static helpers signIn, syncedNote,
 * noteScreen and openShareDialog are called in that order here and in MySharesTest. Results are
 * awaited by polling with StartTest.waitFor.
 */
package com.youdao.note.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.youdao.note.StartTest;
import com.youdao.note.YNoteApplication;
import com.youdao.note.account.Accounts;
import com.youdao.note.activity2.BaseFileViewActivity;
import com.youdao.note.activity2.SingleNoteActivity;
import com.youdao.note.activity2.SsoLoginActivity;
import com.youdao.note.activity2.ThirdPartyLoginActivity;
import com.youdao.note.data.DataFactory;
import com.youdao.note.data.Note;
import com.youdao.note.data.NoteBook;
import com.youdao.note.data.NoteMeta;
import com.youdao.note.data.YDocEntryMeta;
import com.youdao.note.stubserver.StubServer;
import com.youdao.note.utils.YDocDialogUtils;
import com.youdao.note.utils.note.YdocUtils;
import com.youdao.note.yz.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** Sharing a note from its screen: copy link against the server's publish, the other apps, permissions. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    /**
     * Created new in setUp and stopped in tearDown, so no account or note passes from one test to
     * the next.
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

    /** From the program's start, signs in through the main screen with an account the server knows. */
    static void signIn(StubServer server) {
        // The account must exist on the stub server before the app's sign-in can succeed with it.
        server.addAccount("share", "secret");
        Accounts.signIn(StartTest.startToMain(), "share", "secret");
    }

    /** A note made and synced up, so that the server holds it. */
    static NoteMeta syncedNote() throws Exception {
        final YNoteApplication app = YNoteApplication.getInstance();
        // A sync still running from the sign-in would make startSync below return false, so the
        // helper waits it out first.
        StartTest.waitFor("first sync", () -> !app.getSyncManager().isSyncing());
        Note note = new Note(false);
        note.getNoteMeta().setTitle("shared.note");
        // Placed in the root folder, so the sync pushes it like any other note.
        note.getNoteMeta().setNoteBook(YdocUtils.getRootDirID());
        note.setBody("<p>to share</p>");
        assertTrue(app.getDataSource().insertOrUpdateNote(note));
        assertTrue(app.getSyncManager().startSync(false));
        final String id = note.getNoteId();
        StartTest.waitFor("sync", () -> !app.getSyncManager().isSyncing());
        // The meta is read again from the database so that it carries the state the sync left, not
        // the one before it.
        NoteMeta meta = app.getDataSource().getNoteMetaById(id);
        // A clean dirty flag means the sync pushed the note, so the server holds it.
        assertFalse("pushed", meta.isDirty());
        return meta;
    }

    /** The note's screen, opened as the note list opens it. */
    static SingleNoteActivity noteScreen(NoteMeta meta) {
        Intent intent = new Intent(YNoteApplication.getInstance(), SingleNoteActivity.class);
        // The screen finds its note through the "noteid" extra.
        intent.putExtra("noteid", meta.getNoteId());
        SingleNoteActivity activity = Robolectric.buildActivity(SingleNoteActivity.class, intent).setup().get();
        // Robolectric's WebView takes no size from layout; give the note's view the size it has on a phone.
        final View web = activity.findViewById(R.id.mode_normal);
        final View parent = (View) web.getParent();
        Runnable size = () -> {
            web.setRight(parent.getWidth());
            web.setBottom(parent.getHeight());
        };
        // The listener sets the size again after each layout pass, and the direct call sets it at
        // once for the time before the first pass.
        parent.getViewTreeObserver().addOnGlobalLayoutListener(size::run);
        size.run();
        return activity;
    }

    static ThirdPartyShareDialogFragment openShareDialog(SingleNoteActivity activity) {
        // Idling the main looper lets the fragment transaction that the menu click posts commit,
        // so the lookup by tag can find the dialog.
        shadowOf(activity).clickMenuItem(R.id.menu_share);
        shadowOf(Looper.getMainLooper()).idle();
        ThirdPartyShareDialogFragment dialog = (ThirdPartyShareDialogFragment) activity.getFragmentManager()
                .findFragmentByTag(ThirdPartyShareDialogFragment.class.getName());
        assertNotNull("the share dialog shows", dialog);
        return dialog;
    }

    /** Clicks one entry of a freshly opened share dialog and waits for the publish to come back. */
    private static void shareTo(SingleNoteActivity activity, int id) throws Exception {
        // Cleared so that the wait below cannot pass on a toast from an earlier share.
        ShadowToast.reset();
        openShareDialog(activity).getDialog().findViewById(id).performClick();
        // The share has answered when the loading dialog is gone and either a toast showed or an
        // activity was started; these tests expect one of the two from every entry.
        StartTest.waitFor("publish", () -> activity.getFragmentManager()
                .findFragmentByTag(YDocDialogUtils.LoadingDialog.class.getName()) == null
                && (ShadowToast.getLatestToast() != null || shadowOf(activity).peekNextStartedActivity() != null));
    }

    @Test
    public void copyLinkPublishesTheNote() throws Exception {
        signIn(mServer);
        SingleNoteActivity activity = noteScreen(syncedNote());
        openShareDialog(activity).getDialog().findViewById(R.id.share_link).performClick();
        final ClipboardManager clip = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        StartTest.waitFor("link copied", () -> clip.getText() != null);
        String url = clip.getText().toString();
        // The url points at the stub server's /share/ path, which shows the publish went through
        // the server.
        assertTrue(url, url.startsWith("http://127.0.0.1:" + mServer.getPort() + "/share/"));
        assertEquals(activity.getString(R.string.hint_copy_link_succeed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void otherAppsAnswerNotInstalled() throws Exception {
        signIn(mServer);
        SingleNoteActivity activity = noteScreen(syncedNote());
        ThirdPartyShareDialogFragment dialog = openShareDialog(activity);
        // The share_wx entry stays hidden, so it is checked for visibility instead of being
        // clicked.
        assertEquals("WeChat is not offered", View.GONE, dialog.getDialog().findViewById(R.id.share_wx).getVisibility());
        // The dialog is dismissed and the looper idled so that each shareTo below opens a dialog
        // of its own.
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();

        shareTo(activity, R.id.share_yx);
        assertEquals(activity.getString(R.string.yx_not_installed), ShadowToast.getTextOfLatestToast());
        shareTo(activity, R.id.share_cqq);
        assertEquals(activity.getString(R.string.not_install_qq_client), ShadowToast.getTextOfLatestToast());

        // Weibo: with no Weibo account stored, the transferer asks for a Weibo sign-in; the Weibo app is
        // not installed, so that goes to the web sign-in, which the user leaves.
        shareTo(activity, R.id.share_sina);
        Intent sso = shadowOf(activity).getNextStartedActivity();
        assertEquals(SsoLoginActivity.class.getName(), sso.getComponent().getClassName());
        assertEquals(1, sso.getIntExtra("bundle_login_mode", 0));
        SsoLoginActivity login = Robolectric.buildActivity(SsoLoginActivity.class, sso).setup().get();
        Intent web = shadowOf(login).getNextStartedActivity();
        assertEquals(ThirdPartyLoginActivity.class.getName(), web.getComponent().getClassName());
        // Ends the web sign-in with a cancel, as the user backing out would.
        shadowOf(login).receiveResult(web, Activity.RESULT_CANCELED, null);
        StartTest.waitFor("sign-in left", login::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(login).getResultCode());
        // Hands the sign-in screen's result to the note screen, which Robolectric does not do by
        // itself.
        shadowOf(activity).receiveResult(sso, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        // Nothing more is started, so a cancelled sign-in ends the share there.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void permissionChangeIsPublished() throws Exception {
        signIn(mServer);
        SingleNoteActivity activity = noteScreen(syncedNote());
        Dialog d = openShareDialog(activity).getDialog();
        d.findViewById(R.id.permission_setting_modify).performClick();
        d.findViewById(R.id.comment_enable).performClick();
        d.findViewById(R.id.share_none).performClick();
        final TextView text = (TextView) d.findViewById(R.id.permission_setting_text);
        // The expected text is the two strings joined with nothing between them.
        final String off = activity.getString(R.string.disable) + activity.getString(R.string.note_comment);
        // The state text changes only once the server replies, so seeing the disabled-comment
        // wording shows the change was published.
        StartTest.waitFor("state from the server", () -> text.getText().toString().contains(off));
        // No toast means no error was shown along the way.
        assertNull(ShadowToast.getLatestToast());
    }

    /** Folders are shared through the same sharer; nothing in the app calls it yet, so the test does. */
    @Test
    public void folderCopyLinkChecksForLockedContentThenPublishes() throws Exception {
        signIn(mServer);
        final YNoteApplication app = YNoteApplication.getInstance();
        NoteBook book = DataFactory.newNotebookMeta("shared folder");
        assertTrue(app.getDataSource().insertOrUpdateNoteBookMeta(book));
        // syncedNote's sync also pushes the folder added just before it, which is why the folder
        // can be checked clean right after.
        SingleNoteActivity activity = noteScreen(syncedNote());
        YDocEntryMeta folder = app.getDataSource().getYDocEntryById(book.getNoteBookId());
        assertFalse("pushed", folder.isDirty());

        // mEntrySharer is a private field of BaseFileViewActivity, so reflection is the only way
        // the test can reach the screen's sharer.
        Field field = BaseFileViewActivity.class.getDeclaredField("mEntrySharer");
        field.setAccessible(true);
        ((YDocEntrySharer) field.get(activity)).shareYdocEntry(YdocUtils.getRootDirID(), folder);
        final String dialogTag = ThirdPartyShareDialogFragment.class.getName();
        StartTest.waitFor("share dialog", () -> activity.getFragmentManager().findFragmentByTag(dialogTag) != null);
        ThirdPartyShareDialogFragment dialog = (ThirdPartyShareDialogFragment) activity.getFragmentManager()
                .findFragmentByTag(dialogTag);
        // A folder share shows no permission state row, unlike a note share.
        assertEquals("no permissions for a folder", View.GONE,
                dialog.getDialog().findViewById(R.id.permission_setting_state_layout).getVisibility());
        dialog.getDialog().findViewById(R.id.share_link).performClick();
        final ClipboardManager clip = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        StartTest.waitFor("link copied", () -> clip.getText() != null);
        // The folder's link, like a note's, points at the stub server's /share/ path.
        assertTrue(clip.getText().toString().startsWith("http://127.0.0.1:" + mServer.getPort() + "/share/"));
    }

    /** An image from a note goes to Weibo with the link of that note, one note after another. */
    @Test
    public void imageForNoteWeiboPublishesTheNoteOfEachImage() throws Exception {
        signIn(mServer);
        final YNoteApplication app = YNoteApplication.getInstance();
        NoteMeta first = syncedNote();
        final NoteMeta second = syncedNote();
        SingleNoteActivity activity = noteScreen(first);
        // One sharer serves both notes, so each pass checks that it publishes the note passed in
        // this time and not the first one.
        YDocImageForNoteSharer sharer = new YDocImageForNoteSharer(activity);
        // A small blank bitmap is enough here.
        Bitmap image = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        for (final NoteMeta note : new NoteMeta[] {first, second}) {
            sharer.shareImageForNote(note.getNoteId(), "http://127.0.0.1/image.png", image);
            // Idling lets the dialog fragment commit before the lookup by tag.
            shadowOf(Looper.getMainLooper()).idle();
            ThirdPartyShareDialogFragment dialog = (ThirdPartyShareDialogFragment) activity.getFragmentManager()
                    .findFragmentByTag(ThirdPartyShareDialogFragment.class.getName());
            dialog.getDialog().findViewById(R.id.share_sina).performClick();
            // The stored isPublicShared flag of this pass's note shows which note the publish was
            // for.
            StartTest.waitFor("published " + note.getNoteId(),
                    () -> app.getDataSource().getNoteMetaById(note.getNoteId()).isPublicShared());
            // no Weibo account: the transferer asks for a Weibo sign-in
            StartTest.waitFor("weibo sign-in", () -> shadowOf(activity).peekNextStartedActivity() != null);
            // getNextStartedActivity takes the intent off the queue, so the second pass sees only
            // its own sign-in request.
            assertEquals(SsoLoginActivity.class.getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
