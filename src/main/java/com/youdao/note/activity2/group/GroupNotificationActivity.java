/*
 * Reads all stored group notices from mDataSource once, in onCreate, and shows each one as a plain
 * text row. Rows keep the order the data source returns. This class does not rebuild the list
 * while the screen stays open.
 */
package com.youdao.note.activity2.group;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.youdao.note.activity2.LockableActivity;
import com.youdao.note.data.group.GroupNotification;

import java.util.ArrayList;
import java.util.List;

/**
 * The notices of the user's groups (joins, invitations ...), the newest first. Action
 * ACTION_VIEW_NOTIFICATION comes from a push notice.
 */
public class GroupNotificationActivity extends LockableActivity {

    public static final String ACTION_VIEW_NOTIFICATION = "action_view_notification";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<String> rows = new ArrayList<String>();
        for (GroupNotification notification : mDataSource.getAllGroupNotifications()) {
            // For example, group "Team" with the message "joined" gives the row "Team: joined".
            rows.add(notification.getGroupName() + ": " + notification.getMsg());
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
        setContentView(list);
    }
}
