/*
 * Shows the user's bound accounts with each one's backup status, lets the user start a backup,
 * bind a new account or re-authorize an expired one, and offers to open the target notebook once a
 * backup ends. On create it sends a logged-out user to the login screen, then fetches the whole
 * status list into LocalAdapter. If that first list is empty it opens the auth screen at once, and
 * backing out of it closes this screen. While a row reports running, getView and
 * refreshAndFetchData poll that account every five seconds through the shared Handler. When a poll
 * sees running turn to not running, the dialog it shows starts a sync and polls the local data
 * source until the notebook appears; onDestroy clears the Handler and sets mIsDestroy so late
 * network results leave the UI alone.
 */
package com.youdao.note.activity2;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.youdao.note.YNoteApplication;
import com.youdao.note.data.BindWeiboSyncAccountStatus;
import com.youdao.note.data.NoteBook;
import com.youdao.note.exceptions.ServerException;
import com.youdao.note.task.YNoteFontManager;
import com.youdao.note.task.network.GetBindWeiboSyncAccountStatusTask;
import com.youdao.note.task.network.ListBindWeiboSyncAccountStatusTask;
import com.youdao.note.task.network.SubmitBindWeiboSyncAccountStatusTask;
import com.youdao.note.ui.dialog.YNoteDialogBuilder;
import com.youdao.note.ui.dialog.YNoteProgressDialog;
import com.youdao.note.utils.L;
import com.youdao.note.utils.StringUtils;
import com.youdao.note.utils.UIUtilities;
import com.youdao.note.utils.note.YdocUtils;
import com.youdao.note.yz.R;

import java.util.ArrayList;
import java.util.List;

public class BindToWeiboSyncCollectionActivity extends LockableActivity {
    private static final boolean SHOW_DEBUG_INFO = false;

    /**
     * Delay in milliseconds between two status polls of an account whose backup is running.
     */
    private static final long INTERVAL_REFRESH = 5000;
    private static final long INTERVAL_TO_TRY_CHECK_NOTE_BOOK_MS = 100;
    private static final long MAX_TIME_TO_TRY_CHECK_NOTE_BOOK_MS = 3000;
    /**
     * 3000 / 100 gives 30; checkAndOpenNoteBook starts at 0 and retries while times < 30, so it
     * runs at most 31 times with 30 waits of 100 ms, about three seconds in all.
     */
    private static final int MAX_TIMES_TO_TRY_CHECK_NOTE_BOOK = (int)
            (MAX_TIME_TO_TRY_CHECK_NOTE_BOOK_MS / INTERVAL_TO_TRY_CHECK_NOTE_BOOK_MS);

    /**
     * Id of the notebook to open, taken from the finished backup's notebook path in
     * refreshAndFetchData and read by checkAndOpenNoteBook after the user accepts the dialog.
     */
    private String mNoteBookId;

    private ListView mListView;
    private View mListViewFooterView;
    private View mListViewHeadView;

    private LocalAdapter mAdapter;
    /**
     * True when the first list fetched after start or login was empty; onActivityResult then
     * closes the screen if binding fails or is cancelled, because there would be no rows to show.
     */
    private boolean mNoAccountWhenStarts;
    /**
     * Created in initDialog; showLoadDialog and dismissLoadDialog also lock on it, so it must
     * exist before either is called.
     */
    private YNoteProgressDialog loadDialog;
    /**
     * Checked by the per-account network callbacks, which may still arrive after onDestroy has
     * cleared the Handler.
     */
    private boolean mIsDestroy;
    private Dialog mViewFileDialog;
    /**
     * Runs the delayed status polls, the notebook checks and the adapter's change notifications,
     * so removeCallbacksAndMessages in onDestroy cancels all of them in one call.
     */
    private Handler mHandler = new Handler();

    /**
     * Checks isShowing first, so calls that overlap (a retry loop, or a click while a fetch runs)
     * leave one dialog up and never show it twice.
     */
    private void showLoadDialog() {
        synchronized (loadDialog) {
            if (!loadDialog.isShowing()) {
                loadDialog.show();
            }
        }
    }

