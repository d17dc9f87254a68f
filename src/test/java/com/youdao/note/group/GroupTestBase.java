/*
 * Base for the Robolectric group tests. Before each test it starts a fresh stub server with one
 * account, and after each test it stops that server. signInOnGroupTab walks the real sign-in flow
 * from the group tab and keeps the main screen in mMain, which tapGroup then reads, so sign-in
 * must come first; openGroup chains the two. Other helpers add files to a group as another member,
 * search view trees for buttons and shown text, and feed a push message through the receiver and
 * the parser service.
 */
package com.youdao.note.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.youdao.note.StartTest;
import com.youdao.note.YNoteApplication;
import com.youdao.note.activity2.LoginActivity;
import com.youdao.note.activity2.MainActivity;
import com.youdao.note.activity2.group.GroupActivity;
import com.youdao.note.activity2.group.GroupFilesTargetModeActivity;
import com.youdao.note.data.group.Group;
import com.youdao.note.fragment.group.GroupEntryFragment;
import com.youdao.note.hy.push.PushMsgParserService;
import com.youdao.note.hy.push.PushMsgReceiver;
import com.youdao.note.stubserver.StubServer;
import com.youdao.note.yz.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Starts the server, and signs a user in through the group tab's sign-in button. */
public abstract class GroupTestBase {
    /**
     * Registered on the server before every test and typed into the login screen by
     * signInOnGroupTab.
     */
    protected static final String USER = "groupuser";
    protected static final String PASSWORD = "secret1";
    /**
     * Replaced for each test by startServer and stopped by stopServer.
     */
    protected StubServer mServer;
    /**
     * Set only by signInOnGroupTab (and by subclasses that assign it); tapGroup reads it, so it
     * stays null until a sign-in has run.
     */
    protected MainActivity mMain;

    @Before
    public void startServer() throws Exception {
        mServer = StartTest.startLocalServer();
        // Every test starts with this account already present; tests that need other members add
        // them themselves.
        mServer.addAccount(USER, PASSWORD);
    }

    @After
    public void stopServer() {
        StartTest.stop(mServer);
    }

