/*
 * Hosts YDocSearchFragment in a bare container and hands it the launching intent's extras.
 */
package com.youdao.note.activity2;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.youdao.note.fragment.YDocSearchFragment;
import com.youdao.note.yz.R;

/**
 * Searches the user's files (extra "directory" names the folder; the root without one).
 */
public class YDocSearchActivity extends LockableActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.container);
        setContentView(container);
        // A recreated activity gets its fragment back from the fragment manager, so adding it only
        // on first creation avoids a second copy.
        if (savedInstanceState == null) {
            YDocSearchFragment fragment = new YDocSearchFragment();
            // The extras are passed on whole, including "directory", so the fragment reads them
            // itself.
            fragment.setArguments(getIntent().getExtras());
            getFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        }
    }
}
