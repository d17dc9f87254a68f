package com.youdao.note.activity2;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.youdao.note.data.DraftManager;
import com.youdao.note.data.Note;
import com.youdao.note.data.NoteMeta;
import com.youdao.note.ui.MarkdownEditFooterBar;
import com.youdao.note.utils.IdUtils;
import com.youdao.note.utils.UIUtilities;
import com.youdao.note.utils.editor.HTMLUtils;
import com.youdao.note.utils.note.YdocUtils;
import com.youdao.note.yz.R;

/**
 * Writes a markdown file: a new one in the folder of extra "noteBook", or the one in extra
 * "noteid", or the draft (extra "draft_markdown"). It is saved as a note named "<title>.md" that
 * holds the markdown text. The footer bar marks the text up: bold, heading, rule, quote, list, link.
 * Left unsaved in the background, what was typed is kept as the markdown draft.
 */
public class YDocMarkdownEditAcitivity extends LockableActivity
        implements MarkdownEditFooterBar.MarkdownEditActionListener {

    private static final String SUFFIX = ".md";

    private NoteMeta mNoteMeta;
    private EditText mTitle;
    private EditText mContent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String noteId = getIntent().getStringExtra("noteid");
        Note draft = getIntent().hasExtra("draft_markdown") ? DraftManager.getMarkdownDraft() : null;
        mNoteMeta = draft != null ? draft.getNoteMeta() : noteId == null ? null : mDataSource.getNoteMetaById(noteId);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        mTitle = new EditText(this);
        mTitle.setSingleLine(true);
        mContent = new EditText(this);
        mContent.setMinLines(8);
        Button save = new Button(this);
        save.setText(R.string.ok);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        layout.addView(mTitle);
        layout.addView(mContent);
        MarkdownEditFooterBar footer = new MarkdownEditFooterBar(this, null);
        footer.setMarkdownEditActionListener(this);
        layout.addView(footer);
        layout.addView(save);
        setContentView(layout);
        if (mNoteMeta != null) {
            String title = mNoteMeta.getTitle();
            mTitle.setText(title != null && title.endsWith(SUFFIX) ? title.substring(0, title.length() - SUFFIX.length()) : title);
            Note note = draft != null ? draft : mDataSource.getNote(mNoteMeta);
            if (note != null) {
                mContent.setText(note.getBody());
            }
        }
    }

    /** Puts mark before and after the selected text (or at the cursor). */
    private void wrapSelection(String mark) {
        Editable text = mContent.getText();
        int start = Math.max(0, mContent.getSelectionStart());
        int end = Math.max(start, mContent.getSelectionEnd());
        text.insert(end, mark);
        text.insert(start, mark);
        mContent.setSelection(start + mark.length(), end + mark.length());
    }

    /** Puts prefix at the start of the line the cursor is on. */
    private void prefixLine(String prefix) {
        Editable text = mContent.getText();
        int cursor = Math.max(0, mContent.getSelectionStart());
        int lineStart = text.toString().lastIndexOf('\n', cursor - 1) + 1;
        text.insert(lineStart, prefix);
    }

    /** Inserts markup at the cursor and puts the cursor offset characters into it. */
    private void insertAtCursor(String markup, int offset) {
        int cursor = Math.max(0, mContent.getSelectionStart());
        mContent.getText().insert(cursor, markup);
        mContent.setSelection(cursor + offset);
    }

    @Override
    public void onBold() {
        wrapSelection("**");
    }

    @Override
    public void onHeading() {
        prefixLine("# ");
    }

    @Override
    public void onHorizontalRule() {
        insertAtCursor("\n---\n", 5);
    }

    @Override
    public void onQuoto() {
        prefixLine("> ");
    }

    @Override
    public void onUnorderedList() {
        prefixLine("- ");
    }

    @Override
    public void onInsertImage() {
        insertAtCursor("![]()", 4);
    }

    @Override
    public void onInsertLink() {
        insertAtCursor("[]()", 1);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // saved or cancelled, the editor is finishing: its draft goes; otherwise what was typed is kept
        if (isFinishing()) {
            DraftManager.clearMarkdownDraft();
        } else {
            DraftManager.saveMarkdownDraft(typedNote());
        }
    }

    /** The note as typed, named "<title>.md": the edited one, or a new one in the folder of extra "noteBook". */
    private Note typedNote() {
        String body = mContent.getText().toString();
        Note note;
        if (mNoteMeta == null) {
            note = new Note(false);
            String dir = getIntent().getStringExtra("noteBook");
            note.getNoteMeta().setNoteBook(TextUtils.isEmpty(dir) ? YdocUtils.getRootDirID() : dir);
        } else {
            note = new Note(mNoteMeta, body);
        }
        note.setTitle(mTitle.getText().toString() + SUFFIX);
        note.setBody(body);
        return note;
    }

    private void save() {
        String title = mTitle.getText().toString().trim();
        String body = mContent.getText().toString();
        Note note = typedNote();
        NoteMeta meta = note.getNoteMeta();
        note.setTitle(YdocUtils.formatTitle(this, title).replace(".note", "") + SUFFIX);
        meta.setSummary(HTMLUtils.extractSummary(body, 100));
        meta.setDirty(true);
        meta.setModifyTime(System.currentTimeMillis());
        meta.setTransactionId(IdUtils.genTransactionId());
        meta.setTransactionTime(meta.getModifyTime());
        meta.setLength(body.getBytes().length);
        boolean saved;
        try {
            saved = mDataSource.insertOrUpdateNote(note);
        } catch (Exception e) {
            saved = false;
        }
        UIUtilities.showToast(this, saved ? R.string.save_succeed : R.string.save_failed);
        if (saved) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
