/*
 * Base for folder browsers that keep the path from the root to the current folder as a stack of
 * LoadRecords, each also holding the scroll position and page to restore. Navigation is two-phase:
 * invokeDirGoInto or goBackToParent stores a pending record and restarts the list loader,
 * getPagingListLoader builds the loader for that pending record, and only when the new cursor
 * arrives does postChangeListCursor call recordState to push or pop the stack. After each load the
 * current folder is looked up in the data source; if its id is gone, a background task rebuilds
 * the path by matching titles under each parent. onCreate must push the initial record before
 * anything peeks the stack.
 */
package com.youdao.note.fragment;

import android.content.Loader;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.youdao.note.activity2.MainActivity;
import com.youdao.note.activity2.YNoteActivity;
import com.youdao.note.data.YDocEntryMeta;
import com.youdao.note.fragment.dialog.ProgressDialogFragment;
import com.youdao.note.utils.UIUtilities;
import com.youdao.note.utils.note.YdocUtils;
import com.youdao.note.yz.R;

import java.util.Stack;

/*
 * 浏览文件夹的基类：维护目录路径栈，支持进入子目录与返回上一级目录
 * */
public abstract class YDocAbsBrowserFragment extends PagingCursorListFragment implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {

    // 指示当前Ydoc浏览的目录
    public static class LoadRecord {
        /**
         * Folder identity plus the scroll position and page last seen there, restored through
         * setPageState when the folder is loaded again.
         */
        public String folderId;
        public String folderTitle;
        public int firstVisibleItem;
        public int page;

        public LoadRecord(String id, String title, int visibleItem, int page) {
            folderId = id;
            folderTitle = title;
            firstVisibleItem = visibleItem;
            this.page = page;
        }
    }

    /**
     * Holds the committed path and at most one pending go-into and one pending go-back record;
     * pending records change the stack only in recordState.
     */
    private static class PathInfo {
        public Stack<LoadRecord> folderPath; // 父路径的所有id信息
        private LoadRecord goIntoRecord; // 此目录表示进入的新目录
        private LoadRecord goBackRecord; // 表示要返回上一级的目录

        /**
         * True when the last committed move crossed the root boundary, either entering a folder
         * from the root or returning to it; callers rebuild the options menu then.
         */
        private boolean justGoOrBack;

        public PathInfo() {
            folderPath = new Stack<LoadRecord>();
            justGoOrBack = false;
        }

        /**
         * A pending back wins over a pending go-into; null means no navigation is in flight.
         */
        public LoadRecord getLoadingRecord() {
            if (goBackRecord != null)
                return goBackRecord;
            else if (goIntoRecord != null)
                return goIntoRecord;
            else
                return null;
        }

        public void setGoIntoRecord(LoadRecord record) {
            goIntoRecord = record;
        }

        /**
         * Adopts a rebuilt stack and drops any pending navigation.
         */
        public void resetPathInfo(Stack<LoadRecord> stack) {
            folderPath = stack;
            goBackRecord = goIntoRecord = null;
            justGoOrBack = false;
        }

        /**
         * The parent is the second element from the top; with only the root on the stack there is
         * no parent and null is returned. For [root, A, B] it returns A.
         */
        public LoadRecord getGoBackRecord() {
            LoadRecord recordInfo = null;
            int size = folderPath.size();
            if (size > 1) {
                recordInfo = folderPath.get(size - 2);
            }
            return recordInfo;
        }

        public boolean setGoBackRecord() {
            goBackRecord = getGoBackRecord();
            return goBackRecord != null;
        }

        public boolean isJustGoOrBack() {
            return justGoOrBack;
        }

        /**
         * Requires a non-empty stack, since Stack.peek throws EmptyStackException otherwise.
         */
        public void updateTopRecord(int visiableItem, int page) {
            LoadRecord top = folderPath.peek();
            top.firstVisibleItem = visiableItem;
            top.page = page;
        }

        /**
         * Commits pending navigation. Going back pops the top, because the parent record is
         * already the element beneath it: [root, A, B] becomes [root, A]. Going into pushes the
         * new record. The root-crossing flag is set when a pop leaves only the root or a push
         * starts from the root.
         */
        public void recordState() {
            justGoOrBack = false;
            if (goBackRecord != null) {
                folderPath.pop();
                goBackRecord = null;
                if (folderPath.size() == 1)
                    justGoOrBack = true;
            } else if (goIntoRecord != null) {
                if (folderPath.size() == 1)
                    justGoOrBack = true;
                folderPath.add(goIntoRecord);
                goIntoRecord = null;
            }
        }
    }

