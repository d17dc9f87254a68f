package com.youdao.note.data;

/**
 * Ids under which uploads to the cloud object store are recorded (nos_upload_info).
 */
public class NosUploadMeta {
    /**
     * A note's content: the note in its notebook.
     */
    public static String generateNoteTargetId(String noteId, String noteBookId) {
        return "note_" + noteBookId + "_" + noteId;
    }

    /**
     * A resource of a note.
     */
    public static String generateTargetId(String resourceId, String noteId) {
        return "res_" + noteId + "_" + resourceId;
    }
}