    private void dismissLoadDialog() {
        synchronized (loadDialog) {
            if (loadDialog.isShowing()) {
                loadDialog.dismiss();
            }
        }
    }

    // The synced notebook may not be local yet, so poll for it a limited number of times.
    private void checkAndOpenNoteBook(final int times) {
        // Called on every attempt; because showLoadDialog does nothing while the dialog is up, the
        // dialog stays visible through all retries until one of the branches below dismisses it.
        showLoadDialog();

        // Looked up anew each time, because the sync started from the view-file dialog may only
        // add the notebook after a few attempts.
        NoteBook nbMeta = mDataSource.getNoteBookById(mNoteBookId);
        if (nbMeta != null) {
            L.d(this, "mDataSource.getNoteBookById(mNoteBookId)!=null=" + (mDataSource
                    .getNoteBookById(mNoteBookId) != null));

            // Opens the folder screen for the notebook, using the title from the record just
            // found.
            YdocUtils.intentOpenFolder(this, this, mNoteBookId, nbMeta.getTitle(), null);
            dismissLoadDialog();

        } else if (times < MAX_TIMES_TO_TRY_CHECK_NOTE_BOOK){
            // Posted on mHandler rather than on a view, so a pending attempt is dropped when
            // onDestroy clears the Handler.
            mHandler.postDelayed(new Runnable(){
                @Override
                public void run(){
                    checkAndOpenNoteBook(times + 1);
                }
            }, INTERVAL_TO_TRY_CHECK_NOTE_BOOK_MS);
        } else {
            // All attempts used up without the notebook appearing: hide the dialog and show the
            // sync-failure toast.
            dismissLoadDialog();
            UIUtilities.showToast(this, R.string
                    .bind_to_weibo_sync_collection_activity_toast_sync_fail);
        }
    }

