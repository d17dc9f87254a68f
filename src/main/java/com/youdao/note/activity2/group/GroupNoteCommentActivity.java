/*
 * Shows the comments on one group file as a list and lets the user add, reply to and delete them.
 * onCreate starts a server pull through mTaskManager and at once loads whatever comments
 * mDataSource already holds, using an AsyncTaskLoader. onUpdate callbacks from the task manager
 * restart that loader, and onLoadFinished swaps in the new list, updates the title count and
 * scrolls. Row taps open CommentOptDialog, which calls back into the activity to delete or reply.
 * Typing "@" opens a member picker whose result comes back through onActivityResult into
 * AddCommentLayout.
 */
package com.youdao.note.activity2.group;

import android.app.Activity;
import android.app.Dialog;
import android.app.LoaderManager;
import android.content.AsyncTaskLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.youdao.note.activity2.ActivityConsts;
import com.youdao.note.activity2.YDocAccountInfoActivity;
import com.youdao.note.activity2.YNoteActivity;
import com.youdao.note.data.BaseData;
import com.youdao.note.data.group.BaseGroupComment;
import com.youdao.note.data.group.Group;
import com.youdao.note.data.group.GroupFileComment;
import com.youdao.note.data.group.GroupFileMeta;
import com.youdao.note.data.group.GroupUserMeta;
import com.youdao.note.fragment.dialog.YNoteDialogFragment;
import com.youdao.note.ui.AddCommentLayout;
import com.youdao.note.ui.dialog.YNoteProgressDialog;
import com.youdao.note.ui.dialog.YNoteSingleChoiceDialogBuilder;
import com.youdao.note.ui.dialog.YNoteSingleChoiceDialogParams;
import com.youdao.note.ui.group.UserPhotoImageView;
import com.youdao.note.utils.L;
import com.youdao.note.utils.StringUtils;
import com.youdao.note.utils.UIUtilities;
import com.youdao.note.yz.R;

import java.util.ArrayList;
import java.util.List;

public class GroupNoteCommentActivity extends YNoteActivity implements LoaderManager.LoaderCallbacks<List<GroupFileComment>> {
    /**
     * Loader id used by both initLoader and restartLoader in updateDatas, so every reload goes
     * through the same loader instance.
     */
    private static final int COMMENT_LOADER = 1;
    /**
     * Intent extra holding the id of a comment to scroll to once it is loaded; 0, the default,
     * means none.
     */
    public static final String BUNDLE_SPECIFY_ID = "specifyId";

    private GroupFileMeta mNoteMeta;
    private CommentAdapter mAdapter;
    /**
     * Replaced wholesale by each onLoadFinished; the adapter reads this field directly, so it must
     * never be null.
     */
    private List<GroupFileComment> mDatas = new ArrayList<GroupFileComment>();

    private AddCommentLayout mAddCommentLayout;

    private ListView mListView;
    /**
     * Three states: false until the first callback of action type 97, then true, then null once
     * onLoadFinished has installed the empty view, so that setup runs only once.
     */
    private Boolean mFirstPullDone = false;

    /**
     * Set from the member picker's result; while false, the picker is asked to force a refresh
     * from the server.
     */
    private boolean mHasCheckedGroupMembers = false;
    private long mSpecifyId = 0;
    /**
     * Row index of the comment matching mSpecifyId, or -1 when none matches; it is written in
     * loadInBackground and read in onLoadFinished.
     */
    private int mSpecifiedPosition = -1;
    /**
     * Set by action type 96, so the next non-empty load jumps to row 0 instead of the specified
     * comment.
     */
    private boolean mScrollToTop = false;

    /**
     * Created only when the data source holds no cached comments for this file, so it may stay
     * null.
     */
    private YNoteProgressDialog mIsLoadingPd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView looks up the list and the comment bar.
        setContentView(R.layout.activity_group_note_comment);
        mNoteMeta = (GroupFileMeta) getIntent().getSerializableExtra("BUNDLE_GROUP_FILE_META");
        mSpecifyId = getIntent().getLongExtra(BUNDLE_SPECIFY_ID, 0);

