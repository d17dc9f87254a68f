/*
 * Covers the member screens of the Chess group against the fake server. openMembers creates owner
 * and bob, opens the group, clicks the member button labelled with a count of 3, and polls until
 * three members are loaded. From there, tests check the name filter, one member's page with
 * organisation departments, and the add-member screen. That screen's QR image is decoded and
 * compared with the link the share dialog copies to the clipboard. Other tests invite a user from
 * a member info page, leave the group and check the server and the main list, and show an invited
 * user as not joined. Each screen is built from the intent the previous one recorded.
 */
package com.youdao.note.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.youdao.note.StartTest;
import com.youdao.note.YNoteApplication;
import com.youdao.note.activity2.group.AddMemberActivity;
import com.youdao.note.activity2.group.CheckAllGroupMemberActivity;
import com.youdao.note.activity2.group.GroupActivity;
import com.youdao.note.activity2.group.GroupMemberActivity;
import com.youdao.note.activity2.group.MemberInfoActivity;
import com.youdao.note.data.group.Group;
import com.youdao.note.data.group.GroupMemberViewData;
import com.youdao.note.data.group.GroupUserMeta;
import com.youdao.note.share.ThirdPartyShareDialogFragment;
import com.youdao.note.yz.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

/** From the group list into a group, its member list with the name filter, one member's page, adding members. */
@RunWith(RobolectricTestRunner.class)
public class GroupMembersTest extends GroupTestBase {

    /**
     * Set by each test when it creates the group, and used afterwards for server queries.
     */
    private long mGroupId;

    /**
     * Depth-first search for the first Button whose text equals the given text; other view types
     * never match, and null means none was found.
     */
    private static View withText(View view, String text) {
        if (view instanceof Button && ((Button) view).getText().toString().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The group's page, then its member list with all three members loaded. */
    private CheckAllGroupMemberActivity openMembers() throws Exception {
        // Both accounts must exist on the fake server before the group lists bob as a member.
        mServer.addAccount("owner", "pw123456");
        mServer.addAccount("bob", "pw123456");
        mGroupId = mServer.addGroup("owner", "Chess", 1, USER, "bob");
        GroupActivity group = openGroup("Chess");
        // The member button is found by its label, formatted with a count of 3, which matches the
        // three rows the list waits for below.
        String label = group.getString(R.string.group_user, 3);
        withText(group.getWindow().getDecorView(), label).performClick();
        Intent intent = shadowOf(group).getNextStartedActivity();
        CheckAllGroupMemberActivity members = Robolectric.buildActivity(CheckAllGroupMemberActivity.class, intent)
                .setup().get();
        ListView list = (ListView) members.findViewById(R.id.user_list);
        // the members come from the server when the group opens; the screen loads them from there
        StartTest.waitFor(() -> {
            // loadData is called again on every poll because the members reach local storage after
            // the screen has been built.
            members.loadData();
            return list.getAdapter().getCount() == 3;
        });
        return members;
    }

    @Test
    public void memberListFiltersByNameAndOpensMemberWithDepartments() throws Exception {
        CheckAllGroupMemberActivity members = openMembers();
        // Departments are added only after the list has loaded, so they are fetched when the
        // member page opens.
        mServer.addOrgDepts("bob", 7, "Acme", "Sales", "North");
        ListView list = (ListView) members.findViewById(R.id.user_list);
        ((EditText) members.findViewById(R.id.user_filter_box)).setText("BOB");
        StartTest.waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("bob@163.com", ((GroupMemberViewData) list.getAdapter().getItem(0)).user.getUserID());

        list.performItemClick(null, 0, 0);
        Intent memberIntent = shadowOf(members).getNextStartedActivity();
        assertEquals(GroupMemberActivity.class.getName(), memberIntent.getComponent().getClassName());
        Activity member = Robolectric.buildActivity(GroupMemberActivity.class, memberIntent).setup().get();
        // The failure message lists every text on the page.
        assertTrue(texts(member.getWindow().getDecorView()).toString(),
                texts(member.getWindow().getDecorView()).contains("bob@163.com"));
        // the member's organisation and departments come from the server
        StartTest.waitFor(() -> texts(member.getWindow().getDecorView()).containsAll(Arrays.asList("Acme", "Sales/North")));
    }

    @Test
    public void addMemberShowsInviteLinkAsQrCodeAndCopiesIt() throws Exception {
        CheckAllGroupMemberActivity members = openMembers();
        // the action bar's menu, as the window builds it
        Menu menu = new PopupMenu(members, members.findViewById(R.id.user_list)).getMenu();
        // A PopupMenu supplies an empty Menu; filling it through onCreateOptionsMenu creates the
        // edit item's action view that is clicked next.
        members.onCreateOptionsMenu(menu);
        ((TextView) menu.findItem(R.id.menu_edit).getActionView().findViewById(R.id.title)).performClick();
        Intent intent = shadowOf(members).getNextStartedActivity();
        assertEquals(AddMemberActivity.class.getName(), intent.getComponent().getClassName());
        AddMemberActivity add = Robolectric.buildActivity(AddMemberActivity.class, intent).setup().get();
        ImageView qr = (ImageView) add.findViewById(R.id.qrcode_image);
        // The QR image becomes visible once the invite link is ready, and only then is its bitmap
        // read.
        StartTest.waitFor(() -> qr.getVisibility() == View.VISIBLE);
        Bitmap bitmap = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        // getPixels fills the array row by row, with the stride equal to the width.
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // read as a drawn code, not a photo (without the hint about 1 link in 100 is misread)
        String link = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels))),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
        // The decoded text is the failure message, so a misread link is shown.
        assertTrue(link, link.contains("/group/invite/"));

