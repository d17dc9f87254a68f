/*
 * Builds two checkboxes for the device and web reminders and a phone row, all filled from the
 * stored user meta. Each checkbox change re-reads the user meta, flips one flag and writes it back
 * under the current user id, so the other flag and the phone stay as stored. Tapping the phone row
 * sends the current phone and both flags to PhoneNoSettingActivity. A RESULT_OK answer stores the
 * returned phone the same way and refreshes the row.
 */
package com.youdao.note.activity2;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youdao.note.data.UserMeta;
import com.youdao.note.yz.R;

/**
 * Switches the reminders of new sign-ins: from a device, and on the web. Each switch is stored
 * in the user's meta at once. The phone row opens PhoneNoSettingActivity to bind the reminder phone.
 */
public class LoginRemindActivity extends LockableActivity {
    /**
     * Kept as a field so that onActivityResult can refresh the phone text after it changes.
     */
    private TextView mPhoneView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setYNoteTitle(getString(R.string.login_msg_remind));
        final UserMeta userMeta = mDataSource.getUserMeta();
        mPhoneView = new TextView(this);
        mPhoneView.setId(R.id.current_phone_no);
        showPhone(userMeta);
        mPhoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserMeta meta = mDataSource.getUserMeta();
                Intent intent = new Intent(LoginRemindActivity.this, PhoneNoSettingActivity.class);
                intent.putExtra(ActivityConsts.INTENT_EXTRA.EXTRA_PHONE_NO, meta.getCellPhone());
                intent.putExtra(ActivityConsts.INTENT_EXTRA.EXTRA_IS_CLIENT_NOTIFY, meta.isDeviceNotify());
                intent.putExtra(ActivityConsts.INTENT_EXTRA.EXTRA_IS_WEB_NOTIFY, meta.isWebNotify());
                startActivityForResult(intent, ActivityConsts.REQUEST_CODE.MODIFY_PHONE_NO);
            }
        });
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        CheckBox device = new CheckBox(this);
        device.setText(R.string.login_remind_device);
        // setChecked runs before the listener is attached, so setting the initial state writes
        // nothing back to the data source.
        device.setChecked(userMeta.isDeviceNotify());
        device.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The meta is read fresh instead of reusing userMeta from onCreate, so a phone
                // number saved since then is not overwritten with the old value.
                UserMeta meta = mDataSource.getUserMeta();
                meta.setDeviceNotify(isChecked);
                mDataSource.insertOrUpdateUserMeta(mYNote.getUserId_2(), meta);
            }
        });
        CheckBox web = new CheckBox(this);
        web.setText(R.string.login_remind_web);
        web.setChecked(userMeta.isWebNotify());
        web.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                UserMeta meta = mDataSource.getUserMeta();
                meta.setWebNotify(isChecked);
                mDataSource.insertOrUpdateUserMeta(mYNote.getUserId_2(), meta);
            }
        });
        layout.addView(device);
        layout.addView(web);
        layout.addView(mPhoneView);
        setContentView(layout);
    }

    private void showPhone(UserMeta meta) {
        String phone = meta.getCellPhone();
        // An empty or null phone shows the prompt to set a reminder number instead.
        mPhoneView.setText(TextUtils.isEmpty(phone) ? getString(R.string.set_remind_phone_no) : phone);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ActivityConsts.REQUEST_CODE.MODIFY_PHONE_NO && resultCode == RESULT_OK) {
            UserMeta meta = mDataSource.getUserMeta();
            // Only the phone is taken from the answer; the notify flags sent along are not read
            // back here.
            meta.setCellPhone(data.getStringExtra(ActivityConsts.INTENT_EXTRA.EXTRA_PHONE_NO));
            mDataSource.insertOrUpdateUserMeta(mYNote.getUserId_2(), meta);
            showPhone(meta);
        }
    }
}
