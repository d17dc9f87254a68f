/*
 * Tests one-to-one chat end to end against the stub server. A second account sends a text before
 * sign-in; the session list opened from the group tab shows it, and tapping the row opens the chat
 * page. A text typed there reaches the server, and a later answer arrives as a push without its
 * text, which the page must fetch and show.
 */
package com.youdao.note.group;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.youdao.note.StartTest;
import com.youdao.note.activity2.MainActivity;
import com.youdao.note.activity2.group.P2PActivity;
import com.youdao.note.activity2.group.P2PSessionListActivity;
import com.youdao.note.yz.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** One-to-one chat: the chat list shows a user's text and opens the chat; a text goes out, the answer comes in. */
@RunWith(RobolectricTestRunner.class)
public class P2PChatTest extends GroupTestBase {

    @Test
    public void textGoesOutAndPushedAnswerIsPulled() throws Exception {
        mServer.addAccount("peer", "pw123456");
        String chat = "/yws/api/p2p/chat?method=";
        // Sent as the peer before the device signs in, so the session list has a row with this
        // text.
        StartTest.callServer(mServer, "peer", "pw123456", chat + "send", "peerId=groupuser@163.com&type=0&msg=hello");
        MainActivity main = signInOnGroupTab();
        groupEntry(main).openP2PSessionListFromThread(main);
        idle();
        Intent intent = shadowOf(main).getNextStartedActivity();
        P2PSessionListActivity sessions = Robolectric.buildActivity(P2PSessionListActivity.class, intent).setup().get();
        // The session list is the first child of the activity's content frame.
        ListView list = (ListView) ((ViewGroup) sessions.findViewById(android.R.id.content)).getChildAt(0);
        StartTest.waitFor(() -> texts(list).toString().contains("hello"));
        // Clicks the first row, the only session this test creates.
        list.performItemClick(null, 0, 0);
        intent = shadowOf(sessions).getNextStartedActivity();
        P2PActivity page = Robolectric.buildActivity(P2PActivity.class, intent).setup().get();
        View shown = page.getWindow().getDecorView();
        StartTest.waitFor(() -> texts(shown).toString().contains("hello"));

        View send = page.findViewById(R.id.send);
        ((EditText) ((ViewGroup) send.getParent()).getChildAt(0)).setText("hi peer");
        send.performClick();
        StartTest.waitFor(() -> texts(shown).toString().contains("hi peer"));
        // Checks, as the peer, that the sent text reached the server: listRecent from lastId 0
        // with limit 9.
        assertTrue(StartTest.callServer(mServer, "peer", "pw123456", chat + "listRecent",
                "peerId=groupuser@163.com&lastId=0&limit=9").contains("hi peer"));
        // the answer's push carries no text, so the device pulls it
        JSONObject answer = new JSONObject(StartTest.callServer(mServer, "peer", "pw123456", chat + "send",
                "peerId=groupuser@163.com&type=0&msg=bye"));
        // The server's answer to the send becomes the push content, with the extra fields
        // overwritten; broadcastPush feeds it through the receiver and the parser.
        broadcastPush(answer.put("category", 3).put("full", 0).put("message", ""));
        StartTest.waitFor(() -> texts(shown).toString().contains("bye"));
    }
}
