/*
 * Notification-center settings: a switch stores whether the notification center area is on, and
 * shows or hides the entry row and its divider to match, both at setup from the stored value and
 * on each toggle. The entry row opens NotificationListActivity through onClick and records the
 * visit first.
 */
package com.youdao.note.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;

import com.youdao.note.activity2.NotificationListActivity;
import com.youdao.note.ui.preference.YNotePreference;
import com.youdao.note.yz.R;

public class SettingNotificationCenterFragment extends YNoteFragment implements OnClickListener{

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's layout attributes are not resolved against a
        // container.
        View view = inflater.inflate(R.layout.fragment_setting_notification_center, null);
        return view;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initview();
    }
    
    private void initview(){
        final YNotePreference msgCenter = (YNotePreference) findViewById(R.id.msg_center);
        
        final View msgCenterSetting = findViewById(R.id.msg_center_setting);
        final View msgCenterDivider = findViewById(R.id.msg_center_divider);
        TextView msgCenterSettingText =(TextView) msgCenterSetting.findViewById(R.id.text);
        msgCenterSettingText.setText(R.string.notification_center_text);
        msgCenterSetting.setOnClickListener(this);
        
        boolean flagNotification= mYNote.getNotificationCenterArea();
        msgCenter.setTitle(R.string.notifycation_center_area_button_text);
        msgCenter.setChecked(flagNotification);
        // Row and divider always share one visibility; both expressions give VISIBLE when the flag
        // is true.
        msgCenterSetting.setVisibility(flagNotification?View.VISIBLE:View.GONE);
        msgCenterDivider.setVisibility(!flagNotification?View.GONE:View.VISIBLE);
      
        msgCenter.setOnCheckedListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    msgCenterSetting.setVisibility(View.VISIBLE);
                    msgCenterDivider.setVisibility(View.VISIBLE);
                    mYNote.setNotificationCenterArea(true);
                }else{
                    msgCenterSetting.setVisibility(View.GONE);
                    msgCenterDivider.setVisibility(View.GONE);
                    mYNote.setNotificationCenterArea(false);
                }
            }         
        });
        
    }

    @Override
    public void onClick(View v) {
        // Only the settings row registers this listener; any other id falls through to default.
        switch(v.getId()){
        case R.id.msg_center_setting:
            mLogRecorder.addEnterNoteMessageTimes();
            startActivity(new Intent(getYNoteActivity(), NotificationListActivity.class));
            break;
        default:
            break;
        }
    }
}
