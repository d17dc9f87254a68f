/*
 * Keeps files in a "note" folder under the app's files dir, made when constructed.
 */
package com.youdao.note.datasource.localcache;

import android.content.Context;

/**
 * Files of the folder "note".
 */
public class NoteCache extends BaseResourceCache {
    public NoteCache(Context context) {
        super(context);
    }

    @Override
    protected String getDataName() {
        // The base constructor reads this, so it must not depend on subclass fields.
        return "note";
    }
}
