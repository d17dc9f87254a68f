/*
 * Turns the serialized list of GroupDeptMeta passed in the intent into plain text rows, one
 * department name per row, in list order.
 */
package com.youdao.note.activity2.group;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.youdao.note.activity2.LockableActivity;
import com.youdao.note.data.group.GroupDeptMeta;

import java.util.ArrayList;
import java.util.List;

/**
 * The departments of one organization that a user belongs to (extra "one_org_dept_info").
 */
public class GroupOrgDeptInfoActivity extends LockableActivity {

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The unchecked cast relies on the sender putting a List of GroupDeptMeta under this key.
        // A missing extra gives null, and that case below shows an empty list.
        List<GroupDeptMeta> depts = (List<GroupDeptMeta>) getIntent().getSerializableExtra("one_org_dept_info");
        List<String> names = new ArrayList<String>();
        if (depts != null) {
            for (GroupDeptMeta dept : depts) {
                names.add(dept.getDeptName());
            }
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        setContentView(list);
    }
}
