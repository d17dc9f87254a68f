package com.youdao.note.activity2.group;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.youdao.note.activity2.LockableActivity;
import com.youdao.note.data.group.GroupMember;
import com.youdao.note.data.group.GroupUserMeta;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks a member of a group (extra "groupId") to mention; answers the member's id in
 * "key_selected_userid" and whether the list was synced in "key_data_synced".
 */
public class SelectGroupMemberActivity extends LockableActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        long groupId = getIntent().getLongExtra("groupId", -1);
        final List<GroupMember> members = mDataSource.getAllGroupMemberByGroupId(groupId, true);
        List<String> names = new ArrayList<String>();
        for (GroupMember member : members) {
            GroupUserMeta user = mDataSource.getGroupUserMetaById(member.getUserID());
            names.add(user == null || user.getName() == null ? member.getUserID() : user.getName());
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                data.putExtra("key_selected_userid", members.get(position).getUserID());
                data.putExtra("key_data_synced", false);
                setResult(RESULT_OK, data);
                finish();
            }
        });
        setContentView(list);
    }
}
