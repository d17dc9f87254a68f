package com.youdao.note.data;

import java.io.IOException;

import com.youdao.note.YNoteApplication;
import com.youdao.note.data.group.GroupNote;
import com.youdao.note.data.group.GroupNoteMeta;
import com.youdao.note.datasource.DataSource;
import com.youdao.note.utils.IdUtils;
import com.youdao.note.utils.L;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Keeps the note being edited as a draft, so an editor that was closed without saving can be
 * resumed: one slot for a personal note, one for a group note, one for a markdown file, each a
 * file in the "draft" folder of the app's files dir.
 */
public class DraftManager {
    private static final String NOTE_DRAFT = "note.draft";
    private static final String GROUP_NOTE_DRAFT = "group_note.draft";
    private static final String MARKDOWN_DRAFT = "markdown.draft";

    private static File draftFile(String name) {
        File dir = new File(YNoteApplication.getInstance().getFilesDir(), "draft");
        dir.mkdirs();
        return new File(dir, name);
    }

    private static Object read(String name) {
        File file = draftFile(name);
        if (!file.exists()) {
            return null;
        }
        ObjectInputStream in = null;
        FileInputStream fileIn = null;
        try {
            fileIn = new FileInputStream(file);
            in = new ObjectInputStream(fileIn);
            return in.readObject();
        } catch (Exception e) {
            L.e(DraftManager.class, e);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    // nothing to do
                }
            } else if (fileIn != null) {
                try {
                    fileIn.close();
                } catch (Exception e) {
                    // nothing to do
                }
            }
        }
    }

    private static boolean write(String name, Serializable object) {
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(new FileOutputStream(draftFile(name)));
            out.writeObject(object);
            return true;
        } catch (Exception e) {
            L.e(DraftManager.class, e);
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    // nothing to do
                }
            }
        }
    }

    private static long lastModifyTime(String name) {
        File file = draftFile(name);
        return file.exists() ? file.lastModified() : -1L;
    }

    public static boolean noteDraftExist() {
        return draftFile(NOTE_DRAFT).exists();
    }

    public static long noteDraftLastModifyTime() {
        return lastModifyTime(NOTE_DRAFT);
    }

    public static Note getNoteDraft() {
        Object draft = read(NOTE_DRAFT);
        return draft instanceof Note ? (Note) draft : null;
    }

    public static boolean saveNoteDraft(Note note) {
        return write(NOTE_DRAFT, note);
    }

    public static void clearNoteDraft() {
        draftFile(NOTE_DRAFT).delete();
    }

    public static boolean groupNoteDraftExist() {
        return draftFile(GROUP_NOTE_DRAFT).exists();
    }

    public static long groupNoteDraftLastModifyTime() {
        return lastModifyTime(GROUP_NOTE_DRAFT);
    }

    public static GroupNote getGroupNoteDraft() {
        Object draft = read(GROUP_NOTE_DRAFT);
        return draft instanceof GroupNote ? (GroupNote) draft : null;
    }

    public static boolean saveGroupNoteDraft(GroupNote note) {
        return write(GROUP_NOTE_DRAFT, note);
    }

    public static void clearGroupNoteDraft() {
        draftFile(GROUP_NOTE_DRAFT).delete();
    }

    public static boolean markdownDraftExist() {
        return draftFile(MARKDOWN_DRAFT).exists();
    }

    public static long markdownDraftLastModifyTime() {
        return lastModifyTime(MARKDOWN_DRAFT);
    }

    public static Note getMarkdownDraft() {
        Object draft = read(MARKDOWN_DRAFT);
        return draft instanceof Note ? (Note) draft : null;
    }

    public static boolean saveMarkdownDraft(Note note) {
        return write(MARKDOWN_DRAFT, note);
    }

    public static void clearMarkdownDraft() {
        draftFile(MARKDOWN_DRAFT).delete();
    }

    /**
     * The personal draft is resumed: a group draft left beside it is dropped, so one draft is
     * left.
     */
    public static void convertDraftToGroupNote() {
        clearGroupNoteDraft();
    }

    /**
     * The group draft is resumed: a personal draft left beside it is dropped.
     */
    public static void convertDraftToNote() {
        clearNoteDraft();
    }

    /**
     * Whether the group of the group draft is still there.
     */
    public static boolean groupWithDraftExist() {
        GroupNote draft = getGroupNoteDraft();
        return draft != null
                && YNoteApplication.getInstance().getDataSource().getGroupById(draft.getGroupId()) != null;
    }

    /**
     * Title of the group draft, to name it to the user.
     */
    public static String getDraftSummary() {
        GroupNote draft = getGroupNoteDraft();
        return draft == null ? "" : draft.getTitle();
    }

    /**
     * Saves the group draft as a new personal note in the mobile default folder.
     */
    public static boolean saveDraftNoteToDefaultNoteBook() {
        GroupNote draft = getGroupNoteDraft();
        if (draft == null) {
            return false;
        }
        YNoteApplication app = YNoteApplication.getInstance();
        DataSource dataSource = app.getDataSource();
        Note note = new Note(false);
        NoteMeta meta = note.getNoteMeta();
        meta.setNoteId(IdUtils.genNoteId());
        GroupNoteMeta groupMeta = draft.getNoteMeta();
        meta.setTitle(groupMeta.getFileName());
        meta.setNoteBook(app.getMobileDefaultFolderId());
        note.setBody(draft.getBody());
        try {
            return dataSource.insertOrUpdateNote(note);
        } catch (IOException e) {
            L.e(DraftManager.class, "save draft failed", e);
            return false;
        }
    }
}
