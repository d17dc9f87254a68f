/*
 * Lists the user's groups by name and shares the note from the extra "noteid" into the group
 * tapped, through YDocShareToGroupHelper.
 */
package com.youdao.note.activity2;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.youdao.note.data.group.Group;
import com.youdao.note.logic.YDocShareToGroupHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Shares a note (extra "noteid") into one of the user's groups, picked from a list.
 */
public class YDocShareToGroupActivity extends LockableActivity {

    /**
     * Kept in a field so the helper stays referenced after the click handler returns.
     */
    private YDocShareToGroupHelper mHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String noteId = getIntent().getStringExtra("noteid");
        // The groups are read once, when the screen is created, and the list keeps their order.
        // That way a row's position indexes the same group in the click handler.
        final List<Group> groups = mDataSource.getAllGroups();
        List<String> names = new ArrayList<String>();
        for (Group group : groups) {
            names.add(group.getGroupName());
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each tap builds a new helper for the tapped group and shares a one-element array
                // holding the single note.
                mHelper = new YDocShareToGroupHelper(YDocShareToGroupActivity.this, groups.get(position));
                mHelper.shareToGroup(new String[] {noteId});
            }
        });
        setContentView(list);
    }
}
