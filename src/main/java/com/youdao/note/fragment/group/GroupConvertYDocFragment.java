/*
 * A document browser that starts at the root folder, lets the user pick files, and imports the
 * picked entries into the group passed in the intent's "group" extra. Tapping a folder goes
 * through YDocEntryOperator and then navigates into it; tapping a file toggles its entry id in
 * SelectionManager, which updates the row, the title count and the options menu. The import action
 * appears only while something is selected and hands the ids to MultiYDocConvertIntoGroupHelper.
 * Pull-to-refresh starts a sync through SyncbarDelegate, and update events of type 34 reload the
 * list.
 */
package com.youdao.note.fragment.group;

import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.youdao.note.activity2.delegate.SyncbarDelegate;
import com.youdao.note.data.BaseData;
import com.youdao.note.data.YDocEntryMeta;
import com.youdao.note.data.group.Group;
import com.youdao.note.fragment.YDocAbsBrowserFragment;
import com.youdao.note.loader.YDocListNonDirtryFileInDirLoader;
import com.youdao.note.log.LogType;
import com.youdao.note.logic.YDocEntryOperator;
import com.youdao.note.logic.group.MultiYDocConvertIntoGroupHelper;
import com.youdao.note.ui.config.YDocItemViewFactory;
import com.youdao.note.ui.pulltorefresh.PullToRefreshBase;
import com.youdao.note.ui.pulltorefresh.SyncNotifyPullToRefreshLayout;
import com.youdao.note.utils.CursorHelper;
import com.youdao.note.utils.io.FileUtils;
import com.youdao.note.utils.note.YdocUtils;
import com.youdao.note.yz.R;

import java.util.HashSet;
import java.util.Set;

public class GroupConvertYDocFragment extends YDocAbsBrowserFragment {

