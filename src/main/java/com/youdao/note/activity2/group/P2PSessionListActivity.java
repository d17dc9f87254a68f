package com.youdao.note.activity2.group;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.youdao.note.activity2.LockableActivity;
import com.youdao.note.data.group.Group;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's conversations: the groups, each opening its page.
 */
public class P2PSessionListActivity extends LockableActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
                Intent intent = new Intent(P2PSessionListActivity.this, GroupActivity.class);
                intent.putExtra("param", groups.get(position));
                startActivity(intent);
            }
        });
        setContentView(list);
    }
}
