package com.youdao.note.activity2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.youdao.note.data.BaseData;
import com.youdao.note.data.group.GroupUserMeta;
import com.youdao.note.task.network.UpdateMyInfoTask;
import com.youdao.note.utils.UIUtilities;
import com.youdao.note.yz.R;

/**
 * Edits one text of the user's profile (extra "group_user_meta"), picked by the action:
 * MODIFY_NICK_NAME, MODIFY_SIGNATURE or MODIFY_ALIAS_NAME. Name and alias go to the server; the
 * result carries the changed meta in "group_user_meta".
 */
public class ModifyMyInfoActivity extends LockableActivity {

    private static final String ACTION_NICK = "com.youdao.note.action.MODIFY_NICK_NAME";
    private static final String ACTION_SIGNATURE = "com.youdao.note.action.MODIFY_SIGNATURE";
    private static final String ACTION_ALIAS = "com.youdao.note.action.MODIFY_ALIAS_NAME";

    private GroupUserMeta mUserMeta;
    private String mAction;
    private EditText mInput;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUserMeta = (GroupUserMeta) getIntent().getSerializableExtra("group_user_meta");
        mAction = getIntent().getAction();
        if (mUserMeta == null) {
            finish();
            return;
        }
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        mInput = new EditText(this);
        mInput.setText(ACTION_SIGNATURE.equals(mAction) ? mUserMeta.getSignature()
                : ACTION_ALIAS.equals(mAction) ? mUserMeta.getAliasName() : mUserMeta.getName());
        Button save = new Button(this);
        save.setText(R.string.ok);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save(mInput.getText().toString().trim());
            }
        });
        layout.addView(mInput);
        layout.addView(save);
        setContentView(layout);
    }

    private void save(String text) {
        if (ACTION_ALIAS.equals(mAction)) {
            mUserMeta.setAliasName(text);
            mTaskManager.updateUserAliasName(mUserMeta, true);
        } else if (ACTION_SIGNATURE.equals(mAction)) {
            mUserMeta.setSignature(text);
            mDataSource.insertOrUpdateGroupUserMeta(mUserMeta);
            finishWithMeta();
        } else {
            mUserMeta.setName(text);
            mTaskManager.updateMyInfo(mUserMeta, UpdateMyInfoTask.MASK_NAME, true);
        }
    }

    @Override
    public void onUpdate(int dataType, BaseData data, boolean success) {
        if (dataType == 61) {
            if (success) {
                if (data instanceof GroupUserMeta) {
                    mUserMeta = (GroupUserMeta) data;
                }
                finishWithMeta();
            } else {
                UIUtilities.showToast(this, R.string.network_error);
            }
        } else {
            super.onUpdate(dataType, data, success);
        }
    }

    private void finishWithMeta() {
        Intent data = new Intent();
        data.putExtra("group_user_meta", mUserMeta);
        setResult(RESULT_OK, data);
        finish();
    }
}
