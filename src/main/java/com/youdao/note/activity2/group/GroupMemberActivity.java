/*
 * Shows the profile of one group member, taken from a GroupUserMeta passed in the launching
 * intent. Once the views are built, a background task reloads the stored member record and its
 * organisation/department info, renders them through showUserInfo, and then asks the task manager
 * to refresh both from the network. Refreshed data comes back through onUpdate and is rendered
 * again by the same showUserInfo. mUserMeta, mGroupOrgDeptInfo and mGroupUserRealInfo hold the
 * state that the background task, the refresh callbacks, the alias editor result and the click
 * handlers all read or replace. Header and footer rows open a chat, the alias editor, an email
 * chooser or a copy/dial dialog.
 */
package com.youdao.note.activity2.group;

import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.youdao.note.activity2.ActivityConsts;
import com.youdao.note.activity2.LockableActivity;
import com.youdao.note.activity2.ModifyMyInfoActivity;
import com.youdao.note.data.BaseData;
import com.youdao.note.data.adapter.GroupOrgDeptInfoAdapter;
import com.youdao.note.data.group.GroupDeptMeta;
import com.youdao.note.data.group.GroupOrgDeptInfo;
import com.youdao.note.data.group.GroupUserMeta;
import com.youdao.note.data.group.GroupUserRealInfo;
import com.youdao.note.ui.dialog.YNoteProgressDialog;
import com.youdao.note.ui.dialog.YNoteSingleChoiceDialogBuilder;
import com.youdao.note.ui.dialog.YNoteSingleChoiceDialogParams;
import com.youdao.note.ui.group.UserPhotoImageView;
import com.youdao.note.utils.L;
import com.youdao.note.utils.UIUtilities;
import com.youdao.note.utils.network.NetworkUtils;
import com.youdao.note.yz.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * 企业笔记好友详情界面
 */
public class GroupMemberActivity extends LockableActivity implements View.OnClickListener, ActivityConsts.INTENT_EXTRA {
    
    private UserPhotoImageView mHeadImage;
    private Button mP2PChatButton;
    private TextView mNickNameText, mDescText, mLocationText, mCommentText;

    private YNoteProgressDialog mIsLoadingPd;
    /**
     * Member being shown. It is first read from the intent in initView, then replaced by the
     * stored copy in the background task, then by any refreshed copy with the same user ID. The
     * alias editor's result also updates its alias.
     */
    private GroupUserMeta mUserMeta;
    /**
     * Organisation/department info for the member. It is loaded from the data source and replaced
     * whenever a successful refresh of type 123 arrives.
     */
    private GroupOrgDeptInfo mGroupOrgDeptInfo;
    
    private TextView mRealNameText;
    private TextView mOfficeEmailText;
    private TextView mOfficePhoneText;
    private ListView mListView;
    private View realNameArea;
    private View officeEmailArea;
    private View officePhoneArea;
    
    private ImageView mDescAreaDivider;
    
    private TextView mHeadAreaNameText;
    private ImageView mHeadAreaSexMale;                  // 头像区域显示性别图片,男
    private ImageView mHeadAreaSexFemale;                // 头像区域显示性别图片,女 
    
    /**
     * These values must match the item indexes of R.array.click_group_office_phone_array, because
     * the dialog's which argument is compared against them.
     */
    private static final int OFFICE_PHONE_COPY = 0;  // copy office phone
    private static final int OFFICE_PHONE_CALL = 1;  // call office phone
    
    private View mRealAndOrgDeptInfoArea;          // 真实信息和部门信息区域
    /**
     * Filled only when mGroupOrgDeptInfo is non-null. Otherwise it keeps the list from the
     * previous render, and that list decides whether the real-info area is shown.
     */
    private List<Object> groupOrgDeptList;         // 部门信息列表
    private GroupOrgDeptInfoAdapter mGroupOrgDeptInfoAdapter;
    /**
     * Read by the email and phone click handlers. It is assigned only when the department list is
     * non-empty, so until then those rows do nothing on click.
     */
    private GroupUserRealInfo mGroupUserRealInfo; 
    private View descArea;
    