    /**
     * Must run before initView and any fetch, because showLoadDialog locks on loadDialog and
     * locking on null would throw.
     */
    private void initDialog() {
        loadDialog = new YNoteProgressDialog(this);
        loadDialog.setMessage(getResources().getString(R.string.is_loading));

        YNoteDialogBuilder ViewFileDialogBuilder = new YNoteDialogBuilder(this);
        // The negative button only closes the dialog; the positive button starts a sync and then
        // searches for the notebook.
        ViewFileDialogBuilder
                .setTitle(R.string.bind_to_weibo_sync_collection_activity_view_file_dialog_title_str)
                .setMessage(R.string.bind_to_weibo_sync_collection_activity_view_file_dialog_msg_str)
                .setNegativeButton(R.string
                        .bind_to_weibo_sync_collection_activity_view_file_dialog_positive_btn_str,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                .setPositiveButton(R.string
                        .bind_to_weibo_sync_collection_activity_view_file_dialog_negtive_btn_str,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                // The sync is started first so the notebook that the backup wrote
                                // can reach the local data source; checkAndOpenNoteBook's retries
                                // cover the time the sync needs.
                                YNoteApplication.getInstance().getSyncManager().startSync(true);
                                checkAndOpenNoteBook(0);
                            }
                        });
        mViewFileDialog = ViewFileDialogBuilder.create();
    }

    @SuppressLint("InflateParams")
    private void initView() {
        // 标题栏
        setContentView(R.layout.activity2_bind_to_weibo_sync_collection);
        setTitle(getResources().getString(R.string.bind_to_weibo_sync_collection_activity_title));

        mListView = (ListView) findViewById(R.id.content_listview);
        // Footer row with the add button, which opens the auth screen to bind another account; it
        // is hidden while the first list loads.
        mListViewFooterView = getLayoutInflater().inflate(R.layout
                .activity2_bind_to_weibo_sync_collection_list_footer, null);
        YNoteFontManager.setTypeface(mListViewFooterView);
        mListView.addFooterView(mListViewFooterView);
        mListViewFooterView.findViewById(R.id.add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 添加微博帐号
                requestToBindAnotherAccount();
            }
        });

        // Section header above the account rows, inflated with no parent because ListView header
        // and footer views get their layout params from the list itself.
        mListViewHeadView = getLayoutInflater().inflate(R.layout.setting_group_header, null);
        ((TextView) mListViewHeadView.findViewById(R.id.text)).setText(R.string
                .bind_to_weibo_sync_collection_activity_item_str1);
        // A transparent selector, so tapping a row or the header draws no highlight.
        mListView.setSelector(new ColorDrawable(0));
        // The header is made non-focusable, so it is never selected or highlighted.
        mListViewHeadView.setFocusable(false);
        mListViewHeadView.setFocusableInTouchMode(false);
        // Header and footer are both added before setAdapter, which older ListView versions
        // require.
        mListView.addHeaderView(mListViewHeadView);

        mAdapter = new LocalAdapter();
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        // initDialog and initView run before any fetch, because refreshAndFetchAllData uses
        // loadDialog, the footer view and mAdapter.
        initDialog();
        initView();

        // A logged-out user is sent to login; onActivityResult loads the list on RESULT_OK and
        // closes this screen on any other result.
        if (!YNoteApplication.getInstance().isLogin()) {
            Intent newIntent = new Intent(this, LoginActivity.class);
            startActivityForResult(newIntent, ActivityConsts.REQUEST_CODE.LOGIN);
        } else {
            mNoAccountWhenStarts = false;
            // Passing true hides the footer while loading and prompts for binding if the result is
            // empty.
            refreshAndFetchAllData(true);
            mIsDestroy = false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops pending polls, notebook checks and adapter notifications from running after
        // destruction.
        mHandler.removeCallbacksAndMessages(null);
        mIsDestroy = true;
    }

    /**
     * Generic network-failure toast, shown when a request fails with no more specific message.
     */
    private void showFailToast() {
        UIUtilities.showToast(this, R.string.bind_to_weibo_sync_collection_activity_toast_network_fail);
    }

    private void showFailToast(int strId) {
        UIUtilities.showToast(this, strId);
    }

    /**
     * With isOnCreate true this is the first load: the footer is hidden until the list arrives,
     * and an empty list starts binding right away. With false it only replaces the rows.
     */
    private void refreshAndFetchAllData(final boolean isOnCreate) {
        ListBindWeiboSyncAccountStatusTask task = new ListBindWeiboSyncAccountStatusTask(true, true) {
            @Override
            protected void onSucceed(List<BindWeiboSyncAccountStatus> result) {
                dismissLoadDialog();

                if (isOnCreate) {
                    mListViewFooterView.setVisibility(View.VISIBLE);
                }
                // Replaces the whole row list; the change notification is posted to mHandler and
                // not run inline.
                mAdapter.setData(result);
                if (isOnCreate) {
                    // Example: an account holder with nothing bound gets size 0, so
                    // mNoAccountWhenStarts becomes true and the auth screen opens; if it returns
                    // without success, onActivityResult closes this screen.
                    if (result.size() == 0) {
                        mNoAccountWhenStarts = true;
                        // Passing true makes requestToBindAnotherAccount call setNeedLock(false)
                        // before it starts the auth screen.
                        requestToBindAnotherAccount(true);
                    } else {
                        mNoAccountWhenStarts = false;
                    }
                }
            }

            @Override
            protected void onFailed(Exception e) {
                dismissLoadDialog();

                super.onFailed(e);
                showFailToast();
            }
        };
        task.execute();
        // Shown just after the task starts; onSucceed and onFailed dismiss it.
        showLoadDialog();

        // The footer is shown again only in onSucceed, so after a failed first load the add button
        // stays hidden.
        if (isOnCreate) {
            mListViewFooterView.setVisibility(View.GONE);
        }
    }

    /**
     * Position is captured by a Runnable posted five seconds earlier, and setData may have
     * replaced the list since; an out-of-range position sends no request, which also ends that
     * poll chain.
     */
    private void refreshAndFetchData(final int position, final boolean loopIfRunning) {
        if (position < 0 || position >= mAdapter.getCount()) {
            return;
        }
        final BindWeiboSyncAccountStatus item = mAdapter.getItem(position);
        // Fetches the status of this one account only, keyed by its user id.
        GetBindWeiboSyncAccountStatusTask task = new GetBindWeiboSyncAccountStatusTask(item
                .getWeiboUserid(), true) {
            @Override
            protected void onSucceed(BindWeiboSyncAccountStatus result) {
                if (!mIsDestroy) {
                    // Returns the entry this result replaced, or null if the account was not in
                    // the list and was appended.
                    final BindWeiboSyncAccountStatus pre = mAdapter.replaceOrAdd(result);

                    // The flag is set on the new object, because replaceOrAdd has just swapped it
                    // in. The notification that redraws the row is only posted, so getView sees
                    // the flag as true and does not start a second poll for the same row.
                    if (result.getIsRunning() && loopIfRunning) {
                        result.setmRefreshTaskIsRunning(true);
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                refreshAndFetchData(position, loopIfRunning);
                            }
                        }, INTERVAL_REFRESH);
                    }

                    // backup just finished: offer to open the target notebook
                    if (!result.getIsRunning() && pre != null && pre.getIsRunning()) {
                        // substring(1) drops the path's first character, so a path such as "/abc"
                        // becomes the notebook id "abc".
                        mNoteBookId = result.getNotebookPath().substring(1);
                        mViewFileDialog.show();
                    }
                }
            }

            @Override
            protected void onFailed(Exception e) {
                super.onFailed(e);

                // A toast would need a live activity, so failures that arrive after onDestroy are
                // only passed to super.
                if (!mIsDestroy) {
                    showFailToast();
                }
            }
        };
        task.execute();
    }

    private void requestToBindAnotherAccount() {
        requestToBindAnotherAccount(false);
    }

    /**
     * isInOnCreate is true only on the empty-first-list path; the footer button and the re-auth
     * button pass false.
     */
    private void requestToBindAnotherAccount(boolean isInOnCreate) {
        if (isInOnCreate) {
            setNeedLock(false);
        }

        Intent it = new Intent(this, BindToWeiboSyncCollectionAuthActivity.class);
        // The result comes back to onActivityResult under REQUEST_LOGIN, and the auth screen
        // always sets either the success or the fail code.
        startActivityForResult(it, BindToWeiboSyncCollectionAuthActivity.CODE.REQUEST_LOGIN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Routes results from the app login screen and from the auth screen; any other request
        // code closes this screen.
        switch (requestCode) {
            case ActivityConsts.REQUEST_CODE.LOGIN: {
                switch (resultCode) {
                    case RESULT_OK: {
                        mNoAccountWhenStarts = false;
                        // After a successful login, loads the list as on a first start, including
                        // the prompt to bind when the list is empty.
                        refreshAndFetchAllData(true);
                        break;
                    }
                    default: {
                        // Without a login the screen has nothing to show, so any result other than
                        // RESULT_OK closes it.
                        finish();
                    }
                }
                break;
            }

            case BindToWeiboSyncCollectionAuthActivity.CODE.REQUEST_LOGIN: {
                switch (resultCode) {
                    case BindToWeiboSyncCollectionAuthActivity.CODE.RESULT_LOGIN_SUCCESS: {
                        mNoAccountWhenStarts = false;
                        // A new account was bound; the list is reloaded with false, so the footer
                        // stays visible and no bind prompt follows.
                        refreshAndFetchAllData(false);
                        break;
                    }
                    default: {
                        // Binding failed or was cancelled: close only if no account existed at
                        // start; otherwise keep showing the existing rows.
                        if (mNoAccountWhenStarts) {
                            finish();
                        }
                    }
                }
                break;
            }

            default: {
                finish();
            }
        }
    }

    /**
     * Holds one status per bound account. Whole-list loads come through setData and single-account
     * updates through replaceOrAdd, and both post notifyDataSetChanged through mHandler.
     */
    private class LocalAdapter extends BaseAdapter {
        private List<BindWeiboSyncAccountStatus> mData = new ArrayList<BindWeiboSyncAccountStatus>();

        public LocalAdapter() {
        }

        private void refresh() {
            // Posting defers the redraw to the Handler's looper, after the current callback
            // returns, and lets onDestroy cancel notifications still pending.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }

        public void setData(List<BindWeiboSyncAccountStatus> data) {
            this.mData = data;
            refresh();
        }

        //return null if no data before update
        public synchronized BindWeiboSyncAccountStatus replaceOrAdd(BindWeiboSyncAccountStatus status) {
            BindWeiboSyncAccountStatus ret = null;
            // Linear scan by user id: the first match is replaced in place and returned, and if
            // nothing matches the status is appended and null is returned.
            for (int i = 0; i < mData.size(); i++) {
                if (mData.get(i).getWeiboUserid() == status.getWeiboUserid()) {
                    ret = mData.get(i);
                    mData.set(i, status);
                    refresh();
                    return ret;
                }
            }
            mData.add(status);
            refresh();
            return ret;
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public BindWeiboSyncAccountStatus getItem(final int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable id of their own, so the position stands in for one.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Every branch below sets the button's text, listener and visibility again, because a
            // recycled convertView still holds the state of whichever row used it before.
            final BindWeiboSyncAccountStatus item = getItem(position);

            Resources res = getResources();
            LayoutInflater inflater = LayoutInflater.from(BindToWeiboSyncCollectionActivity.this);

            if (convertView == null) {
                convertView = inflater.inflate(R.layout
                        .activity2_bind_to_weibo_sync_collection_list_item, parent, false);
            }
            YNoteFontManager.setTypeface(convertView);

            TextView nickName = (TextView) convertView.findViewById(R.id.name);
            TextView comment = (TextView) convertView.findViewById(R.id.comment);
            TextView backup_btn = (TextView) convertView.findViewById(R.id.backup_btn);
            TextView time = (TextView) convertView.findViewById(R.id.time);

            nickName.setText(item.getWeiboUserNickName());
            comment.setText(res.getString(R.string
                    .bind_to_weibo_sync_collection_activity_item_comment,
                    item.getWeiboToImportCnt()));
            // Defaults restored for each row: the button is visible with a grey background, and
            // the branches below change them as needed.
            backup_btn.setVisibility(View.VISIBLE);
            backup_btn.setBackgroundResource(R.drawable.btn_grey);

            if (item.getIsRunning()) {
                int ratio;
                // A total of zero shows 100 percent, which avoids dividing by zero.
                if (item.getWeiboToImportCnt() == 0) {
                    ratio = 100;
                } else {
                    // Float division before the cast: 30 imported of 120 gives 0.25 × 100 = 25,
                    // where integer division would give 0.
                    ratio = (int)((float) item.getWeiboImportedCnt() / item.getWeiboToImportCnt() * 100f);
                }
                backup_btn.setText(res.getString(R.string
                        .bind_to_weibo_sync_collection_activity_item_backup_btn_backuping, ratio));
                // While running, the button loses its background and click listener and works only
                // as a progress label.
                backup_btn.setBackgroundDrawable(null);
                backup_btn.setOnClickListener(null);

                // Starts at most one poll chain per status object; refreshAndFetchData sets the
                // flag on every new running status it stores, so later redraws of the row do not
                // start more polls.
                if (!item.ismRefreshTaskIsRunning()) {
                    item.setmRefreshTaskIsRunning(true);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshAndFetchData(position, true);
                        }
                    }, INTERVAL_REFRESH);
                }
            } else {
                // Expired authorization: the button re-runs the bind flow and the comment shows
                // the re-auth message.
                if (item.isExpired()) {
                    // reauth
                    backup_btn.setText(res.getString(R.string
                            .bind_to_weibo_sync_collection_activity_item_backup_btn_reauth));
                    comment.setText(R.string.bind_to_weibo_sync_collection_activity_item_str3);
                    backup_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            requestToBindAnotherAccount();
                        }
                    });
                } else {
                    // submit
                    backup_btn.setText(res.getString(R.string
                            .bind_to_weibo_sync_collection_activity_item_backup_btn_submit));

                    // Nothing left to import: the button is hidden with INVISIBLE, which keeps its
                    // layout space, and its listener is removed.
                    if (item.getWeiboToImportCnt() == 0) {
                        comment.setText(R.string.bind_to_weibo_sync_collection_activity_item_str4);
                        backup_btn.setVisibility(View.INVISIBLE);
                        backup_btn.setOnClickListener(null);
                    } else {
                        backup_btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Sends a request to start this account's backup; the dialog shown
                                // after execute is dismissed in both callbacks.
                                SubmitBindWeiboSyncAccountStatusTask task = new
                                        SubmitBindWeiboSyncAccountStatusTask(item.getWeiboUserid()) {
                                    @Override
                                    protected void onSucceed(BindWeiboSyncAccountStatus result) {
                                        dismissLoadDialog();
                                        // The returned status replaces the row; if it reports
                                        // running, the next getView shows progress and starts the
                                        // five-second poll.
                                        mAdapter.replaceOrAdd(result);
                                    }

                                    @Override
                                    protected void onFailed(Exception e) {
                                        dismissLoadDialog();
                                        super.onFailed(e);

                                        // Network availability is checked first, so a request that
                                        // failed while offline gets the network-error toast
                                        // whatever the exception type.
                                        if(!mYNote.isNetworkAvailable()) {
                                            Toast.makeText(BindToWeiboSyncCollectionActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                                        } else if (e instanceof ServerException) {
                                            ServerException se = (ServerException) e;
                                            boolean hasErrorCode = se.hasErrorCode();
                                            // errorCode and tpCode stay 0 when the server
                                            // exception carries no such code.
                                            int errorCode = 0;
                                            if (hasErrorCode) {
                                                errorCode = se.getErrorCode();
                                            }
                                            int tpCode = 0;
                                            if (se.hasTpCode()) {
                                                tpCode = se.getTpCode();
                                            }
                                            // third-party error: the account has to be bound again
                                            if (tpCode == 21332) {
                                                showFailToast(R.string
                                                        .bind_to_weibo_sync_collection_activity_toast_error4);
                                                requestToBindAnotherAccount();
                                            } else if (hasErrorCode) {
                                                // Each of the four listed codes has its own toast,
                                                // and any other code gets the generic error toast.
                                                switch (errorCode) {
                                                    case -2: {
                                                        showFailToast(R.string
                                                                .bind_to_weibo_sync_collection_activity_toast_error1);
                                                        break;
                                                    }
                                                    case -3: {
                                                        showFailToast(R.string
                                                                .bind_to_weibo_sync_collection_activity_toast_error2);
                                                        break;
                                                    }
                                                    case -4: {
                                                        showFailToast(R.string
                                                                .bind_to_weibo_sync_collection_activity_toast_error3);
                                                        break;
                                                    }
                                                    case -5: {
                                                        showFailToast(R.string
                                                                .bind_to_weibo_sync_collection_activity_toast_error4);
                                                        break;
                                                    }
                                                    default: {
                                                        showFailToast(R.string
                                                                .bind_to_weibo_sync_collection_activity_toast_error);
                                                    }
                                                }
                                                // After a coded server error, the row is refreshed
                                                // once with loopIfRunning false, so it shows the
                                                // server's current state without starting a poll.
                                                refreshAndFetchData(position, false);
                                            } else {
                                                showFailToast();
                                            }
                                        } else {
                                            showFailToast();
                                        }
                                    }
                                };
                                task.execute();
                                showLoadDialog();
                            }
                        });
                    }
                }
            }

            // The last successful import time is set for every row, whatever its branch above.
            time.setText(res.getString(R.string
                            .bind_to_weibo_sync_collection_activity_item_time,
                    StringUtils.getPrettyTimeWithoutYear(item.getLastImportSuccTs())));

            return convertView;
        }
    }
}
