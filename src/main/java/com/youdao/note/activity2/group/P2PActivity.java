/*
 * Opens a chat with the GroupUserMeta passed in the intent. The screen stacks a name label, the
 * message list and an inflated send box. showMessages fills the list from the local store. The
 * task manager clears the unread count, pulls messages and sends texts. Results return through
 * onUpdate: a sent message's server copy is stored and the list redrawn, a failed send shows a
 * toast, and an incoming message for this session triggers a redraw.
 */
package com.youdao.note.activity2.group;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.youdao.note.activity2.LockableActivity;
import com.youdao.note.data.BaseData;
import com.youdao.note.data.group.GroupUserMeta;
import com.youdao.note.data.group.P2PChatMsg;
import com.youdao.note.ui.config.Consts;
import com.youdao.note.yz.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The one-to-one conversation with a user (extra "param"): who it is with, the messages (the
 * newest pulled on open) and a box to send a text.
 */
public class P2PActivity extends LockableActivity {

    private GroupUserMeta mUser;
    private ListView mMessages;
    private EditText mInput;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUser = (GroupUserMeta) getIntent().getSerializableExtra("param");
        // Every later step reads mUser, so without a user the activity closes at once.
        if (mUser == null) {
            finish();
            return;
        }
        setYNoteTitle(mUser.getName());
        TextView text = new TextView(this);
        text.setText(mUser.getName() + " (" + mUser.getUserID() + ")");
        mMessages = new ListView(this);
        View box = getLayoutInflater().inflate(R.layout.chat_send_box, null);
        mInput = (EditText) box.findViewById(R.id.chat_input);
        box.findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendText();
            }
        });
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(text);
        // A height of 0 with weight 1 lets the list take all the space left between the label and
        // the send box.
        layout.addView(mMessages, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        layout.addView(box);
        setContentView(layout);
        showMessages();
        mTaskManager.clearP2PSessionUnReadMsg(mUser.getUserID());
        mTaskManager.pullP2PChatMsg(mUser.getUserID(), 0, Consts.CHAT_PULL_LIMIT, true);
    }

    private void showMessages() {
        List<String> rows = new ArrayList<String>();
        for (P2PChatMsg msg : mDataSource.getP2PChatMsgsBySessionKey(mUser.getUserID())) {
            rows.add(P2PChatMsg.getReadbleMsg(msg));
        }
        mMessages.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
    }

    private void sendText() {
        String text = mInput.getText().toString().trim();
        // Trimming first means input of only spaces sends nothing. After handing the message to
        // sendP2PMsg the box is cleared, before any send result comes back.
        if (text.length() == 0) {
            return;
        }
        mTaskManager.sendP2PMsg(P2PChatMsg.createTextMsg(mUser, text), true, null);
        mInput.setText("");
    }

    @Override
    public void onUpdate(int dataType, BaseData data, boolean succeed) {
        // A successful 101 is stored and redrawn, and a failed 101 shows a toast. A 100 redraws
        // only when the message's session key equals this partner's user id, so updates for other
        // chats leave the list alone.
        if (dataType == 101 && succeed) {
            // the server's copy of a text sent from here
            mTaskManager.persistP2PChatMsg((P2PChatMsg) data, false);
            showMessages();
        } else if (dataType == 101) {
            Toast.makeText(this, R.string.group_hint_send_failed, Toast.LENGTH_SHORT).show();
        } else if (dataType == 100 && mUser.getUserID().equals(((P2PChatMsg) data).getSessionKey())) {
            showMessages();
        }
        // Every update, handled here or not, still reaches the superclass.
        super.onUpdate(dataType, data, succeed);
    }
}
