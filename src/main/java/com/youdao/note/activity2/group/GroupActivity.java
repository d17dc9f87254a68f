package com.youdao.note.activity2.group;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.youdao.note.activity2.LockableActivity;
import com.youdao.note.data.group.Group;
import com.youdao.note.data.group.GroupChatMsg;
import com.youdao.note.yz.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A group's page (extra "param"): its messages as received, its files and its members. The extra
 * "chat_msg_id" scrolls to one message.
 */
public class GroupActivity extends LockableActivity {

    protected Group mGroup;
    protected ListView mMessages;
    protected final List<GroupChatMsg> mMsgs = new ArrayList<GroupChatMsg>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
        // the members shown on the member screens come from the server each time the group opens
        mTaskManager.refreshAcceptedGroupMemberAndUser(mGroup, null, true);
        mMessages = new ListView(this);
        layout.addView(files);
        layout.addView(members);
        layout.addView(importNotes);
        layout.addView(mMessages, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(layout);
        showMessages();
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
        long msgId = getIntent().getLongExtra("chat_msg_id", -1);
        for (int i = 0; i < mMsgs.size(); i++) {
            if (mMsgs.get(i).getMsgID() == msgId) {
                mMessages.setSelection(i);
            }
        }
        mMessages.setOnItemClickListener((AdapterView.OnItemClickListener) null);
    }
}
