package com.youdao.note.data;

import com.youdao.note.activity2.ActivityConsts;

/**
 * Kinds of entries the user can create, with the action that starts the editor for each.
 */
public class YDocEntrySchema {
    public enum YDocNoteType {
        TEXT(ActivityConsts.ACTION.CREATE_TEXT),
        SHORTHAND_FILE(ActivityConsts.ACTION.CREATE_SHORTHAND_FILE),
        SCAN_TEXT(ActivityConsts.ACTION.CREATE_SCAN_TEXT),
        HANDWRITE(ActivityConsts.ACTION.CREATE_HANDWRITE),
        RECORD(ActivityConsts.ACTION.CREATE_RECORD),
        MARKDOWN_FILE(ActivityConsts.ACTION.CREATE_MARKDOWN_FILE);

        private final String mAction;

        YDocNoteType(String action) {
            mAction = action;
        }

        public String getAction() {
            return mAction;
        }
    }
}
