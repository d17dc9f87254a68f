/*
 * Hosts the same browser layout in target mode and hands all back navigation to the
 * GroupFileBrowserFragment inside it. The SD card check only shows a toast and calls finish, so
 * the layout is still set afterward.
 */
package com.youdao.note.activity2.group;

import android.os.Bundle;
import android.view.MenuItem;

import com.youdao.note.activity2.LockableActivity;
import com.youdao.note.fragment.group.GroupFileBrowserFragment;
import com.youdao.note.utils.UIUtilities;
import com.youdao.note.yz.R;

public class GroupFilesTargetModeActivity extends LockableActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!mYNote.hasSdCard()) {
            UIUtilities.showToast(this, R.string.no_sdcard);
            finish();
        }
        setContentView(R.layout.activity2_group_file_editmode_browser);
        getActionBar().setTitle(R.string.groupfiles_target_title);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        mNeedLock = true;
    }

    @Override
    public void onBackPressed() {
        // Never calls super.onBackPressed, so what back does is left entirely to the fragment; the
        // cast assumes the layout holds that fragment under fragment_file_browser.
        GroupFileBrowserFragment browserFragment = (GroupFileBrowserFragment) getFragmentManager().findFragmentById(R.id.fragment_file_browser);
        browserFragment.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action bar up arrow takes the same route as the back key.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