    protected PathInfo mPathInfo;

    {
        // Created in an instance initializer so the path exists before onCreate and before any
        // subclass code runs.
        mPathInfo = new PathInfo();
    }

    protected abstract LoadRecord getInitPathRecord();

    // 返回当前所在目录的记录, 必须创建后调用
    protected final LoadRecord getCurrentPathRecord() {
        return mPathInfo.folderPath.peek();
    }

    // 复写此方法加载文件列表
    protected abstract Loader<Cursor> getYDocListLoader(LoadRecord recordInfo, int count);

    // 调用此方法进入文件夹目录，此方法会有一定的延时
    protected final void invokeDirGoInto(LoadRecord record) {
        // The record is pushed only after the loader delivers, so until then getCurrentPathRecord
        // still returns the previous folder.
        mPathInfo.setGoIntoRecord(record);
        restartLoaderForList();
    }

    // 是否在目录根目录下
    public final boolean isInEntryDirectory() {
        return mPathInfo.folderPath.size() == 1;
    }

    // 判定是否此变化由返回，进入导致
    protected final boolean isJustGoOrBackToEntry() {
        return mPathInfo.isJustGoOrBack();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pushing the initial record at once gives the stack its root, which every later peek
        // relies on.
        mPathInfo.setGoIntoRecord(getInitPathRecord());
        mPathInfo.recordState();
    }

    @Override
    protected void restartLoaderForList() {
        // Restores the saved scroll position and page of the folder about to be shown before the
        // loader restarts.
        LoadRecord record = mPathInfo.getLoadingRecord();
        if (record != null) {
            setPageState(record.firstVisibleItem, record.page);
        }
        super.restartLoaderForList();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initContentData();
        initContentViews();

        initLoaderForList();
        mInnerList.setOnItemClickListener(this);
        mInnerList.setOnItemLongClickListener(this);
        setHasOptionsMenu(true);
    }

    // 初始化内容或内容数据
    protected void initContentData() {
    }

    protected void initContentViews() {
    }

