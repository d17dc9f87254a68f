/*
 * Collects a verification message for a group join request and sends it. The group arrives as a
 * Serializable argument under BUNDLE_GROUP, which the search fragment puts there before this
 * fragment replaces it. A text watcher caps the message by the count from
 * StringUtils.getTotalCharNum and keeps a count label current. The menu's send action posts the
 * trimmed message through a JoinGroupTask.
 */
package com.youdao.note.fragment.group;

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
import com.youdao.note.data.group.Group;
import com.youdao.note.exceptions.ServerException;
import com.youdao.note.fragment.YNoteFragment;
import com.youdao.note.task.network.JoinGroupTask;
import com.youdao.note.ui.dialog.YNoteProgressDialog;
import com.youdao.note.utils.StringUtils;
import com.youdao.note.utils.UIUtilities;
import com.youdao.note.utils.YDocDialogUtils;
import com.youdao.note.yz.R;

public class JoniGroupVerifyFragment extends YNoteFragment {
    /**
     * Limit on the message, measured in the units that StringUtils.getTotalCharNum returns, not in
     * Java chars.
     */
    private static int VERIFY_MSG_LENGTH_LIMIT = 60;
    /**
     * Argument key shared with JoinGroupFragment, which uses it to pass the group in.
     */
    public static String BUNDLE_GROUP = "bundle_group";
    private Group mGroup;
    private EditText mInputView;
    private JoinGroupTask mJoinGroupTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_join_group_verify, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        // The arguments must carry the group, because there is no fallback when they are absent.
        mGroup = (Group) bundle.getSerializable(BUNDLE_GROUP);
        getYNoteActivity().setYNoteTitle(getString(R.string.input_verify_msg));
        mInputView = (EditText)findViewById(R.id.verify_msg);
        TextView countView = (TextView)findViewById(R.id.msg_count);
        addTextLimitWatcher(mInputView, VERIFY_MSG_LENGTH_LIMIT, countView);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.custom_edit_menu, menu);
        // The send action is the title text inside the edit menu's action view, relabelled below.
        TextView title = (TextView) menu.findItem(R.id.menu_edit).getActionView().findViewById(org.xwalk.core.R.id.title);
        title.setText(R.string.menu_send);
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIUtilities.hideSoftKeyboard(getActivity(), mInputView.getWindowToken());
                String msg = mInputView.getText().toString().trim();
                // withoutConfirm is false, so even an empty reply is reported as a sent request
                // and no GROUP_JOINED broadcast is sent.
                sendJoinGroupRequest(mGroup, msg, false);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mJoinGroupTask != null) {
            mJoinGroupTask.cancel();
        }
    }

    /**
     * Starts the label at zero. After every edit, the watcher trims text that goes over limit and
     * then refreshes the label to "count/limit".
     */
    public void addTextLimitWatcher(EditText text, final int limit, final TextView countView) {
        if (countView != null) {
            countView.setText("0/" + limit);
        }
        text.addTextChangedListener(new TextWatcher() {
            // Index just past the latest insertion. onTextChanged records it before
            // afterTextChanged runs for the same edit.
            int mCurrentPos = 0;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // For example, pasting 5 characters at index 58 sets start 58 and count 5, so the
                // position becomes 63.
                mCurrentPos = start + count;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                int charLength = StringUtils.getTotalCharNum(s.toString());
                if (charLength > limit) {
                    UIUtilities.showToast(YNoteApplication.getInstance().getApplicationContext(),
                            R.string.group_hint_text_length_over_limit);
                    // drop characters before the cursor until the text fits the limit
                    String str = s.toString();
                    // Worked case, assuming each character counts as one and the limit is 60: 58
                    // characters plus a 5-character paste gives 63. The loop steps end back from
                    // 63 to 60, and delete(60, 63) leaves exactly 60.
                    int end = mCurrentPos;
                    while (charLength > limit && end > 0) {
                        // Counts back one character at a time from the recorded position, then
                        // removes that range at once. Text after the newest insertion is kept.
                        charLength -= StringUtils.getTotalCharNum(str.substring(end - 1, end));
                        end--;
                    }
                    // Deleting a range of the Editable runs this watcher again, and onTextChanged
                    // then moves mCurrentPos to end.
                    s.delete(end, mCurrentPos);
                }
                if (countView != null) {
                    // The label shows the count after any trim, not the count that was typed.
                    countView.setText(StringUtils.getTotalCharNum(s.toString()) + "/" + limit);
                }
            }
        });
    }

    /**
     * Follows the same flow as the search fragment's sender. Nothing happens when the network is
     * unavailable, the dialog shows only while attached, and finish is called on every success.
     */
    public void sendJoinGroupRequest(final Group group, final String reqMsg, final boolean withoutConfirm) {
        if (mYNote.checkNetworkAvailable()) {
            final YNoteProgressDialog dialog = YDocDialogUtils.createWaitingDialog(getActivity(),
                    getString(R.string.sending_request));
            mJoinGroupTask = new JoinGroupTask(group.getGroupID(), reqMsg) {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    if (isAdded()) {
                        dialog.show();
                    }
                }

                @Override
                protected void onPostExecute(String result) {
                    super.onPostExecute(result);
                    // Any exception from dismissing the dialog is printed and swallowed, so the
                    // task's completion still proceeds.
                    try {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                protected void onSucceed(String result) {
                    if (withoutConfirm && TextUtils.isEmpty(result)) {
                        mYNote.sendLocalBroadcast("com.youdao.note.action.GROUP_JOINED");
                        UIUtilities.showToast(getActivity(), getString(R.string.group_hint_join_group_succeed_tips, group.getGroupName()));
                    } else {
                        UIUtilities.showToast(getActivity(), R.string.group_hint_request_sent);
                    }
                    finish();
                }

                @Override
                protected void onFailed(java.lang.Exception e) {
                    // Only two server codes get their own toast here, and other server codes show
                    // nothing. Exceptions that are not ServerException show the generic
                    // send-failed toast.
                    if (e != null && e instanceof ServerException) {
                        ServerException se = (ServerException) e;
                        if (se.getErrorCode() == ServerException.ERROR_CODE.USER_FOREVER_REJECT) {
                            UIUtilities.showToast(getActivity(), getString(R.string.group_hint_join_request_reject_forever));
                        } else if (se.getErrorCode() == ServerException.ERROR_CODE.GROUP_MEMBER_NUMBER_EXCEED_LIMIT) {
                            UIUtilities.showToast(getActivity(), R.string.group_hint_group_member_exceed);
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
