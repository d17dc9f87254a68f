/*
 * A screen that collects a group name, an optional description and an optional organization,
 * checks them, and sends a create-group request over the network. Views are bound in
 * onActivityCreated, and the confirm action in the options menu runs checkForCreatingGroup, which
 * validates the input and calls createGroup to run a CreateGroupTask while a waiting dialog is
 * shown. On success the group is stored locally, its default photo upload is queued, and the
 * activity returns RESULT_OK with the group under the "group" extra, then finishes. The nested
 * OrgSelectDialogFragment lists organizations and writes the choice back through selectGroupOrg,
 * so mSelectedOrg is the state both classes share.
 */
package com.youdao.note.fragment.group;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.youdao.note.YNoteApplication;
import com.youdao.note.activity2.YNoteActivity;
import com.youdao.note.data.group.Group;
import com.youdao.note.data.organization.Organization;
import com.youdao.note.exceptions.ServerException;
import com.youdao.note.fragment.YNoteFragment;
import com.youdao.note.fragment.dialog.YNoteDialogFragment;
import com.youdao.note.task.network.CreateGroupTask;
import com.youdao.note.ui.dialog.YNoteDialogBuilder;
import com.youdao.note.ui.dialog.YNoteProgressDialog;
import com.youdao.note.utils.StringUtils;
import com.youdao.note.utils.UIUtilities;
import com.youdao.note.utils.YDocDialogUtils;
import com.youdao.note.yz.R;

import java.util.List;

public class CreateGroupFragment extends YNoteFragment {

    private EditText mGroupName;
    private EditText mGroupDesc;
    private TextView mGroupDescCount;
    private TextView mGroupOrg;

