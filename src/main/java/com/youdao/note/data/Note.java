package com.youdao.note.data;

import com.youdao.note.YNoteApplication;
import com.youdao.note.utils.IdUtils;

/**
 * A note: its meta data and its body (the content stored in the note cache).
 */
public class Note extends BaseData implements INote {
    private static final long serialVersionUID = 1L;

    private NoteMeta mNoteMeta;

    private String mBody;

    /**
     * A new note with a fresh id and the current time.
     */
    public Note(boolean encrypted) {
        mNoteMeta = new NoteMeta();
        mNoteMeta.setNoteId(IdUtils.genNoteId());
        long now = System.currentTimeMillis();
        mNoteMeta.setCreateTime(now);
        mNoteMeta.setModifyTime(now);
        mNoteMeta.setEncrypted(encrypted);
        mNoteMeta.setDirty(true);
        mBody = "";
    }

    public Note(NoteMeta noteMeta, String body) {
        mNoteMeta = noteMeta;
        mBody = body;
    }

    public NoteMeta getNoteMeta() {
        return mNoteMeta;
    }

    public void setNoteMeta(NoteMeta noteMeta) {
        mNoteMeta = noteMeta;
    }

    @Override
    public String getBody() {
        return mBody;
    }

    public void setBody(String body) {
        mBody = body;
    }

    @Override
    public String getNoteId() {
        return mNoteMeta.getNoteId();
    }

    /**
     * A personal note belongs to no group.
     */
    @Override
    public long getGroupId() {
        return -1;
    }

    /**
     * A note written in the editor (domain 0), not an uploaded file.
     */
    public boolean isNote() {
        return mNoteMeta.getDomain() == 0;
    }

    public boolean isDirty() {
        return mNoteMeta.isDirty();
    }

    public String getNoteBook() {
        return mNoteMeta.getNoteBook();
    }

    /**
     * Where the note's content is stored.
     */
    public String getAbslutePath() {
        return YNoteApplication.getInstance().getDataSource().getNoteCache(mNoteMeta.getDomain())
                .getAbsolutePath(mNoteMeta.genRelativePath());
    }

    public String getTitle() {
        return mNoteMeta.getTitle();
    }

    public void setTitle(String title) {
        mNoteMeta.setTitle(title);
    }

    public String getNoteBookId() {
        return mNoteMeta.getNoteBook();
    }

    public void setNoteBookId(String noteBookId) {
        mNoteMeta.setNoteBook(noteBookId);
    }
}
