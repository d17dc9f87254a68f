/*
 * Runs a search as the user types. Each change to the trimmed text restarts one loader with the
 * keyword, and empty text destroys it and clears the list. The loader searches the directory
 * resolved in onActivityCreated with the browser's sort mode. Its result's visible entries are
 * copied into mResults while their names fill the list adapter in the same order, so a tapped
 * position indexes straight into mResults to open that entry.
 */
package com.youdao.note.fragment;

import android.app.LoaderManager;
import android.content.Loader;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.youdao.note.data.YDocEntryMeta;
import com.youdao.note.loader.YDocSearchLoader;
import com.youdao.note.ui.config.YDocGlobalListConfig;
import com.youdao.note.utils.note.YdocUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches the entries of a folder (argument "directory", the root without one) by name, locally
 * and on the server, and opens the one picked.
 */
public class YDocSearchFragment extends YNoteFragment implements LoaderManager.LoaderCallbacks<YDocSearchFragment.YDocSearchResult> {

    /**
     * Loader id used by every search restart and by destroyLoader.
     */
    private static final int LOADER_SEARCH = 0x2201;
    private static final String ARG_KEYWORD = "keyword";

    /** What a search found: every entry, and those that may be shown (no encrypted ones). */
    public static class YDocSearchResult {
        private final List<YDocEntryMeta> mTotalList;
        private final List<YDocEntryMeta> mVisibleList;

        public YDocSearchResult(List<YDocEntryMeta> totalList, List<YDocEntryMeta> visibleList) {
            mTotalList = totalList;
            mVisibleList = visibleList;
        }

        public List<YDocEntryMeta> getTotalList() {
            return mTotalList;
        }

        public List<YDocEntryMeta> getVisibleList() {
            return mVisibleList;
        }
    }

    private String mDirectory;
    private ArrayAdapter<String> mAdapter;
    /**
     * Kept parallel to mAdapter: the name at position i belongs to the entry at index i.
     */
    private final List<YDocEntryMeta> mResults = new ArrayList<YDocEntryMeta>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        EditText keyword = new EditText(getActivity());
        keyword.setSingleLine(true);
        ListView list = new ListView(getActivity());
        layout.addView(keyword);
        layout.addView(list);
        mAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list has no header views, so the tapped position matches the index in
                // mResults.
                YdocUtils.intentViewEntryDetail(YDocSearchFragment.this, getActivity(), mResults.get(position),
                        null, mDirectory, null);
            }
        });
        keyword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit starts a search; trimming makes spaces-only text clear the results
                // like empty text.
                search(s.toString().trim());
            }
        });
        return layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        // No "directory" argument means the search runs over the root folder.
        mDirectory = args == null ? null : args.getString("directory");
        if (mDirectory == null) {
            mDirectory = YdocUtils.getRootDirID();
        }
    }

    private void search(String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            // Destroying the loader keeps a search still running from filling the list after the
            // text was cleared.
            getLoaderManager().destroyLoader(LOADER_SEARCH);
            mResults.clear();
            mAdapter.clear();
            return;
        }
        Bundle args = new Bundle();
        args.putString(ARG_KEYWORD, keyword);
        // restartLoader replaces any search in progress, and the keyword travels in the bundle
        // that onCreateLoader reads.
        getLoaderManager().restartLoader(LOADER_SEARCH, args, this);
    }

    @Override
    public Loader<YDocSearchResult> onCreateLoader(int id, Bundle args) {
        YDocSearchLoader loader = new YDocSearchLoader(getActivity(), mDirectory, args.getString(ARG_KEYWORD),
                YDocGlobalListConfig.getInstance().getBrowserSortMode());
        // forceLoad starts the query as soon as the loader is created.
        loader.forceLoad();
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<YDocSearchResult> loader, YDocSearchResult result) {
        // Both lists are cleared together before refilling so they stay parallel; a null result
        // leaves the list empty.
        mResults.clear();
        mAdapter.clear();
        if (result != null) {
            mResults.addAll(result.getVisibleList());
            for (YDocEntryMeta meta : mResults) {
                mAdapter.add(meta.getName());
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<YDocSearchResult> loader) {
    }
}