    private View realInfoCollectionGap;
    private View realInfoDivider;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity2_group_member);
        setYNoteTitle(getString(R.string.detail_info));
        getActionBar().setDisplayHomeAsUpEnabled(true);
        // initView must run before the check below, because it is the step that reads the member
        // extra from the intent.
        initView();
        // Without a member or a user ID there is nothing to load, so the screen closes instead of
        // starting the background task.
        if (mUserMeta == null || mUserMeta.getUserID() == null) {
            finish();
            L.e(this, "get user meta extra failed");
        } else {
            initDataAndUI();
        }
    }
    
    private void initView() {
        
        mListView = (ListView) findViewById(R.id.group_org_dept_listview);
        // The list is not focusable, so it does not take focus when the screen opens.
        mListView.setFocusable(false);
        
        View headViewLayout = getLayoutInflater().inflate(R.layout.activity2_group_member_headview, null);
        // The profile rows are added as list header and footer views so that they scroll together
        // with the department rows. The adapter is set later in showUserInfo, after these views
        // are added, as older ListView versions require.
        mListView.addHeaderView(headViewLayout);
        View footerViewLayout = getLayoutInflater().inflate(R.layout.activity2_group_member_footerview, null);
        mListView.addFooterView(footerViewLayout);
        
        // 设置头像和会话按钮
        mHeadImage = (UserPhotoImageView) headViewLayout.findViewById(R.id.head_image);
        mP2PChatButton = (Button) headViewLayout.findViewById(R.id.p2p_chat);
        mP2PChatButton.setOnClickListener(this);
        
        // 设置昵称区域
        View nicknameArea = footerViewLayout.findViewById(R.id.nickname_area);
        nicknameArea.setOnClickListener(this);
        ((TextView) nicknameArea.findViewById(R.id.text)).setText(R.string.nickname);
        mNickNameText = (TextView) nicknameArea.findViewById(R.id.tips);
        mNickNameText.setText(R.string.un_setting);
        // This overwrites the placeholder set just above. showUserInfo later replaces it with the
        // member's own name, or with un_setting when that name is empty.
        mNickNameText.setText(mYNote.getUserName());
        
        // 设置备注区域
        View commentArea = footerViewLayout.findViewById(R.id.comment_area);
        commentArea.setOnClickListener(this);
        ((TextView) commentArea.findViewById(R.id.text)).setText(R.string.comment);
        mCommentText = (TextView) commentArea.findViewById(R.id.tips);
        mCommentText.setText(R.string.un_setting);
        
        // 设置地区区域
        View loactionArea = footerViewLayout.findViewById(R.id.location_area);
        loactionArea.setOnClickListener(this);
        ((TextView) loactionArea.findViewById(R.id.text)).setText(R.string.area);
        mLocationText = (TextView) loactionArea.findViewById(R.id.tips);
        mLocationText.setText(R.string.un_setting);
        
        // 设置描述信息区域
        descArea = footerViewLayout.findViewById(R.id.desc_area);
        descArea.setOnClickListener(this);
        ((TextView) descArea.findViewById(R.id.text)).setText(R.string.personal_signature);
        mDescText = (TextView) descArea.findViewById(R.id.tips);
        mDescText.setText(R.string.un_writing);
        
        mIsLoadingPd = new YNoteProgressDialog(this);
        mIsLoadingPd.setMessage(getString(R.string.is_loading));
        // The loading dialog cannot be dismissed by the user; onDestroy dismisses it.
        mIsLoadingPd.setCancelable(false);
        
        mHeadImage.setDefaultPhotoType(2);
        
        // Returns null when the extra is missing, which onCreate catches through its null check.
        mUserMeta = (GroupUserMeta) getIntent().getSerializableExtra("group_user_meta");
        
        realInfoCollectionGap = footerViewLayout.findViewById(R.id.real_info_collection_gap);
        realInfoDivider = footerViewLayout.findViewById(R.id.real_info_divider);
        
        // 设置真实名字区域
        realNameArea = headViewLayout.findViewById(R.id.real_name_area);
        realNameArea.setOnClickListener(this);
        ((TextView) realNameArea.findViewById(R.id.text)).setText(R.string.real_name);
        mRealNameText = (TextView) realNameArea.findViewById(R.id.tips);
        mRealNameText.setText(R.string.un_writing);
        
        // 设置办公邮箱区域
        officeEmailArea = headViewLayout.findViewById(R.id.office_email_area);
        officeEmailArea.setOnClickListener(this);
        ((TextView) officeEmailArea.findViewById(R.id.text)).setText(R.string.office_email);
        mOfficeEmailText = (TextView) officeEmailArea.findViewById(R.id.tips);
        mOfficeEmailText.setText(R.string.un_writing);
        
        // 设置办公电话区域
        officePhoneArea = headViewLayout.findViewById(R.id.office_phone_area);
        officePhoneArea.setOnClickListener(this);
        ((TextView) officePhoneArea.findViewById(R.id.text)).setText(R.string.office_phone);
        mOfficePhoneText = (TextView) officePhoneArea.findViewById(R.id.tips);
        mOfficePhoneText.setText(R.string.un_writing);
        
        // 设置头像区域
        mHeadAreaNameText = (TextView) headViewLayout.findViewById(R.id.head_area_username);
        mHeadAreaSexFemale = (ImageView) findViewById(R.id.head_area_female);
        mHeadAreaSexMale = (ImageView) findViewById(R.id.head_area_male);
        
        // Wraps the real-info and department block. showUserInfo hides it when there are no
        // department entries.
        mRealAndOrgDeptInfoArea = findViewById(R.id.real_org_dept_Info_area);
        
        mDescAreaDivider = (ImageView) footerViewLayout.findViewById(R.id.desc_area_divider);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Any exception from dismissing the dialog while the activity is being torn down is logged
        // rather than thrown out of onDestroy.
        try {
            if (mIsLoadingPd != null) {
                mIsLoadingPd.dismiss();
            }
        } catch (Exception e) {
            L.e(this, e);
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onUpdate(int dataType, BaseData data, boolean succeed) {
        super.onUpdate(dataType, data, succeed);
        // Update type 62 carries a refreshed member record and type 123 carries refreshed
        // department info. Other types are left to the superclass call above.
        switch (dataType) {
        case 62:
            onGroupUserRefresh(data, succeed);
            break;
        case 123:
            onGroupOrgDeptInfoRefresh(data, succeed);
            break;
        default:
            break;
        }
    }
    
    @Override
    public void onClick(View v) {
        // Only four ids have actions. Chat and alias editing first require a network check, and
        // the alias editor also needs a member. Email and phone act only when real info has been
        // loaded and the value is non-empty. The other rows have listeners but fall to the default
        // case.
        if (v != null) {
            final int id = v.getId();
            switch (id) {
            case R.id.p2p_chat: {
                if (NetworkUtils.checkNetwork()) {
                    openP2PChatSession();
                }
                break;
            }
            case R.id.comment_area: {
                if (NetworkUtils.checkNetwork() && mUserMeta != null) {
                    Intent intent = new Intent(this, ModifyMyInfoActivity.class);
                    intent.setAction("com.youdao.note.action.MODIFY_ALIAS_NAME");
                    intent.putExtra("group_user_meta", mUserMeta);
                    // Only the MODIFY_ALIAS_NAME result is handled, in onActivityResult, where the
                    // new alias is read back from the same "group_user_meta" key.
                    startActivityForResult(intent, ActivityConsts.REQUEST_CODE.MODIFY_ALIAS_NAME);
                }
                break;
            }
            case R.id.office_email_area: {
                if (mGroupUserRealInfo != null) {
                    String email = mGroupUserRealInfo.getEmail();
                    if (!TextUtils.isEmpty(email)) {
                        onOfficeEmailAreaClick(email);
                    }
                }
                break;
            }
            case R.id.office_phone_area: {
                if (mGroupUserRealInfo != null) {
                    String phone = mGroupUserRealInfo.getPhone();
                    if (!TextUtils.isEmpty(phone)) {
                        onOfficePhoneAreaClick(phone);
                    }
                }                
                break;
            }
            default:
                break;
            }
        }
    }
    
    /**
     * office phone's onclick action
     * @param phone
     */
    private void onOfficePhoneAreaClick(final String phone) {
        // Builds a two-item dialog for the phone number. Copy puts it on the clipboard and
        // confirms with a toast; call opens the dialer. Cancel only dismisses the dialog.
        YNoteSingleChoiceDialogBuilder builder = new YNoteSingleChoiceDialogBuilder(this, 
                YNoteSingleChoiceDialogParams.Type.CENTER_ALIGN_TEXT_ONLY);
        builder.setItems(R.array.click_group_office_phone_array, new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if(which == OFFICE_PHONE_COPY) {
                    ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    cm.setText(phone);
                    UIUtilities.showToast(GroupMemberActivity.this, R.string.office_phone_copy_success);
                } else if(which == OFFICE_PHONE_CALL) {
                    // ACTION_DIAL only opens the dialer with the number filled in; the user still
                    // has to place the call.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        
        builder.create().show();
    }
    
    /**
     * office email area's onclick action
     * @param email
     */
    private void onOfficeEmailAreaClick(String email) {
        // Uri.fromParts builds a URI from the scheme held in R.string.mail_to and the address.
        // Wrapping the ACTION_SENDTO intent in a chooser lets the user pick which email app
        // handles it.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(getString(R.string.mail_to), email, null));
        startActivity(Intent.createChooser(emailIntent, getString(R.string.chose_email_app)));
    }
    
    // open p2p chat session
    private void openP2PChatSession() {
        Intent intent = new Intent(this, P2PActivity.class);
        // The chat screen receives the member under the "param" key. Its result falls to the
        // default case in onActivityResult.
        intent.putExtra("param", mUserMeta);
        startActivityForResult(intent, ActivityConsts.REQUEST_CODE.OPEN_P2P_SESSION);
    }
    
    private void initDataAndUI() {
        // The stored records are read off the main thread in doInBackground. onPostExecute then
        // runs on the main thread to render them and start network refreshes. Exceptions are
        // caught in both steps, so the screen still renders whatever the fields hold at that
        // point.
        AsyncTask<Void, Void, Boolean> contactInfoTask = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected void onPreExecute() {
            }
            
            @Override 
            protected Boolean doInBackground(Void... params) {
                try {
                    mUserMeta = mDataSource.getGroupUserMetaById(mUserMeta.getUserID());
                    // The lookup uses the user ID of the reloaded record. If the first lookup
                    // throws, this line is skipped and mGroupOrgDeptInfo stays null.
                    mGroupOrgDeptInfo = mDataSource.getGroupDeptInfo(mUserMeta.getUserID(), null);  // 查询组织部门信息
                } catch (Exception e) {
                    e.printStackTrace();
                    L.e(this, "doInBackground failed");
                }
                return null;
            }
            
            @Override
            protected void onPostExecute(Boolean result) {
                try {
                    showUserInfo();
                    if (mYNote.isNetworkAvailable()) {
                        // Refreshes are requested only when the network is available. Their
                        // results arrive later through onUpdate as types 62 and 123.
                        mTaskManager.refreshGroupUserMeta(mUserMeta, true);  // 获取成员个人信息（包括真实姓名和办公电话和邮箱）
                        mTaskManager.refreshGroupOrgDeptInfo(mGroupOrgDeptInfo, true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    L.e(this, "onPostExecute failed");
                }
            }
        };

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // On API 11 and above, executeOnExecutor runs the task on a pool of its own instead of
            // the shared serial executor. Older versions use execute().
            contactInfoTask.executeOnExecutor(Executors.newCachedThreadPool());
        } else {
            contactInfoTask.execute();
        }
    }
    
    
    /**
     * 更新成员信息
     * @param data
     * @param succeed
     */
    private void onGroupUserRefresh(BaseData data, boolean succeed) {
        if (succeed) {
            L.d(this, "onGroupUserRefresh succeed.");
            try {
                GroupUserMeta refreshMeta = (GroupUserMeta) data;
                // Refreshes for other members are ignored by comparing user IDs. A failed cast of
                // data to GroupUserMeta is caught below.
                if (refreshMeta != null && mUserMeta.getUserID().equals(refreshMeta.getUserID())) {
                    mUserMeta = refreshMeta;
                    // When the real-info state is 2, another refresh is requested instead of
                    // rendering. This repeats on every matching callback until the state changes.
                    if(mUserMeta.getRealInfoState() == 2){  
                        mTaskManager.refreshGroupUserMeta(mUserMeta, true);  // 真实信息状态为2时重新获取成员信息
                    } else {
                        showUserInfo();  // 否则直接显示用户信息
                    }
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
        } else {
            L.d(this, "onGroupUserRefresh failed.");
        }
    }
    
    /**
     * 更新部门信息 
     * @param data
     * @param succeed
     */
    private void onGroupOrgDeptInfoRefresh(BaseData data, boolean succeed) {
        if (succeed) {
            // The incoming data replaces the department info, even if it is null, and the screen
            // is re-rendered from it.
            mGroupOrgDeptInfo = (GroupOrgDeptInfo) data;
            showUserInfo();
        }
    }

    @SuppressWarnings("unchecked")
    private void showUserInfo() {
        // Rebuilds the whole screen from the current fields, so it can be called again after each
        // background load, refresh or alias change.
        if (mUserMeta != null) {
            mHeadImage.load(mUserMeta);
            
            String unSetting = getString(R.string.un_setting);
            String unWritting = getString(R.string.un_writing);
            
            String nickName = mUserMeta.getName();
            String location = mUserMeta.getLocation();
            String desc = mUserMeta.getSignature();
            String comment = mUserMeta.getAliasName();
            
            // Nickname and location fall back to un_setting and the comment falls back to
            // un_writing. These placeholder strings are checked again below when the header name
            // is chosen.
            if (TextUtils.isEmpty(nickName)) {
                nickName = unSetting;
            }
            
            if (TextUtils.isEmpty(comment)) {
                comment = unWritting;
            }
            
            if (TextUtils.isEmpty(location)) {
                location = unSetting;
            }
            // An empty signature hides both the row and its divider, instead of showing a
            // placeholder.
            if (TextUtils.isEmpty(desc)) {
                descArea.setVisibility(View.GONE);
                mDescAreaDivider.setVisibility(View.GONE);
            } else {
                descArea.setVisibility(View.VISIBLE);
                mDescAreaDivider.setVisibility(View.VISIBLE);
                mDescText.setText(desc);
            }
            
            mNickNameText.setText(nickName);
            mLocationText.setText(location);
            mCommentText.setText(comment);
            
            if(mGroupOrgDeptInfo != null) {
                groupOrgDeptList = mGroupOrgDeptInfo.getmOrgDeptInfoList();
                // A new adapter is built on every render. When mGroupOrgDeptInfo is null, the list
                // keeps the adapter it already has.
                mGroupOrgDeptInfoAdapter = new GroupOrgDeptInfoAdapter(this, groupOrgDeptList, R.layout.ydoc_account_tips_arrow_item);
                mListView.setAdapter(mGroupOrgDeptInfoAdapter);
            }
            
            String realName = null, officeEmail = null, officePhone = null;
            
            // Department entries decide the whole real-info block. Only when there is at least one
            // entry are the item-click listener, the real-info texts and the visible area set up.
            if(groupOrgDeptList != null && groupOrgDeptList.size() > 0) {
                mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                       // getAdapter returns the header/footer wrapper, so positions are counted
                       // with the header at 0. The header and footer rows return no ArrayList and
                       // fail this check, so only department rows open GroupOrgDeptInfoActivity.
                       if(parent.getAdapter().getItem(position) instanceof ArrayList<?>) {
                           ArrayList<GroupDeptMeta> mDeptList = (ArrayList<GroupDeptMeta>) parent.getAdapter().getItem(position);
                           if(mDeptList != null) {
                               Intent intent = new Intent(GroupMemberActivity.this, GroupOrgDeptInfoActivity.class);
                               intent.putExtra("one_org_dept_info", mDeptList);
                               startActivityForResult(intent, ActivityConsts.REQUEST_CODE.GROUP_ORG_DEPT_INFO);
                           }
                       }
                    }
                });
                
                mGroupUserRealInfo = new GroupUserRealInfo();
                // The real info comes from the member record. When it is null, the three real-info
                // rows keep their un_writing placeholders from initView.
                mGroupUserRealInfo = mUserMeta.getRealInfo();
                if(mGroupUserRealInfo != null) {
                    realName = mGroupUserRealInfo.getName();
                    officeEmail = mGroupUserRealInfo.getEmail();
                    officePhone = mGroupUserRealInfo.getPhone();
    
                    if (TextUtils.isEmpty(realName)) {
                        realName = unSetting;
                    }
                    if (TextUtils.isEmpty(officeEmail)) {
                        officeEmail = unSetting;
                    }
                    if (TextUtils.isEmpty(officePhone)) {
                        officePhone = unSetting;
                    }
                            
                    mRealNameText.setText(realName);
                    mOfficeEmailText.setText(officeEmail);
                    mOfficePhoneText.setText(officePhone);
                }
                
                mRealAndOrgDeptInfoArea.setVisibility(View.VISIBLE);
                realInfoCollectionGap.setVisibility(View.VISIBLE);
                realInfoDivider.setVisibility(View.VISIBLE);
            } else {
                mRealAndOrgDeptInfoArea.setVisibility(View.GONE);
                realInfoCollectionGap.setVisibility(View.GONE);
                realInfoDivider.setVisibility(View.GONE);
            }
            
            // The header name is chosen in this order: a real alias, then a real name, then the
            // nickname branch, and un_setting if none applies. For example, with no alias the
            // comment is un_writing, so the first branch is skipped, and a set real name R is
            // shown. realName stays null when there are no department entries.
            String headAreaName = unSetting;
            if(!TextUtils.isEmpty(comment) && !comment.equals(unWritting)) {
                headAreaName = comment;
            } else if (!TextUtils.isEmpty(realName) && !realName.equals(unSetting)){
                headAreaName = realName;
            } else if (!TextUtils.isEmpty(nickName) && !comment.equals(unSetting)){
                headAreaName = nickName;
            } 
            mHeadAreaNameText.setText(headAreaName);
            
            // Sex 0 shows only the male icon and 1 shows only the female icon. Any other value
            // hides both icons.
            if(mUserMeta.getSex() == 0) {  
                mHeadAreaSexFemale.setVisibility(View.GONE);
                mHeadAreaSexMale.setVisibility(View.VISIBLE);
            } else if(mUserMeta.getSex() == 1) {
                mHeadAreaSexFemale.setVisibility(View.VISIBLE);
                mHeadAreaSexMale.setVisibility(View.GONE);
            } else {     // 性别未知（用户没有设置）
                mHeadAreaSexFemale.setVisibility(View.GONE);
                mHeadAreaSexMale.setVisibility(View.GONE);
            }    
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the alias editor's result is acted on. All other request codes are ignored here.
        switch (requestCode) {
            
        case ActivityConsts.REQUEST_CODE.MODIFY_ALIAS_NAME:
            onAliasNameFinished(resultCode, data);
            break;
        
        default:
            break;
        }
    }
    
    
   // modify alias name finished and show the new alias name
   private void onAliasNameFinished(int resultCode, Intent data) {
       // On RESULT_OK, only the alias is copied from the returned record into mUserMeta before
       // re-rendering. A cancelled edit leaves the screen unchanged.
       if (resultCode == RESULT_OK) {
           GroupUserMeta meta = (GroupUserMeta) data.getSerializableExtra("group_user_meta");
           mUserMeta.setAliasName(meta.getAliasName());
           showUserInfo();
       }
   }
   
}