        // shared as a link: the share dialog's link button copies it
        add.findViewById(R.id.share_group).performClick();
        // Idling lets the share dialog fragment attach before it is searched for.
        idle();
        DialogFragment share = null;
        // The last attached share dialog fragment is used; if none is attached, share stays null
        // and the test fails when it is used.
        for (android.app.Fragment f : add.getFragmentManager().getFragments()) {
            if (f instanceof ThirdPartyShareDialogFragment) {
                share = (DialogFragment) f;
            }
        }
        share.getDialog().findViewById(R.id.share_link).performClick();
        idle();
        ClipboardManager clipboard = (ClipboardManager) add.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard must hold the same link that the QR code encodes.
        assertEquals(link, clipboard.getText().toString());
    }

    @Test
    public void memberInfoInvitesUser() throws Exception {
        // Carol has an account but is not added to the group, so she can be invited.
        mServer.addAccount("carol", "pw123456");
        mServer.addAccount("owner", "pw123456");
        mGroupId = mServer.addGroup("owner", "Chess", 1, USER);
        GroupActivity group = openGroup("Chess");
        // The member info screen is built directly, with the group cast from the group page's
        // "param" extra and a user meta made from JSON for carol.
        Intent intent = new Intent(group, MemberInfoActivity.class)
                .putExtra("group", (Group) group.getIntent().getSerializableExtra("param"))
                .putExtra("group_user_meta", GroupUserMeta.fromJsonObject(
                        new JSONObject().put("userId", "carol@163.com").put("name", "Carol")));
        MemberInfoActivity info = Robolectric.buildActivity(MemberInfoActivity.class, intent).setup().get();
        info.findViewById(R.id.add_group_member_btn).performClick();
        // The invitation-sent toast is the signal that the request has returned.
        StartTest.waitFor(() -> info.getString(R.string.group_hint_invitation_sent).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(mServer.getInvited(mGroupId).contains("carol@163.com"));
    }

    @Test
    public void exitLeavesGroupOnServerAndList() throws Exception {
        mServer.addAccount("owner", "pw123456");
        mGroupId = mServer.addGroup("owner", "Chess", 1, USER);
        GroupActivity group = openGroup("Chess");
        // The exit button's request finishing the group page is the sign that the leave has
        // completed.
        button(group.getWindow().getDecorView(), group.getString(R.string.group_exit)).performClick();
        StartTest.waitFor(() -> group.isFinishing());
        // Only the owner stays a member; toArray allows the server's collection to be compared
        // with a list whatever its type.
        assertEquals(Arrays.asList("owner@163.com"), Arrays.asList(mServer.getMembers(mGroupId).toArray()));
        View list = groupEntry(mMain).getView().findViewById(android.R.id.list);
        // The main screen's group list refreshes asynchronously, so the test polls until Chess is
        // gone.
        StartTest.waitFor(() -> !texts(list).contains("Chess"));
    }

    @Test
    public void invitedUserShowsNotJoinedInMemberList() throws Exception {
        mServer.addAccount("owner", "pw123456");
        mServer.addAccount("carol", "pw123456");
        mGroupId = mServer.addGroup("owner", "Chess", 1, USER);
        // Carol is invited through a raw server call as the owner before the group is opened, so
        // the page's fetch includes her.
        StartTest.callServer(mServer, "owner", "pw123456", "/yws/api/group/" + mGroupId + "?method=invite", "userId=carol");
        GroupActivity group = openGroup("Chess");
        // the member list loads what the group's page fetched
        StartTest.waitFor(() -> YNoteApplication.getInstance().getDataSource()
                .getGroupMemberViewDataById(mGroupId).size() == 3);
        // The member button here is labelled with a count of 2, while the list below is expected
        // to hold 3 rows, carol's among them.
        withText(group.getWindow().getDecorView(), group.getString(R.string.group_user, 2)).performClick();
        CheckAllGroupMemberActivity members = Robolectric.buildActivity(CheckAllGroupMemberActivity.class,
                shadowOf(group).getNextStartedActivity()).setup().get();
        ListView list = (ListView) members.findViewById(R.id.user_list);
        ((EditText) members.findViewById(R.id.user_filter_box)).setText(""); // the filter is kept from an earlier screen
        StartTest.waitFor(() -> list.getAdapter().getCount() == 3);
        for (int i = 0; i < 3; i++) {
            String user = ((GroupMemberViewData) list.getAdapter().getItem(i)).user.getUserID();
            // getView with a null convertView builds a fresh row for each position, so its
            // not-joined label reflects that member.
            TextView notJoined = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.text_un_join);
            // Only carol's row may show the not-joined text; for every other row the label must be
            // hidden, which is compared as null, and the user id is the failure message.
            assertEquals(user, user.equals("carol@163.com") ? members.getString(R.string.group_member_un_join) : null,
                    notJoined.getVisibility() == View.VISIBLE ? notJoined.getText().toString() : null);
        }
    }
}
