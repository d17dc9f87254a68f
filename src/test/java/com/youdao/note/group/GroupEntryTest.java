/*
 * Creates a group from the group tab and checks that it reaches the list. The join-group menu
 * opens a popup whose create entry starts CreateOrJoinGroupActivity. The test builds that activity
 * from the recorded intent, fills in the name and description, and confirms. The result intent
 * carries the new Group, which is handed back to the main screen. A remote refresh must then list
 * the group, and the stored record must gain its photo.
 */
package com.youdao.note.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.youdao.note.StartTest;
import com.youdao.note.YNoteApplication;
import com.youdao.note.activity2.MainActivity;
import com.youdao.note.activity2.group.CreateOrJoinGroupActivity;
import com.youdao.note.data.group.Group;
import com.youdao.note.datasource.DataSource;
import com.youdao.note.fragment.group.GroupEntryFragment;
import com.youdao.note.yz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The group tab: create a group from its menu, and the list with the new entry. */
@RunWith(RobolectricTestRunner.class)
public class GroupEntryTest extends GroupTestBase {

    @Test
    public void createdGroupShowsInList() {
        MainActivity main = signInOnGroupTab();
        GroupEntryFragment entry = groupEntry(main);
        assertNotNull(entry);
        // This menu item opens a popup rather than an activity, so the popup is read from the
        // application shadow's latest popup window.
        shadowOf(main).clickMenuItem(R.id.menu_join_group);
        PopupWindow popup = shadowOf(main.getApplication()).getLatestPopupWindow();
        assertNotNull(popup);
        popup.getContentView().findViewById(R.id.menu_create_group).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(CreateOrJoinGroupActivity.ACTION_CREATE_GROUP, intent.getAction());

        CreateOrJoinGroupActivity create = Robolectric.buildActivity(CreateOrJoinGroupActivity.class, intent)
                .setup().get();
        ((EditText) create.findViewById(R.id.group_name)).setText("Reading club");
        ((EditText) create.findViewById(R.id.group_desc)).setText("books");
        // The confirm control is the title TextView inside the menu_edit item's action view. Its
        // id comes from org.xwalk.core.R.
        TextView ok = (TextView) shadowOf(create).getOptionsMenu().findItem(R.id.menu_edit).getActionView()
                .findViewById(org.xwalk.core.R.id.title);
        ok.performClick();
        // Creation finishes only after the activity finishes on its own, so the test polls
        // isFinishing before reading the result.
        StartTest.waitFor(() -> create.isFinishing());
        Intent result = shadowOf(create).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());
        Group created = (Group) result.getSerializableExtra("group");
        assertEquals("Reading club", created.getGroupName());

        // back on the tab, a pull refreshes the list from the server
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, result);
        // The list is refreshed from the server explicitly and then polled for the new name.
        entry.refreshFromRemote();
        ListView list = (ListView) entry.getView().findViewById(android.R.id.list);
        StartTest.waitFor(() -> texts(list).contains("Reading club"));
        // the owner gave the new group its default photo, which the server keeps
        DataSource dataSource = YNoteApplication.getInstance().getDataSource();
        // The stored group is read through the shared DataSource and polled until its photo holds
        // "image/".
        StartTest.waitFor(() -> dataSource.getGroupById(created.getGroupID()).getPhoto().contains("image/"));
    }
}