    public void resetBrowserPath() {
        // Nothing to do if detached, or if already at the root with no navigation pending.
        if (!isAdded()) {
            return;
        } else if (isInEntryDirectory() && mPathInfo.getLoadingRecord() == null) {
            return;
        }
        // A fresh PathInfo discards the whole path and any pending record.
        mPathInfo = new PathInfo();
        mPathInfo.setGoIntoRecord(getInitPathRecord());
        mPathInfo.recordState();
        // The init record is doubled and loaded as a pending back, so recordState marks the
        // return to the root and the options menu is rebuilt.
        mPathInfo.folderPath.add(getCurrentPathRecord());
        mPathInfo.setGoBackRecord();
        restartLoaderForList();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        // Keeps the current folder's record updated so returning to it later restores this
        // position.
        mPathInfo.updateTopRecord(firstVisibleItem, getCurrentPage());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        YNoteActivity activity = getYNoteActivity();
        boolean isInEntry = isInEntryDirectory();
        // The up arrow is set only below the root.
        if (needShowTitleOnActionBar()) {
            if (!isInEntry) {
                activity.getActionBar().setHomeAsUpIndicator(R.drawable.home_up_arrow);
            }
            setCurDirTitleOnActionBar();
        }

        // The main pager is locked while inside a subfolder and unlocked at the root.
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).setViewPagerLocked(!isInEntry);
        }
    }

    private void setCurDirTitleOnActionBar() {
        LoadRecord record = getCurrentPathRecord();
        if (record.folderTitle != null) {
            getYNoteActivity().setYNoteTitle(record.folderTitle);
        }
    }

    @Override
    public boolean onHomePressed() {
        return onBackPressed();
    }

    @Override
    protected final Loader<Cursor> getPagingListLoader(int leastCount) {
        // Uses the pending record when a move is in flight, otherwise reloads the current folder,
        // as when paging.
        LoadRecord record = mPathInfo.getLoadingRecord();

        if (record == null) {
            record = mPathInfo.folderPath.peek();
        }
        return getYDocListLoader(record, leastCount);
    }

    @Override
    protected void postChangeListCursor() {
        // Commits the pending move now that its cursor is shown, then validates the new current
        // folder. Crossing the root boundary invalidates the menu so onCreateOptionsMenu redraws
        // the arrow and title; other moves only update the title, and only while visible.
        mPathInfo.recordState();
        LoadRecord record = mPathInfo.folderPath.peek();
        checkConsistencyAfterLoading(record);
        if (needShowTitleOnActionBar()) {
            if (mPathInfo.isJustGoOrBack()) {
                getActivity().invalidateOptionsMenu();
            } else if (isVisible()) {
                setCurDirTitleOnActionBar();
            }
        }
        super.postChangeListCursor();
    }

    protected boolean needShowTitleOnActionBar() {
        return true;
    }

    // 加载后检查当前目录是否仍存在, 不存在则按标题修复路径
    private void checkConsistencyAfterLoading(LoadRecord record) {

        // Constant entry ids are not checked. A folder found by id gets its title refreshed; a
        // missing one starts the repair task with a snapshot of the path from root to top.
        if (!YdocUtils.isConstantEntryId(record.folderId)) {
            YDocEntryMeta meta = mDataSource.getYDocEntryById(record.folderId);
            if (meta != null) {
                record.folderTitle = meta.getName();
            } else {
                LoadRecord[] records = new LoadRecord[mPathInfo.folderPath.size()];
                mPathInfo.folderPath.toArray(records);
                mConsTask = new checkConsistencyTask();
                mConsTask.execute(records);
            }
        }

    }

    @Override
    public boolean onBackPressed() {
        // Back first climbs one folder; only at the root does the default back handling run.
        return goBackToParent() ? true : super.onBackPressed();
    }

    protected final boolean goBackToParent() {
        // Returns false at the root, where no parent record exists.
        if (mPathInfo.setGoBackRecord()) {
            restartLoaderForList();
            return true;
        }
        return false;
    }

    public static class ConflictSolvingDialog extends ProgressDialogFragment {

        public ConflictSolvingDialog() {
            super(false);
        }

        @Override
        protected String getMessage() {
            return this.getString(R.string.ydoc_confict_solving);
        }

    }

    private checkConsistencyTask mConsTask;

    private class checkConsistencyTask extends AsyncTask<LoadRecord, Void, Stack<LoadRecord>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ChangeConflictDialogState(true);
        }

        private void ChangeConflictDialogState(final boolean show) {
            // Dialog changes are posted through a Handler on the calling thread, which for
            // onPreExecute, onPostExecute and onCancelled is the main thread.
            Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (show) {
                        showDialog(ConflictSolvingDialog.class);
                    } else {
                        dismissDialog(ConflictSolvingDialog.class);
                    }
                }
            });
        }

        @Override
        protected Stack<LoadRecord> doInBackground(LoadRecord... params) {
            Stack<LoadRecord> stack = new Stack<LoadRecord>();
            String parentId = YdocUtils.getRootDirID();
            for (LoadRecord record : params) {
                if (!YdocUtils.isConstantEntryId(record.folderId)
                        && mDataSource.getYDocEntryById(record.folderId) == null) {
                    YDocEntryMeta entryMeta = mDataSource.getYDocEntryByTitle(parentId, record.folderTitle);
                    if (entryMeta != null) {
                        record.folderId = entryMeta.getEntryId();
                    } else {
                        return stack;
                    }
                }
                stack.add(record);
                parentId = record.folderId;
            }
            return stack;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            mConsTask = null;
            ChangeConflictDialogState(false);
        }

        @Override
        protected void onPostExecute(Stack<LoadRecord> result) {
            super.onPostExecute(result);
            mConsTask = null;
            ChangeConflictDialogState(false);

            if (result.size() < mPathInfo.folderPath.size()) {
                UIUtilities.showToastInService(getActivity(), R.string.ydoc_dir_conflict_notice);
            }
            if (result.isEmpty()) {
                finish();
            } else {
                result.add(result.peek());
                mPathInfo.resetPathInfo(result);
                goBackToParent();
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the repair task on destroy; its onCancelled clears the field and hides the
        // dialog.
        if (mConsTask != null) {
            mConsTask.cancel(true);
        }
    }
}
