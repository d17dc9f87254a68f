/*
 * Exercises group message pushes and the group page's settings against mServer, which is inherited
 * from GroupTestBase. Most tests add an owner account and a group Chess that includes USER, then
 * sign in. They either deliver a push JSON through broadcastPush or act on the group page. Each
 * then waits with StartTest.waitFor until the change appears in the local DataSource, the shadowed
 * NotificationManager, the page's view texts or the server's reply. Each test sets mGroupId before
 * calling push, because push copies it into every message.
 */
package com.youdao.note.group;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.youdao.note.StartTest;
import com.youdao.note.YNoteApplication;
import com.youdao.note.activity2.MainActivity;
import com.youdao.note.activity2.TransparetMainEntryActivity;
import com.youdao.note.activity2.group.GroupActivity;
import com.youdao.note.data.group.GroupChatMsg;
import com.youdao.note.datasource.DataSource;
import com.youdao.note.yz.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** A push broadcast of a group message: stored, and shown as a notification or on the group's page. */
@RunWith(RobolectricTestRunner.class)
public class GroupPushTest extends GroupTestBase {

    /**
     * Group id returned by mServer.addGroup. push reads it, so it must be assigned before the
     * first push.
     */
    private long mGroupId;

    /**
     * Signs USER in on the group tab and waits until the group list shows Chess before any push is
     * sent.
     */
    private MainActivity signedInMember() throws Exception {
        mServer.addAccount("owner", "pw123456");
        mGroupId = mServer.addGroup("owner", "Chess", 1, USER);
        MainActivity main = signInOnGroupTab();
        ListView list = (ListView) groupEntry(main).getView().findViewById(android.R.id.list);
        StartTest.waitFor(() -> texts(list).contains("Chess"));
        return main;
    }

    /** One push of a group message from the owner. */
    private void push(long id, int type, JSONObject fields) throws Exception {
        // put changes and returns the caller's object. full defaults to 1 unless the caller set
        // it, which is how the pull test sends full 0. Every message from this helper names the
        // owner as its sender.
        broadcastPush(fields.put("category", 0).put("full", fields.optInt("full", 1)).put("id", id)
                .put("groupId", mGroupId)
                .put("user", new JSONObject().put("userId", "owner@163.com").put("name", "Owner"))
                .put("time", System.currentTimeMillis()).put("type", type));
    }

    private Notification lastNotification() {
        NotificationManager nm = (NotificationManager) YNoteApplication.getInstance()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Waits for at least one notification, then takes the last one posted, so a test sees the
        // newest when several exist.
        StartTest.waitFor(() -> !shadowOf(nm).getAllNotifications().isEmpty());
        List<Notification> all = shadowOf(nm).getAllNotifications();
        return all.get(all.size() - 1);
    }