    private CreateGroupTask mCreateGroupTask;
    /**
     * Null means no organization is chosen; in that case -1 is sent as the organization id and
     * passed to the picker as the current id.
     */
    private Organization mSelectedOrg = null;
    /**
     * Both limits are measured with StringUtils.getTotalCharNum rather than String.length, in
     * addTextLimitWatcher.
     */
    private static final int NAME_LENGTH_LIMIT = 32;
    private static final int DESCRIBE_LENGTH_LIMIT = 60;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called and the confirm action does not
        // appear.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_create_group_layout, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getYNoteActivity().setYNoteTitle(getString(R.string.create_group));
        initGroupInfoViews();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.custom_edit_menu, menu);
        // The confirm action is the title TextView inside the menu item's action view, so clicks
        // reach checkForCreatingGroup through this listener and not through onOptionsItemSelected.
        TextView title = (TextView)menu.findItem(R.id.menu_edit).getActionView().findViewById(org.xwalk.core.R.id.title);
        title.setText(R.string.ok);
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkForCreatingGroup();
            }
        });
    }

    @Override
    public void onDestroy() {
        // mCreateGroupTask stays null until the first create attempt, hence the check.
        if (mCreateGroupTask != null) {
            mCreateGroupTask.cancel();
        }
        super.onDestroy();
    }

    private void initGroupInfoViews() {
        mGroupName = (EditText) findViewById(R.id.group_name);
        mGroupDesc = (EditText) findViewById(R.id.group_desc);
        mGroupDescCount = (TextView) findViewById(R.id.group_desc_count);
        // The name field has no counter; the description counter starts as "0/60".
        addTextLimitWatcher(mGroupName, NAME_LENGTH_LIMIT, null);
        addTextLimitWatcher(mGroupDesc, DESCRIBE_LENGTH_LIMIT, mGroupDescCount);
        View groupOrgArea = findViewById(R.id.group_org);
        mGroupOrg = (TextView) groupOrgArea.findViewById(R.id.tips);
        // With no stored organizations, the row and both dividers are hidden, so mSelectedOrg
        // stays null and every request carries orgId -1.
        if(mDataSource.getAllOrgCount() <= 0) {
            findViewById(R.id.top_divider).setVisibility(View.GONE);
            groupOrgArea.setVisibility(View.GONE);
            findViewById(R.id.bottom_divider).setVisibility(View.GONE);
        } else {
            groupOrgArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    // Passing the current id lets the dialog preselect it; -1 preselects the
                    // default entry.
                    bundle.putLong(OrgSelectDialogFragment.CUR_ORG_ID, mSelectedOrg == null ? -1 : mSelectedOrg.getId());
                    showDialog(OrgSelectDialogFragment.class, bundle);
                }
            });
            // Starts with the default label in the placeholder color.
            selectGroupOrg(null);
        }
        UIUtilities.showSoftKeyboard(getActivity(), mGroupName);
    }

    /**
     * Stores the choice and updates the label; null restores the default name and the
     * double_c_grey color, a real organization shows its name in double_three_grey.
     */
    private void selectGroupOrg(Organization org) {
        mSelectedOrg = org;
        String orgName = getString(R.string.create_group_org_default_name);
        int colorId = R.color.double_c_grey;
        if(mSelectedOrg != null ) {
            orgName = mSelectedOrg.getOrgName();
            colorId = R.color.double_three_grey;
        }
        mGroupOrg.setText(orgName);
        mGroupOrg.setTextColor(getResources().getColor(colorId));
    }

    /**
     * Checks run in order: a name that is empty after trimming (so whitespace alone counts as
     * empty) is rejected first, then an expired organization; only when both pass are the
     * keyboards hidden and the request sent.
     */
    private void checkForCreatingGroup() {
        String groupName = mGroupName.getText().toString().trim();
        Activity activity = getActivity();
        if(TextUtils.isEmpty(groupName))  {
            UIUtilities.showToast(activity, R.string.group_name_should_not_be_empty);
        } else if (mSelectedOrg != null && mSelectedOrg.isExpired()) {
            UIUtilities.showToast(getActivity(), R.string.org_group_expire_toast);
        } else {
            UIUtilities.hideSoftKeyboard(activity, mGroupName.getWindowToken());
            UIUtilities.hideSoftKeyboard(activity, mGroupDesc.getWindowToken());
            String groupDesc = mGroupDesc.getText().toString().trim();
            createGroup(groupName, groupDesc, mSelectedOrg == null ? -1 : mSelectedOrg.getId());
        }
    }

    /**
     * Does nothing when checkNetworkAvailable returns false. Each call replaces mCreateGroupTask,
     * so onDestroy cancels only the latest task.
     */
    public void createGroup(String groupName, String groupDesc, long orgId) {
        if (mYNote.checkNetworkAvailable()) {
            final YNoteActivity activity = getYNoteActivity();
            Group group = new Group();
            group.setGroupName(groupName);
            group.setGroupDesc(groupDesc);
            group.setOrgId(orgId);
            final YNoteProgressDialog dialog = YDocDialogUtils.createWaitingDialog(activity, activity.getResources().getString(R.string.group_creating));
            mCreateGroupTask = new CreateGroupTask(group) {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // The waiting dialog is shown only while the fragment is still attached to its
                    // activity.
                    if (isAdded())
                        dialog.show();
                }

                @Override
                protected void onPostExecute(Group result) {
                    super.onPostExecute(result);
                    // Any exception from dismissing the dialog is printed and ignored, so
                    // onPostExecute does not throw.
                    try {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                protected void onSucceed(Group result) {
                    // Order: save the returned group locally, queue its default photo upload, hand
                    // it to the caller, then close the screen.
                    mDataSource.insertOrUpdateGroup(result);
                    mTaskManager.uploadDefaultGroupPhoto(result);
                    setResult(Activity.RESULT_OK, new Intent().putExtra("group", result));
                    finish();
                }

                @Override
                protected void onFailed(Exception e) {
                    // Two server error codes get their own toast and return early; every other
                    // failure, including non-server exceptions, falls through to the generic
                    // message.
                    if (e instanceof ServerException) {
                        ServerException se = (ServerException) e;
                        if (se.getErrorCode() == ServerException.ERROR_CODE.GROUP_NUMBER_EXCEED_LIMIT) {
                            UIUtilities.showToast(activity, R.string.group_number_excceed_limit);
                            return;
                        } else if (se.getErrorCode() == ServerException.ERROR_CODE.GROUP_JOIN_LIMIT) {
                            UIUtilities.showToast(
                                    activity,
                                    R.string.group_hint_create_group_for_group_join_limit_exceed
                            );
                            return;
                        }
                    }
                    UIUtilities.showToast(activity, R.string.group_create_failed);
                }
            };
            mCreateGroupTask.execute();
        }
    }

    /**
     * countView may be null, in which case no counter is shown; when given, it starts at
     * "0/limit".
     */
    public void addTextLimitWatcher(final EditText text, final int limit, final TextView countView) {
        if (countView != null) {
            countView.setText("0/" + limit);
        }
        text.addTextChangedListener(new TextWatcher() {
            int editStart;
            int editEnd;
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                editStart = text.getSelectionStart();
                editEnd = text.getSelectionEnd();
                // The listener is removed while s is edited so the deletions below do not re-enter
                // afterTextChanged; it is added back at the end.
                text.removeTextChangedListener(this);
                int charLength = StringUtils.getTotalCharNum(s.toString());
                if (charLength > limit) {
                    UIUtilities.showToast(YNoteApplication.getInstance().getApplicationContext(), R.string.group_hint_text_length_over_limit);
                    // Drop characters before the cursor until the text fits the limit
                    while (charLength > limit){
                        s.delete(editStart - 1, editEnd);
                        editStart--;
                        editEnd--;
                        charLength = StringUtils.getTotalCharNum(s.toString());
                    }
                }
                if (countView != null) {
                    // The counter shows the count after any trimming, e.g. "32/60".
                    countView.setText(StringUtils.getTotalCharNum(s.toString()) + "/" + limit);
                }
                text.addTextChangedListener(this);
            }
        });
    }

    /**
     * Single-choice list whose index 0 is the default "no organization" entry and whose index i
     * maps to mOrgList.get(i - 1).
     */
    public static class OrgSelectDialogFragment extends YNoteDialogFragment implements DialogInterface.OnClickListener {

        /**
         * Argument key holding the currently selected organization id, or -1 for none.
         */
        public static String CUR_ORG_ID = "cur_org_id";
        private List<Organization> mOrgList;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Bundle bundle = getArguments();
            long curOrgId = -1;
            if(bundle != null){
                curOrgId = bundle.getLong(CUR_ORG_ID);
            }
            mOrgList = mDataSource.getAllOrgs();
            // A null list is treated as empty, leaving only the default entry.
            int size = mOrgList != null ? mOrgList.size() : 0;
            String[] strArray = new String[size + 1];
            // Stays 0, the default entry, when the id is -1 or matches no organization. Example:
            // orgs A (id 7) and B (id 9) with current id 9 give ["default", A, B] and index 2.
            int curOrgIdx = 0;
            int idx = 0;
            strArray[idx] = getString(R.string.create_group_org_default_name);
            if(mOrgList != null && mOrgList.size() != 0) {
                for(Organization org : mOrgList) {
                    strArray[++idx] = org.getOrgName();
                    if(org.getId() == curOrgId) {
                        curOrgIdx = idx;
                    }
                }
            }
            return new YNoteDialogBuilder(getActivity())
                    .setSingleChoiceItems(strArray, curOrgIdx, this)
                    .setNegativeButton(R.string.cancel, null)
                    .setTitle(R.string.select_org_for_creating_group)
                    .create();
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The target is looked up by a tag equal to its simple class name; if none is found
            // the choice is dropped, but the dialog is still dismissed.
            CreateGroupFragment fragment = (CreateGroupFragment)getFragmentManager().findFragmentByTag(CreateGroupFragment.class.getSimpleName());
            if(fragment != null) {
                fragment.selectGroupOrg(which == 0 ? null : mOrgList.get(which - 1));
            }
            dismiss();
        }
    }
}
