/*
 * Shows three notification toggles for the collaboration space, each loaded from and written back
 * to application-level settings through mYNote. The master toggle controls whether the sound and
 * vibration toggles and their dividers are visible, both when the screen opens and whenever it
 * changes. The sub-toggles keep their stored values while hidden.
 */
package com.youdao.note.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.youdao.note.ui.preference.YNotePreference;
import com.youdao.note.yz.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 协作空间设置
 */

public class SettingGroupCorpFragment extends YNoteFragment {

    private YNotePreference mGroupCorpNotification;
    private YNotePreference mGroupCorpSoundNotification;
    private YNotePreference mGroupCorpVibrationNotification;

    /**
     * Divider ids shown or hidden with the sub-toggles. Ids missing from the layout are skipped
     * when the list is built.
     */
    private int[] mGroupCorpNotificationDividerIds = new int[] {
            R.id.group_corp_divider_1,
            R.id.group_corp_divider_2,
            R.id.group_corp_divider_3,
    };
    private List<View> mGroupCorpNotificationDividers;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setting_group_corp, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
    }

    /**
     * The master listener uses the sub-toggle and divider fields assigned further down. This works
     * because the listener only fires on later user changes. initDividerViews must run before
     * initVisible, which iterates the divider list.
     */
    private void initViews(){
        mGroupCorpNotification = (YNotePreference) findViewById(R.id.group_corp_notification);
        mGroupCorpNotification.setTitle(R.string.group_corp_notification);
        mGroupCorpNotification.setChecked(mYNote.getGroupCorpNotification());
        // Saves the new value first, then applies the same visibility rule as initVisible, so the
        // screen and the stored setting stay in step.
        mGroupCorpNotification.setOnCheckedListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mYNote.setGroupCorpNotification(isChecked);
                int isShow = isChecked ? View.VISIBLE : View.GONE;
                mGroupCorpSoundNotification.setVisibility(isShow);
                mGroupCorpVibrationNotification.setVisibility(isShow);
                for (int i = 0; i < mGroupCorpNotificationDividers.size(); i++) {
                    mGroupCorpNotificationDividers.get(i).setVisibility(isShow);
                }
            }
        });
        ((TextView)findViewById(R.id.group_corp_notification_tips)).setText(R.string.group_corp_notification_tips);

        mGroupCorpSoundNotification = (YNotePreference) findViewById(R.id.group_corp_sound_notification);
        mGroupCorpSoundNotification.setTitle(R.string.group_corp_sound_notification);
        mGroupCorpSoundNotification.setChecked(mYNote.getGroupCorpSoundNotification());
        mGroupCorpSoundNotification.setOnCheckedListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mYNote.setGroupCorpSoundNotification(isChecked);
            }
        });

        mGroupCorpVibrationNotification = (YNotePreference) findViewById(R.id.group_corp_vibration_notification);
        mGroupCorpVibrationNotification.setTitle(R.string.group_corp_vibration_notification);
        mGroupCorpVibrationNotification.setChecked(mYNote.getGroupCorpVibrationNotification());
        mGroupCorpVibrationNotification.setOnCheckedListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mYNote.setGroupCorpVibrationNotification(isChecked);
            }
        });


        initDividerViews();
        initVisible();
    }

    /**
     * Sets the startup visibility from the stored master setting, independent of the toggle's own
     * state.
     */
    private void initVisible() {
        int isShow = mYNote.getGroupCorpNotification() ? View.VISIBLE : View.GONE;
        mGroupCorpSoundNotification.setVisibility(isShow);
        mGroupCorpVibrationNotification.setVisibility(isShow);
        for (int i = 0; i < mGroupCorpNotificationDividers.size(); i++) {
            mGroupCorpNotificationDividers.get(i).setVisibility(isShow);
        }
    }

    /**
     * Builds a new list each call and adds only non-null views, so it may hold fewer dividers than
     * there are ids, and the loops over it never hit null.
     */
    private void initDividerViews() {
        mGroupCorpNotificationDividers = new ArrayList<View>();
        for (int i = 0; i < mGroupCorpNotificationDividerIds.length; i++) {
            View v = findViewById(mGroupCorpNotificationDividerIds[i]);
            if (v != null) {
                mGroupCorpNotificationDividers.add(v);
            }
        }
    }


}
