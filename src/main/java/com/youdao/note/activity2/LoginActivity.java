/*
 * Hosts EntryLoginFragment in a plain container and passes the launching intent's extras on as the
 * fragment's arguments.
 */
package com.youdao.note.activity2;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.youdao.note.fragment.login.EntryLoginFragment;
import com.youdao.note.yz.R;

/**
 * The sign-in screen: hosts EntryLoginFragment and answers RESULT_OK once an account signed in.
 */
public class LoginActivity extends YNoteActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.container);
        setContentView(container);
        // The fragment is added only when there is no saved state, because after recreation the
        // restored fragment already sits in the container and a second one would be a duplicate.
        if (savedInstanceState == null) {
            EntryLoginFragment fragment = new EntryLoginFragment();
            fragment.setArguments(getIntent().getExtras());
            getFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        }
    }
}
