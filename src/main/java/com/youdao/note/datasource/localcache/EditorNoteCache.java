/*
 * Keeps files in an "editor_note" folder under the app's files dir, made when constructed.
 */
package com.youdao.note.datasource.localcache;

import android.content.Context;

/**
 * Files of the folder "editor_note".
 */
public class EditorNoteCache extends BaseResourceCache {
    public EditorNoteCache(Context context) {
        super(context);
    }

    @Override
    protected String getDataName() {
        // The base constructor reads this, so it must not depend on subclass fields.
        return "editor_note";
    }
}