    /** The main screen with the group tab showing and the user signed in from it. */
    protected MainActivity signInOnGroupTab() {
        MainActivity main = StartTest.startToMain();
        // Switches to the group tab; idle then lets the work it posted to the main looper run
        // before the views are read.
        main.findViewById(R.id.tab_corp).performClick();
        idle();
        // The sign-in button sits inside the layout the tab shows while no one is signed in.
        View login = main.findViewById(R.id.require_login_layout).findViewById(R.id.LoginActivity);
        login.performClick();
        // Robolectric records started activities instead of launching them, so the login screen is
        // built by hand from the recorded intent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        LoginActivity loginActivity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((EditText) loginActivity.findViewById(R.id.account)).setText(USER);
        ((EditText) loginActivity.findViewById(R.id.password)).setText(PASSWORD);
        loginActivity.findViewById(R.id.login).performClick();
        // The login screen finishing is taken as the end of the sign-in round trip with the
        // server.
        StartTest.waitFor(() -> loginActivity.isFinishing());
        assertTrue(YNoteApplication.getInstance().isLogin());
        // Hands RESULT_OK back to the main screen for the same intent it started, as if the login
        // screen had returned.
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, null);
        idle();
        // signed in, the main screen shows its first tab again
        main.findViewById(R.id.tab_corp).performClick();
        idle();
        // Kept for tapGroup, which works on this screen without signing in again.
        mMain = main;
        return main;
    }

    /** Signs in and opens the named group from the group tab; answers its page. */
    protected GroupActivity openGroup(String name) {
        signInOnGroupTab();
        return tapGroup(name);
    }

    /** Opens the named group from the signed-in group tab; answers its page. */
    protected GroupActivity tapGroup(String name) {
        MainActivity main = mMain;
        // The group list lives in the GroupEntryFragment's view; if that fragment is not attached,
        // groupEntry returns null and this line throws.
        ListView list = (ListView) groupEntry(main).getView().findViewById(android.R.id.list);
        // Waits for the name to show on screen before reading the adapter, since the list fills in
        // after the server answers.
        StartTest.waitFor(() -> texts(list).contains(name));
        ListAdapter adapter = list.getAdapter();
        // Rows that are not Group objects are skipped, and every Group whose name matches is
        // clicked, so a unique name is expected.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof Group && name.equals(((Group) adapter.getItem(i)).getGroupName())) {
                list.performItemClick(null, i, adapter.getItemId(i));
            }
        }
        // The click's effect is a started GroupActivity, which is built and set up here as
        // Robolectric does not launch it.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(GroupActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(GroupActivity.class, intent).setup().get();
    }

    /** Taps the group page's files button; answers the file browser that it starts. */
    protected static GroupFilesTargetModeActivity openFiles(GroupActivity group) {
        // Finds the files button by its label anywhere in the window; if no button has that exact
        // label, button returns null and this throws.
        button(group.getWindow().getDecorView(), group.getString(R.string.group_files)).performClick();
        Intent intent = shadowOf(group).getNextStartedActivity();
        assertEquals(GroupFilesTargetModeActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(GroupFilesTargetModeActivity.class, intent).setup().get();
    }

    /** The member "owner" adds a folder (text null) or a file with the text to the group's folder. */
    protected long ownerAdds(long groupId, long parentId, String name, String text) throws Exception {
        // Stays empty for a folder, so the create call below carries an empty transmitId.
        String transmitId = "";
        if (text != null) {
            // A file's text is uploaded first, in one piece starting at offset 0, under a transmit
            // id the server hands out.
            transmitId = new JSONObject(StartTest.callServer(mServer, "owner", "pw123456",
                    "/yws/api/personal/upload?method=getTransmitId", "")).getString("transmitId");
            StartTest.callServer(mServer, "owner", "pw123456",
                    "/yws/api/personal/upload?method=upload&start=0&transmitId=" + transmitId, text);
        }
        // For example, a folder "Docs" under parent 5 posts
        // directory=true&name=Docs&parentId=5&transmitId=, and the new file's id is read from the
        // answer's fileId.
        return new JSONObject(StartTest.callServer(mServer, "owner", "pw123456", "/yws/api/group/" + groupId
                + "/file?method=createFile", "directory=" + (text == null) + "&name=" + name + "&parentId="
                + parentId + "&transmitId=" + transmitId)).getLong("fileId");
    }

    /**
     * Each adapter item goes through String.valueOf, so the list shows each item's toString and a
     * null item becomes "null".
     */
    protected static List<String> items(ListView list) {
        List<String> items = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            items.add(String.valueOf(list.getAdapter().getItem(i)));
        }
        return items;
    }

    /**
     * Depth-first search in child order for the first Button whose text equals the given text
     * exactly; null when none matches.
     */
    protected static Button button(View view, String text) {
        if (view instanceof Button && ((Button) view).getText().toString().equals(text)) {
            return (Button) view;
        }
        // The instanceof check in the loop condition makes a leaf view end the loop at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Button found = button(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Answers the first GroupEntryFragment known to the main screen's fragment manager, or null.
     */
    protected static GroupEntryFragment groupEntry(MainActivity main) {
        for (Fragment f : main.getFragmentManager().getFragments()) {
            if (f instanceof GroupEntryFragment) {
                return (GroupEntryFragment) f;
            }
        }
        return null;
    }

    /** One push as the push service broadcasts it (a message with the content), handed to the parser service. */
    protected static void broadcastPush(JSONObject content) throws Exception {
        // Wraps the content into the shape the receiver reads: for content {"a":1}, the message is
        // [{"message":{"content":"{\"a\":1}"}}], the content carried as a string.
        String message = new JSONArray().put(new JSONObject().put("message",
                new JSONObject().put("content", content.toString()))).toString();
        Context app = YNoteApplication.getInstance();
        // An explicit broadcast to PushMsgReceiver with topic "group"; idle lets the receiver run.
        app.sendBroadcast(new Intent(app, PushMsgReceiver.class).putExtra("topic", "group").putExtra("message", message));
        idle();
        Intent service;
        // Drains the recorded started services until the parser service turns up, skipping any
        // others; the loop ends at null if it never does.
        do {
            service = shadowOf(YNoteApplication.getInstance()).getNextStartedService();
        } while (service != null && !PushMsgParserService.class.getName().equals(service.getComponent().getClassName()));
        assertNotNull("the receiver starts the parser service", service);
        // Runs the service's intent handling directly, so by the time this returns the push has
        // been parsed.
        Robolectric.buildIntentService(PushMsgParserService.class, service).create().handleIntent();
    }

    protected static void idle() {
        // Advances the main looper clock by 100 ms and runs the tasks that come due.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    /**
     * Collects the non-empty text of every shown TextView in depth-first order; waits and
     * assertions search this list for expected strings.
     */
    protected static List<String> texts(View view) {
        return texts(view, new ArrayList<String>());
    }

    private static List<String> texts(View view, List<String> out) {
        // isShown leaves out text inside hidden or detached views, so a waiting check only passes
        // once the text is actually visible.
        if (view instanceof TextView && view.isShown()) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                out.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), out);
            }
        }
        return out;
    }
}
