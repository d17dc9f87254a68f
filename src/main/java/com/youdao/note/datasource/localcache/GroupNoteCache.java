/*
 * Keeps files in a "group_note" folder under the app's files dir, made when constructed.
 */
package com.youdao.note.datasource.localcache;

import android.content.Context;

/**
 * Files of the folder "group_note".
 */
public class GroupNoteCache extends BaseResourceCache {
    public GroupNoteCache(Context context) {
        super(context);
    }

    @Override
    protected String getDataName() {
        // The base constructor reads this, so it must not depend on subclass fields.
        return "group_note";
    }
}
