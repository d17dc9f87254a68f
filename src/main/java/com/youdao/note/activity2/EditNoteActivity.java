package com.youdao.note.activity2;

import android.content.Intent;
import android.os.Bundle;

import com.youdao.note.YNoteApplication;
import com.youdao.note.data.NoteMeta;

/**
 * Edits a stored note (extra "noteid", action ACTION_EDIT) or the draft left by the last edit
 * (extra "draft_note"), in the same editor as a new text note.
 */
public class EditNoteActivity extends TextNoteActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The editor files the note into the intent's "noteBook", else into the default one:
        // a stored note stays in its own notebook.
        Intent intent = getIntent();
        String noteId = intent.getStringExtra("noteid");
        if (noteId != null && !intent.hasExtra("noteBook")) {
            NoteMeta meta = YNoteApplication.getInstance().getDataSource().getNoteMetaById(noteId);
            if (meta != null) {
                intent.putExtra("noteBook", meta.getNoteBook());
            }
        }
        super.onCreate(savedInstanceState);
    }
}
