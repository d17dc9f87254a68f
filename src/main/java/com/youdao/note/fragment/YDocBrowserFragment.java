/*
 * Fills the paging list for the folder held by the current path record. The root or the argument
 * "directory" comes first, and the loader reads that folder's children up to the requested count,
 * or the shared entries for the shared pseudo-id. The parent's view is wrapped in a
 * pull-to-refresh layout, and a pull starts a sync through the host's SyncbarDelegate. Taps go
 * through YDocEntryOperator, whose callback either enters a folder by pushing a new path record or
 * opens a file's detail screen. A successful update or one of the registered broadcasts restarts
 * the list loader, and a log-out first resets the path.
 */
package com.youdao.note.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.youdao.note.activity2.delegate.SyncbarDelegate;
import com.youdao.note.broadcast.BroadcastConfig;
import com.youdao.note.broadcast.BroadcastIntent;
import com.youdao.note.data.YDocEntryMeta;
import com.youdao.note.logic.YDocEntryOperator;
import com.youdao.note.loader.YNoteCursorLoader;
import com.youdao.note.log.LogType;
import com.youdao.note.ui.pulltorefresh.PullToRefreshBase;
import com.youdao.note.ui.pulltorefresh.SyncNotifyPullToRefreshLayout;
import com.youdao.note.ui.config.YDocItemViewFactory;
import com.youdao.note.utils.CursorHelper;
import com.youdao.note.utils.io.FileUtils;
import com.youdao.note.utils.note.YdocUtils;
import com.youdao.note.yz.R;

/**
 * Browses the user's folders and files: the folder in argument "directory" (the root without
 * one), or the notes others shared with the user ("dummy_my_shared_id"). A folder opens in place,
 * a file in its viewer.
 */
public class YDocBrowserFragment extends YDocAbsBrowserFragment {

    protected YDocEntryOperator mEntryOperator;

    /**
     * A given title wins; the root's name string is used only when no title was passed and the
     * folder is the root.
     */
    @Override
    protected LoadRecord getInitPathRecord() {
        Bundle args = getArguments();
        String directory = args == null ? null : args.getString("directory");
        String title = args == null ? null : args.getString("title");
        if (directory == null) {
            directory = YdocUtils.getRootDirID();
        }
        if (title == null && YdocUtils.isRootDir(directory)) {
            title = getString(R.string.root_dir_name);
        }
        return new LoadRecord(directory, title, 0, 0);
    }

    @Override
    protected Loader<Cursor> getYDocListLoader(LoadRecord recordInfo, final int count) {
        // The folder id is copied into a final local so the anonymous loader's query reads it
        // later.
        final String folderId = recordInfo.folderId;
        return new YNoteCursorLoader(getActivity()) {
            @Override
            public Cursor doQuery() {
                // The shared pseudo-folder ignores the row count; any other id reads that folder's
                // children, at most count rows.
                if ("dummy_my_shared_id".equals(folderId)) {
                    return mDataSource.getMySharedEntries("");
                }
                return mDataSource.getYDocEntriesByParentId(folderId, count);
            }

            @Override
            public String getLoaderTag() {
                return "YDocBrowserFragment";
            }
        };
    }

    @Override
    protected void initContentData() {
        super.initContentData();
        // Created after the parent's data setup; until then it is null, which onActivityResult
        // checks for.
        mEntryOperator = new YDocEntryOperator(this);
    }

