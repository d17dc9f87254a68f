/*
 * Feeds ActionSendActivity and ThirdPartyNoteSavingActivity the kinds of intents other apps send,
 * then checks where the content lands. Each test starts a stub server and reaches the main screen
 * first, and signs in through accounts added to that server. send builds a text/plain intent, file
 * writes real files to external storage for stream shares, and diaryNote installs a fake sending
 * app and packs a note into the openapi extras. Results are read back through the DataSource:
 * saved looks in the mobile default folder by title, count counts names there, and find walks
 * every folder from the root. Server-side saves are confirmed by waiting for a sync to bring the
 * note down.
 */
package com.youdao.note.noteslist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.youdao.note.StartTest;
import com.youdao.note.YNoteApplication;
import com.youdao.note.account.Accounts;
import com.youdao.note.activity2.ActionSendActivity;
import com.youdao.note.activity2.LoginActivity;
import com.youdao.note.activity2.MainActivity;
import com.youdao.note.activity2.TextNoteActivity;
import com.youdao.note.data.YDocEntryMeta;
import com.youdao.note.datasource.DataSource;
import com.youdao.note.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** Sharing into the app from other apps: text, files, images, browser links, and a second share. */
@RunWith(RobolectricTestRunner.class)
public class ActionSendTest {
    /**
     * Also used to add the accounts that tests sign in with.
     */
    private StubServer mServer;
    /**
     * Sign-in and logout run on this screen, and diaryNote installs its package through this
     * screen's PackageManager.
     */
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
     * Looks only in the mobile default folder, by exact title; tests assert null on it when
     * nothing should have been saved.
     */
    static YDocEntryMeta saved(String title) {
        YNoteApplication app = YNoteApplication.getInstance();
        return app.getDataSource().getYDocEntryByTitle(app.getMobileDefaultFolderId(), title);
    }

    /**
     * The target class is set explicitly, so the action only selects a behaviour inside
     * ActionSendActivity; a null action is passed below to test an intent with no action.
     */
    static Intent send(String action, String text) {
        Intent intent = new Intent(YNoteApplication.getInstance(), ActionSendActivity.class);
        intent.setAction(action);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        return intent;
    }

