/*
 * Reads the device-state data from the intent and shows its string form in a scrollable text, or a
 * load-failure message when the extra is missing.
 */
package com.youdao.note.activity2;

import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import com.youdao.note.data.ListDeviceStateData;
import com.youdao.note.yz.R;

/**
 * Shows the devices the account is signed in on (extra "extra_device_state_data", as the
 * server listed them).
 */
public class LoginDeviceManageActivity extends LockableActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setYNoteTitle(getString(R.string.login_device_manage));
        ListDeviceStateData data = (ListDeviceStateData) getIntent().getSerializableExtra("extra_device_state_data");
        TextView text = new TextView(this);
        // The text is the object's toString output, not a formatted list.
        text.setText(data == null ? getString(R.string.load_device_state_failed) : String.valueOf(data));
        ScrollView scroll = new ScrollView(this);
        scroll.addView(text);
        setContentView(scroll);
    }
}
