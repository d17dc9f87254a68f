/*
 * Flattens the mixed list in GroupOrgDeptInfo into text rows. An Organization item gives a row
 * with its name. A List item gives one indented row for each GroupDeptMeta inside it. Anything
 * else is skipped. So [org A, [dept x, dept y]] shows "A", "    x", "    y".
 */
package com.youdao.note.activity2.group;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.youdao.note.activity2.LockableActivity;
import com.youdao.note.data.group.GroupDeptMeta;
import com.youdao.note.data.group.GroupOrgDeptInfo;
import com.youdao.note.data.organization.Organization;

import java.util.ArrayList;
import java.util.List;

/**
 * Every organization a user belongs to, each followed by the user's departments in it (extra
 * "group_org_dept_info").
 */
public class ShowAllGroupOrgDeptInfoActivity extends LockableActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GroupOrgDeptInfo info = (GroupOrgDeptInfo) getIntent().getSerializableExtra("group_org_dept_info");
        List<String> rows = new ArrayList<String>();
        if (info != null) {
            // Items are told apart only by instanceof checks. Departments therefore appear under
            // an organization only when the sender places each department list right after its
            // organization.
            for (Object item : info.getmOrgDeptInfoList()) {
                if (item instanceof Organization) {
                    rows.add(((Organization) item).getOrgName());
                } else if (item instanceof List) {
                    for (Object dept : (List<?>) item) {
                        if (dept instanceof GroupDeptMeta) {
                            rows.add("    " + ((GroupDeptMeta) dept).getDeptName());
                        }
                    }
                }
            }
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
        setContentView(list);
    }
}