    /**
     * Writes content as UTF-8 into external storage under name, replacing any earlier file of that
     * name; try-with-resources closes the stream before the file is shared.
     */
    static File file(String name, String content) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes("UTF-8"));
        }
        return file;
    }

    @Test
    public void plainNoteKeepsTheWholeShortTextAsTitle() {
        // A CREATE_PLAIN_NOTE share saves without opening an editor, and the activity finishes
        // itself once it is done.
        ActionSendActivity send = Robolectric.buildActivity(ActionSendActivity.class,
                send("com.youdao.note.action.CREATE_PLAIN_NOTE", "hello")).setup().get();
        StartTest.waitFor(send::isFinishing);
        assertNotNull(saved("hello.note"));
        // Guards against the title losing its last character: "hello" must stay whole, not become
        // "hell".
        assertNull(saved("hell.note"));
    }

    @Test
    public void sharedTextOpensTheTextNoteEditor() {
        ActionSendActivity send = Robolectric.buildActivity(ActionSendActivity.class,
                send(Intent.ACTION_SEND, "some words to keep")).setup().get();
        // A text ACTION_SEND hands over to TextNoteActivity with the same action and text; the
        // IS_BROWSE_INTENT lookup defaults to true, so the assert proves the flag was set to false
        // explicitly.
        Intent editor = shadowOf(send).getNextStartedActivity();
        assertEquals(TextNoteActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(Intent.ACTION_SEND, editor.getAction());
        assertEquals("some words to keep", editor.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(false, editor.getBooleanExtra("IS_BROWSE_INTENT", true));
        assertTrue(send.isFinishing());
    }

    // another app sends text with no action set: the text editor opens with it, as for a plain share
    @Test
    public void textSentWithoutActionOpensTheTextNoteEditor() {
        // Clearing both the action and the type leaves EXTRA_TEXT as the only content.
        Intent intent = send(null, "words without an action");
        intent.setType(null);
        ActionSendActivity send = Robolectric.buildActivity(ActionSendActivity.class, intent).setup().get();
        Intent editor = shadowOf(send).getNextStartedActivity();
        assertEquals(TextNoteActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals("words without an action", editor.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(send.isFinishing());
    }

    @Test
    public void newShareToTheRunningScreenSavesTheNewText() {
        // The controller is kept so that a second intent reaches the same running instance through
        // newIntent.
        ActivityController<ActionSendActivity> controller = Robolectric.buildActivity(ActionSendActivity.class,
                send("com.youdao.note.action.CREATE_PLAIN_NOTE", "first")).setup();
        StartTest.waitFor(() -> saved("first.note") != null);
        controller.newIntent(send("com.youdao.note.action.CREATE_PLAIN_NOTE", "second"));
        StartTest.waitFor(() -> saved("second.note") != null);
        // "first" is saved once only
        DataSource data = YNoteApplication.getInstance().getDataSource();
        // A count of 1 shows the second intent was handled as new text, not as a repeat of the
        // first.
        assertEquals(1, count(data, "first.note"));
    }

    /**
     * Counts entries named title among at most 1000 entries of the mobile default folder; each
     * duplicate adds one.
     */
    static int count(DataSource data, String title) {
        int n = 0;
        for (YDocEntryMeta meta : YDocEntryMeta.fillListFromCursor(data.getYDocEntriesByParentId(
                YNoteApplication.getInstance().getMobileDefaultFolderId(), 1000), new ArrayList<YDocEntryMeta>())) {
            if (title.equals(meta.getName())) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void sharedFileIsStoredAsAnEntry() throws Exception {
        // Only EXTRA_STREAM carries content here, as a file URI; the entry is expected under the
        // file's own name.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setClass(YNoteApplication.getInstance(), ActionSendActivity.class);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file("report.txt", "numbers")));
        ActionSendActivity send = Robolectric.buildActivity(ActionSendActivity.class, intent).setup().get();
        StartTest.waitFor(send::isFinishing);
        assertNotNull(find("report.txt"));
    }

    @Test
    public void severalImagesAreStoredEach() throws Exception {
        ArrayList<Uri> uris = new ArrayList<Uri>();
        uris.add(Uri.fromFile(file("a.jpg", "jpeg a")));
        uris.add(Uri.fromFile(file("b.jpg", "jpeg b")));
        // SEND_MULTIPLE carries a list of URIs in EXTRA_STREAM; each file is expected to become
        // its own entry.
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setClass(YNoteApplication.getInstance(), ActionSendActivity.class);
        intent.setType("image/*");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        ActionSendActivity send = Robolectric.buildActivity(ActionSendActivity.class, intent).setup().get();
        StartTest.waitFor(send::isFinishing);
        assertNotNull(find("a.jpg"));
        assertNotNull(find("b.jpg"));
    }

    /** An entry of the given name anywhere. */
    static YDocEntryMeta find(String name) {
        DataSource data = YNoteApplication.getInstance().getDataSource();
        List<String> folders = new ArrayList<String>();
        folders.add(com.youdao.note.utils.note.YdocUtils.getRootDirID());
        // Breadth-first walk: the list grows while it is read, so subfolders found at one level
        // are visited later, and the loop ends when a pass adds nothing new.
        for (int i = 0; i < folders.size(); i++) {
            for (YDocEntryMeta folder : YDocEntryMeta.fillListFromCursor(data.getYdocFolderEntriesByParentId(
                    new String[] {folders.get(i)}), new ArrayList<YDocEntryMeta>())) {
                folders.add(folder.getEntryId());
            }
        }
        // One search runs across every collected folder id; the results are filtered to exact
        // names, and the first match is returned, or null.
        for (YDocEntryMeta meta : YDocEntryMeta.fillListFromCursor(data.getYDocSearchEntriesByParentId(name,
                folders.toArray(new String[0])), new ArrayList<YDocEntryMeta>())) {
            if (name.equals(meta.getName())) {
                return meta;
            }
        }
        return null;
    }

    @Test
    public void browserLinkIsClippedOnTheServerWhenSignedIn() throws Exception {
        // The account is created on the stub server before signing in through the main screen.
        mServer.addAccount("clip", "secret");
        Accounts.signIn(mMain, "clip", "secret");
        // The text holds words, a link and a trailing "shared from" tag; the note is expected to
        // come down later titled "A.note".
        String text = "A page http://example.org/a (shared from UC浏览器)";
        ActionSendActivity send = Robolectric.buildActivity(ActionSendActivity.class,
                send(Intent.ACTION_SEND, text)).setup().get();
        StartTest.waitFor(send::isFinishing);
        // Success is signalled by the webclipping_save_succeed toast.
        assertEquals(send.getString(com.youdao.note.yz.R.string.webclipping_save_succeed),
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // the server holds the clip: the next sync brings it down
        YNoteApplication app = YNoteApplication.getInstance();
        // Waits for any running sync to end, so that startSync(false) can be asserted to start a
        // new one, which pulls the clip down.
        StartTest.waitFor(() -> !app.getSyncManager().isSyncing());
        assertTrue(app.getSyncManager().startSync(false));
        StartTest.waitFor(() -> find("A.note") != null);
    }

    @Test
    public void signedOutUserSignsInFirst() throws Exception {
        mServer.addAccount("out", "secret");
        Accounts.signIn(mMain, "out", "secret");
        // logs out on the account screen
        mMain.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(android.R.id.home));
        Accounts.start(shadowOf(mMain).getNextStartedActivity()).findViewById(com.youdao.note.yz.R.id.logout)
                .performClick();
        ActionSendActivity send = Robolectric.buildActivity(ActionSendActivity.class,
                send("com.youdao.note.action.CREATE_PLAIN_NOTE", "later")).setup().get();
        // When signed out, a plain-note share first starts LoginActivity.
        Intent login = shadowOf(send).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertNull("nothing saved before signing in", saved("later.note"));
    }

    @Test
    public void savedWebLinkGoesToTheServerWhenSignedIn() throws Exception {
        mServer.addAccount("web", "secret");
        Accounts.signIn(mMain, "web", "secret");
        ActionSendActivity send = Robolectric.buildActivity(ActionSendActivity.class,
                send("com.youdao.note.action.SAVE_WEB", "http://example.org/page")).setup().get();
        StartTest.waitFor(send::isFinishing);
        // the server keeps the page, so nothing is saved locally
        assertNull(find("http://example.org/page.note"));
        YNoteApplication app = YNoteApplication.getInstance();
        // Same wait-then-sync as the clipping test; the entry's title is the whole URL plus
        // ".note".
        StartTest.waitFor(() -> !app.getSyncManager().isSyncing());
        assertTrue(app.getSyncManager().startSync(false));
        StartTest.waitFor(() -> find("http://example.org/page.note") != null);
    }

    @Test
    public void savedWebLinkIsKeptLocallyWhenSignedOut() {
        ActionSendActivity send = Robolectric.buildActivity(ActionSendActivity.class,
                send("com.youdao.note.action.SAVE_WEB", "http://example.org/page")).setup().get();
        StartTest.waitFor(send::isFinishing);
        // When signed out, the same SAVE_WEB intent is saved at once in the mobile default folder,
        // titled by the URL plus ".note".
        assertNotNull(saved("http://example.org/page.note"));
    }

    @Test
    public void thirdPartyNoteIsSavedIntoTheAppsFolder() throws Exception {
        // With an object count of 1, the note carries only the text object.
        Intent intent = diaryNote(1);
        android.app.Activity saving = Robolectric.buildActivity(
                com.youdao.note.activity2.ThirdPartyNoteSavingActivity.class, intent).setup().get();
        StartTest.waitFor(() -> find("Monday.note") != null);
        YDocEntryMeta note = find("Monday.note");
        // The note is found anywhere; its parent folder must carry the sending app's label
        // "Diary".
        YDocEntryMeta folder = YNoteApplication.getInstance().getDataSource().getYDocEntryById(note.getParentId());
        assertTrue(folder.getName(), folder.getName().contains("Diary"));
        // The body is read through the note meta looked up by the entry's id.
        String body = YNoteApplication.getInstance().getDataSource().getNote(
                YNoteApplication.getInstance().getDataSource().getNoteMetaById(note.getEntryId())).getBody();
        assertTrue(body, body.contains("rain all day"));
        // Finishing is checked last, after the save has been verified.
        StartTest.waitFor(saving::isFinishing);
    }

    // another app sends a note whose attached file is gone: no note is saved without it
    @Test
    public void thirdPartyNoteWithAMissingAttachmentIsNotSaved() throws Exception {
        // An object count of 2 makes the saver expect ynote_openapi_object_1, which is filled
        // below as type 4 with a path to a file that is never written.
        Intent intent = diaryNote(2);
        android.os.Bundle attachment = new android.os.Bundle();
        attachment.putInt("type", 4);
        attachment.putString("path", new File(Environment.getExternalStorageDirectory(), "gone.txt").getPath());
        intent.putExtra("ynote_openapi_object_1", attachment);
        Robolectric.buildActivity(com.youdao.note.activity2.ThirdPartyNoteSavingActivity.class, intent).setup();
        // With no finish to wait for, the test lets UserSteps.run(3000) pass and then checks that
        // no note appeared.
        com.youdao.note.UserSteps.run(3000);
        assertNull(find("Monday.note"));
    }

    /**
     * The intent that YNoteEntryActivity hands on for a send-note request from an installed app
     * "Diary": a note "Monday" of objectCount objects, the first the text "rain all day".
     */
    private Intent diaryNote(int objectCount) {
        // The sender must appear installed: the shadow package manager gets a package labelled
        // "Diary", the label the target folder is checked against.
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = "com.example.diary";
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.nonLocalizedLabel = "Diary";
        shadowOf(mMain.getPackageManager()).installPackage(info);
        Intent intent = new Intent(mMain, com.youdao.note.activity2.ThirdPartyNoteSavingActivity.class);
        // The extras use the openapi keys: package name, user code, title, object count, and
        // numbered object bundles, where object 0 is a type 1 text.
        intent.setAction("com.youdao.note.openapi.THIRD_PARTY_SEND_NOTE");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("ynote_openapi_userPackageName", "com.example.diary");
        intent.putExtra("ynote_openapi_userCode", "key1");
        intent.putExtra("ynote_openapi_title", "Monday");
        intent.putExtra("ynote_openapi_objectCount", objectCount);
        android.os.Bundle text = new android.os.Bundle();
        text.putInt("type", 1);
        text.putString("text", "rain all day");
        intent.putExtra("ynote_openapi_object_0", text);
        intent.putExtra("shouldPutOnTop", false);
        return intent;
    }
}
