/*
 * Drives the rich note editor the way a user reaches it: each test stores a note, opens it in the
 * viewer, taps edit, and builds the editor from the intent the viewer started for a result. The
 * editor's window is wrapped in EditorPage, which stands in for the web page inside it. Tests tap
 * bar buttons, read the last message the editor sent to that page, and answer its getContent
 * request to make it save. They then check the stored note through the data source. The setup
 * fields below are shared by every test and refreshed before each one.
 */
package com.youdao.note.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.youdao.note.StartTest;
import com.youdao.note.YNoteApplication;
import com.youdao.note.activity2.EditNoteActivity;
import com.youdao.note.activity2.SingleNoteActivity;
import com.youdao.note.activity2.resource.ImageNoteActivity;
import com.youdao.note.data.DataFactory;
import com.youdao.note.data.NoteBook;
import com.youdao.note.data.NoteMeta;
import com.youdao.note.datasource.DataSource;
import com.youdao.note.stubserver.StubServer;
import com.youdao.note.yz.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Editing a stored note in the rich editor, from the viewer's edit button, with the editor's bars. */
@RunWith(RobolectricTestRunner.class)
public class NoteEditTest {
    /**
     * Local server started before each test and stopped after it.
     */
    private StubServer mServer;
    /**
     * Meta of the note created for each test; its id is how the stored copy is read back after
     * saving.
     */
    private NoteMeta mMeta;
    private EditNoteActivity mEditor;
    private EditorPage mPage;
    /**
     * Viewer that launched the editor, kept so the editor's result can be handed back to it.
     */
    private SingleNoteActivity mViewer;
    /**
     * Intent the viewer started for a result, kept because receiveResult matches the returned
     * result to this request.
     */
    private Intent mEdit;

