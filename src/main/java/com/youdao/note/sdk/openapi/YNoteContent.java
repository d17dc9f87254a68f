/*
 * Carries one note's title, content id, notebook, editable flag and ordered content pieces across
 * a Bundle. toBundle writes flat keys, then the piece count, then one nested Bundle per piece
 * under a numbered key. fromBundle reverses this and overwrites every field. For example, pieces
 * [text, image] are stored as count 2 under the keys ynote_openapi_object_0 and
 * ynote_openapi_object_1.
 */
package com.youdao.note.sdk.openapi;

import java.util.ArrayList;
import java.util.List;

import android.os.Bundle;

/**
 * 一篇笔记的内容：标题、笔记 id、笔记本、是否可在笔记中编辑，以及依次排列的各段内容
 */
public class YNoteContent {

    private static final String KEY_TITLE = "ynote_openapi_title";

    private static final String KEY_CONTENT_ID = "ynote_openapi_contentId";

    private static final String KEY_NOTEBOOK = "ynote_openapi_noteBook";

    private static final String KEY_EDITABLE = "ynote_openapi_editable";

    private static final String KEY_OBJECT_COUNT = "ynote_openapi_objectCount";

    private static final String KEY_OBJECT_PREFIX = "ynote_openapi_object_";

    private String mTitle;

    private String mContentId;

    private String mNoteBook;

    /**
     * Defaults to true, and fromBundle also falls back to true when the key is absent.
     */
    private boolean mYNoteEditable = true;

    private final List<YNoteContentObject> mObjects = new ArrayList<YNoteContentObject>();

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getContentId() {
        return mContentId;
    }

    public void setContentId(String contentId) {
        mContentId = contentId;
    }

    public String getNoteBook() {
        return mNoteBook;
    }

    public boolean isYNoteEditable() {
        return mYNoteEditable;
    }

    /**
     * Returns the live list, so a caller's changes show up in what toBundle writes.
     */
    public List<YNoteContentObject> getObjects() {
        return mObjects;
    }

    public void addObject(YNoteContentObject object) {
        mObjects.add(object);
    }

    void toBundle(Bundle bundle) {
        bundle.putString(KEY_TITLE, mTitle);
        bundle.putString(KEY_CONTENT_ID, mContentId);
        bundle.putString(KEY_NOTEBOOK, mNoteBook);
        bundle.putBoolean(KEY_EDITABLE, mYNoteEditable);
        bundle.putInt(KEY_OBJECT_COUNT, mObjects.size());
        for (int i = 0; i < mObjects.size(); i++) {
            bundle.putBundle(KEY_OBJECT_PREFIX + i, mObjects.get(i).toBundle());
        }
    }

    void fromBundle(Bundle bundle) {
        mTitle = bundle.getString(KEY_TITLE);
        mContentId = bundle.getString(KEY_CONTENT_ID);
        mNoteBook = bundle.getString(KEY_NOTEBOOK);
        mYNoteEditable = bundle.getBoolean(KEY_EDITABLE, true);
        // Cleared first so that reading into a reused object does not append to its earlier
        // pieces.
        mObjects.clear();
        // A missing count reads as 0, which leaves the list empty.
        int count = bundle.getInt(KEY_OBJECT_COUNT, 0);
        for (int i = 0; i < count; i++) {
            Bundle objectBundle = bundle.getBundle(KEY_OBJECT_PREFIX + i);
            // Missing nested bundles and unknown types give null and are skipped. The list can
            // therefore end shorter than the count, with later pieces shifted down: if piece 1 of
            // 3 is unreadable, pieces 0 and 2 end up at indices 0 and 1.
            YNoteContentObject object = objectBundle == null ? null : YNoteContentObject.fromBundle(objectBundle);
            if (object != null) {
                mObjects.add(object);
            }
        }
    }
}