        setYNoteTitle(getString(R.string.note_comment));
        initView();
        // The pull runs after initView, and updateDatas then shows cached comments while the pull
        // is still in flight.
        pullNoteComment();
        updateDatas();
    }

    private void initView() {
        mListView = (ListView) findViewById(R.id.list);
        mListView.setSelector(R.drawable.list_item_bg_selector);
        UIUtilities.setNeverOverScroll(mListView);
        mAdapter = new CommentAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the list closes the soft keyboard; returning false lets the list
                // still scroll and handle clicks.
                mAddCommentLayout.hideInputIME();
                return false;
            }
        });
        mAddCommentLayout = (AddCommentLayout) findViewById(R.id.add_comment_layout);
        mAddCommentLayout.setAddCommentListener(new AddCommentLayout.AddCommentListener() {
            @Override
            public void onSend(BaseGroupComment parentComment, String content, String idListStr) {
                // A null parent means a top-level comment and casts safely; parents of any other
                // comment type are silently ignored.
                if (parentComment == null || parentComment instanceof GroupFileComment) {
                    sendComment((GroupFileComment) parentComment, content, idListStr);
                }
            }

            @Override
            public void onAtKeyInput() {
                GroupNoteCommentActivity.this.onAtKeyInput();
            }
        });
    }

    /**
     * Returns true when the file's group counts as expired; reply and delete are skipped in that
     * case, while sending is not checked here.
     */
    private boolean checkOrgExpired() {
        Group g = mDataSource.getGroupById(mNoteMeta.getGroupID());
        return Group.checkOrgExpired(g, this);
    }

    @Override
    public void onBackPressed() {
        // The comment bar gets the first chance to consume Back, for example to close its input,
        // before the activity finishes.
        if (!mAddCommentLayout.onBackPressed())
            super.onBackPressed();
    }

    private void replyComment(GroupFileComment parentComment) {
        if (!checkOrgExpired()) {
            mAddCommentLayout.replyComment(parentComment);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Has one choice: Delete when the comment belongs to the current user, otherwise Reply. The
     * comment arrives as a serializable argument.
     */
    public static class CommentOptDialog extends YNoteDialogFragment {
        public static final String SELECTED_COMMENT = "select_comment";
        private GroupFileComment mComment;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            mComment = (GroupFileComment) getArguments().getSerializable(SELECTED_COMMENT);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Compares the commenter's id with the signed-in user's id; the result fixes both the
            // item label and the action taken.
            final boolean isMyComment = mComment.getCommenter().getUserID().equals(mYNote.getUserId_2());
            DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            };
            DialogInterface.OnClickListener itemClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    Activity owner = getActivity();
                    // The action is forwarded only when the hosting activity is this screen, since
                    // deleteComment and replyComment are instance methods on it.
                    if (owner instanceof GroupNoteCommentActivity) {
                        GroupNoteCommentActivity activity = (GroupNoteCommentActivity) owner;
                        if (isMyComment) {
                            activity.deleteComment(mComment);
                        } else {
                            activity.replyComment(mComment);
                        }
                    }
                }
            };
            String[] items = new String[1];
            items[0] = getString(isMyComment ? R.string.delete : R.string.reply);
            YNoteSingleChoiceDialogBuilder builder = new YNoteSingleChoiceDialogBuilder(getActivity(), YNoteSingleChoiceDialogParams.Type.CENTER_ALIGN_TEXT_ONLY);
            // A checked index of -1 leaves no item preselected; tapping the single item both
            // dismisses and acts.
            builder.setSingleChoiceItems(items, -1, itemClickListener);
            builder.setNegativeButton(R.string.cancel, clickListener);
            return builder.create();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The progress dialog is dismissed here so it does not outlive the activity's window.
        if (mIsLoadingPd != null && mIsLoadingPd.isShowing()) {
            mIsLoadingPd.dismiss();
        }
    }

    private void sendComment(GroupFileComment parentComment, String content, String idListStr) {
        // A parent id of 0 marks a top-level comment; Holder.setComment relies on the same 0 to
        // decide whether to show a quoted parent.
        GroupFileComment comment = new GroupFileComment(content, mNoteMeta.getGroupID(), mNoteMeta.getFileID(),
                parentComment == null ? 0 : parentComment.getId());
        mTaskManager.addGroupFileComment(this, comment, idListStr);
    }

    private void deleteComment(GroupFileComment comment) {
        if (!checkOrgExpired()) {
            mTaskManager.deleteGroupFileComment(this, comment);
        }
    }

    private void pullNoteComment() {
        // The count decides whether to block with a progress dialog: with 0 cached comments there
        // is nothing to show until the pull returns.
        int cacheCount = mDataSource.getGroupFileCommentCountByFileId(mNoteMeta.getFileID());
        if (cacheCount == 0) {
            mIsLoadingPd = new YNoteProgressDialog(this);
            mIsLoadingPd.show();
        }
        mTaskManager.pullGroupFileComment(mNoteMeta.getGroupID(), mNoteMeta.getFileID(), true);
    }

    private void updateDatas() {
        // initLoader would hand back the existing loader without reloading, so restartLoader is
        // used once the loader exists to force a fresh query.
        Loader<List<GroupFileComment>> loader = getLoaderManager().getLoader(COMMENT_LOADER);
        if (loader != null) {
            getLoaderManager().restartLoader(COMMENT_LOADER, null, this);
        } else {
            getLoaderManager().initLoader(COMMENT_LOADER, null, this);
        }
    }
    
    private void handleUserHeadClick(GroupUserMeta user) {
        if (user.getUserID().equals(mYNote.getUserId_2())) {
            Intent intent = new Intent(this, YDocAccountInfoActivity.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, GroupMemberActivity.class);
            intent.putExtra("group_user_meta", user);
            startActivity(intent);
        }
    }
    
    private void handleUserHeadLongClick(GroupUserMeta user) {
        if (!user.getUserID().equals(mYNote.getUserId_2())) {
            mAddCommentLayout.setAtTarget(user);
        }
    }

    @Override
    public Loader<List<GroupFileComment>> onCreateLoader(int id, Bundle args) {
        return new AsyncTaskLoader<List<GroupFileComment>>(this) {
            @Override
            public List<GroupFileComment> loadInBackground() {
                // Reads every stored comment for this file in cursor order; a row that throws
                // stops the loop, and the rows read before it are still returned.
                List<GroupFileComment> datas = new ArrayList<GroupFileComment>();
                Cursor cursor = mDataSource.getAllGroupFileCommentsCursorByFileId(mNoteMeta.getFileID());
                if (cursor != null) {
                    try {
                        while (cursor.moveToNext()) {
                            GroupFileComment comment = GroupFileComment.fromCursor(cursor);
                            datas.add(comment);
                            // For example, with mSpecifyId 42 and the third row carrying id 42,
                            // datas.size() is 3, so mSpecifiedPosition becomes 2.
                            if (comment.getId() == mSpecifyId) {
                                mSpecifiedPosition = datas.size() - 1;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Closed in finally so that a parsing failure cannot leak the cursor.
                        cursor.close();
                    }
                }
                return datas;
            }

            @Override
            protected void onStartLoading() {
                // No result is cached in the loader, so every start reloads from the data source.
                super.forceLoad();
            }
        };
    }

    @Override
    public void onLoadFinished(Loader<List<GroupFileComment>> loader, List<GroupFileComment> datas) {
        mDatas = datas;
        int count = mDatas.size();
        // The title switches from the plain label to one that includes the loaded count.
        setYNoteTitle(getString(R.string.n_note_comment, count));
        // Pushes the count just loaded back through the task manager so it matches the list shown.
        mTaskManager.updateGroupFileCommentsNum(mNoteMeta.getFileID(), count);
        mAdapter.notifyDataSetChanged();

        // The empty view is attached only after the first pull has finished, so an empty page does
        // not flash while cached data is absent and the pull is pending.
        if (mFirstPullDone != null && mFirstPullDone) {
            View emptyView = findViewById(R.id.empty_page);
            emptyView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    mAddCommentLayout.hideInputIME();
                    // The same input-closing behaviour as the list's touch listener, plus
                    // collapsing the input views, because an empty page replaces the list.
                    mAddCommentLayout.delayHideInputViews();
                    return false;
                }
            });
            mListView.setEmptyView(emptyView);
            mFirstPullDone = null;
        }

        // With no rows, both scroll requests stay pending and apply to the next non-empty load.
        if (count > 0) {
            if (mScrollToTop) {
                // The scroll-to-top request takes priority over the specified comment and is
                // cleared after use.
                mListView.setSelectionFromTop(0, 0);
                mScrollToTop = false;
            } else if (mSpecifiedPosition >= 0) {
                mListView.setSelectionFromTop(mSpecifiedPosition, 0);

                // only process once
                mSpecifyId = 0;
                mSpecifiedPosition = -1;
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<List<GroupFileComment>> loader) {
    }

    /**
     * Reads the activity's mDatas directly, so notifyDataSetChanged in onLoadFinished is enough to
     * refresh the rows.
     */
    private class CommentAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mDatas.size();
        }

        @Override
        public boolean isEmpty() {
            return getCount() == 0;
        }

        @Override
        public GroupFileComment getItem(int position) {
            return mDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row positions serve as ids, so the ids do not stay stable when the list is reloaded.
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.group_note_comment_item_view, parent, false);
                // The Holder is kept as the view's tag, so recycled rows skip the findViewById
                // lookups.
                view.setTag(new Holder(view));
            }
            final GroupFileComment comment = getItem(position);
            Holder holder = (Holder) view.getTag();
            holder.setComment(comment);
            // The listener is set again on each bind so that it holds this row's current comment
            // rather than the one a recycled view showed before.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // While the input is open, the first tap only closes it; the options dialog
                    // opens on a later tap.
                    if (mAddCommentLayout.isInputView()) {
                        mAddCommentLayout.hideInputIME();
                        mAddCommentLayout.delayHideInputViews();
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable(CommentOptDialog.SELECTED_COMMENT, comment);
                        showDialog(CommentOptDialog.class, bundle);
                    }
                }
            });
            return view;
        }

        private class Holder {
            UserPhotoImageView mHeadView;
            TextView mUserName;
            TextView mCommentDate;
            TextView mPreComment;
            TextView mCurComment;

            public Holder(View view) {
                mHeadView = (UserPhotoImageView) view.findViewById(R.id.head_image);
                mUserName = (TextView) view.findViewById(R.id.user_name);
                mCommentDate = (TextView) view.findViewById(R.id.comment_date);
                mPreComment = (TextView) view.findViewById(R.id.pre_comment);
                mCurComment = (TextView) view.findViewById(R.id.cur_comment);
            }

            public void setComment(GroupFileComment comment) {
                // The head listeners are rebound on each bind, like the row click, so they hold
                // the commenter of the current row.
                mHeadView.load(comment.getCommenter());
                addHeadListener(comment.getCommenter());
                mUserName.setText(comment.getCommenter().getShownName());
                mCommentDate.setText(StringUtils.getPrettyTimeByToday(comment.getCreateTime()));
                if (comment.isDeleted()) {
                    mCurComment.setText(R.string.comment_deleted);
                } else {
                    mCurComment.setText(comment.getContent());
                }
                // A non-zero parent id means this comment is a reply, so the parent is quoted
                // above it.
                if (comment.getParentId() != 0) {
                    mPreComment.setVisibility(View.VISIBLE);
                    // The parent is fetched from the data source on the UI thread for each bind of
                    // a reply row.
                    GroupFileComment pre = mDataSource.getGroupFileCommentById(comment.getParentId());
                    // A parent that is missing or deleted is shown with the same deleted text as a
                    // deleted comment.
                    if (pre != null && !pre.isDeleted()) {
                        StringBuilder builder = new StringBuilder();
                        // Builds the quote as "name:content" with no space after the colon.
                        builder.append(pre.getCommenter().getShownName()).append(":");
                        builder.append(pre.getContent());
                        mPreComment.setText(builder.toString());
                    } else {
                        mPreComment.setText(R.string.comment_deleted);
                    }
                } else {
                    // GONE rather than INVISIBLE, so top-level rows take no space for the quote.
                    mPreComment.setVisibility(View.GONE);
                }
            }

            private void addHeadListener(final GroupUserMeta user) {
                mHeadView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a head opens the account page for the current user and the
                        // member page for anyone else.
                        handleUserHeadClick(user);
                    }
                });
                mHeadView.setOnLongClickListener(new View.OnLongClickListener() {
                    
                    @Override
                    public boolean onLongClick(View v) {
                        handleUserHeadLongClick(user);
                        // Returning true consumes the long press, so the click listener does not
                        // also fire.
                        return true;
                    }
                });
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        L.d(this, "OnActivityResult called.");
        switch(requestCode) {
        case ActivityConsts.REQUEST_CODE.REQ_SELECT_AT_MEMBER:
            if (data != null) {
                // The synced flag is read whatever the result code, so cancelling the picker still
                // records a completed member refresh.
                if (data.hasExtra("key_data_synced")) {
                    mHasCheckedGroupMembers = data.getBooleanExtra("key_data_synced", false);
                }

                if (resultCode == RESULT_OK) {
                    String userId = data.getStringExtra("key_selected_userid");
                    // An empty or missing user id is ignored, and nothing is inserted into the
                    // comment bar.
                    if (!TextUtils.isEmpty(userId)) {
                        onAtTargetUserSelected(userId);
                    }
                }
            }
            break;
        default:
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void onAtKeyInput() {
        Intent intent = new Intent(this, SelectGroupMemberActivity.class);
        intent.putExtra("groupId", mNoteMeta.getGroupID());
        // Forces a server refresh of the member list until a picker result has reported the
        // members as synced.
        if (!mHasCheckedGroupMembers) {
            intent.putExtra("key_force_refresh_from_server", true);
        }
        startActivityForResult(intent, ActivityConsts.REQUEST_CODE.REQ_SELECT_AT_MEMBER);
    }

    private void onAtTargetUserSelected(String selectedUserId) {
        // Unlike a long press on a head, this does not exclude the current user; the picker
        // decides who can be chosen.
        mAddCommentLayout.setAtTarget(selectedUserId);
    }

    @Override
    public void onUpdate(int actionType, BaseData data, boolean success) {
        switch (actionType) {
            case 97:
                // Action type 97 first removes the progress dialog that pullNoteComment may have
                // opened.
                if (mIsLoadingPd != null && mIsLoadingPd.isShowing()) {
                    mIsLoadingPd.dismiss();
                }
                // The first callback reloads whatever the success flag says, which lets
                // onLoadFinished attach the empty view; while mFirstPullDone is true or null, the
                // success branch is taken instead.
                if (mFirstPullDone != null && !mFirstPullDone) {
                    mFirstPullDone = true;
                    updateDatas();
                } else if (success) {
                    updateDatas();
                }
                updateDatas();
                break;

            case 96:
                // The flag is consumed by the onLoadFinished that this reload triggers.
                mScrollToTop = true;
                updateDatas();
                break;

            case 95:
                // Action type 95 only reloads the list from the data source, with no change to
                // scrolling.
                updateDatas();
                break;
        }
    }
}
