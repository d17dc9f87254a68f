/*
 * Tests joining a group through the group tab's menu against the stub server. Each test signs in,
 * opens the search entry of the popup menu, builds the join screen from the recorded intent and
 * types a group number into the search action view. One test joins a group and sees it listed, one
 * types letters and gets a failure toast, and one joins a group that asks for a request message.
 */
package com.youdao.note.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.youdao.note.StartTest;
import com.youdao.note.activity2.MainActivity;
import com.youdao.note.activity2.group.CreateOrJoinGroupActivity;
import com.youdao.note.yz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Find a group by its number from the group tab's menu and join it. */
@RunWith(RobolectricTestRunner.class)
public class JoinGroupTest extends GroupTestBase {

    /** Opens the join screen from the group tab and looks the group up by its number. */
    private CreateOrJoinGroupActivity findGroup(long groupId) {
        // Kept in mMain as well, because the test reads the group tab from it after joining.
        mMain = signInOnGroupTab();
        shadowOf(mMain).clickMenuItem(R.id.menu_join_group);
        // The join menu item opens a popup window; its search entry starts the join screen.
        shadowOf(mMain.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.menu_search_group).performClick();
        Intent intent = shadowOf(mMain).getNextStartedActivity();
        // The join screen is started with the join action, which this check pins down.
        assertEquals(CreateOrJoinGroupActivity.ACTION_JOIN_GROUP, intent.getAction());
        CreateOrJoinGroupActivity join = Robolectric.buildActivity(CreateOrJoinGroupActivity.class, intent)
                .setup().get();
        // The search box is the action view of the menu_search item in the join screen's options
        // menu.
        View search = shadowOf(join).getOptionsMenu().findItem(R.id.menu_search).getActionView();
        ((EditText) search.findViewById(R.id.search_edit_view)).setText(String.valueOf(groupId));
        search.findViewById(R.id.search_button).performClick();
        // The group info area turns visible once the server has answered the search.
        StartTest.waitFor(() -> join.findViewById(R.id.group_info_area).getVisibility() == View.VISIBLE);
        // Every caller names its group "Chess", and this check relies on that name.
        assertTrue(texts(join.findViewById(R.id.group_info_area)).toString().contains("Chess"));
        return join;
    }

    @Test
    public void joinOpenGroupListsIt() throws Exception {
        // The group needs an owner other than the signed-in user, who must not be a member yet.
        mServer.addAccount("owner", "pw123456");
        long groupId = mServer.addGroup("owner", "Chess", 1);
        CreateOrJoinGroupActivity join = findGroup(groupId);
        TextView button = (TextView) join.findViewById(R.id.join_or_open);
        // The button reads as "join" for a group the user is not in yet.
        assertEquals(join.getString(R.string.join_group), button.getText().toString());
        button.performClick();
        StartTest.waitFor(() -> join.isFinishing());
        // The server lists members by their full account name, the user name with a domain suffix
        // added.
        assertTrue(mServer.getMembers(groupId).contains(USER + "@163.com"));
        // the tab hears that a group was joined and lists it
        ListView list = (ListView) groupEntry(mMain).getView().findViewById(android.R.id.list);
        StartTest.waitFor(() -> texts(list).contains("Chess"));
    }

    // the user types letters as the group number and searches: the search fails with a message, the screen stays
    @Test
    public void lettersAsGroupNumberFailTheSearch() throws Exception {
        // The same steps as findGroup, repeated here because findGroup expects a successful
        // search.
        mMain = signInOnGroupTab();
        shadowOf(mMain).clickMenuItem(R.id.menu_join_group);
        shadowOf(mMain.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.menu_search_group).performClick();
        CreateOrJoinGroupActivity join = Robolectric.buildActivity(CreateOrJoinGroupActivity.class,
                shadowOf(mMain).getNextStartedActivity()).setup().get();
        View search = shadowOf(join).getOptionsMenu().findItem(R.id.menu_search).getActionView();
        ((EditText) search.findViewById(R.id.search_edit_view)).setText("abc");
        search.findViewById(R.id.search_button).performClick();
        idle();
        // The search fails on the device with this toast, and the screen stays open.
        assertEquals(join.getString(R.string.group_search_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(join.isFinishing());
    }

    @Test
    public void groupThatVerifiesTakesARequest() throws Exception {
        mServer.addAccount("owner", "pw123456");
        // Only the last argument differs from the join test above; with it, tapping join opens a
        // request form instead of joining.
        long groupId = mServer.addGroup("owner", "Chess", 2);
        CreateOrJoinGroupActivity join = findGroup(groupId);
        join.findViewById(R.id.join_or_open).performClick();
        idle();
        ((EditText) join.findViewById(R.id.verify_msg)).setText("let me in");
        // The send action is the title view inside the menu_edit action view, whose id comes from
        // the library R class.
        TextView send = (TextView) shadowOf(join).getOptionsMenu().findItem(R.id.menu_edit).getActionView()
                .findViewById(org.xwalk.core.R.id.title);
        send.performClick();
        StartTest.waitFor(() -> join.isFinishing());
        assertEquals(join.getString(R.string.group_hint_request_sent), ShadowToast.getTextOfLatestToast());
        // Sending a request does not make the user a member.
        assertFalse(mServer.getMembers(groupId).contains(USER + "@163.com"));
    }
}