    /** The list under a pull-to-refresh layout that syncs and follows the sync bar. */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The id lets initContentViews find this layout again through findViewById.
        SyncNotifyPullToRefreshLayout refreshLayout = new SyncNotifyPullToRefreshLayout(getActivity());
        refreshLayout.setId(R.id.refresh_layout);
        // The parent's view is built with the refresh layout as its container and then added as
        // its only child.
        refreshLayout.addView(super.onCreateView(inflater, refreshLayout, savedInstanceState));
        return refreshLayout;
    }

    @Override
    protected void initContentViews() {
        super.initContentViews();
        Bundle args = getArguments();
        // An "empty_page_title" argument replaces the text shown when the folder has no rows.
        if (args != null && args.getString("empty_page_title") != null) {
            mEmptyView.setText(args.getString("empty_page_title"));
        }
        // The pull listener and sync notifications are wired only when the host offers a
        // SyncbarDelegate and the layout is the sync-aware kind; otherwise no listener is set.
        final SyncbarDelegate delegate = getDelegate(SyncbarDelegate.class);
        View refreshLayout = findViewById(R.id.refresh_layout);
        if (delegate != null && refreshLayout instanceof SyncNotifyPullToRefreshLayout) {
            ((SyncNotifyPullToRefreshLayout) refreshLayout).setPullToRefreshListerner(
                    new PullToRefreshBase.PullToRefreshListerner() {
                        @Override
                        public boolean onRefresh() {
                            mLogRecorder.addPullDownSyncTimes();
                            mLogReporter.addLog(LogType.ACTION, "PullDownSync");
                            // The layout receives whatever startSync returns for this pull.
                            return delegate.startSync(true);
                        }
                    });
            // The layout is registered so sync progress reaches it.
            delegate.registerNotifyListener((SyncNotifyPullToRefreshLayout) refreshLayout);
        }
    }

    @Override
    protected int getViewTypeCountForList() {
        // Seven view types; every type getItemViewTypeForList returns (0, 3 or 4) must be below
        // this count for the adapter.
        return 7;
    }

    @Override
    protected int getItemViewTypeForList(Cursor cursor) {
        // CursorHelper reads the named columns at the cursor's current row.
        CursorHelper helper = new CursorHelper(cursor);
        // 0: folder, 4: image, 3: other file
        return helper.getBoolean("is_directory") ? 0 : FileUtils.isImage(helper.getString("name")) ? 4 : 3;
    }

    @Override
    protected View newViewForList(Context context, Cursor cursor, ViewGroup parent) {
        // The view is built for the same type the adapter asks for, so recycled views always carry
        // the matching holder.
        return YDocItemViewFactory.newInstance(getResourceLayoutInflater(), getItemViewTypeForList(cursor), parent);
    }

    /**
     * The view's tag holds the holder the factory set, and the entry is rebuilt from the current
     * row on each bind.
     */
    @Override
    protected void bindViewForList(View view, Context context, Cursor cursor) {
        ((YDocItemViewFactory.BaseHolder) view.getTag()).setData(YDocEntryMeta.fromCursor(cursor), false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows without a holder tag, such as header views, are ignored.
        Object tag = view.getTag();
        if (!(tag instanceof YDocItemViewFactory.BaseHolder)) {
            return;
        }
        final YDocEntryMeta meta = ((YDocItemViewFactory.BaseHolder) tag).mEntryMeta;
        // The operator receives the current folder and the tapped entry, and its callback gets the
        // entry to open.
        mEntryOperator.performOperation(getCurrentPathRecord().folderId, meta, YDocEntryOperator.OPERATION_OPEN,
                new YDocEntryOperator.OperateCallback() {
                    @Override
                    public void operateEntry(YDocEntryMeta entry) {
                        if (entry.isDirectory()) {
                            invokeDirGoInto(new LoadRecord(entry.getEntryId(), entry.getName(), 0, 0));
                        } else {
                            YdocUtils.intentViewEntryDetail(YDocBrowserFragment.this, getActivity(), entry, null,
                                    getCurrentPathRecord().folderId, null);
                        }
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        // The entry operator sees each result first, and only results it does not handle, or any
        // result before it exists, reach the parent.
        if (mEntryOperator == null || !mEntryOperator.onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onUpdate(int dataType, com.youdao.note.data.BaseData data, boolean succeed) {
        // The folder is read again only after a successful update while attached.
        super.onUpdate(dataType, data, succeed);
        // a finished sync may have changed the folder
        if (succeed && isAdded()) {
            restartLoaderForList();
        }
    }

    @Override
    protected BroadcastConfig onCreateBroadcastConfig() {
        // Four actions are added to the parent's config, each delivered to onBroadcast here.
        return super.onCreateBroadcastConfig().addConfig(BroadcastIntent.USER_LOG_OUT, this)
                .addConfig(BroadcastIntent.ACTION_SAVE_NOTE_COMPLETED, this)
                .addConfig(BroadcastIntent.NEW_ENTRY_SAVED, this)
                .addConfig(BroadcastIntent.YDOC_ENTRY_UPDATED, this);
    }

    @Override
    public void onBroadcast(Intent intent) {
        // A log-out goes back to the starting folder before reloading; every other action only
        // reloads the folder shown.
        if (BroadcastIntent.USER_LOG_OUT.equals(intent.getAction())) {
            // the signed-out user's data: from the top folder
            resetBrowserPath();
            restartLoaderForList();
        } else {
            // a note saved, an entry added, moved or deleted: the folder is read again
            restartLoaderForList();
        }
    }

    /** The folder that new notes created from this screen go into. */
    public String getNewFileDir() {
        // When YdocUtils reports the shown id as a constant entry id, new notes go to the root
        // instead.
        String folderId = getCurrentPathRecord().folderId;
        return YdocUtils.isConstantEntryId(folderId) ? YdocUtils.getRootDirID() : folderId;
    }

    /** Scrolls to the top and syncs. */
    public void scrollToRefresh() {
        // Jumps to the first row before syncing, and syncs only when the host offers a
        // SyncbarDelegate.
        resetSelection();
        SyncbarDelegate delegate = getDelegate(SyncbarDelegate.class);
        if (delegate != null) {
            delegate.startSync(true);
        }
    }

    public void resetSelection() {
        // The list is null until the paging parent's onActivityCreated, so an early call does
        // nothing.
        if (mInnerList != null) {
            mInnerList.setSelection(0);
        }
    }
}
