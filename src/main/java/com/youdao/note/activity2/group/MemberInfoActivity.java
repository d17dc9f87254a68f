/*
 * Shows a group member's profile and lets the viewer invite that user into a group or open a
 * one-to-one chat. onCreate reads a GroupUserMeta and a Group from the intent, finishes when the
 * user meta or its user ID is missing, and otherwise fills the profile fields, putting a "not set"
 * string in place of blank values. invitMember runs an InviteJoinGroupTask behind a waiting
 * dialog, and the task's callbacks turn its outcome into a toast or a member-limit dialog. Both
 * dialogs are kept in fields so onDestroy can dismiss them if the activity goes away first.
 */
package com.youdao.note.activity2.group;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.youdao.note.activity2.ActivityConsts;
import com.youdao.note.activity2.LockableActivity;
import com.youdao.note.data.group.Group;
import com.youdao.note.data.group.GroupUserMeta;
import com.youdao.note.exceptions.ServerException;
import com.youdao.note.task.network.InviteJoinGroupTask;
import com.youdao.note.ui.dialog.YNoteDialog;
import com.youdao.note.ui.dialog.YNoteDialogBuilder;
import com.youdao.note.ui.dialog.YNoteProgressDialog;
import com.youdao.note.ui.group.UserPhotoImageView;
import com.youdao.note.utils.L;
import com.youdao.note.utils.UIUtilities;
import com.youdao.note.utils.YDocDialogUtils;
import com.youdao.note.yz.R;

public class MemberInfoActivity extends LockableActivity implements ActivityConsts.INTENT_EXTRA {

    private UserPhotoImageView mHeadImage;
    private TextView mNickNameText;
    private TextView mSexText;
    private TextView mDistrictText;
    private TextView mSignatureText;
    private Button mAddMemberButtion;
    private Button mP2PChatButton;
    
    private GroupUserMeta mUserMeta;
    private Group mGroup;
    private YNoteProgressDialog mIsLoadingPd;
    private YNoteDialog mDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity2_group_member_add);
        setYNoteTitle(getString(R.string.detail_info));
        getActionBar().setDisplayHomeAsUpEnabled(true);
        mHeadImage = (UserPhotoImageView) findViewById(R.id.head_image);
        mNickNameText = (TextView) findViewById(R.id.nickname_text);
        mSexText = (TextView) findViewById(R.id.sex_text);
        mDistrictText = (TextView) findViewById(R.id.district_text);
        mSignatureText = (TextView) findViewById(R.id.signature_text);
        mAddMemberButtion = (Button) findViewById(R.id.add_group_member_btn);
        mAddMemberButtion.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                MemberInfoActivity.this.invitMember();
            }
        });
        
        mP2PChatButton = (Button) findViewById(R.id.p2p_chat);
        mP2PChatButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                MemberInfoActivity.this.openP2PChatSession();
            }
        });
        
        // Extras "group_user_meta" and "group"; the group is used only by invitMember for its
        // group ID.
        mUserMeta = (GroupUserMeta)getIntent().getSerializableExtra("group_user_meta");
        mGroup = (Group)getIntent().getSerializableExtra("group");
        // Without a user ID neither the invite nor the chat can target anyone, so the activity
        // closes instead of showing an empty profile.
        if (mUserMeta == null || mUserMeta.getUserID() == null) {
            finish();
            L.e(this, "get user meta extra failed");
        } else {
            showUserInfo();
        }
    }
    
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Dismiss failures are caught and logged so teardown still completes.
            if (mIsLoadingPd != null)
               mIsLoadingPd.dismiss();
            if (mDialog != null)
                mDialog.dismiss();
        } catch (Exception e) {
            L.e(this, e);
        }
    }

    private void showUserInfo() {
        if (mUserMeta != null) {
            String unSetting = getResources().getString(R.string.un_setting);
            mHeadImage.load(mUserMeta);
            String nameStr = mUserMeta.getName();
            // Null or empty values show the shared "not set" string; location and signature below
            // follow the same rule.
            nameStr = TextUtils.isEmpty(nameStr) ? unSetting : nameStr;
            mNickNameText.setText(nameStr);

            // sex: 0 = male, 1 = female, anything else = not set
            String sexStr;
            if (mUserMeta.getSex() == 0) {
                sexStr = getResources().getString(R.string.male);
            } else if (mUserMeta.getSex() == 1) {
                sexStr = getResources().getString(R.string.female);
            } else {
                sexStr = unSetting;
            }
            mSexText.setText(sexStr);

            String districtStr = mUserMeta.getLocation();
            districtStr = TextUtils.isEmpty(districtStr) ? unSetting : districtStr;
            mDistrictText.setText(districtStr);

            String signatureStr = mUserMeta.getSignature();
            signatureStr = TextUtils.isEmpty(signatureStr) ? unSetting : signatureStr;
            mSignatureText.setText(signatureStr);
        }
    }

    private void openP2PChatSession() {
        Intent intent = new Intent(this, P2PActivity.class);
        // The whole user meta goes to the chat screen under the "param" extra.
        intent.putExtra("param", mUserMeta);
        startActivityForResult(intent, ActivityConsts.REQUEST_CODE.OPEN_P2P_SESSION);
    }
    
    private void invitMember() {
       final YNoteProgressDialog dialog = YDocDialogUtils.createWaitingDialog(this, getResources().getString(R.string.sending_invit));
       // Kept in the field so onDestroy can dismiss it if the activity is destroyed while the
       // request is running.
       mIsLoadingPd = dialog;
       dialog.show();
       InviteJoinGroupTask task = new InviteJoinGroupTask(mGroup.getGroupID(), mUserMeta.getUserID(), "") {
           
           @Override
           protected void onPostExecute(Boolean succeed) {
               super.onPostExecute(succeed);
               // Dismisses the waiting dialog after the superclass handling, once the task has
               // finished.
               dialog.dismiss();
           }

           @Override
           protected void onSucceed(Boolean succeed) {
               // A true result shows "invitation sent"; false shows the
               // group_hint_send_user_in_group message instead of a failure.
               if (succeed) {
                   UIUtilities.showToast(MemberInfoActivity.this, R.string.group_hint_invitation_sent);
               } else {
                   UIUtilities.showToast(MemberInfoActivity.this, R.string.group_hint_send_user_in_group);
               }
           }

           @Override
           protected void onFailed(Exception e) {
               // Only a ServerException with the member-limit code gets the dialog, which replaces
               // the toast.
               if (e != null && e instanceof ServerException) {
                   ServerException se = (ServerException)e;
                   // the group has reached its member limit
                   if (se.getErrorCode() == ServerException.ERROR_CODE.GROUP_MEMBER_NUMBER_EXCEED_LIMIT) {
                       showMemberLimitDialog();
                       return;
                   }
               }
               // Any other failure, including a null exception, shows the generic failure toast.
               UIUtilities.showToast(MemberInfoActivity.this, R.string.group_hint_send_invitation_failed);
           }
           
       };
       task.execute();
    }
    
    private void showMemberLimitDialog() {
        YNoteDialogBuilder builder = new YNoteDialogBuilder(this);
        builder.setMessage(R.string.group_hint_group_member_invite_exceed_tips)
        .setCancelable(true)
        .setPositiveButton(R.string.group_hint_group_member_invite_exceed_iknow,
                new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        // Stored so onDestroy can dismiss it; an exception from show is caught and printed instead
        // of being thrown.
        mDialog = builder.create();
        try {
            mDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
