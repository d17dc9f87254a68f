/*
 * Hosts an AlbumFragment in a container layout with an up arrow, passing the launching intent's
 * extras on as the fragment's arguments.
 */
package com.youdao.note.activity2;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.youdao.note.fragment.AlbumFragment;
import com.youdao.note.yz.R;

public class AlbumActivity extends LockableActivity {
    private Fragment mAlbumFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frame_container);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        if (getIntent() == null) {
            finish();
            return;
        }
        mAlbumFragment = new AlbumFragment();
        mAlbumFragment.setArguments(getIntent().getExtras());
        // After recreation the framework restores the fragment added earlier, so adding only on a
        // fresh start avoids stacking a second copy.
        if (savedInstanceState == null) {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.add(R.id.container, mAlbumFragment);
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            ft.commit();
        }
        mNeedLock = false;
    }
}
