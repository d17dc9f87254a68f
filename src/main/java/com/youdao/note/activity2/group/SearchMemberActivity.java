/*
 * Reads the target Group from the intent, closing at once when it is absent, and shows a
 * single-line account field above a button. A tap trims the field and ignores empty input.
 * Otherwise it runs an InviteJoinGroupTask for the group's id and that account, and reports
 * success or failure with a toast.
 */
package com.youdao.note.activity2.group;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.youdao.note.activity2.LockableActivity;
import com.youdao.note.data.group.Group;
import com.youdao.note.task.network.InviteJoinGroupTask;
import com.youdao.note.utils.UIUtilities;
import com.youdao.note.yz.R;

/**
 * Invites a user by account name into the group of extra "group".
 */
public class SearchMemberActivity extends LockableActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Declared final so the click handler below can read it.
        final Group group = (Group) getIntent().getSerializableExtra("group");
        if (group == null) {
            finish();
            return;
        }
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText account = new EditText(this);
        account.setSingleLine(true);
        Button invite = new Button(this);
        invite.setText(R.string.menu_send);
        invite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userId = account.getText().toString().trim();
                // TextUtils.isEmpty is true for null or zero length, and trimming first makes a
                // field of only spaces count as empty too.
                if (TextUtils.isEmpty(userId)) {
                    return;
                }
                // Each tap starts a new task and the button stays enabled, so repeated taps send
                // repeated invitations.
                new InviteJoinGroupTask(group.getGroupID(), userId, "") {
                    @Override
                    protected void onSucceed(Boolean result) {
                        UIUtilities.showToast(SearchMemberActivity.this, R.string.group_hint_request_sent);
                    }

                    @Override
                    protected void onFailed(Exception e) {
                        UIUtilities.showToast(SearchMemberActivity.this, R.string.group_hint_send_invitation_failed);
                    }
                }.execute();
            }
        });
        layout.addView(account);
        layout.addView(invite);
        setContentView(layout);
    }
}
