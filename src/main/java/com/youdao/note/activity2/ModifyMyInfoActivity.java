/*
 * Builds a one-item editor for the profile passed in the intent, with the intent's action choosing
 * the item. Sex gets two buttons that send the change at once; every other action gets a text
 * field prefilled from the meta and an OK button that leads into save. save writes the trimmed
 * text into the shared mUserMeta and either starts a server update through the task manager or,
 * for the signature, stores it locally and finishes. Server results come back through onUpdate,
 * which returns the updated meta as the result, or shows a network error and leaves the screen
 * open.
 */
package com.youdao.note.activity2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.youdao.note.data.BaseData;
import com.youdao.note.data.group.GroupUserMeta;
import com.youdao.note.data.group.GroupUserRealInfo;
import com.youdao.note.task.network.UpdateMyInfoTask;
import com.youdao.note.utils.UIUtilities;
import com.youdao.note.yz.R;

import java.util.Arrays;

/**
 * Edits one item of the user's profile (extra "group_user_meta"), picked by the action:
 * MODIFY_NICK_NAME, MODIFY_SIGNATURE, MODIFY_ALIAS_NAME, MODIFY_SEX, or the real info's
 * MODIFY_REAL_NAME, MODIFY_OFFICE_EMAIL and MODIFY_OFFICE_PHONE. All but the signature go to the
 * server; the result carries the changed meta in "group_user_meta".
 */
public class ModifyMyInfoActivity extends LockableActivity {

    private static final String ACTION_NICK = "com.youdao.note.action.MODIFY_NICK_NAME";
    private static final String ACTION_SIGNATURE = "com.youdao.note.action.MODIFY_SIGNATURE";
    private static final String ACTION_ALIAS = "com.youdao.note.action.MODIFY_ALIAS_NAME";
    private static final String ACTION_SEX = "com.youdao.note.action.MODIFY_SEX";
    /** The real info's actions, in the order of their bits in updateMyRealInfo's mask (1, 2, 4). */
    private static final String[] ACTIONS_REAL_INFO = {"com.youdao.note.action.MODIFY_REAL_NAME",
            "com.youdao.note.action.MODIFY_OFFICE_EMAIL", "com.youdao.note.action.MODIFY_OFFICE_PHONE"};

    /**
     * The profile being edited: changed in place by the buttons and save, replaced by the server's
     * copy in onUpdate, and returned by finishWithMeta.
     */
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
        if (ACTION_SEX.equals(mAction)) {
            // sex 0 is male, 1 female, as the account screen shows them
            for (final int sex : new int[] {0, 1}) {
                Button choice = new Button(this);
                choice.setText(sex == 0 ? R.string.male : R.string.female);
                choice.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mUserMeta.setSex(sex);
                        // The change is already on mUserMeta before the request goes out; MASK_SEX
                        // names the one field to send.
                        mTaskManager.updateMyInfo(mUserMeta, UpdateMyInfoTask.MASK_SEX, true);
                    }
                });
                layout.addView(choice);
            }
            // The sex screen has no text field, so mInput stays null and save is never reached
            // from here.
            setContentView(layout);
            return;
        }
        // An empty real info is used when none is set, so the prefill below can read its fields
        // without null checks; it is not attached to mUserMeta here.
        GroupUserRealInfo real = mUserMeta.getRealInfo() == null ? new GroupUserRealInfo() : mUserMeta.getRealInfo();
        String[] realValues = {real.getName(), real.getEmail(), real.getPhone()};
        // indexOf gives 0, 1 or 2 for the real-info actions and -1 for anything else, including a
        // null action; for example MODIFY_OFFICE_EMAIL gives 1 and prefills the email.
        int realItem = Arrays.asList(ACTIONS_REAL_INFO).indexOf(mAction);
        mInput = new EditText(this);
        // Any action that is not real info, signature or alias, the nick action included, prefills
        // the display name.
        mInput.setText(realItem >= 0 ? realValues[realItem] : ACTION_SIGNATURE.equals(mAction) ? mUserMeta.getSignature()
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
        // Recomputed from mAction the same way as in onCreate, with -1 for every action that is
        // not real info.
        int realItem = Arrays.asList(ACTIONS_REAL_INFO).indexOf(mAction);
        if (realItem >= 0) {
            // Unlike onCreate, a new real info is attached to the meta here, so the edited value
            // travels with it to the server.
            if (mUserMeta.getRealInfo() == null) {
                mUserMeta.setRealInfo(new GroupUserRealInfo());
            }
            GroupUserRealInfo real = mUserMeta.getRealInfo();
            if (realItem == 0) {
                real.setName(text);
            } else if (realItem == 1) {
                real.setEmail(text);
            } else {
                real.setPhone(text);
            }
            // The mask bit follows the item index: name 1 << 0 = 1, email 1 << 1 = 2, phone 1 << 2
            // = 4.
            mTaskManager.updateMyRealInfo(mUserMeta, 1 << realItem, true);
        } else if (ACTION_ALIAS.equals(mAction)) {
            mUserMeta.setAliasName(text);
            mTaskManager.updateUserAliasName(mUserMeta, true);
        } else if (ACTION_SIGNATURE.equals(mAction)) {
            // The signature is saved only in the local database, so no server result arrives and
            // the screen finishes right away.
            mUserMeta.setSignature(text);
            mDataSource.insertOrUpdateGroupUserMeta(mUserMeta);
            finishWithMeta();
        } else {
            // The default branch covers the nick action and any other action, each saving the
            // display name.
            mUserMeta.setName(text);
            mTaskManager.updateMyInfo(mUserMeta, UpdateMyInfoTask.MASK_NAME, true);
        }
    }

    @Override
    public void onUpdate(int dataType, BaseData data, boolean success) {
        // 61: the profile, 124: the real info
        if (dataType == 61 || dataType == 124) {
            // Only the profile and real info results are handled here; all other events go to the
            // base class.
            if (success) {
                // If the result carries no meta, the locally edited one is returned instead.
                if (data instanceof GroupUserMeta) {
                    mUserMeta = (GroupUserMeta) data;
                }
                finishWithMeta();
            } else {
                // On failure the screen stays open with the typed value, so the user can try
                // again.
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
