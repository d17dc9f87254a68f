/*
 * Shows the signed-in user's account screen: a storage bar, the profile fields, real-name and
 * office details, and organization and department membership, and lets each be edited. onCreate
 * builds the views, then initData loads the cached GroupUserMeta and GroupOrgDeptInfo on a worker
 * thread, renders them through showUserInfo and, when online, asks the task manager to refresh
 * both. Server replies come back through onUpdate, which replaces the held objects and calls
 * showUserInfo again. Each editable row opens an editor activity with the current meta in the
 * "group_user_meta" extra, and onActivityResult copies the changed field back into mGroupUserMeta
 * before redrawing. A new head photo goes from PhotoChooser through JPG conversion to an upload,
 * and the uploading dialog being visible tells onGroupUserUpdate that a reply belongs to that
 * upload.
 */
package com.youdao.note.activity2;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.youdao.note.YNoteApplication;
import com.youdao.note.activity2.group.GroupOrgDeptInfoActivity;
import com.youdao.note.activity2.group.ShowAllGroupOrgDeptInfoActivity;
import com.youdao.note.data.BaseData;
import com.youdao.note.data.LocationData;
import com.youdao.note.data.UserMeta;
import com.youdao.note.data.group.GroupDeptMeta;
import com.youdao.note.data.group.GroupOrgDeptInfo;
import com.youdao.note.data.group.GroupUserMeta;
import com.youdao.note.data.group.GroupUserRealInfo;
import com.youdao.note.data.organization.Organization;
import com.youdao.note.log.LogType;
import com.youdao.note.ui.YDocSettingUserInfoLayout;
import com.youdao.note.ui.dialog.YNoteProgressDialog;
import com.youdao.note.ui.dialog.YNoteSingleChoiceDialogBuilder;
import com.youdao.note.utils.AccountUtils;
import com.youdao.note.utils.L;
import com.youdao.note.utils.LocationReader;
import com.youdao.note.utils.ThreadUtils;
import com.youdao.note.utils.UIUtilities;
import com.youdao.note.utils.UnitUtils;
import com.youdao.note.utils.image.ImageUtils;
import com.youdao.note.utils.image.PhotoChooser;
import com.youdao.note.utils.io.FileUtils;
import com.youdao.note.utils.network.NetworkUtils;
import com.youdao.note.yz.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for every row and button on the screen, and as the PhotoChooser
 * callback for the head-image flow.
 */
