package com.youdao.note.activity2;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.youdao.note.data.UserMeta;
import com.youdao.note.yz.R;

/**
 * Switches the reminders of new sign-ins: from a device, and on the web. Each switch is stored
 * in the user's meta at once.
 */
public class LoginRemindActivity extends LockableActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setYNoteTitle(getString(R.string.login_msg_remind));
        final UserMeta userMeta = mDataSource.getUserMeta();
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        CheckBox device = new CheckBox(this);
        device.setText(R.string.login_remind_device);
        device.setChecked(userMeta.isDeviceNotify());
        device.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                userMeta.setDeviceNotify(isChecked);
                mDataSource.insertOrUpdateUserMeta(mYNote.getUserId_2(), userMeta);
            }
        });
        CheckBox web = new CheckBox(this);
        web.setText(R.string.login_remind_web);
        web.setChecked(userMeta.isWebNotify());
        web.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                userMeta.setWebNotify(isChecked);
                mDataSource.insertOrUpdateUserMeta(mYNote.getUserId_2(), userMeta);
            }
        });
        layout.addView(device);
        layout.addView(web);
        setContentView(layout);
    }
}
