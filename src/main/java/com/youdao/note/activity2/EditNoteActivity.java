package com.youdao.note.activity2;

/**
 * Edits a stored note (extra "noteid", action ACTION_EDIT) or the draft left by the last edit
 * (extra "draft_note"), in the same editor as a new text note.
 */
public class EditNoteActivity extends TextNoteActivity {
}