public class YDocAccountInfoActivity extends LockableActivity implements ActivityConsts,
        PhotoChooser.PhotoChooseListener, View.OnClickListener {

    /**
     * Positions in the org/dept list: showUserInfo expects an Organization at index 0, and at
     * index 1 either the department list of that organization or a second Organization.
     */
    private static final int FIRST_ITEM_POSITION = 0;
    private static final int SECOND_ITEM_POSITION = 1;

    /**
     * List sizes that showUserInfo switches on; any size above 2 takes the default branch, which
     * shows only the combined org/dept row.
     */
    private static final int ONE_ORG_AND_DEPT = 2;
    private static final int ONE_ORG = 1;
    private static final int NO_ORG_AND_DEPT = 0;


    /**
     * Its crop settings are fixed in initViews, and this activity passes activity results and
     * permission results on to it.
     */
    private PhotoChooser mPhotoChooser;

    private TextView mUsedSpace;
    private TextView mTotalSpace;
    private TextView mSexText;
    private TextView mNickNameText;
    private TextView mDescText;
    private TextView mLocationText;
    private Button mSwitchAccountBt;
    private Button mLogoutBt;
    private ProgressDialog mLoadingPd;
    private ProgressDialog mUploadImagePd;
    /**
     * Shown while a head-image upload is pending; onGroupUserUpdate checks isShowing() to decide
     * whether an update reply is the upload result, so it must be shown before the upload is sent
     * and dismissed once the result is handled.
     */
    private ProgressDialog mIsUploadingPd;
    private ProgressBar mSpaceProgress;
    private TextView mExpandingSpaceButton;
    private YDocSettingUserInfoLayout mUserInfoArea;

    /**
     * Null until the background load in initData finishes, or for good if that load fails; each
     * row click checks for null before opening an editor, and server replies replace the whole
     * object.
     */
    private GroupUserMeta mGroupUserMeta;
    /**
     * Its org/dept list decides which organization and department rows are visible; replaced
     * whenever a successful refresh reply arrives.
     */
    private GroupOrgDeptInfo mGroupOrgDeptInfo;
    /**
     * Loaded on its own thread with no wait, so it can still be null when the location row is
     * tapped, and the editor then receives a null extra.
     */
    private LocationData mLocationData;
    /**
     * Passed as both of the last two arguments to setCropParams, after the 1, 1 arguments.
     */
    private static final int IMAGE_LEN = 96;
    /**
     * Path of the JPG that was sent for upload; after a successful reply it is copied into the
     * user-info cache and then deleted.
     */
    private String mTmpUploadFile;

    private TextView mRealNameText;
    private TextView mOfficeEmailText;
    private TextView mOfficePhoneText;
    private TextView mOrganizationText;
    private TextView mDepartmentText;
    private TextView mOrgDeptText;
    private View organizationArea;
    private View departmentArea;
    private View orgDeptArea;
    private ImageView orgDeptDivider;
    private ImageView mDepartmentArrow;

    /**
     * Handles only the update-location action: it copies just the location from the incoming meta
     * into the held one and shows it, leaving every other field alone.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if ("com.youdao.note.action.UPDATE_LOCATION".equals(intent.getAction())) {
            try {
                GroupUserMeta GroupUserMeta = (GroupUserMeta) intent
                        .getSerializableExtra("group_user_meta");
                mGroupUserMeta.setLocation(GroupUserMeta.getLocation());
                mLocationText.setText(mGroupUserMeta.getLocation());
            } catch (Exception e) {
                e.printStackTrace();
                L.e(this, e);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getActionBar().setDisplayHomeAsUpEnabled(true);
        setYNoteTitle(getString(R.string.my_account));
        setContentView(R.layout.ydoc_account_info);
        // initViews has to run before initData, because initData's onPostExecute writes into the
        // views that initViews looks up.
        initViews();
        initData();
        mNeedLock = false;
    }

    /**
     * Looks up each row, sets its label and placeholder text, and wires its click; the
     * placeholders stay on screen until showUserInfo has data to replace them.
     */
    private void initViews() {

        mUserInfoArea = (YDocSettingUserInfoLayout)findViewById(R.id.userinfoArea);
        mUserInfoArea.findViewById(R.id.user_info).setOnClickListener(this);
        // A tap on the photo opens the head-image chooser; the sign-in and login callbacks do
        // nothing on this screen.
        mUserInfoArea.registerOnClickListener(new YDocSettingUserInfoLayout.OnClickViewListener() {
            @Override
            public void onClickUserPhotoView() {
                onHeadAreaClick();
            }

            @Override
            public void onClickSignInButton() {
            }

            @Override
            public void onClickLoginButton() {
            }

            @Override
            public void onClickVipButton() {
                // Opens the same purchase screen as the expand-space link, using the PAY request
                // code so that onActivityResult refreshes the header when it returns.
                Intent ls = new Intent(YDocAccountInfoActivity.this,
                        LearnSenior.class);
                startActivityForResult(ls, ActivityConsts.REQUEST_CODE.PAY);
                mLogRecorder.addTime("ExpansionFromVIP");
                mLogReporter.addLog(LogType.ACTION,
                        "ExpansionFromVIP");
            }
        });
        // 更新用户信息;
        mUserInfoArea.updateInfo();

        View nicknameArea = findViewById(R.id.nickname_area);
        nicknameArea.setOnClickListener(this);
        ((TextView)nicknameArea.findViewById(R.id.text)).setText(R.string.nickname);

        mNickNameText = (TextView) nicknameArea.findViewById(R.id.tips);
        mNickNameText.setText(R.string.un_setting);
        // The placeholder set on the line above is replaced at once by the app's user name, so the
        // nickname shows even before the group meta has loaded.
        mNickNameText.setText(mYNote.getUserName());
        mSpaceProgress = (ProgressBar) findViewById(R.id.space_progress);
        mUsedSpace = (TextView) findViewById(R.id.used_space);
        mTotalSpace = (TextView) findViewById(R.id.total_space);
        mExpandingSpaceButton = (TextView) findViewById(R.id.expanding_space);
        mExpandingSpaceButton.setOnClickListener(this);
        // The expand-space link is hidden for senior accounts and shown for all others.
        mExpandingSpaceButton.setVisibility(YNoteApplication.getInstance()
                .isSeniorAccount() ? View.GONE : View.VISIBLE);

        View sexArea = findViewById(R.id.sex_area);
        sexArea.setOnClickListener(this);
        ((TextView)sexArea.findViewById(R.id.text)).setText(R.string.sex);
        mSexText = (TextView) sexArea.findViewById(R.id.tips);
        mSexText.setText(R.string.un_setting);

        View loactionArea = findViewById(R.id.location_area);
        loactionArea.setOnClickListener(this);
        ((TextView)loactionArea.findViewById(R.id.text)).setText(R.string.area);
        mLocationText = (TextView) loactionArea.findViewById(R.id.tips);
        mLocationText.setText(R.string.un_setting);

        View descArea = findViewById(R.id.desc_area);
        descArea.setOnClickListener(this);
        ((TextView)descArea.findViewById(R.id.text)).setText(R.string.personal_signature);
        mDescText = (TextView) descArea.findViewById(R.id.tips);
        mDescText.setText(R.string.un_writing);

        View realNameArea = findViewById(R.id.real_name_area);
        realNameArea.setOnClickListener(this);
        ((TextView)realNameArea.findViewById(R.id.text)).setText(R.string.real_name);
        mRealNameText = (TextView) realNameArea.findViewById(R.id.tips);
        mRealNameText.setText(R.string.un_writing);

        View officeEmailArea = findViewById(R.id.office_email_area);
        officeEmailArea.setOnClickListener(this);
        ((TextView)officeEmailArea.findViewById(R.id.text)).setText(R.string.office_email);
        mOfficeEmailText = (TextView) officeEmailArea.findViewById(R.id.tips);
        mOfficeEmailText.setText(R.string.un_writing);

        View officePhoneArea = findViewById(R.id.office_phone_area);
        officePhoneArea.setOnClickListener(this);
        ((TextView)officePhoneArea.findViewById(R.id.text)).setText(R.string.office_phone);
        mOfficePhoneText = (TextView) officePhoneArea.findViewById(R.id.tips);
        mOfficePhoneText.setText(R.string.un_writing);

        // The organization row gets no click listener, unlike the department row; only its text
        // changes.
        organizationArea = findViewById(R.id.organization_area);
        ((TextView)organizationArea.findViewById(R.id.text)).setText(R.string.organization);
        mOrganizationText = (TextView) organizationArea.findViewById(R.id.tips);
        mOrganizationText.setText(R.string.un_setting);

        departmentArea = findViewById(R.id.department_area);
        departmentArea.setOnClickListener(this);
        ((TextView)departmentArea.findViewById(R.id.text)).setText(R.string.department);
        mDepartmentText = (TextView) departmentArea.findViewById(R.id.tips);
        mDepartmentText.setText(R.string.un_setting);
        mDepartmentArrow = (ImageView) departmentArea.findViewById(R.id.arrow);

        orgDeptArea = findViewById(R.id.org_dept_area);
        orgDeptArea.setOnClickListener(this);
        ((TextView)orgDeptArea.findViewById(R.id.text)).setText(R.string.org_and_dept_info);
        mOrgDeptText = (TextView) orgDeptArea.findViewById(R.id.tips);
        // Only the label of the combined org/dept row is shown; the row itself starts hidden, and
        // showUserInfo reveals it when the org/dept list holds two organizations or more than two
        // entries.
        mOrgDeptText.setVisibility(View.INVISIBLE);

        orgDeptArea.setVisibility(View.GONE);

        orgDeptDivider = (ImageView) findViewById(R.id.org_dept_divider);

        mSwitchAccountBt = (Button) findViewById(R.id.switchAccount);
        mSwitchAccountBt.setOnClickListener(this);
        mLogoutBt = (Button) findViewById(R.id.logout);
        mLogoutBt.setOnClickListener(this);

        // All three progress dialogs are not cancelable, so the back key cannot dismiss them while
        // work is pending.
        mLoadingPd = new YNoteProgressDialog(this);
        mLoadingPd.setMessage(getString(R.string.is_loading));
        mLoadingPd.setCancelable(false);

        mUploadImagePd = new YNoteProgressDialog(this);
        mUploadImagePd.setCancelable(false);
        mIsUploadingPd = new YNoteProgressDialog(this);
        mIsUploadingPd.setCancelable(false);

        // The 1, 1 arguments followed by IMAGE_LEN twice set the crop parameters used for every
        // head-image choice.
        mPhotoChooser = new PhotoChooser(this, this);
        mPhotoChooser.setCropParams(1, 1, IMAGE_LEN, IMAGE_LEN);

    }

    /**
     * Runs two loads that do not wait on each other: an AsyncTask for the user and org/dept data,
     * and a plain thread for the location file.
     */
    private void initData() {

        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    mGroupUserMeta = mDataSource.getGroupUserMetaById(mYNote.getUserId_2());
                    mGroupOrgDeptInfo = mDataSource.getGroupDeptInfo(mYNote.getUserId_2(),null);
                } catch (Exception e) {
                    e.printStackTrace();
                    L.e(e, "initDataAndUI failed");
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                // The cached data is drawn first, so the screen shows something before any network
                // reply comes back.
                showUserInfo();

                // A refresh is requested only when online, and only for objects that loaded; the
                // replies arrive later through onUpdate.
                if (mYNote.isNetworkAvailable()) {
                    if (mGroupUserMeta != null) {
                        mTaskManager.refreshGroupUserMeta(mGroupUserMeta, true);
                    }
                    if (mGroupOrgDeptInfo != null) {
                        mTaskManager.refreshGroupOrgDeptInfo(mGroupOrgDeptInfo,true);
                    }
                }
            }

        };
        task.execute();


        // Runs independently of the task above; nothing waits for it, and a failure is logged
        // while mLocationData stays null.
        ThreadUtils.exceuteInThread(new Runnable() {
            @Override
            public void run() {
                try {
                    mLocationData = LocationReader.loadFile();
                } catch (Exception e) {
                    e.printStackTrace();
                    L.e(e, "LocationReader.loadFile failed");
                }
            }
        });

    }

    /**
     * Dismisses the dialogs that may still be showing as the activity goes away; any exception
     * thrown while dismissing is logged rather than rethrown.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (mLoadingPd != null) {
                mLoadingPd.dismiss();
            }
            if(mIsUploadingPd != null) {
                mIsUploadingPd.dismiss();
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

    /**
     * Calls initSpace first on every call; the profile, real-info and org/dept rows are written
     * only when mGroupUserMeta is non-null, so org/dept data alone is not drawn until the user
     * meta exists.
     */
    private void showUserInfo() {

        initSpace();

        if (mGroupUserMeta != null) {
            String unSetting = getString(R.string.un_setting);
            String unWritting = getString(R.string.un_writing);
            String nickName = mGroupUserMeta.getName();
            String account = mGroupUserMeta.getUserID();
            String location = mGroupUserMeta.getLocation();
            String desc = mGroupUserMeta.getSignature();

            // Sex value 1 shows female, 0 shows male, and any other value keeps the un_setting
            // text.
            String sex = unSetting;
            if (TextUtils.isEmpty(nickName)) {
                nickName = unSetting;
            }
            if (TextUtils.isEmpty(account)) {
            }
            if (TextUtils.isEmpty(location)) {
                location = unSetting;
            }
            if (TextUtils.isEmpty(desc)) {
                desc = unWritting;
            }

            if (mGroupUserMeta.getSex() == 1) {
                sex = getString(R.string.female);
            } else if (mGroupUserMeta.getSex() == 0) {
                sex = getString(R.string.male);
            }

            //更新用户信息
            mUserInfoArea.updateInfo();
            mNickNameText.setText(nickName);
            mLocationText.setText(location);
            mDescText.setText(desc);
            mSexText.setText(sex);
            // When getRealInfo() returns null, the real-name, email and phone rows keep whatever
            // text they last showed.
            GroupUserRealInfo mGroupUserRealInfo = new GroupUserRealInfo();
            mGroupUserRealInfo = mGroupUserMeta.getRealInfo();
            if (mGroupUserRealInfo != null) {
                String realName = mGroupUserRealInfo.getName();
                String officeEmail = mGroupUserRealInfo.getEmail();
                String officePhone = mGroupUserRealInfo.getPhone();

                // Empty real-info fields fall back to un_setting, not to the un_writing text those
                // rows show at start.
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

            if (mGroupOrgDeptInfo!= null)
            {
                ArrayList<GroupDeptMeta> mDeptList = new ArrayList<GroupDeptMeta>();
                // The list size picks the layout. For example, [Organization A, [dept X, dept Y]]
                // has size 2 and shows A in the organization row and "X<sep>Y" in the department
                // row; [Organization A, Organization B] also has size 2 but switches to the
                // combined row; three entries take the default branch.
                List<Object> orgDeptListInfoList = mGroupOrgDeptInfo.getmOrgDeptInfoList();
                int orgDeptListInfoSize = orgDeptListInfoList.size();
                switch (orgDeptListInfoSize) {
                    case NO_ORG_AND_DEPT: //no org and dept
                        orgDeptArea.setVisibility(View.GONE);
                        organizationArea.setVisibility(View.GONE);
                        departmentArea.setVisibility(View.GONE);
                        mDepartmentArrow.setVisibility(View.GONE);
                        break;
                    case ONE_ORG: //one org
                        orgDeptArea.setVisibility(View.GONE);
                        organizationArea.setVisibility(View.VISIBLE);
                        departmentArea.setVisibility(View.GONE);
                        // The organization name is written only when the first entry is an
                        // Organization; otherwise the row stays visible with its earlier text.
                        if (orgDeptListInfoList.get(FIRST_ITEM_POSITION) instanceof Organization) {
                            Organization mOrganization = (Organization) orgDeptListInfoList.get(FIRST_ITEM_POSITION);
                            mOrganizationText.setText(mOrganization.getOrgName());
                        }
                        break;
                    case ONE_ORG_AND_DEPT: //one org and its depts, or two orgs
                        orgDeptArea.setVisibility(View.GONE);
                        organizationArea.setVisibility(View.VISIBLE);
                        departmentArea.setVisibility(View.VISIBLE);
                        orgDeptDivider.setVisibility(View.VISIBLE);
                        if (orgDeptListInfoList.get(FIRST_ITEM_POSITION) instanceof Organization) {
                            Organization mOrganization = (Organization) orgDeptListInfoList.get(FIRST_ITEM_POSITION);
                            mOrganizationText.setText(mOrganization.getOrgName());
                        }
                        if (orgDeptListInfoList.get(SECOND_ITEM_POSITION) instanceof ArrayList) {
                            ArrayList<GroupDeptMeta> mArrayList = (ArrayList<GroupDeptMeta>) orgDeptListInfoList.get(SECOND_ITEM_POSITION);
                            StringBuilder sb = new StringBuilder();
                            String deptSeparator = getString(R.string.dept_separator);
                            // The separator goes between names but not after the last one, so
                            // names X, Y and Z give "X<sep>Y<sep>Z", and an empty list gives empty
                            // text.
                            for (int i = 0; i < mArrayList.size(); i++) {
                                sb.append(mArrayList.get(i).getDeptName());
                                if (i != mArrayList.size() - 1) {
                                    sb.append(deptSeparator);
                                }
                            }
                            mDepartmentText.setText(sb.toString());
                        } else if (orgDeptListInfoList.get(SECOND_ITEM_POSITION) instanceof Organization) {
                            orgDeptArea.setVisibility(View.VISIBLE);
                            organizationArea.setVisibility(View.GONE);
                            departmentArea.setVisibility(View.GONE);
                            orgDeptDivider.setVisibility(View.GONE);
                        }
                        break;
                    default:
                        orgDeptArea.setVisibility(View.VISIBLE);
                        organizationArea.setVisibility(View.GONE);
                        departmentArea.setVisibility(View.GONE);
                        orgDeptDivider.setVisibility(View.GONE);
                        break;
                }


            }

        }
    }

    /**
     * Routes task-manager results by op code: 62 goes to the user refresh handler, 61 and 124 both
     * go to the user update handler, and 123 goes to the org/dept refresh handler; any other code
     * is ignored.
     */
    @Override
    public void onUpdate(int op, BaseData baseData, boolean succeed) {
        super.onUpdate(op, baseData, succeed);
        switch (op) {

            case 62:
                onGroupUserRefresh(baseData, succeed);
                break;

            case 61:
                onGroupUserUpdate(baseData, succeed);
                break;

            case 124:
                onGroupUserUpdate(baseData, succeed);
                break;

            //GroupOrgDeptInfo
            case 123:
                onGroupOrgDeptInfoRefresh(baseData, succeed);
                break;
            default:
                break;
        }
    }

    /**
     * A failed refresh changes nothing. On success the reply replaces the held meta, and a reply
     * whose real-info state is 2 triggers another refresh, so this repeats until the state changes
     * or a refresh fails.
     */
    private void onGroupUserRefresh(BaseData baseData, boolean succeed) {
        if (succeed) {
            try {
                mGroupUserMeta = (GroupUserMeta) baseData;

                if (mGroupUserMeta.getRealInfoState() == 2) {
                    mTaskManager.refreshGroupUserMeta(mGroupUserMeta, true);
                }
                showUserInfo();
            } catch (Exception e) {
                e.printStackTrace();
                L.e(e, "onGroupUserRefresh failed");
            }
        }
    }

    /**
     * On success the uploaded JPG is copied into the user-info cache at the path built from the
     * returned meta, then the temp JPG and the chooser's temp files are removed before redrawing.
     * Any exception along the way, or a failed reply, shows the failure toast instead.
     */
    private void onGroupUserUpdateOfHeadImage(BaseData baseData, boolean succeed) {
        if(succeed) {
            try {
                mGroupUserMeta = (GroupUserMeta)baseData;
                // The target path comes from the meta returned by the server, not from the meta
                // that was sent.
                String dstPath = mDataSource.getUserInfoCache().getAbsolutePath(mGroupUserMeta.genRelativePath());
                // 返回时已经是合成后的jpg图像
                FileUtils.copyFile(mTmpUploadFile, dstPath);
                // XXX: 使用copy那么此文件还是应该删除的
                FileUtils.deleteFile(mTmpUploadFile);
                mPhotoChooser.clearTmpFile();

                showUserInfo();
                UIUtilities.showToast(this, R.string.upload_head_image_succeed);
                mLogRecorder.addChangeHeadPicTimes();
            } catch (Exception e) {
                e.printStackTrace();
                L.e(e, "onGroupUserUpdateOfHeadImage failed");
                UIUtilities.showToast(this, R.string.upload_head_image_failed);
            }

        } else {
            UIUtilities.showToast(this, R.string.upload_head_image_failed);
        }
        // Runs on success, failure and exception alike, so the uploading dialog never stays open
        // after a result.
        mIsUploadingPd.dismiss();
    }

    /**
     * While the uploading dialog is showing, any update reply is treated as the photo upload
     * result. Otherwise a successful reply replaces the held meta and redraws the screen, and a
     * failed reply is ignored without a message.
     */
    private void onGroupUserUpdate(BaseData baseData, boolean succeed) {
        if (mIsUploadingPd != null && mIsUploadingPd.isShowing()) {
            onGroupUserUpdateOfHeadImage(baseData, succeed);
        } else {
            // 更新网络成功
            if (succeed) {
                try {
                    mGroupUserMeta = (GroupUserMeta) baseData;

                    //update success,and user info show;
                    showUserInfo();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * A failed refresh keeps the previous org/dept info on screen; a successful one replaces it
     * and redraws the whole screen.
     */
    private void onGroupOrgDeptInfoRefresh(BaseData baseData, boolean succeed) {
        if (succeed) {
            mGroupOrgDeptInfo = (GroupOrgDeptInfo)baseData;
            showUserInfo();
        }
    }

    /**
     * Every result goes to PhotoChooser before the switch, whatever its request code, and the
     * header is refreshed again after the switch for every request.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mYNote.setIsUnlocked(true);
        mPhotoChooser.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case ActivityConsts.REQUEST_CODE.PAY:
                // Any result other than cancel refreshes the header, since the purchase screen may
                // have changed the account.
                if (resultCode != RESULT_CANCELED) {
                    mUserInfoArea.updateInfo();
                }
                break;
            case ActivityConsts.REQUEST_CODE.MODIFY_NICK_NAME:
                onNickNameFinished(resultCode, data);
                break;
            case ActivityConsts.REQUEST_CODE.MODIFY_SEX:
                onSexFinished(resultCode, data);
                break;
            // The location result is only counted here; the location text is updated by
            // onNewIntent when the update-location action arrives.
            case ActivityConsts.REQUEST_CODE.MODIFY_LOCATION:
                mLogRecorder.addChangeDistrictTimes();
                break;
            case ActivityConsts.REQUEST_CODE.MODIFY_SIGNATURE:
                onSignatureFinished(resultCode, data);
                break;

            case ActivityConsts.REQUEST_CODE.MODIFY_REAL_NAME:
                onRealNameFinished(resultCode, data);
                break;
            case ActivityConsts.REQUEST_CODE.MODIFY_OFFICE_EMAIL:
                onOfficeEmailFinished(resultCode, data);
                break;
            case ActivityConsts.REQUEST_CODE.MODIFY_OFFICE_PHONE:
                onOfficePhoneFinished(resultCode, data);
                break;
            default:
                break;
        }

        mUserInfoArea.updateInfo();
    }

    /**
     * Copies only the name from the returned meta, so the other fields of the held meta are kept;
     * a missing extra or a held meta that is still null throws, and the exception is printed.
     */
    private void onNickNameFinished(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            try {
                GroupUserMeta groupUserMetaTemp;
                groupUserMetaTemp = (GroupUserMeta) data.getSerializableExtra("group_user_meta");
                mGroupUserMeta.setName(groupUserMetaTemp.getName());
                showUserInfo();
                mLogRecorder.addChangeNickNameTimes();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Same pattern as the nickname handler, but it copies only the sex value and counts a gender
     * change.
     */
    private void onSexFinished(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            try {
                GroupUserMeta groupUserMetaTemp;
                groupUserMetaTemp = (GroupUserMeta) data.getSerializableExtra("group_user_meta");
                mGroupUserMeta.setSex((groupUserMetaTemp.getSex()));
                showUserInfo();
                mLogRecorder.addChangeGenderTimes();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same pattern, copying only the signature and counting an introduction change.
     */
    private void onSignatureFinished(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            try {
                GroupUserMeta groupUserMetaTemp;
                groupUserMetaTemp = (GroupUserMeta) data.getSerializableExtra("group_user_meta");
                mGroupUserMeta.setSignature((groupUserMetaTemp.getSignature()));
                showUserInfo();
                mLogRecorder.addChangeIntroductionTimes();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies only the real name, and only when the held meta already has a real-info object; in
     * every OK case the screen is redrawn.
     */
    private void onRealNameFinished(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            GroupUserMeta groupUserMetaTemp;
            groupUserMetaTemp = (GroupUserMeta) data.getSerializableExtra("group_user_meta");
            if (mGroupUserMeta.getRealInfo() != null){
                mGroupUserMeta.getRealInfo().setName(groupUserMetaTemp.getRealInfo().getName());
            }
            showUserInfo();
        }
    }

    /**
     * Same pattern as the real-name handler, copying only the office email into the held real
     * info.
     */
    private void onOfficeEmailFinished(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            GroupUserMeta groupUserMetaTemp;
            groupUserMetaTemp = (GroupUserMeta) data.getSerializableExtra("group_user_meta");
            if (mGroupUserMeta.getRealInfo() != null){
                mGroupUserMeta.getRealInfo().setEmail(groupUserMetaTemp.getRealInfo().getEmail());
            }
            showUserInfo();
        }
    }

    /**
     * Same pattern again, copying only the office phone.
     */
    private void onOfficePhoneFinished(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            GroupUserMeta groupUserMetaTemp;
            groupUserMetaTemp = (GroupUserMeta) data.getSerializableExtra("group_user_meta");
            if (mGroupUserMeta.getRealInfo() != null){
                mGroupUserMeta.getRealInfo().setPhone(groupUserMetaTemp.getRealInfo().getPhone());
            }
            showUserInfo();
        }
    }

    /**
     * Logout is handled before the network check, so it works offline; every other action needs
     * NetworkUtils.checkNetwork() to pass, and rows that need the user meta do nothing while it is
     * still null.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.logout) {
            mYNote.logOut(this);
        } else if (NetworkUtils.checkNetwork()) {
            switch (v.getId()) {
                case R.id.nickname_area: {
                    if (mGroupUserMeta != null) {
                        // The editor gets the whole held meta, and the action string chooses which
                        // field it edits; onActivityResult reads the field back from the returned
                        // meta.
                        Intent intent = new Intent(this, ModifyMyInfoActivity.class);
                        intent.setAction("com.youdao.note.action.MODIFY_NICK_NAME");
                        intent.putExtra("group_user_meta", mGroupUserMeta);
                        startActivityForResult(intent, ActivityConsts.REQUEST_CODE.MODIFY_NICK_NAME);
                    }
                    break;
                }

                case R.id.location_area:
                    if (mGroupUserMeta != null) {
                        Intent intent = new Intent(this, ModifyLocationActivity.class);
                        intent.setAction("com.youdao.note.action.MODIFY_LOCATION_TOP_LEVEL");
                        intent.putExtra("group_user_meta", mGroupUserMeta);
                        intent.putExtra("location_element", mLocationData);
                        startActivityForResult(intent, ActivityConsts.REQUEST_CODE.MODIFY_LOCATION);
                    }
                    break;

                case R.id.desc_area:
                    if (mGroupUserMeta != null) {
                        Intent intent = new Intent(this, ModifyMyInfoActivity.class);
                        intent.setAction("com.youdao.note.action.MODIFY_SIGNATURE");
                        intent.putExtra("group_user_meta", mGroupUserMeta);
                        startActivityForResult(intent, ActivityConsts.REQUEST_CODE.MODIFY_SIGNATURE);
                    }
                    break;

                case R.id.real_name_area:
                    if (mGroupUserMeta != null) {
                        Intent intent = new Intent(this, ModifyMyInfoActivity.class);
                        intent.setAction("com.youdao.note.action.MODIFY_REAL_NAME");
                        intent.putExtra("group_user_meta", mGroupUserMeta);
                        startActivityForResult(intent, ActivityConsts.REQUEST_CODE.MODIFY_REAL_NAME);
                    }
                    break;

                case R.id.office_email_area:
                    if (mGroupUserMeta != null) {
                        // Office email and phone can be edited only when the real-info state is 0
                        // and a non-empty real name is set; in any other case a toast asks for the
                        // real name first.
                        if (mGroupUserMeta.getRealInfoState() == 0 && mGroupUserMeta.getRealInfo() != null && !TextUtils.isEmpty(mGroupUserMeta.getRealInfo().getName())) {
                            Intent intent = new Intent(this, ModifyMyInfoActivity.class);
                            intent.setAction("com.youdao.note.action.MODIFY_OFFICE_EMAIL");
                            intent.putExtra("group_user_meta", mGroupUserMeta);
                            startActivityForResult(intent, ActivityConsts.REQUEST_CODE.MODIFY_OFFICE_EMAIL);
                        } else {
                            UIUtilities.showToast(this, R.string.please_input_realname);
                        }
                    }
                    break;

                case R.id.office_phone_area:
                    if (mGroupUserMeta != null) {
                        if (mGroupUserMeta.getRealInfoState() == 0 && mGroupUserMeta.getRealInfo() != null && !TextUtils.isEmpty(mGroupUserMeta.getRealInfo().getName())) {
                            Intent intent = new Intent(this, ModifyMyInfoActivity.class);
                            intent.setAction("com.youdao.note.action.MODIFY_OFFICE_PHONE");
                            intent.putExtra("group_user_meta", mGroupUserMeta);
                            startActivityForResult(intent, ActivityConsts.REQUEST_CODE.MODIFY_OFFICE_PHONE);
                        } else {
                            UIUtilities.showToast(this, R.string.please_input_realname);
                        }
                    }
                    break;

                case R.id.sex_area:
                    if (mGroupUserMeta != null) {
                        Intent intent = new Intent(this, ModifyMyInfoActivity.class);
                        intent.setAction("com.youdao.note.action.MODIFY_SEX");
                        intent.putExtra("group_user_meta", mGroupUserMeta);
                        startActivityForResult(intent, ActivityConsts.REQUEST_CODE.MODIFY_SEX);
                    }
                    break;

                case R.id.expanding_space:
                    // Needs no loaded data, so it is the one row action without a null check.
                    Intent ls = new Intent(this, LearnSenior.class);
                    startActivityForResult(ls, ActivityConsts.REQUEST_CODE.PAY);
                    mLogRecorder.addTime("ExpansionFromVIP");
                    mLogReporter.addLog(LogType.ACTION,
                            "ExpansionFromVIP");
                    break;

                case R.id.department_area:
                    // Opens only for the layout that showUserInfo draws as one organization plus
                    // departments: at least two entries, with the department list at index 1.
                    if (mGroupOrgDeptInfo != null &&
                            mGroupOrgDeptInfo.getmOrgDeptInfoList()!= null &&
                            mGroupOrgDeptInfo.getmOrgDeptInfoList().size() >= 2 &&
                            mGroupOrgDeptInfo.getmOrgDeptInfoList().get(SECOND_ITEM_POSITION) instanceof ArrayList ){
                        ArrayList<GroupDeptMeta> mDeptList = (ArrayList<GroupDeptMeta>) mGroupOrgDeptInfo.getmOrgDeptInfoList().get(SECOND_ITEM_POSITION);
                        if (mDeptList != null) {
                            Intent intent = new Intent(YDocAccountInfoActivity.this, GroupOrgDeptInfoActivity.class);
                            intent.putExtra("one_org_dept_info", mDeptList);
                            startActivityForResult(intent, ActivityConsts.REQUEST_CODE.GROUP_ORG_DEPT_INFO);
                        }
                    }

                    break;

                case R.id.org_dept_area:
                    // The combined row passes the whole org/dept info to the screen that lists it
                    // in full.
                    if (mGroupOrgDeptInfo != null) {
                        Intent intent = new Intent(YDocAccountInfoActivity.this, ShowAllGroupOrgDeptInfoActivity.class);
                        intent.putExtra("group_org_dept_info", mGroupOrgDeptInfo);
                        startActivityForResult(intent, ActivityConsts.REQUEST_CODE.SHOW_GROUP_ORG_DEPT_INFO);
                    }
                    break;

                case R.id.switchAccount: {
                    onSwitchAccountClicked(v);
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Positions 0 and 1 of choose_image_head_array map to choosePhoto codes 5 and 6; any other
     * position only closes the dialog. The result returns through the PhotoChooseListener methods.
     */
    private void onHeadAreaClick() {
        YNoteSingleChoiceDialogBuilder builder = new YNoteSingleChoiceDialogBuilder(this);
        builder.setItems(R.array.choose_image_head_array, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (which == 0) {
                    mPhotoChooser.choosePhoto(5);
                } else if (which == 1) {
                    mPhotoChooser.choosePhoto(6);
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
     * Draws the storage bar from the cached user meta and does nothing when there is none.
     */
    private void initSpace() {
        UserMeta userMeta = mDataSource.getUserMeta();
        if (userMeta != null) {
            long usedSpace = userMeta.getUsedSpace();
            long totalSpace = userMeta.getQuotaSpace();
            // Integer percent, truncated: 7 used of 10 gives 70. Up to 60 keeps the default
            // drawable, 61 to 90 is yellow, and above 90 is red.
            int percent = (int) ((usedSpace * 100) / totalSpace);
            int drawableId = R.drawable.progress_drawable_h;
            if (percent > 60 && percent <= 90) {
                drawableId = R.drawable.progress_drawable_yellow;
            } else if (percent > 90) {
                drawableId = R.drawable.progress_drawable_red;
            }
            mSpaceProgress.setProgressDrawable(getResources().getDrawable(drawableId));
            mSpaceProgress.setProgress(percent);
            // Used space is shown in megabytes and the quota in gigabytes, both with two decimals.
            mUsedSpace.setText(String.format("%.2fM",
                    UnitUtils.getSizeInMegaByte(userMeta.getUsedSpace())));
            mTotalSpace.setText(String.format("%.2fG",
                    UnitUtils.getSizeInGigaByte(userMeta.getQuotaSpace())));
        }
    }

    /**
     * The chosen image is converted into a JPG next to it, so "/tmp/crop" becomes "/tmp/crop.jpg".
     * On success the dialog is shown before updateMyInfo is called, because onGroupUserUpdate uses
     * its visibility to recognise the reply.
     */
    @Override
    public void onChoosePhotoSucceed(String path) {
        try {
            String jpgPath = path + ".jpg";
            if (ImageUtils.convertImageToJpg(path, jpgPath)) {
                mIsUploadingPd.setMessage(getString(R.string.upload_running));
                mIsUploadingPd.show();
                // The meta sent carries only the user ID and the photo path, so no other profile
                // field goes with the upload.
                GroupUserMeta groupUserMeta = new GroupUserMeta();
                groupUserMeta.setUserID(mGroupUserMeta.getUserID());
                groupUserMeta.setPhoto(jpgPath);
                // 4: head image upload
                mTmpUploadFile = jpgPath;
                mTaskManager.updateMyInfo(groupUserMeta,4,true);
                // Returning here skips the cleanup below; temp files are removed only after the
                // upload result arrives.
                return;
            }

            // Reached only when conversion fails: the chooser's temp files are cleared and the
            // user is told.
            mPhotoChooser.clearTmpFile();
            UIUtilities.showToast(this, R.string.image_format_convert_failed);
        } catch (Exception e) {
            L.e(e, "onChoosePhotoSucceed failed");
            // If the exception came after the dialog was shown, it is closed so that a later
            // update reply is not taken for an upload result.
            if (mIsUploadingPd.isShowing()) {
                mIsUploadingPd.dismiss();
            }
            UIUtilities.showToast(this, R.string.upload_head_image_failed);
        }
    }

    @Override
    public void onChoosePhotoCanceled() {

    }

    /**
     * Each known chooser error gets its own toast; any other error type shows nothing.
     */
    @Override
    public void onChoosePhotoFailed(int errorType) {
        switch (errorType) {
            case PhotoChooser.ERROR_TYPE.TAKE_PHOTO_FAILED:
                UIUtilities.showToast(this, R.string.take_photo_failed);
                break;
            case PhotoChooser.ERROR_TYPE.SELECT_PHOTO_FAILED:
                UIUtilities.showToast(this, R.string.select_photo_failed);
                break;
            case PhotoChooser.ERROR_TYPE.CROP_PHOTO_FAILED:
                UIUtilities.showToast(this, R.string.corp_photo_failed);
                break;
        }
    }

    /**
     * The click is logged first. Offline, the senior status is not refreshed and the choice uses
     * the cached account state; online, a loading dialog stays up until the refresh listener
     * fires, and then the choice is made.
     */
    private void onSwitchAccountClicked(View v) {
        mLogRecorder.addTime("ClickSwitchAccountTimes");
        mLogReporter.addLog(LogType.ACTION, "ClickSwitchAccount");

        if (!mYNote.isNetworkAvailable()) {
            switchAccount();
            return;
        }

        final ProgressDialog dialog = YNoteProgressDialog.show(this, "",
                getResources().getString(R.string.is_loading_account_info));
        AccountUtils.getAndUpdateSeniorStat(mDataSource, true, new AccountUtils.UpdateSeniorStatListener() {
            @Override
            public void onUpdateFinished() {
                dialog.dismiss();
                switchAccount();
            }
        });
    }

    /**
     * A non-senior account that is not bound gets a purchase dialog whose confirm button starts
     * the upgrade, and the switch screen does not open; any other account goes straight to the
     * switch screen.
     */
    private void switchAccount() {
        if (!mYNote.isSeniorAccount() && !AccountUtils.isCurrentAccountBinded()) {
            DialogInterface.OnClickListener purchaseListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    AccountUtils.beSenior(YDocAccountInfoActivity.this);
                }
            };
            AccountUtils.showPurDiaForSwitch(this, purchaseListener, null);
            return;
        }

        AccountUtils.startAccountSwitchActivity(this);
    }

    /**
     * Permission results reach PhotoChooser before the superclass handles them.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        mPhotoChooser.onRequestPermissionsResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

}