    @Before
    public void start() throws Exception {
        mServer = StartTest.startLocalServer();
        StartTest.startToMain();
        mMeta = NoteViewTest.newNote("Recipe.note", "<p>Flour and water</p>");
        // The viewer must be open and idle before its edit button is found and clicked.
        SingleNoteActivity viewer = mViewer = NoteViewTest.open(mMeta.getNoteId());
        viewer.findViewById(R.id.menu_edit).performClick();
        // Lets the click's posted work run so the viewer has actually started the editor before
        // the started intent is read.
        ShadowLooper.idleMainLooper();
        Intent edit = mEdit = shadowOf(viewer).getNextStartedActivityForResult().intent;
        // The viewer must ask for EditNoteActivity with ACTION_EDIT; anything else fails setup for
        // every test.
        assertEquals(EditNoteActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        // setup() runs the editor through create, start and resume, so its views exist when the
        // tests look them up.
        mEditor = Robolectric.buildActivity(EditNoteActivity.class, edit).setup().get();
        mPage = new EditorPage(mEditor.getWindow().getDecorView());
        // Plays the page saying it is ready; the first message the editor then sends is
        // setContent, which the bold test checks.
        mPage.call("ready", null);
    }

    @After
    public void stopServer() {
        StartTest.stop(mServer);
    }

    /**
     * Reads the last message sent to the page, fails unless it is an exeCmd, and returns its data
     * object holding the command name and args. It only sees the latest message, so each button
     * click must be checked before the next one is made.
     */
    private JSONObject command() throws Exception {
        JSONObject message = mPage.lastMessage();
        assertEquals("exeCmd", message.getString("name"));
        return message.getJSONObject("data");
    }

    @Test
    public void boldChangeIsSaved() throws Exception {
        JSONObject loaded = mPage.lastMessage();
        assertEquals("setContent", loaded.getString("name"));
        // The whole message is the failure text, so a mismatch shows what was actually loaded.
        assertTrue(loaded.toString(), loaded.getJSONObject("data").getString("content").contains("Flour and water"));

        // The format button opens the panel that holds the bold button and the colours.
        mEditor.findViewById(R.id.text_format).performClick();
        View format = mEditor.findViewById(R.id.text_format_layout);
        assertEquals(View.VISIBLE, format.getVisibility());
        format.findViewById(R.id.bold).performClick();
        assertEquals("applyInlineStyle", command().getString("name"));

        // the page applies it and reports its state: undo becomes possible
        mPage.call("editorStateChange", new JSONObject().put("bold", true).put("undo", true));
        // commandExec after the state change completes the round trip; only then are the undo
        // button and the bold button's selection checked.
        mPage.call("commandExec", null);
        assertTrue(mEditor.findViewById(R.id.undo).isEnabled());
        assertTrue(format.findViewById(R.id.bold).isSelected());

        // Saving does not read the text directly: the editor first asks the page for its content.
        mEditor.findViewById(R.id.positive).performClick();
        assertEquals("getContent", mPage.lastMessage().getString("name"));
        // answerContent replies to that request by its callbackId with the new HTML and its plain
        // text; this reply is what gets stored.
        mPage.answerContent(mPage.lastMessage().getString("callbackId"), "<p><b>Flour</b> and water</p>",
                "Flour and water");

        assertEquals(Activity.RESULT_OK, shadowOf(mEditor).getResultCode());
        DataSource dataSource = YNoteApplication.getInstance().getDataSource();
        NoteMeta meta = dataSource.getNoteMetaById(mMeta.getNoteId());
        // The title is kept while only the body changes.
        assertEquals("Recipe.note", meta.getTitle());
        assertTrue(dataSource.getNote(meta).getBody().contains("<b>Flour</b>"));
        // the viewer takes the saved note back
        shadowOf(mViewer).receiveResult(mEdit, Activity.RESULT_OK, shadowOf(mEditor).getResultIntent());
        // Taking the OK result must not close the viewer.
        assertFalse(mViewer.isFinishing());
    }

    @Test
    public void barsSendTheirCommands() throws Exception {
        // List buttons send their own insert commands and keep a selected state.
        mEditor.findViewById(R.id.unordered_list).performClick();
        assertEquals("insertUnorderedList", command().getString("name"));
        assertTrue(mEditor.findViewById(R.id.unordered_list).isSelected());
        mEditor.findViewById(R.id.ordered_list).performClick();
        assertEquals("insertOrderedList", command().getString("name"));
        // Picking the ordered list clears the unordered one's selection.
        assertFalse("the two lists exclude each other", mEditor.findViewById(R.id.unordered_list).isSelected());

        mEditor.findViewById(R.id.text_format).performClick();
        ViewGroup colours = (ViewGroup) mEditor.findViewById(R.id.color_select_layout);
        // Takes the last swatch of the colour row, so the test does not depend on how many colours
        // there are.
        colours.getChildAt(colours.getChildCount() - 1).performClick();
        JSONObject colour = command().getJSONObject("args");
        assertEquals("color", colour.getString("name"));
        // The colour goes as an inline style argument named color whose value begins with #.
        assertTrue(colour.getString("value").startsWith("#"));

        // Undo is reported as possible first, as in the bold test, where that state enabled the
        // undo button.
        mPage.call("editorStateChange", new JSONObject().put("undo", true));
        mEditor.findViewById(R.id.undo).performClick();
        assertEquals("undo", command().getString("name"));
    }

    @Test
    public void insertImagePanelPicksAPhoto() throws Exception {
        // The image panel and the format panel share space: opening one hides the other.
        mEditor.findViewById(R.id.insert_image).performClick();
        assertEquals(View.VISIBLE, mEditor.findViewById(R.id.get_image_layout).getVisibility());
        assertEquals(View.GONE, mEditor.findViewById(R.id.text_format_layout).getVisibility());
        mEditor.findViewById(R.id.from_gallery).performClick();
        // The gallery choice starts ImageNoteActivity for a result; pick is kept to answer that
        // request later.
        ShadowActivity.IntentForResult pick = shadowOf(mEditor).getNextStartedActivityForResult();
        assertEquals(ImageNoteActivity.class.getName(), pick.intent.getComponent().getClassName());

        // a second tap on the same button closes the panel
        mEditor.findViewById(R.id.insert_image).performClick();
        // Runs delayed main-thread work for up to a second so the panel has closed before its
        // visibility is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.GONE, mEditor.findViewById(R.id.get_image_layout).getVisibility());

        // two pictures picked at once come back as paths; both go into the note
        java.util.ArrayList<String> paths = new java.util.ArrayList<String>();
        // Writes two real 20 by 20 PNG files into the cache directory so the editor has actual
        // images to store.
        for (String name : new String[] {"a.png", "b.png"}) {
            java.io.File file = new java.io.File(mEditor.getCacheDir(), name);
            // The stream closes before the path is added, so the file is complete when the editor
            // reads it.
            try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
                android.graphics.Bitmap.createBitmap(20, 20, android.graphics.Bitmap.Config.ARGB_8888)
                        .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
            }
            paths.add(file.getPath());
        }
        // Answers the gallery request with both paths under the image list key.
        shadowOf(mEditor).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putExtra("com.youdao.note.key.ImageList", paths));
        // each picture, once stored, is inserted into the page
        java.util.Set<String> inserted = new java.util.HashSet<String>();
        // Pumps the main looper one task at a time, at most 600 rounds with 10 ms sleeps, until
        // two different insertImage messages have been seen. The set keeps message strings, so
        // repeats of one message count once; the loop itself asserts nothing.
        for (int i = 0; i < 600 && inserted.size() < 2; i++) {
            shadowOf(android.os.Looper.getMainLooper()).runOneTask();
            JSONObject sent = mPage.lastMessage();
            if (sent != null && sent.toString().contains("insertImage")) {
                inserted.add(sent.toString());
            }
            Thread.sleep(10);
        }
        mEditor.findViewById(R.id.positive).performClick();
        // The save request may follow background work for the images, so the test waits for
        // getContent rather than reading it at once.
        StartTest.waitFor(() -> "getContent".equals(mPage.lastMessage().getString("name")));
        mPage.answerContent(mPage.lastMessage().getString("callbackId"), "<p>Flour and water</p>", "Flour and water");
        // The real check: one stored resource per picture, two for the note.
        assertEquals(2, YNoteApplication.getInstance().getDataSource().getResourceMetasByNoteId(mMeta.getNoteId()).size());
    }

    @Test
    public void cancelLeavesTheNoteAsItWas() throws Exception {
        // The cancel path is taken after the page has reported an executed command.
        mPage.call("commandExec", null);
        // The button id is used as it stands in the layout.
        mEditor.findViewById(R.id.nagetive).performClick();
        assertTrue(mEditor.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(mEditor).getResultCode());
        DataSource dataSource = YNoteApplication.getInstance().getDataSource();
        // The body must equal the text stored in setup exactly, not only contain it.
        assertEquals("<p>Flour and water</p>",
                dataSource.getNote(dataSource.getNoteMetaById(mMeta.getNoteId())).getBody());
    }

    @Test
    public void editKeepsTheNoteInItsNotebook() throws Exception {
        DataSource dataSource = YNoteApplication.getInstance().getDataSource();
        // A second notebook, Kitchen, built from the note's current notebook id, receives the note
        // before it is edited.
        NoteBook kitchen = DataFactory.newNotebookMeta(mMeta.getNoteBook(), "Kitchen");
        dataSource.insertOrUpdateNoteBookMeta(kitchen);
        NoteMeta meta = dataSource.getNoteMetaById(mMeta.getNoteId());
        meta.setNoteBook(kitchen.getNoteBookId());
        dataSource.insertOrUpdateNoteMeta(meta);
        // A fresh viewer is needed because the one from setup was opened while the note was still
        // in the default notebook.
        SingleNoteActivity viewer = NoteViewTest.open(mMeta.getNoteId());
        viewer.findViewById(R.id.menu_edit).performClick();
        ShadowLooper.idleMainLooper();
        Intent edit = shadowOf(viewer).getNextStartedActivityForResult().intent;
        EditNoteActivity editor = Robolectric.buildActivity(EditNoteActivity.class, edit).setup().get();
        EditorPage page = new EditorPage(editor.getWindow().getDecorView());
        // The same ready, command, save and answer steps as the setup and bold test, done against
        // this second editor.
        page.call("ready", null);
        page.call("commandExec", null);
        editor.findViewById(R.id.positive).performClick();
        page.answerContent(page.lastMessage().getString("callbackId"), "<p>Flour, water</p>", "Flour, water");
        // After saving, the note must still be in Kitchen, so an edit must not put the note back
        // into another notebook.
        assertEquals(kitchen.getNoteBookId(), dataSource.getNoteMetaById(mMeta.getNoteId()).getNoteBook());
    }

    // the user clears the whole note and saves: the old text must not come back
    @Test
    public void clearedNoteIsSavedEmpty() throws Exception {
        // An executed command is reported first so the editor has a change to save.
        mPage.call("commandExec", null);
        mEditor.findViewById(R.id.positive).performClick();
        // Empty HTML and empty text are the page's answer.
        mPage.answerContent(mPage.lastMessage().getString("callbackId"), "", "");
        DataSource dataSource = YNoteApplication.getInstance().getDataSource();
        String body = dataSource.getNote(dataSource.getNoteMetaById(mMeta.getNoteId())).getBody();
        // The body is the failure text, so what was kept shows up when it fails.
        assertFalse(body, body.contains("Flour and water"));
    }
}
