/*
 * Tests the markdown editor through the main screen's add menu. Each test gets a fresh stub
 * server. addMarkdown picks the markdown entry and answers the editor's intent, and the title and
 * body are the first and second EditText children of the editor's root view. One test applies
 * bold, heading and link from the footer bar and saves; the other pauses with unsaved text and
 * expects the next start of the main screen to reopen the editor with that text.
 */
package com.youdao.note.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;

import com.youdao.note.StartTest;
import com.youdao.note.YNoteApplication;
import com.youdao.note.activity2.MainActivity;
import com.youdao.note.activity2.YDocMarkdownEditAcitivity;
import com.youdao.note.data.NoteMeta;
import com.youdao.note.stubserver.StubServer;
import com.youdao.note.yz.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;

/** The markdown editor's footer bar marks up the text that is then saved; unsaved text is kept as a draft. */
@RunWith(RobolectricTestRunner.class)
public class MarkdownEditTest {
    private StubServer mServer;

    @Before
    public void startServer() throws Exception {
        mServer = StartTest.startLocalServer();
    }

    @After
    public void stopServer() {
        StartTest.stop(mServer);
    }

    /**
     * Answers the index-th EditText among the view's direct children only, or null when there are
     * fewer. For index 1, the first EditText compares 0 with 1 and fails, then the second compares
     * 1 with 1 and matches.
     */
    private static EditText editText(View view, int index) {
        ViewGroup group = (ViewGroup) view;
        int seen = 0;
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof EditText && seen++ == index) {
                return (EditText) group.getChildAt(i);
            }
        }
        return null;
    }

    private static View root(android.app.Activity editor) {
        // The editor's layout root, the first child of the activity's content frame.
        return ((ViewGroup) editor.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Picks "markdown" in the main screen's add menu; answers the editor's intent. */
    private static Intent addMarkdown(MainActivity main) {
        ((ViewGroup) main.findViewById(R.id.add_note_floater)).getChildAt(0).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        Menu menu = popup.getMenu();
        MenuItem markdown = null;
        for (int i = 0; i < menu.size(); i++) {
            // Picks the add menu item by its shown title; if several match, the last one wins.
            if (main.getString(R.string.widgets_new_markdown).equals(menu.getItem(i).getTitle().toString())) {
                markdown = menu.getItem(i);
            }
        }
        // Calls the listener the app set on the popup, as a tap on that item would.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(markdown);
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void footerBarMarksUpTheText() throws Exception {
        Intent intent = addMarkdown(StartTest.startToMain());
        YDocMarkdownEditAcitivity editor = Robolectric.buildActivity(YDocMarkdownEditAcitivity.class, intent)
                .setup().get();

        View root = root(editor);
        editText(root, 0).setText("Plan");
        EditText content = editText(root, 1);
        content.setText("Buy bread");
        // Selects "bread": offsets 4 to 9 of "Buy bread", the end excluded.
        content.setSelection(4, 9);
        // Bold wraps the selection in double asterisks.
        editor.findViewById(R.id.bold).performClick();
        assertEquals("Buy **bread**", content.getText().toString());
        // The heading button puts "# " in front of the line.
        editor.findViewById(R.id.heading).performClick();
        assertEquals("# Buy **bread**", content.getText().toString());
        // With the cursor at the end, the link button adds an empty link.
        content.setSelection(content.length());
        editor.findViewById(R.id.insert_link).performClick();
        assertEquals("# Buy **bread**[]()", content.getText().toString());

        ((ViewGroup) root).getChildAt(((ViewGroup) root).getChildCount() - 1).performClick();
        // Looked up in the folder the editor was started for, which the intent's "noteBook" extra
        // names.
        NoteMeta meta = TextNoteCreateTest.findByTitle(intent.getStringExtra("noteBook"), "Plan.md");
        assertNotNull(meta);
        assertEquals("# Buy **bread**[]()", YNoteApplication.getInstance().getDataSource().getNote(meta).getBody());
    }

    @Test
    public void typedTextLeftUnsavedIsReopenedAtTheNextStart() throws Exception {
        ActivityController<YDocMarkdownEditAcitivity> editor = Robolectric.buildActivity(
                YDocMarkdownEditAcitivity.class, addMarkdown(StartTest.startToMain())).setup();
        editText(root(editor.get()), 0).setText("Trip");
        editText(root(editor.get()), 1).setText("- tickets");
        // Pausing without saving keeps the typed title and body as a draft.
        editor.pause();

        // A new main screen starts the editor again by itself; its recorded intent is used to
        // build that editor.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View again = root(Robolectric.buildActivity(YDocMarkdownEditAcitivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get());
        assertEquals("Trip", editText(again, 0).getText().toString());
        assertEquals("- tickets", editText(again, 1).getText().toString());
    }
}
