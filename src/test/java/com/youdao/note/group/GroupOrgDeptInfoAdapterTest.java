/*
 * Builds a member's organisation data from JSON, passes its list to GroupOrgDeptInfoAdapter with
 * the tips-arrow row layout, and checks each row's label, value and arrow. One organisation with
 * two departments, the second naming the first as its parent, must give exactly two rows: the
 * organisation row, and a single department row that holds the joined path.
 */
package com.youdao.note.group;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.youdao.note.data.adapter.GroupOrgDeptInfoAdapter;
import com.youdao.note.data.group.GroupOrgDeptInfo;
import com.youdao.note.yz.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A member's organizations: the organization row, then its departments joined by the separator. */
@RunWith(RobolectricTestRunner.class)
public class GroupOrgDeptInfoAdapterTest {

    @Test
    public void showsOrganizationAndDepartmentPath() throws Exception {
        // North has parentId 1, which is the id of Sales. The expected result is therefore the
        // path Sales/North in one row, not two department rows.
        JSONArray depts = new JSONArray().put(new JSONObject().put("deptId", "1").put("deptName", "Sales"))
                .put(new JSONObject().put("deptId", "2").put("parentId", "1").put("deptName", "North"));
        JSONObject json = new JSONObject().put("userId", "bob").put("orgs", new JSONArray().put(new JSONObject()
                .put("org", new JSONObject().put("orgId", 7).put("name", "Acme")).put("depts", depts)));
        GroupOrgDeptInfo info = GroupOrgDeptInfo.fromJsonObject(json);
        // A bare Activity is enough to inflate the rows. The FrameLayout exists only so that
        // getView has a parent to inflate against.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GroupOrgDeptInfoAdapter adapter = new GroupOrgDeptInfoAdapter(activity, info.getmOrgDeptInfoList(),
                R.layout.ydoc_account_tips_arrow_item);
        FrameLayout parent = new FrameLayout(activity);
        assertEquals(2, adapter.getCount());

        View orgRow = adapter.getView(0, null, parent);
        // The label view is looked up by the text id from the org.xwalk.core R class, not from
        // this app's R.
        assertEquals(activity.getString(R.string.organization), text(orgRow, org.xwalk.core.R.id.text));
        assertEquals("Acme", text(orgRow, R.id.tips));
        // The organisation row hides its arrow, while the department row is expected to show it.
        assertEquals(View.GONE, orgRow.findViewById(R.id.arrow).getVisibility());

        View dept = adapter.getView(1, null, parent);
        assertEquals(activity.getString(R.string.department), text(dept, org.xwalk.core.R.id.text));
        assertEquals("Sales/North", text(dept, R.id.tips));
        assertEquals(View.VISIBLE, dept.findViewById(R.id.arrow).getVisibility());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
