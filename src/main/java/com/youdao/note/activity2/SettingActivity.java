/*
 * Hosts one settings screen chosen by the intent's action. The about action skips the fragment
 * path and shows a centred text with the app name and version. Every other action, including none,
 * gets a frame container that holds the fragment newFragment picks. newFragment also sets the
 * title, so it runs on every creation, while the fragment is added only on a fresh start.
 */
package com.youdao.note.activity2;

import android.app.Fragment;
import android.os.Bundle;
import android.content.pm.PackageManager;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.youdao.note.activity2.delegate.CheckUpdateDelegate;
import com.youdao.note.fragment.SettingEntryFragment;
import com.youdao.note.fragment.SettingGroupCorpFragment;
import com.youdao.note.fragment.SettingNoteFragment;
import com.youdao.note.fragment.SettingNotificationCenterFragment;
import com.youdao.note.fragment.SettingPrivacyFragment;
import com.youdao.note.yz.R;

/**
 * Hosts one settings page, picked by the intent's action: the settings hub without an action,
 * or its note, privacy, group, message centre pages, or the about text.
 */
public class SettingActivity extends LockableActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Checked before any container exists, so the about screen never has a fragment host.
        if ("com.youdao.note.setting.about".equals(getIntent().getAction())) {
            showAbout();
            return;
        }
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.container);
        setContentView(container);
        Fragment fragment = newFragment(getIntent().getAction());
        // After a restart the fragment manager restores the fragment it already holds in
        // R.id.container, and adding it again would stack a second copy. newFragment still runs
        // above so that the title, and the hub's delegate, are set.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(R.id.container, fragment)
                    .commit();
        }
    }

    private Fragment newFragment(String action) {
        if ("com.youdao.note.setting.note_setting".equals(action)) {
            setYNoteTitle(getString(R.string.ydoc_setting));
            return new SettingNoteFragment();
        } else if ("com.youdao.note.setting.privacy_protect".equals(action)) {
            setYNoteTitle(getString(R.string.privacy_safety_setting));
            return new SettingPrivacyFragment();
        } else if ("com.youdao.note.setting.group_corp_setting".equals(action)) {
            setYNoteTitle(getString(R.string.group_corp_setting));
            return new SettingGroupCorpFragment();
        } else if ("com.youdao.note.setting.message_center".equals(action)) {
            setYNoteTitle(getString(R.string.group_corp_notification));
            return new SettingNotificationCenterFragment();
        }
        // Any action not matched above falls through to the hub, and so does a null action.
        setYNoteTitle(getString(R.string.setting));
        // the hub's update button asks this delegate
        addDelegate(new CheckUpdateDelegate());
        return new SettingEntryFragment();
    }

    private void showAbout() {
        setYNoteTitle(getString(R.string.about_setting));
        // Stays empty if the lookup throws, so the text then reads as the app name followed by a
        // space.
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // the app's own package is always there
        }
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setText(getString(R.string.app_name) + " " + version);
        setContentView(text);
    }
}
