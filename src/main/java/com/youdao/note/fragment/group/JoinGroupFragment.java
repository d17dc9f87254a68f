/*
 * Lets the user look up a group by its numeric ID, then join it or open it. The search button in
 * the options menu parses the typed ID and runs a GetGroupTask. The result, or null on failure,
 * goes to showGroupInfo, which fills the info area, stores the group in mGroup and records in the
 * join-or-open button's tag whether a join is needed. The button's click handler reads that tag
 * later. Joining then pushes the verify fragment into the same container, sends a JoinGroupTask at
 * once, or shows a hint, depending on the group's verification value.
 */
package com.youdao.note.fragment.group;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.youdao.note.activity2.group.GroupActivity;
import com.youdao.note.data.group.Group;
import com.youdao.note.exceptions.ServerException;
import com.youdao.note.fragment.YNoteFragment;
import com.youdao.note.task.network.GetGroupTask;
import com.youdao.note.task.network.JoinGroupTask;
import com.youdao.note.ui.dialog.YNoteProgressDialog;
import com.youdao.note.ui.group.GroupPhotoImageView;
import com.youdao.note.utils.UIUtilities;
import com.youdao.note.utils.YDocDialogUtils;
import com.youdao.note.yz.R;

public class JoinGroupFragment extends YNoteFragment {

