/*
 * Builds a group's page from the Group serialized in the intent. It shows the messages already
 * stored, then asks TaskManager to clear unread counts, pull new messages and refresh members and
 * the user's own state. The results come back through onUpdate, which persists a sent message and
 * reloads the list, finishes on leaving, or updates the notify box. showMessages rebuilds the
 * whole list from the data source each time, and a subclass shares it through the protected
 * fields.
 */
package com.youdao.note.activity2.group;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.youdao.note.activity2.LockableActivity;
import com.youdao.note.data.BaseData;
import com.youdao.note.data.group.Group;
import com.youdao.note.data.group.GroupChatMsg;
import com.youdao.note.data.group.GroupMember;
import com.youdao.note.ui.config.Consts;
import com.youdao.note.yz.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A group's page (extra "param"): its messages (the newest pulled on open), a box to send a text,
 * its files and its members. The extra "chat_msg_id" scrolls to one message.
 */
public class GroupActivity extends LockableActivity {

    /**
     * Set from the intent in onCreate and used by every button and update check afterwards.
     */
    protected Group mGroup;
    protected ListView mMessages;
    /**
     * Mirrors the rows of the message list, index for index, after each showMessages call.
     */
    protected final List<GroupChatMsg> mMsgs = new ArrayList<GroupChatMsg>();
    private EditText mInput;
    private CheckBox mNotify;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The group can come under "param" or "group". With neither, the activity finishes before
        // building any view.
        mGroup = (Group) getIntent().getSerializableExtra("param");
        if (mGroup == null) {
            mGroup = (Group) getIntent().getSerializableExtra("group");
        }
        if (mGroup == null) {
            finish();
            return;
        }
        setYNoteTitle(mGroup.getGroupName());
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        Button files = new Button(this);
        files.setText(R.string.group_files);
        files.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GroupActivity.this, GroupFilesTargetModeActivity.class);
                intent.putExtra("group", mGroup);
                startActivity(intent);
            }
        });
        Button members = new Button(this);
        // group_user is a format string that receives the member count known when the page opens.
        members.setText(String.format(getString(R.string.group_user), mGroup.getMemberCount()));
        members.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GroupActivity.this, CheckAllGroupMemberActivity.class);
                intent.putExtra(CheckAllGroupMemberActivity.INTENT_GROUP, mGroup);
                startActivity(intent);
            }
        });
        Button importNotes = new Button(this);
        importNotes.setText(R.string.group_import_ydoc_title);
        importNotes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GroupActivity.this, GroupConvertYDocActivity.class);
                intent.putExtra("group", mGroup);
                startActivity(intent);
            }
        });
        Button exit = new Button(this);
        exit.setText(R.string.group_exit);
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only sends the request. The page finishes later, when a successful update of
                // type 60 arrives.
                mTaskManager.exitGroup(mGroup, null, true);
            }
        });
        // the push notice for the group's messages; off keeps only their unread count
        mNotify = new CheckBox(this);
        mNotify.setText(R.string.group_msg_notify);
        // The box is set from the stored member row before its click listener exists, so this
        // first setChecked triggers no save.
        showMyState(mDataSource.getGroupMemberMetaById(mYNote.getUserId_2(), mGroup.getGroupID()));
        mNotify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The member row is re-read on each click. Without a stored row for the current
                // user, the click changes only the box.
                GroupMember me = mDataSource.getGroupMemberMetaById(mYNote.getUserId_2(), mGroup.getGroupID());
                if (me != null) {
                    // Checked keeps both the push notice and the unread count. Unchecked keeps
                    // only the unread count.
                    me.setMessageSetting(mNotify.isChecked() ? GroupMember.SETTING_NOTIFY_AND_UNREAD
                            : GroupMember.SETTING_UNREAD);
                    mDataSource.insertOrUpdateGroupMemberMeta(me);
                    // The new setting is stored locally first and then sent to the server.
                    mTaskManager.updateMyStateInGroup(me, true);
                }
            }
        });
        // the members shown on the member screens, and those invited, come from the server each time the group opens
        mTaskManager.refreshAcceptedGroupMemberAndUser(mGroup, null, true);
        mTaskManager.refreshInvitedGroupMember(mGroup, null, true);
        mMessages = new ListView(this);
        layout.addView(files);
        layout.addView(members);
        layout.addView(importNotes);
        layout.addView(exit);
        layout.addView(mNotify);
        // A height of 0 with weight 1 lets the message list take whatever space the buttons and
        // the send box leave.
        layout.addView(mMessages, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        View box = getLayoutInflater().inflate(R.layout.chat_send_box, null);
        mInput = (EditText) box.findViewById(R.id.chat_input);
        box.findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendText();
            }
        });
        layout.addView(box);
        setContentView(layout);
        // Stored messages appear at once. The pulls below refresh the list later through onUpdate.
        showMessages();
        mTaskManager.clearGroupUnReadMsg(mGroup.getGroupID(), true);
        // Pulls from offset 0 up to Consts.CHAT_PULL_LIMIT messages.
        mTaskManager.pullGroupChatMsg(mGroup.getGroupID(), 0, Consts.CHAT_PULL_LIMIT, true);
        // messages a push stored without their content, older than the newest pulled above
        mTaskManager.pullNotFullGroupChatMsgs(mGroup.getGroupID(), true);
        mTaskManager.refreshMyStateInGroup(mGroup.getGroupID(), null, true);
    }

    private void sendText() {
        String text = mInput.getText().toString().trim();
        // A blank or whitespace-only text is not sent.
        if (text.length() == 0) {
            return;
        }
        GroupChatMsg msg = new GroupChatMsg();
        msg.setGroupID(mGroup.getGroupID());
        // Type 0 is set here for a text typed into the box.
        msg.setType(0);
        msg.setMsg(text);
        mTaskManager.sendGroupMsg(msg, true, "", null);
        // The box is cleared as soon as the send is requested. If the send fails, the failure
        // toast appears but the text is not restored.
        mInput.setText("");
    }

    @Override
    public void onUpdate(int dataType, BaseData data, boolean succeed) {
        // Success of type 56 carries a GroupChatMsg, which is stored and then shown. Failure of
        // the same type only shows a toast.
        if (dataType == 56 && succeed) {
            // the server's copy of a text sent from here
            mTaskManager.persistGroupChatMsg((GroupChatMsg) data, false);
            showMessages();
        } else if (dataType == 56) {
            Toast.makeText(this, R.string.group_hint_send_failed, Toast.LENGTH_SHORT).show();
        } else if (dataType == 60 && succeed) {
            // left the group: the group list drops it on the same update
            finish();
        } else if (dataType == 64 && succeed && ((GroupMember) data).getGroupID() == mGroup.getGroupID()) {
            showMyState((GroupMember) data);
        } else if (dataType == 49 && ((GroupChatMsg) data).getGroupID() == mGroup.getGroupID()) {
            showMessages();
        }
        // Called for every type, including those handled above.
        super.onUpdate(dataType, data, succeed);
    }

    private void showMyState(GroupMember me) {
        // Without a member row, the box shows as checked, the same as the notify-and-unread
        // setting.
        mNotify.setChecked(me == null || me.getMessageSetting() == GroupMember.SETTING_NOTIFY_AND_UNREAD);
    }

    protected void showMessages() {
        mMsgs.clear();
        mMsgs.addAll(mDataSource.getGroupChatMsgsByGroupId(mGroup.getGroupID()));
        List<String> rows = new ArrayList<String>();
        for (GroupChatMsg msg : mMsgs) {
            String text = GroupChatMsg.getReadbleMsg(msg);
            rows.add(text == null ? "" : text);
        }
        mMessages.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
        // -1 is the value when no message was asked for. If several rows share the ID, the last
        // match is the one selected.
        long msgId = getIntent().getLongExtra("chat_msg_id", -1);
        for (int i = 0; i < mMsgs.size(); i++) {
            if (mMsgs.get(i).getMsgID() == msgId) {
                mMessages.setSelection(i);
            }
        }
        // Rows are shown only, so any earlier click listener is removed.
        mMessages.setOnItemClickListener((AdapterView.OnItemClickListener) null);
    }
}