    private String notificationText() {
        // String.valueOf turns a missing EXTRA_TEXT into the text null instead of throwing, so a
        // failing contains check prints that text.
        return String.valueOf(lastNotification().extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    @Test
    public void pushedTextIsStoredAndNotified() throws Exception {
        signedInMember();
        push(501, 0, new JSONObject().put("message", "move at eight"));
        // The store is checked before the notification, so message 501 is asserted both as stored
        // and as notified.
        StartTest.waitFor(() -> YNoteApplication.getInstance().getDataSource().hasGroupChatMsg(mGroupId, 501));
        assertTrue(notificationText(), notificationText().contains("move at eight"));
    }

    @Test
    public void pushedBatchCopySaysCopy() throws Exception {
        signedInMember();
        push(502, 22, new JSONObject().put("batchId", "b1").put("fileNum", 3).put("jsonMessage", "[]"));
        // The expected text is the app's batch_copy_files string formatted with the fileNum of 3
        // sent in the push.
        String copying = YNoteApplication.getInstance().getString(R.string.batch_copy_files, 3);
        assertTrue(notificationText(), notificationText().contains(copying));
    }

    @Test
    public void textSentOnPageReachesServerAndPushedReplyIsPulledOntoPage() throws Exception {
        mServer.addAccount("owner", "pw123456");
        mGroupId = mServer.addGroup("owner", "Chess", 1, USER);
        GroupActivity page = openGroup("Chess");
        // The text box is taken as the first child of the send button's parent, so the test
        // depends on that layout order.
        View send = page.findViewById(R.id.send);
        ((EditText) ((ViewGroup) send.getParent()).getChildAt(0)).setText("move at eight");
        send.performClick();
        View shown = page.getWindow().getDecorView();
        StartTest.waitFor(() -> texts(shown).toString().contains("move at eight"));
        String chat = "/yws/api/group/" + mGroupId + "/chat?method=";
        // listRecent with lastId=0 and limit=9 asks the server itself for recent messages. This
        // proves the page's send reached the server, not only the screen.
        assertTrue(StartTest.callServer(mServer, "owner", "pw123456", chat + "listRecent", "lastId=0&limit=9")
                .contains("move at eight"));
        // the owner answers; the push carries no text, so the device pulls the message
        long id = new JSONObject(StartTest.callServer(mServer, "owner", "pw123456", chat + "send", "type=0&msg=agreed"))
                .getLong("id");
        // With full set to 0 the push carries no message field. The page can then show agreed only
        // by fetching it from the server.
        push(id, 0, new JSONObject().put("full", 0));
        StartTest.waitFor(() -> texts(shown).toString().contains("agreed"));
    }

    @Test
    public void groupOpenedFromNotificationHasNoUnreadLeft() throws Exception {
        MainActivity main = signedInMember();
        push(503, 0, new JSONObject().put("message", "check"));
        DataSource ds = YNoteApplication.getInstance().getDataSource();
        // An unread count of 1 shows that the push was counted before the notification is tapped.
        StartTest.waitFor(() -> ds.getGroupById(mGroupId).getUnReadMsg() == 1);
        // The content intent is unwrapped from its PendingIntent and run through
        // TransparetMainEntryActivity. Its next started intent is fed to MainActivity as a new
        // intent. The group page MainActivity then starts is built, and opening it must bring the
        // unread count to 0.
        Intent tap = shadowOf(lastNotification().contentIntent).getSavedIntent();
        TransparetMainEntryActivity entry = Robolectric.buildActivity(TransparetMainEntryActivity.class, tap).setup().get();
        main.onNewIntent(shadowOf(entry).getNextStartedActivity());
        StartTest.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Robolectric.buildActivity(GroupActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        StartTest.waitFor(() -> ds.getGroupById(mGroupId).getUnReadMsg() == 0);
    }

    @Test
    public void messagePushedWithoutContentIsCompletedWhenGroupOpens() throws Exception {
        mServer.addAccount("owner", "pw123456");
        mGroupId = mServer.addGroup("owner", "Chess", 1, USER);
        String send = "/yws/api/group/" + mGroupId + "/chat?method=send";
        long id = new JSONObject(StartTest.callServer(mServer, "owner", "pw123456", send, "type=0&msg=first move"))
                .getLong("id");
        // Twenty later messages follow the first, so first move is not the latest message in the
        // group.
        for (int i = 0; i < 20; i++) {
            StartTest.callServer(mServer, "owner", "pw123456", send, "type=0&msg=later" + i);
        }
        signInOnGroupTab();
        // as a push left it whose pull failed: no text, not full
        GroupChatMsg msg = GroupChatMsg.fromJsonObject(new JSONObject().put("id", id).put("groupId", mGroupId)
                .put("type", 0).put("time", 1).put("user", new JSONObject().put("userId", "owner@163.com").put("name", "Owner")));
        // A stored row with no message field and full set to false is incomplete. Opening the
        // group must fill in first move from the server.
        msg.setFull(false);
        YNoteApplication.getInstance().getDataSource().insertOrUpdateGroupChatMsg(msg);
        View shown = tapGroup("Chess").getWindow().getDecorView();
        StartTest.waitFor(() -> texts(shown).toString().contains("first move"));
    }

    @Test
    public void myMessageSettingIsFetchedWhenGroupOpens() throws Exception {
        mServer.addAccount("owner", "pw123456");
        mGroupId = mServer.addGroup("owner", "Chess", 1, USER);
        // set on the user's other device
        StartTest.callServer(mServer, USER, PASSWORD, "/yws/api/group/" + mGroupId + "?method=updateMyState",
                "messageSetting=2");
        // The setting 2 was written on the server before the page opens, so it can reach the local
        // member meta only by a fetch during opening.
        openGroup("Chess");
        DataSource ds = YNoteApplication.getInstance().getDataSource();
        String me = YNoteApplication.getInstance().getUserId_2();
        // The null check guards the chained getter while the member row is not yet stored.
        StartTest.waitFor(() -> ds.getGroupMemberMetaById(me, mGroupId) != null
                && ds.getGroupMemberMetaById(me, mGroupId).getMessageSetting() == 2);
    }

    @Test
    public void notifySwitchOnGroupPageSavesMySettingOnServer() throws Exception {
        mServer.addAccount("owner", "pw123456");
        mGroupId = mServer.addGroup("owner", "Chess", 1, USER);
        GroupActivity page = openGroup("Chess");
        String me = YNoteApplication.getInstance().getUserId_2();
        // The member row is awaited before the click, so the click happens after the page has
        // stored USER's member data.
        StartTest.waitFor(() -> YNoteApplication.getInstance().getDataSource().getGroupMemberMetaById(me, mGroupId) != null);
        CheckBox notify = (CheckBox) button(page.getWindow().getDecorView(), page.getString(R.string.group_msg_notify));
        notify.performClick();
        String state = "/yws/api/group/" + mGroupId + "?method=getMyState";
        // The server is polled with getMyState until its reply holds mobileMsgSetting 1, which
        // proves the click was saved remotely.
        StartTest.waitFor(() -> StartTest.callServer(mServer, USER, PASSWORD, state, "").contains("\"mobileMsgSetting\":1"));
    }

    // a member whose name holds a '%' replies to a task: the notification names them
    @Test
    public void taskReplyNotificationShowsANameWithPercent() throws Exception {
        signedInMember();
        // This push has category 1, kind personal and type 46, and names the sender under applier
        // instead of user, so it is built here rather than through push.
        broadcastPush(new JSONObject().put("category", 1).put("kind", "personal").put("full", 1).put("id", "p46")
                .put("groupId", mGroupId).put("type", 46).put("time", System.currentTimeMillis())
                .put("applier", new JSONObject().put("userId", "owner@163.com").put("name", "50%d off")));
        // If the name were used as a format pattern, its %d would be read as a conversion. The
        // notification must show the name unchanged, followed by the fixed reply text.
        assertTrue(notificationText(), notificationText().contains("50%d off回复了任务"));
    }
}
