/*
 * Keeps one cursor loader for a list and widens it page by page instead of appending rows: each
 * load asks the subclass for the first (page + 1) * PAGE_SIZE rows and swaps the whole cursor into
 * a CursorAdapter that forwards view creation, binding and view types to the subclass. onScroll
 * advances the page when the list end is visible, no load is running and the last load filled
 * every row it asked for. setPageState lets a caller pick the page count and a row to scroll to,
 * applied once at the next finished load. Loading starts only through initLoaderForList or
 * restartLoaderForList, and the adapter exists only after onActivityCreated.
 */
package com.youdao.note.fragment;

import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CursorAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A list fed page by page from a cursor loader: it first asks for one page of rows and asks for
 * one more page each time the list is scrolled to its end.
 */
public abstract class PagingCursorListFragment extends YNoteFragment implements AbsListView.OnScrollListener,
        LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Rows per page: page 0 asks for 50 rows, page 2 for 150.
     */
    protected static final int PAGE_SIZE = 50;
    private static final int LOADER_LIST = 0x2101;

    protected ListView mInnerList;
    protected TextView mEmptyView;
    protected CursorAdapter mInnerAdapter;

    /**
     * Zero-based index of the last page asked for; it only grows in onScroll or through
     * setPageState.
     */
    private int mCurrentPage = 0;
    /**
     * A value of -1 means there is no row to scroll to after the next load.
     */
    private int mFirstVisibleToRestore = -1;
    /**
     * Set from the load request until onLoadFinished, so repeated scroll events at the end can't
     * advance the page twice for one load.
     */
    private boolean mLoading;

    /** The loader of the first (page + 1) * PAGE_SIZE rows. */
    protected abstract Loader<Cursor> getPagingListLoader(int leastCount);

    /**
     * Called by the inner adapter's newView; the view type the subclass picks for the row must
     * match what it builds here.
     */
    protected abstract View newViewForList(Context context, Cursor cursor, ViewGroup parent);

    protected abstract void bindViewForList(View view, Context context, Cursor cursor);

    /**
     * One view type by default; a subclass that overrides this must also return types in the range
     * 0 to count - 1 from getItemViewTypeForList.
     */
    protected int getViewTypeCountForList() {
        return 1;
    }

    protected int getItemViewTypeForList(Cursor cursor) {
        return 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The list gets the android.R.id.list id because onActivityCreated looks it up by that id.
        FrameLayout root = new FrameLayout(getActivity());
        ListView list = new ListView(getActivity());
        list.setId(android.R.id.list);
        mEmptyView = new TextView(getActivity());
        mEmptyView.setVisibility(View.GONE);
        root.addView(list);
        root.addView(mEmptyView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER));
        // The list shows mEmptyView while its adapter has no rows, so it stays GONE until then.
        list.setEmptyView(mEmptyView);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // subclasses with their own layout keep the list under android.R.id.list
        mInnerList = (ListView) getView().findViewById(android.R.id.list);
        mInnerList.setOnScrollListener(this);
        // The adapter starts with no cursor and flags 0, so it neither requeries nor watches
        // content itself; new data arrives only through swapCursor.
        mInnerAdapter = new CursorAdapter(getActivity(), null, 0) {
            @Override
            public int getViewTypeCount() {
                return getViewTypeCountForList();
            }

            @Override
            public int getItemViewType(int position) {
                // getItem returns the adapter's cursor moved to this position, so the subclass
                // reads the current row.
                Cursor cursor = (Cursor) getItem(position);
                return getItemViewTypeForList(cursor);
            }

            @Override
            public View newView(Context context, Cursor cursor, ViewGroup parent) {
                return newViewForList(context, cursor, parent);
            }

            @Override
            public void bindView(View view, Context context, Cursor cursor) {
                bindViewForList(view, context, cursor);
            }
        };
        mInnerList.setAdapter(mInnerAdapter);
    }

    /**
     * initLoader reuses a loader already under this id and its last result, while
     * restartLoaderForList always drops it and queries again.
     */
    protected void initLoaderForList() {
        mLoading = true;
        getLoaderManager().initLoader(LOADER_LIST, null, this);
    }

    protected void restartLoaderForList() {
        // getLoaderManager needs an attached fragment, so calls arriving after detach (broadcasts,
        // sync callbacks) are dropped.
        if (!isAdded()) {
            return;
        }
        mLoading = true;
        getLoaderManager().restartLoader(LOADER_LIST, null, this);
    }

    /** Where the next load starts: the row to show first and how many pages to load. */
    protected void setPageState(int firstVisibleItem, int page) {
        // A negative page is clamped to 0; the row is kept until the next onLoadFinished uses it.
        mFirstVisibleToRestore = firstVisibleItem;
        mCurrentPage = Math.max(0, page);
    }

    protected int getCurrentPage() {
        return mCurrentPage;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The page count becomes a row count: page 1 asks for the first 100 rows.
        return getPagingListLoader((mCurrentPage + 1) * PAGE_SIZE);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Cleared before anything else so the next scroll to the end may ask for another page.
        mLoading = false;
        if (mInnerAdapter != null) {
            // swapCursor hands back the old cursor without closing it, leaving its lifetime to the
            // loader.
            mInnerAdapter.swapCursor(cursor);
        }
        // The saved row is applied once and reset to -1, so later reloads keep the user's own
        // scroll position.
        if (mFirstVisibleToRestore >= 0) {
            mInnerList.setSelection(mFirstVisibleToRestore);
            mFirstVisibleToRestore = -1;
        }
        postChangeListCursor();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (mInnerAdapter != null) {
            // Drops the cursor so the adapter no longer reads one the loader is releasing.
            mInnerAdapter.swapCursor(null);
        }
    }

    /** Runs after each new cursor reached the list. */
    protected void postChangeListCursor() {
    }

    /** Loads the list again with what it shows now. */
    public void notifyListLoaderChange() {
        restartLoaderForList();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // At the end when the last visible row reaches the count: first 40, 10 visible, 50 in
        // total gives 50 >= 50.
        boolean atEnd = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
        // A short last load means no more rows: on page 0 with 37 rows, 37 < 50, so no further
        // page is asked for.
        if (atEnd && !mLoading && totalItemCount >= (mCurrentPage + 1) * PAGE_SIZE) {
            mCurrentPage++;
            restartLoaderForList();
        }
    }
}
