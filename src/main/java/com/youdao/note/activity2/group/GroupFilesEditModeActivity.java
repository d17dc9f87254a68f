/*
 * Opens the group file browser layout in edit mode with an up button and sets the inherited
 * mNeedLock flag. Without an SD card it shows a toast and calls finish, but onCreate still runs to
 * the end, because finish does not return early.
 */
package com.youdao.note.activity2.group;

import android.os.Bundle;

import com.youdao.note.activity2.LockableActivity;
import com.youdao.note.utils.UIUtilities;
import com.youdao.note.yz.R;

public class GroupFilesEditModeActivity extends LockableActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!mYNote.hasSdCard()) {
            UIUtilities.showToast(this, R.string.no_sdcard);
            finish();
        }
        setContentView(R.layout.activity2_group_file_editmode_browser);
        getActionBar().setTitle(R.string.groupfiles_edit_title);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        mNeedLock = true;
    }
}
