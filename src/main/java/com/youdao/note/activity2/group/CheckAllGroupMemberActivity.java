/*
 * Shows the members of the group passed in the intent and lets the user search them by name, open
 * a member's details, or start adding members. onCreate reads the group and the selectable flag
 * into static fields, builds the views and adapter, then starts a loader that reads the member
 * rows on a background thread. onLoadFinished sorts the rows and hands them to the adapter. Text
 * typed in the search box runs the adapter's filter and is also kept in a static field, so
 * changeData reapplies it after a reload. The adapter is a static nested class, so it reads the
 * group, flag, filter text and row listener through those static fields.
 */
package com.youdao.note.activity2.group;

import android.app.LoaderManager;
import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.youdao.note.YNoteApplication;
import com.youdao.note.activity2.ActivityConsts;
import com.youdao.note.activity2.LockableActivity;
import com.youdao.note.activity2.YDocAccountInfoActivity;
import com.youdao.note.data.group.Group;
import com.youdao.note.data.group.GroupMember;
import com.youdao.note.data.group.GroupMemberViewData;
import com.youdao.note.data.group.GroupUserMeta;
import com.youdao.note.ui.group.UserPhotoImageView;
import com.youdao.note.utils.L;
import com.youdao.note.utils.UIUtilities;
import com.youdao.note.utils.network.NetworkUtils;
import com.youdao.note.yz.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CheckAllGroupMemberActivity extends LockableActivity implements AdapterView.OnItemClickListener,
        LoaderManager.LoaderCallbacks<List<GroupMemberViewData>> {

    /**
     * Loader id used both to look up an existing member loader and to start one.
     */
    private static final int USER_LOADER = 1011;
    public static final String INTENT_SETECTABLE = "selectable";
    public static final String INTENT_GROUP = "group";

    private ListView mListView;
    private View mLoadingView;
    private View mEmptyView;

    protected MemberAdapter mAdapter;

    /**
     * Static so the static MemberAdapter can reach it; onCreate must set it before initViews,
     * since the adapter constructor calls mGroup.getGroupID().
     */
    private static Group mGroup;
    /**
     * Last text typed in the search box; changeData reapplies it when new rows arrive, and
     * onDestroy clears it.
     */
    private static String mFilterString;
    private static boolean mSelectable = false;
    /**
     * Identifies the instance that last wrote mFilterString.
     */
    private static Object sFilterOwner;
    /**
     * Per-instance identity stored into sFilterOwner on each keystroke, so onDestroy clears the
     * filter only if this instance wrote it last.
     */
    private final Object mFilterToken = new Object();

    private View mClearButton;
    private EditText mUserFilterBox;

    /**
     * Static and set through setGetViewListener; when non-null, getView asks it for each row's
     * selected state, and it stays set until replaced.
     */
    private static GetViewListener mGetViewListener = null;

    public interface GetViewListener {
        /**
         * return true if item has been selected
         */
        boolean getItemSelection(GroupMember member);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity2_group_select_member);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        mGroup = (Group) intent.getSerializableExtra(INTENT_GROUP);
        mSelectable = intent.getBooleanExtra(INTENT_SETECTABLE, false);
        // The group extra must be present, because its member count is read here at once.
        String title = String.format(getString(R.string.group_user), mGroup.getMemberCount());
        setYNoteTitle(title);

        // initViews has to run first, because loadData shows and hides the loading and empty views
        // that initViews looks up.
        initViews();
        loadData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.custom_edit_menu, menu);
        // The menu item's action view holds a title TextView, which is relabelled and made to call
        // onAddMember on click.
        TextView addBtn = (TextView) menu.findItem(R.id.menu_edit).getActionView().findViewById(R.id.title);
        addBtn.setText(R.string.add);
        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onAddMember();
            }
        });
        return true;
    }

    private void initViews() {
        mUserFilterBox = (EditText) findViewById(R.id.user_filter_box);
        mUserFilterBox.setHint(R.string.group_search_hint);
        mUserFilterBox.setCompoundDrawables(null, null, null, null);
        mClearButton = findViewById(R.id.clear_button);
        mListView = (ListView) findViewById(R.id.user_list);
        UIUtilities.setNeverOverScroll(mListView);
        // The adapter starts with no rows, so getCount returns 0 and the empty view handling
        // applies until onLoadFinished supplies data.
        mAdapter = new MemberAdapter(this, null, mYNote.getUserId_2());
        mListView.setAdapter(mAdapter);

        mClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mUserFilterBox.setText("");
            }
        });

        mUserFilterBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mAdapter != null) {
                    // Filtering runs asynchronously; the rows change later, in
                    // NameFilter.publishResults.
                    mAdapter.getFilter().filter(s);
                }
                // Recorded along with the owner token so changeData can reapply the same filter
                // after a reload.
                mFilterString = s.toString();
                sFilterOwner = mFilterToken;
                // INVISIBLE rather than GONE keeps the clear button's space in the layout when the
                // box is empty.
                mClearButton.setVisibility(TextUtils.isEmpty(s.toString()) ? View.INVISIBLE : View.VISIBLE);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mEmptyView = findViewById(R.id.empty);
        mListView.setEmptyView(mEmptyView);
        mListView.setOnItemClickListener(this);
        mLoadingView = findViewById(R.id.loading);
    }

    public void loadData() {
        mLoadingView.setVisibility(View.VISIBLE);
        mEmptyView.setVisibility(View.GONE);
        // If the loader already exists it is restarted, so onCreateLoader runs again and re-reads
        // the group; otherwise it is created for the first time.
        Loader<List<GroupMemberViewData>> loader = getLoaderManager().getLoader(USER_LOADER);
        if (loader != null) {
            getLoaderManager().restartLoader(USER_LOADER, null, this);
        } else {
            getLoaderManager().initLoader(USER_LOADER, null, this);
        }
    }

    private void onAddMember() {
        // With no network the add screen is not opened and nothing else happens.
        if (NetworkUtils.checkNetwork()) {
            try {
                Intent intent = new Intent(this, AddMemberActivity.class);
                intent.putExtra(INTENT_GROUP, mGroup);
                startActivityForResult(intent, ActivityConsts.REQUEST_CODE.OPEN_ADD_MEMBER);
            } catch (Exception e) {
                e.printStackTrace();
                L.e(e, "onAddMember Failed");
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The item comes from the adapter's current list, so after filtering the position refers
        // to the filtered rows.
        GroupMemberViewData data = (GroupMemberViewData) adapterView.getAdapter().getItem(position);
        GroupUserMeta member = data.user;
        // Tapping your own row opens account info; any other row opens the member screen with that
        // user's meta.
        if ((TextUtils.equals(mYNote.getUserId_2(), member.getUserID()))) {
            Intent intent = new Intent(this, YDocAccountInfoActivity.class);
            startActivity(intent);
        } else {
            try {
                Intent intent = new Intent(this, GroupMemberActivity.class);
                intent.putExtra("group_user_meta", member);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                L.e(e, "onShowMember Failed");
            }
        }
    }

    @Override
    public Loader<List<GroupMemberViewData>> onCreateLoader(int id, Bundle args) {
        // Copied into a final local so the background load reads the group as it was when this
        // loader was created.
        final Group group = mGroup;
        return new AsyncTaskLoader<List<GroupMemberViewData>>(this) {

            @Override
            public List<GroupMemberViewData> loadInBackground() {
                List<GroupMemberViewData> groupMemberViewDataList;
                // This runs on a background thread and reads the group captured when the loader was created.
                groupMemberViewDataList = mDataSource.getGroupMemberViewDataById(group.getGroupID());
                return groupMemberViewDataList;
            }

            @Override
            protected void onStartLoading() {
                super.onStartLoading();
                // forceLoad on every start means a fresh query each time the loader starts, with
                // no cached result delivered.
                forceLoad();
            }
        };
    }

    @Override
    public void onLoadFinished(Loader<List<GroupMemberViewData>> loader, List<GroupMemberViewData> data) {
        mLoadingView.setVisibility(View.GONE);
        // Sorting in place here fixes the order once; the filter keeps that order, since it walks
        // the list from start to end.
        Collections.sort(data, new GroupMemberViewData.AdapterComparator());
        mAdapter.changeData(data);
    }

    @Override
    public void onLoaderReset(Loader<List<GroupMemberViewData>> loader) {

    }

    /**
     * Keeps two lists: mOriginalValues holds every loaded row, and mData holds the rows currently
     * shown, which may be a filtered subset.
     */
    public static class MemberAdapter extends BaseAdapter implements Filterable {

        private Context mContext;
        private List<GroupMemberViewData> mData;
        private GroupMember mCurMember;
        private NameFilter mFilter;
        /**
         * Guards swaps of mData and mOriginalValues, which the filter touches from its worker
         * thread while changeData runs on the UI thread.
         */
        private final Object mLock = new Object();
        private List<GroupMemberViewData> mOriginalValues;

        public MemberAdapter(Context context, List<GroupMemberViewData> data, String curUserId) {
            mContext = context;
            mData = data;
            // The current user's membership in mGroup, which isItemDetelabe compares each row
            // against.
            mCurMember = YNoteApplication.getInstance().getDataSource()
                    .getGroupMemberMetaById(curUserId, mGroup.getGroupID());
        }

        public void changeData(List<GroupMemberViewData> data) {
            synchronized (mLock) {
                mData = data;
                // Both fields point to the same list; the filter only ever builds new lists, so
                // the full set stays intact.
                mOriginalValues = data;
            }
            // When a filter is active, publishResults sends the notification; otherwise the list
            // is notified here directly.
            if (!TextUtils.isEmpty(mFilterString)) {
                getFilter().filter(mFilterString);
            } else {
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return mData != null ? mData.size() : 0;
        }

        @Override
        public Object getItem(int i) {
            return mData != null ? mData.get(i) : null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        public GroupMember getMemberByPosition(int pos) {
            Object obj = getItem(pos);
            if (obj != null && (obj instanceof GroupMemberViewData)) {
                return ((GroupMemberViewData) obj).member;
            }
            return null;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            Holder holder;
            // A view holder is created once per inflated row and reused through the view tag, so
            // findViewById runs only for new rows.
            if (view == null) {
                view = LayoutInflater.from(mContext).inflate(R.layout.check_all_group_user_selector_item, viewGroup, false);
                holder = new Holder();
                holder.mNameView = (TextView) view.findViewById(R.id.text_name);
                holder.mUnJoinView = (TextView) view.findViewById(R.id.text_un_join);
                holder.mPhotoView = (UserPhotoImageView) view.findViewById(R.id.iv_userhead);
                holder.mSelectView = (ImageView) view.findViewById(R.id.selector);
                view.setTag(holder);
            } else {
                holder = (Holder) view.getTag();
            }

            GroupMemberViewData data = mData.get(position);
            holder.mNameView.setText(GroupMemberViewData.getName(data));
            holder.mUnJoinView.setVisibility(data.member.isAccepted() ? View.GONE : View.VISIBLE);
            holder.mPhotoView.load(data.user);
            // The selector shows only in selectable mode and only for rows the current user may
            // act on.
            holder.mSelectView.setVisibility((mSelectable && isItemDetelabe(data.member)) ? View.VISIBLE : View.GONE);
            if (mGetViewListener != null) {
                holder.setSelection(mGetViewListener.getItemSelection(data.member));
            }
            return view;
        }

        /**
         * True only for an accepted member who is not the current user, where either the current
         * user is the founder and the member is not, or the current user is a manager and the
         * member is neither founder nor manager. For example, a manager gets true for an accepted
         * plain member and false for another manager.
         */
        private boolean isItemDetelabe(GroupMember member) {
            return member.isAccepted()
                    && !mCurMember.getUserID().equals(member.getUserID())
                    && (mCurMember.isFounder() && !member.isFounder()
                    || mCurMember.isManager() && !member.isFounder() && !member.isManager());
        }

        @Override
        public Filter getFilter() {
            // Created lazily on first use, then reused for every later filter call.
            if (mFilter == null) {
                mFilter = new NameFilter();
            }
            return mFilter;
        }

        public class Holder {
            public TextView mNameView;
            public TextView mUnJoinView;
            public UserPhotoImageView mPhotoView;
            public ImageView mSelectView;

            public void setSelection(boolean selection) {
                mSelectView.setSelected(selection);
            }
        }

        class NameFilter extends Filter {

            @Override
            protected FilterResults performFiltering(CharSequence prefix) {
                FilterResults results = new FilterResults();

                // If a filter runs before changeData has set the full list, the current rows are
                // snapshotted as the full list.
                if (mOriginalValues == null) {
                    synchronized (mLock) {
                        mOriginalValues = new ArrayList<GroupMemberViewData>(mData);
                    }
                }

                // An empty query restores a copy of the full list.
                if (prefix == null || prefix.length() == 0) {
                    synchronized (mLock) {
                        ArrayList<GroupMemberViewData> list = new ArrayList<GroupMemberViewData>(mOriginalValues);
                        results.values = list;
                        results.count = list.size();
                    }
                } else {
                    List<GroupMemberViewData> viewDataList = mOriginalValues;
                    int count = viewDataList.size();
                    ArrayList<GroupMemberViewData> newValues = new ArrayList<GroupMemberViewData>(count);
                    // Matching is a case-insensitive substring test rather than a prefix test, so
                    // "an" matches both "Dan" and "Anna".
                    String prefixString = prefix.toString().toLowerCase();
                    for (int i = 0; i < count; i++) {
                        GroupMemberViewData data = viewDataList.get(i);
                        String name = GroupMemberViewData.getName(data).toLowerCase();
                        if (name.contains(prefixString)) {
                            newValues.add(data);
                        }
                    }
                    results.values = newValues;
                    results.count = newValues.size();
                }
                return results;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                mData = (List<GroupMemberViewData>) results.values;
                // With zero matches the adapter reports itself invalidated rather than changed.
                if (results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }

        }
    }

    /**
     * Writes the static field, so the listener is shared by every instance of this activity.
     */
    protected void setGetViewListener(GetViewListener listener) {
        mGetViewListener = listener;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the filter this instance set makes the next instance start unfiltered. mGroup and
        // mSelectable are not cleared here; the next onCreate overwrites them.
        if (sFilterOwner == mFilterToken) {
            mFilterString = null;
            sFilterOwner = null;
        }
    }
}
