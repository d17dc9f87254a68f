package com.youdao.note.activity2;

/**
 * Shows a note read-only from a to-do reminder (extras "noteid", "start_resid",
 * "ynote_fore_ground"), in the note viewer.
 */
public class RONote extends SingleNoteActivity {
}