    private MultiYDocConvertIntoGroupHelper mConvertHelper;
    private TextView mCurPath;
    private YDocEntryOperator mEntryOperator;
    /**
     * One instance per fragment, created in initContentData; it holds entry ids, so picks made in
     * different folders accumulate in the same set.
     */
    private SelectionManager mSelectionManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_group_convert_ydoc, container, false);
    }

    @Override
    protected void initContentViews() {
        super.initContentViews();
        mCurPath = (TextView) findViewById(R.id.current_path);
        SyncNotifyPullToRefreshLayout refreshLayout = (SyncNotifyPullToRefreshLayout) findViewById(R.id.refresh_layout);
        refreshLayout.setPullToRefreshListerner(new PullToRefreshBase.PullToRefreshListerner() {
            @Override
            public boolean onRefresh() {
                mLogRecorder.addPullDownSyncTimes();
                mLogReporter.addLog(LogType.ACTION, "PullDownSync");
                // The sync start result is returned to the refresh layout.
                return getDelegate(SyncbarDelegate.class).startSync(true);
            }
        });
        getDelegate(SyncbarDelegate.class).registerNotifyListener(refreshLayout);
    }

    @Override
    protected void initContentData() {
        super.initContentData();
        mEntryOperator = new YDocEntryOperator(this);
        mSelectionManager = new SelectionManager();
        Group group = (Group) getIntent().getSerializableExtra("group");
        // Without a group the screen finishes and mConvertHelper stays null.
        if (group == null) {
            finish();
        } else {
            mConvertHelper = new MultiYDocConvertIntoGroupHelper(this, group);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object tag = view.getTag();
        if (tag instanceof YDocItemViewFactory.BaseHolder) {
            YDocItemViewFactory.BaseHolder holder = (YDocItemViewFactory.BaseHolder) tag;
            if (holder.mEntryMeta.isDirectory()) {
                // The operator decides whether the folder can be opened; the callback then loads
                // the entry by its id and name.
                mEntryOperator.performOperation(getCurrentPathRecord().folderId, holder.mEntryMeta,
                        1, new YDocEntryOperator.OperateCallback() {
                            @Override
                            public void operateEntry(YDocEntryMeta entry) {
                                invokeDirGoInto(new LoadRecord(entry.getEntryId(),
                                        entry.getName(), 0, 1));
                            }
                        });
            } else {
                // Returns the item's new selected state, which the row then displays.
                Boolean result = mSelectionManager.AddOrRemoveSelectedItems(holder.mEntryMeta.getEntryId());
                holder.updateSelection(result);
            }
        }
    }

    @Override
    protected LoadRecord getInitPathRecord() {
        return new LoadRecord(YdocUtils.getRootDirID(), getString(R.string.root_dir_name),
                0, 1);
    }

    @Override
    protected int getViewTypeCountForList() {
        // Must cover every value getItemViewTypeForList returns: 0, 3 and 4.
        return 7;
    }

    @Override
    protected int getItemViewTypeForList(Cursor cursor) {
        CursorHelper helper = new CursorHelper(cursor);
        Boolean isDir = helper.getBoolean("is_directory");
        String title = helper.getString("name");
        // 0: directory, 4: image, 3: other file
        return isDir ? 0 :
                FileUtils.isImage(title) ? 4 :
                        3;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is rebuilt through invalidateOptionsMenu when the selection turns empty or
        // non-empty, so the import action tracks whether anything is picked.
        if(mSelectionManager.hasSelections()) {
            inflater.inflate(R.menu.custom_edit_menu, menu);
            TextView title = (TextView)menu.findItem(R.id.menu_edit).getActionView().findViewById(org.xwalk.core.R.id.title);
            title.setText(R.string.import_to);
            title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The selection is not cleared here; notifyDataSetChanged rebinds the rows
                    // afterward.
                    mConvertHelper.convertIntoGroup(mSelectionManager.getSelections());
                    mInnerAdapter.notifyDataSetChanged();
                }
            });
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    protected Loader<Cursor> getYDocListLoader(LoadRecord record, int order) {
        return new YDocListNonDirtryFileInDirLoader(getActivity(), record.folderId, order);
    }

    @Override
    protected View newViewForList(Context context, Cursor cursor, ViewGroup viewGroup) {
        return YDocItemViewFactory.newInstance(getResourceLayoutInflater(),
                getItemViewTypeForList(cursor), viewGroup);
    }

    @Override
    protected void bindViewForList(View view, Context context, Cursor cursor) {
        YDocEntryMeta meta = YDocEntryMeta.fromCursor(cursor);
        YDocItemViewFactory.BaseHolder holder = (YDocItemViewFactory.BaseHolder) view.getTag();
        // Selection is read from the set on every bind, so check marks survive row recycling and
        // moving between folders.
        holder.setData(meta, mSelectionManager.hasItemSelected(meta.getEntryId()));
    }

    @Override
    protected boolean needShowTitleOnActionBar() {
        return false;
    }

    @Override
    protected void postChangeListCursor() {
        super.postChangeListCursor();
        LoadRecord curRecord = getCurrentPathRecord();
        // A null title leaves the previous path text in place.
        if (curRecord.folderTitle != null) {
            mCurPath.setText(curRecord.folderTitle);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The entry operator gets the result first; only if it does not handle it is the convert
        // helper asked, and super runs in every case.
        if(!mEntryOperator.onActivityResult(requestCode, resultCode, data)) {
            if(mConvertHelper.onActivityResult(requestCode, resultCode, data)) {
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onUpdate(int opType, BaseData data, boolean success) {
        switch (opType) {
            // Type 34 reloads the folder listing; every type is still passed to super.
            case 34:
                notifyListLoaderChange();
                break;
        }
        super.onUpdate(opType, data, success);
    }

    private class SelectionManager {

        private Set<String> mSelecteItems = new HashSet<>();

        public boolean hasSelections() {
            return !mSelecteItems.isEmpty();
        }

        public String[] getSelections() {
            String[] array = new String[mSelecteItems.size()];
            mSelecteItems.toArray(array);
            return array;
        }

        public boolean hasItemSelected(String entryId) {
            return mSelecteItems.contains(entryId);
        }

        /**
         * Toggles an id and returns whether it is now selected. The options menu is invalidated
         * only on a change between empty and non-empty, such as the first add or removing the last
         * item.
         */
        public boolean AddOrRemoveSelectedItems(String entryId) {
            boolean result;
            if (hasItemSelected(entryId)) {
                mSelecteItems.remove(entryId);
                result = false;
                if(mSelecteItems.isEmpty()) {
                    getActivity().invalidateOptionsMenu();
                }
            } else {
                boolean isOrignalHasNoSelectItems = mSelecteItems.isEmpty();
                mSelecteItems.add(entryId);
                result = true;
                if(isOrignalHasNoSelectItems) {
                    getActivity().invalidateOptionsMenu();
                }
            }
            updateSelectionHint();
            return result;
        }

        private void updateSelectionHint() {
            String title = getString(R.string.group_import_ydoc_title);
            if(!mSelecteItems.isEmpty()) {
                // Example: three selected entries show the title followed by "(3)"; an empty set
                // shows the plain title.
                title = title + "(" + mSelecteItems.size() + ")";
            }
            getYNoteActivity().setYNoteTitle(title);
        }
    }
}
