/*
 * Shows an AlbumListFragment, created without arguments, inside a container layout with up
 * navigation enabled.
 */
package com.youdao.note.activity2;

import android.app.Fragment;
import android.os.Bundle;

import com.youdao.note.fragment.AlbumListFragment;
import com.youdao.note.yz.R;

public class AlbumListActivity extends LockableActivity {

    public static final String ACTION_CHAT_SELECT = "chat_select";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frame_container);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        Fragment newFragment = new AlbumListFragment();
        // With saved state, the framework has already restored the earlier fragment, and adding
        // again would put a duplicate in the container.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(R.id.container, newFragment).commit();
        }
        mNeedLock = false;
    }
}
