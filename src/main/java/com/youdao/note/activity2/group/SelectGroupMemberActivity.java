/*
 * Lists the stored members of the group given by the groupId extra, each labelled by user name or
 * by user id. It can ask the task manager to refresh them from the server. A successful update of
 * type 66 sets mSynced and rebuilds the list. A tap returns RESULT_OK with the chosen user id and
 * the mSynced flag, then closes.
 */
package com.youdao.note.activity2.group;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.youdao.note.activity2.LockableActivity;
import com.youdao.note.data.BaseData;
import com.youdao.note.data.group.Group;
import com.youdao.note.data.group.GroupMember;
import com.youdao.note.data.group.GroupUserMeta;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks a member of a group (extra "groupId") to mention; with "key_force_refresh_from_server"
 * the members are fetched from the server first. Answers the member's id in "key_selected_userid"
 * and whether the list was synced in "key_data_synced".
 */
public class SelectGroupMemberActivity extends LockableActivity {

    /**
     * Parallel to the adapter rows: row i is member i, which is how a click position finds its
     * user id.
     */
    private final List<GroupMember> mMembers = new ArrayList<GroupMember>();
    private ArrayAdapter<String> mAdapter;
    private long mGroupId;
    private boolean mSynced = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to -1 when the extra is absent. No refresh happens unless getGroupById returns
        // a group for that id.
        mGroupId = getIntent().getLongExtra("groupId", -1);
        ListView list = new ListView(this);
        mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                data.putExtra("key_selected_userid", mMembers.get(position).getUserID());
                data.putExtra("key_data_synced", mSynced);
                setResult(RESULT_OK, data);
                finish();
            }
        });
        setContentView(list);
        showMembers();
        Group group = mDataSource.getGroupById(mGroupId);
        // The server refresh runs only when the group is stored locally and the caller asked for
        // it. Otherwise the local list stays as shown and key_data_synced stays false.
        if (group != null && getIntent().getBooleanExtra("key_force_refresh_from_server", false)) {
            mTaskManager.refreshAcceptedGroupMemberAndUser(group, null, true);
        }
    }

    private void showMembers() {
        mMembers.clear();
        mMembers.addAll(mDataSource.getAllGroupMemberByGroupId(mGroupId, true));
        mAdapter.clear();
        for (GroupMember member : mMembers) {
            GroupUserMeta user = mDataSource.getGroupUserMetaById(member.getUserID());
            // Uses the user id as the label when no user meta is stored or it has no name.
            mAdapter.add(user == null || user.getName() == null ? member.getUserID() : user.getName());
        }
    }

    @Override
    public void onUpdate(int dataType, BaseData data, boolean success) {
        // 66: the group's members refreshed from the server
        if (dataType == 66 && success) {
            mSynced = true;
            showMembers();
        } else {
            // Other types, and a failed 66, go to the superclass; a handled 66 does not.
            super.onUpdate(dataType, data, success);
        }
    }
}