    private EditText mSearchView;
    private Button mJoinOrOpenView;
    /**
     * Group most recently passed to showGroupInfo. It is null before any search and after a failed
     * one, and it is read by both the button handler and the menu setup.
     */
    private Group mGroup;
    /**
     * Kept so onDestroy can cancel a lookup that is still running.
     */
    private GetGroupTask mGetGroupTask;
    private JoinGroupTask mJoinGroupTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu would not run, and the search box would never be
        // created, because it lives in the menu's action view rather than in the fragment layout.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_join_group, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mJoinOrOpenView = (Button) findViewById(R.id.join_or_open);
        mJoinOrOpenView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is a Boolean that only showGroupInfo sets. The handler relies on a group
                // having been shown before the button is clicked.
                boolean isJoin = (Boolean) mJoinOrOpenView.getTag();
                if (isJoin) {
                    joinGroup(mGroup);
                } else {
                    openGroup(mGroup);
                    // Opening hands off to GroupActivity, so this screen closes. Joining keeps it
                    // open until the join task finishes or the verify fragment replaces it.
                    finish();
                }
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.search_group_menu, menu);
        MenuItem item = menu.findItem(R.id.menu_search);
        View actionView = item.getActionView();
        // mSearchView is found in the menu's action view, so it stays null until this method has
        // run.
        mSearchView = (EditText) actionView.findViewById(R.id.search_edit_view);
        TextView searchButton = (TextView) actionView.findViewById(R.id.search_button);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String groupId = mSearchView.getText().toString().trim();
                if (TextUtils.isEmpty(groupId)) {
                    UIUtilities.showToast(getActivity(), R.string.group_id_should_not_be_empty);
                } else {
                    UIUtilities.hideSoftKeyboard(getActivity(), mSearchView.getWindowToken());
                    long id;
                    try {
                        // Long.valueOf accepts only a signed decimal integer in long range. For
                        // example, "123" parses, but "12a" throws, shows the search-failed toast
                        // and sends no request.
                        id = Long.valueOf(groupId);
                    } catch (NumberFormatException e) {
                        UIUtilities.showToast(getActivity(), R.string.group_search_failed);
                        return;
                    }
                    searchGroup(id);
                }
            }
        });
        // If a group is already known when the menu is built, its details are shown again and its
        // ID is put back into the box.
        if (mGroup != null) {
            showGroupInfo(mGroup);
            mSearchView.setText("" + mGroup.getGroupID());
        }
        mSearchView.requestFocus();
        UIUtilities.showSoftKeyboard(getActivity(), mSearchView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Either field is still null if no search or join was started, hence the checks.
        if (mGetGroupTask != null) {
            mGetGroupTask.cancel();
        }
        if (mJoinGroupTask != null) {
            mJoinGroupTask.cancel();
        }
    }

    private void showGroupInfo(Group group) {
        // Stored even when null, so a failed search also clears the group that the button would
        // act on.
        mGroup = group;
        TextView noticeView = (TextView) findViewById(R.id.notice);
        View groupInfoArea = findViewById(R.id.group_info_area);
        // Both areas are hidden first and then exactly one is shown, so a previous group's details
        // do not linger after a failed search.
        noticeView.setVisibility(View.GONE);
        groupInfoArea.setVisibility(View.GONE);
        if (group == null) {
            noticeView.setVisibility(View.VISIBLE);
            UIUtilities.showToast(getActivity(), R.string.group_search_failed);
        } else {
            groupInfoArea.setVisibility(View.VISIBLE);
            TextView idView = (TextView) findViewById(R.id.group_id);
            TextView nameView = (TextView) findViewById(R.id.group_name);
            TextView ownerView = (TextView) findViewById(R.id.group_founder);
            TextView descView = (TextView) findViewById(R.id.group_desc);
            GroupPhotoImageView groupImg = (GroupPhotoImageView) findViewById(R.id.head_image);
            View flagOrgGroupView = findViewById(R.id.flag_org);

            idView.setText(getString(R.string.group_id_co) + group.getGroupID());
            nameView.setText(getString(R.string.group_name_co) + group.getGroupName());

            // Falls back to the owner's ID when no owner name is present.
            if (TextUtils.isEmpty(group.getOwnerName())) {
                ownerView.setText(getString(R.string.group_founder_co) + group.getOwnerID());
            } else {
                ownerView.setText(getString(R.string.group_founder_co) + group.getOwnerName());
            }

            String tmpGroupDesc;
            if (TextUtils.isEmpty(group.getGroupDesc())) {
                tmpGroupDesc = getString(R.string.group_desc_default_co);
            } else {
                tmpGroupDesc = group.getGroupDesc();
            }
            descView.setText(getString(R.string.group_desc_co) + tmpGroupDesc);
            groupImg.load(group, true);
            flagOrgGroupView.setVisibility(group.isOrgGroup() ? View.VISIBLE : View.GONE);
            // The choice between join and open depends only on the locally stored copy. If that
            // copy is absent or marked deleted, the tag is true and the label asks to join;
            // otherwise the tag is false and the label reads open.
            Group localGroup = mDataSource.getGroupById(group.getGroupID());
            Boolean isJoin = false;
            int strId = R.string.open;
            if (localGroup == null || localGroup.isDeleted()) {
                isJoin = true;
                strId = R.string.join_group;
            }
            mJoinOrOpenView.setText(strId);
            mJoinOrOpenView.setTag(isJoin);
        }
    }

    /**
     * Does nothing when the network is unavailable. Otherwise a waiting dialog is shown while the
     * lookup runs, and both onSucceed and onFailed go through showGroupInfo, so either outcome
     * updates the view.
     */
    public void searchGroup(long groupId) {
        if (mYNote.checkNetworkAvailable()) {
            final YNoteProgressDialog dialog = YDocDialogUtils.createWaitingDialog(getActivity(),
                    getString(R.string.group_searching));
            mGetGroupTask = new GetGroupTask(groupId) {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    dialog.show();
                }

                @Override
                protected void onPostExecute(Group result) {
                    super.onPostExecute(result);
                    // The dialog is dismissed only while it is still showing.
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }

                @Override
                protected void onSucceed(Group result) {
                    showGroupInfo(result);
                }

                @Override
                protected void onFailed(Exception e) {
                    showGroupInfo(null);
                }
            };
            mGetGroupTask.execute();
        }
    }

    public void joinGroup(final Group group) {
        // 2: join needs a verify message, 1: join without verification, otherwise nobody may join
        if (group.getVerification() == 2) {
            FragmentTransaction tran = getFragmentManager().beginTransaction();
            YNoteFragment fragment = new JoniGroupVerifyFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable(JoniGroupVerifyFragment.BUNDLE_GROUP, group);
            fragment.setArguments(bundle);
            // The verify fragment takes this fragment's place in the same parent container and is
            // added to the back stack, so Back returns to the search result.
            int containerId = ((ViewGroup) getView().getParent()).getId();
            tran.replace(containerId, fragment);
            tran.addToBackStack(null);
            tran.commit();
        } else if (group.getVerification() == 1) {
            // Sends an empty message with withoutConfirm set, so an empty server reply counts as
            // an immediate join.
            sendJoinGroupRequest(group, "", true);
        } else {
            YDocDialogUtils.showDialogHint(getActivity(),
                    getResources().getString(R.string.group_hint_no_one_can_join));
        }
    }

    public void openGroup(Group group) {
        Intent intent = new Intent(getActivity(), GroupActivity.class);
        intent.putExtra("param", group);
        startActivity(intent);
    }

    /**
     * Does nothing when the network is unavailable. The waiting dialog spans the request, and
     * finish is called on every success, whatever the reply.
     */
    public void sendJoinGroupRequest(final Group group, final String reqMsg, final boolean withoutConfirm) {
        if (mYNote.checkNetworkAvailable()) {
            final YNoteProgressDialog dialog = YDocDialogUtils.createWaitingDialog(getActivity(),
                    getString(R.string.sending_request));
            mJoinGroupTask = new JoinGroupTask(group.getGroupID(), reqMsg) {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // The dialog is shown only if the fragment is still attached when the task
                    // starts.
                    if (isAdded()) {
                        dialog.show();
                    }
                }

                @Override
                protected void onPostExecute(String result) {
                    super.onPostExecute(result);
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }

                @Override
                protected void onSucceed(String result) {
                    // An empty reply with withoutConfirm set means the user has joined: a
                    // GROUP_JOINED local broadcast goes out and the toast names the group. Any
                    // other reply gets the request-sent toast.
                    if (withoutConfirm && TextUtils.isEmpty(result)) {
                        mYNote.sendLocalBroadcast("com.youdao.note.action.GROUP_JOINED");
                        UIUtilities.showToast(getActivity(), getString(R.string.group_hint_join_group_succeed_tips, group.getGroupName()));
                    } else {
                        UIUtilities.showToast(getActivity(), R.string.group_hint_request_sent);
                    }
                    finish();
                }

                @Override
                protected void onFailed(Exception e) {
                    // Four known server error codes each map to their own toast, and any other
                    // server code shows nothing. Exceptions that are not ServerException show the
                    // generic send-failed toast.
                    if (e != null && e instanceof ServerException) {
                        ServerException se = (ServerException) e;
                        int errCode = se.getErrorCode();
                        switch (errCode) {
                            case ServerException.ERROR_CODE.USER_FOREVER_REJECT:
                                UIUtilities.showToast(getActivity(),
                                        getString(R.string.group_hint_join_request_reject_forever));
                                break;
                            case ServerException.ERROR_CODE.GROUP_MEMBER_NUMBER_EXCEED_LIMIT:
                                UIUtilities.showToast(getActivity(), R.string.group_hint_group_member_exceed);
                                break;
                            case ServerException.ERROR_CODE.MEMBER_NOT_IN_ORG:
                                UIUtilities.showToast(getActivity(), R.string.group_hint_group_member_not_in_org);
                                break;
                            case ServerException.ERROR_CODE.GROUP_JOIN_LIMIT:
                                UIUtilities.showToast(getActivity(), R.string.group_hint_group_join_limit_exceed);
                                break;
                            default:
                                break;
                        }
                    } else {
                        UIUtilities.showToast(getActivity(), getString(R.string.group_hint_send_failed));
                    }
                }
            };
            mJoinGroupTask.execute();
        }
    }
}
