/*
 * Searches documents for a keyword within a folder or a virtual list, merging server and local
 * database results into one map keyed by entry id. loadInBackground maps the headline id to the
 * root dir and runs the remote search when the network is up and the scope is neither favorites
 * nor my-shared. It then fills in local matches and sorts by the chosen mode. For any scope but
 * my-shared, it drops encrypted entries and own entries under an encrypted folder. Remote ids and
 * local folders are both queried in batches of BATCH_SIZE ids.
 */
package com.youdao.note.loader;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.youdao.note.YNoteApplication;
import com.youdao.note.data.YDocEntryMeta;
import com.youdao.note.data.YdocSearchInfo;
import com.youdao.note.datasource.DataSource;
import com.youdao.note.fragment.YDocSearchFragment;
import com.youdao.note.task.network.ydoc.YDocSearchTask;
import com.youdao.note.ui.config.YDocGlobalListConfig;
import com.youdao.note.utils.CursorHelper;
import com.youdao.note.utils.YNoteListComparators;
import com.youdao.note.utils.note.YdocUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

public class YDocSearchLoader extends AsyncTaskLoader<YDocSearchFragment.YDocSearchResult> {
    private final String fKeyword;
    private final YDocGlobalListConfig.SortMode mSortMode;
    private final DataSource fDataSource;
    /**
     * Not final because loadInBackground rewrites the headline id to the root id in place.
     */
    private String fParentId;
    /**
     * Lives only during one loadInBackground run: it is created at the start and nulled once
     * copied to the result list.
     */
    private Map<String, YDocEntryMeta> resultMap;
    /**
     * Maximum number of ids passed to one database query.
     */
    private static final int BATCH_SIZE = 40;

    public YDocSearchLoader(Context context, String parentId, String keyword, YDocGlobalListConfig.SortMode mode) {
        super(context);
        fParentId = parentId;
        fKeyword = keyword;
        mSortMode = mode;
        fDataSource = YNoteApplication.getInstance().getDataSource();
    }

    @Override
    public YDocSearchFragment.YDocSearchResult loadInBackground() {
        resultMap = new HashMap<>();
        boolean fromHeadLine = false;
        if ("dummy_headline_id".equals(fParentId)) {
            fParentId = YdocUtils.getRootDirID();
            fromHeadLine = true;
        }

        if (!"dummy_favorite_id".equals(fParentId) && !"dummy_my_shared_id".equals(fParentId)) {
            // on headline page or sub dir page
            // merge local result with remote
            if (YNoteApplication.getInstance().isNetworkAvailable()) {
                // Remote hits are merged first, so they take precedence; processLocalList only
                // adds ids the map does not hold yet.
                processRemoteList();
            }
        }

        // merge local result with remote
        processLocalList(fromHeadLine);

        List<YDocEntryMeta> resultList = new ArrayList<>(resultMap.values());
        resultMap = null;

        //sort entry list with specified order
        Comparator<YDocEntryMeta> comparator;
        switch (mSortMode) {
            case SORT_BY_TITLE:
                comparator = new YNoteListComparators.TitleEntryComparator();
                break;
            case SORT_BY_CREATE_TIME:
                comparator = new YNoteListComparators.CreateTimeEntryComparator();
                break;
            default:
                comparator = new YNoteListComparators.CommonEntryComparator();
                break;
        }
        Collections.sort(resultList, comparator);

        // My-shared results skip the encryption filter, so the total and visible lists are the
        // same list.
        if ("dummy_my_shared_id".equals(fParentId)) {
            return new YDocSearchFragment.YDocSearchResult(resultList, resultList);
        } else {
            return encryptFilter(resultList);
        }
    }

    /**
     * Returns both the full sorted list and the visible subset. An entry is hidden if it is
     * encrypted itself or, for own data, if any ancestor up to the stop folder is encrypted. For
     * example, with entry E in B, B in encrypted A, and A under root R, the walk looks up B and
     * then A, and hides E. The map caches ancestors for this call so siblings do not re-query.
     */
    private YDocSearchFragment.YDocSearchResult encryptFilter(List<YDocEntryMeta> totalList) {
        List<YDocEntryMeta> visibleList = new ArrayList<>();
        Map<String, YDocEntryMeta> map = new HashMap<>();
        String rootId;

        // Virtual ids have no folder of their own, so the real root is where the ancestor walk
        // stops.
        if (fParentId.startsWith("dummy_")) {
            rootId = YdocUtils.getRootDirID();
        } else {
            rootId = fParentId;
        }

        for (YDocEntryMeta curMeta : totalList) {
            if (curMeta.isEncrypted()) {
                continue;
            }

            boolean add = true;
            String parentId = curMeta.getParentId();

            if (curMeta.isMyData()) {
                while (!TextUtils.isEmpty(parentId) && !parentId.equals(rootId)) {
                    YDocEntryMeta meta = map.get(parentId);
                    if (meta == null) {
                        meta = fDataSource.getYDocEntryById(parentId);
                        map.put(parentId, meta);
                    }
                    if (meta.isEncrypted()) {
                        add = false;
                        break;
                    }

                    parentId = meta.getParentId();
                }
            }

            if (add) {
                visibleList.add(curMeta);
            }
        }

        return new YDocSearchFragment.YDocSearchResult(totalList, visibleList);
    }

    private void processRemoteList() {
        List<YdocSearchInfo> remoteList = getRemoteSearchResult();
        if (remoteList == null || remoteList.size() == 0) {
            return;
        }

        // Batches cover the remote list in slices. For 95 results, batchCount is (95+39)/40 = 3,
        // covering 0-40, 40-80 and 80-95. The last slice gets its own 15-slot array, since the
        // whole array is passed to the query, while full slices reuse entryIdSet.
        String[] entryIdSet = new String[BATCH_SIZE];
        int remoteSize = remoteList.size();
        int end = 0, batchCount = (remoteSize + BATCH_SIZE - 1) / BATCH_SIZE;

        for (int time = 0; time < batchCount; ++time) {
            int lo = end;
            String[] idSet = entryIdSet;
            if ((end = lo + BATCH_SIZE) > remoteSize) {
                end = remoteSize;
                idSet = new String[end - lo];
            }
            // get idSet
            for (int i = lo; i < end; ++i) {
                idSet[i - lo] = remoteList.get(i).entryId;
            }

            // get the set of meta that can match idSet
            Cursor cursor = fDataSource.getYDocEntryByIdSet(idSet);
            // Only remote hits that exist in the local database enter the map; ids with no local
            // row are dropped.
            List<YDocEntryMeta> matchList = YDocEntryMeta.fillListFromCursor(cursor, new ArrayList<YDocEntryMeta>());
            for (YDocEntryMeta entryMeta : matchList) {
                resultMap.put(entryMeta.getEntryId(), entryMeta);
            }

            for (int i = lo; i < end; ++i) {
                // merge remote result with local
                YdocSearchInfo remoteInfo = remoteList.get(i);
                YDocEntryMeta resultMate = resultMap.get(remoteInfo.entryId);
                if (resultMate != null) {
                    // filter when remote parentId and displayed parentId is not the same
                    if (!remoteInfo.parentId.equals(resultMate.getParentId())
                            // filter when remote is dir but displayed name is not the same
                            || (remoteInfo.isDir && !remoteInfo.name.equals(resultMate.getName()))) {
                        // The local copy disagrees with the server's view of where the entry lives
                        // or what the folder is called, so it is not shown.
                        resultMap.remove(remoteInfo.entryId);
                    }
                }
            }
        }
    }

    private void processLocalList(boolean fromHeadLine) {
        List<YDocEntryMeta> localList = getLocalSearchResult();
        // Headline searches also include the user's shared entries on top of the folder-tree
        // search.
        if (fromHeadLine) {
            List<YDocEntryMeta> localSharedList = getLocalSharedResult();
            if (localList != null) {
                localList.addAll(localSharedList);
            } else {
                localList = localSharedList;
            }
        }
        for (YDocEntryMeta localMeta : localList) {
            String entryId = localMeta.getEntryId();
            // Duplicates, such as a shared entry that is also inside the tree, keep the first meta
            // stored.
            if (!resultMap.containsKey(entryId)) {
                // put if not in result list
                resultMap.put(entryId, localMeta);
            }
        }
    }

    private List<YdocSearchInfo> getRemoteSearchResult() {
        String parentId = fParentId;
        // Root and virtual scopes send the remote search without a parent id.
        if (fParentId.equals(YdocUtils.getRootDirID()) || fParentId.startsWith("dummy_")) {
            parentId = null;
        }
        return new YDocSearchTask(fKeyword, parentId).syncExecute();
    }

    private List<YDocEntryMeta> getLocalSharedResult() {
        Cursor cursor = fDataSource.getMySharedEntries(fKeyword);
        return YDocEntryMeta.fillListFromCursor(cursor, new ArrayList<YDocEntryMeta>());
    }

    private List<YDocEntryMeta> getLocalSearchResult() {
        if ("dummy_favorite_id".equals(fParentId)) {
            Cursor cursor = fDataSource.getYDocSearchFavoriteEntries(fKeyword);
            return YDocEntryMeta.fillListFromCursor(cursor, new ArrayList<YDocEntryMeta>());
        } else if ("dummy_my_shared_id".equals(fParentId)) {
            return getLocalSharedResult();
        } else {
            return new LocalRecursiveBatchSearcher().doSearch();
        }
    }

    /**
     * Breadth-first walk of the folder tree from fParentId. Each round takes up to BATCH_SIZE
     * folder ids from the queue, collects keyword matches whose parent is among them, and enqueues
     * their child folders. For example, 90 queued folders are processed in rounds of 40, 40 and
     * 10.
     */
    private class LocalRecursiveBatchSearcher {
        private String[] mSearchUnitSet;
        private Queue<String> mQueue;
        private List<YDocEntryMeta> mResultList;

        public List<YDocEntryMeta> doSearch() {
            prepare();
            String parentId = fParentId;
            mQueue.add(parentId);
            while (!mQueue.isEmpty()) {
                int count = 0;
                while (!mQueue.isEmpty() && count < BATCH_SIZE) {
                    mSearchUnitSet[count++] = mQueue.remove();
                }
                String[] validSet = mSearchUnitSet;
                // A short round is trimmed to its count, so stale ids left in the reused array
                // from an earlier full round are not queried.
                if (count != BATCH_SIZE) {
                    validSet = Arrays.copyOfRange(mSearchUnitSet, 0, count);
                }
                searchInUnitSet(validSet);
                floodingChildren(validSet);
            }

            List<YDocEntryMeta> result = mResultList;
            clean();
            return result;
        }

        private void prepare() {
            mQueue = new LinkedList<>();
            mResultList = new ArrayList<>();
            mSearchUnitSet = new String[BATCH_SIZE];
        }

        private void clean() {
            mQueue = null;
            mResultList = null;
            mSearchUnitSet = null;
        }

        private void searchInUnitSet(String[] idSet) {
            Cursor cursor = fDataSource.getYDocSearchEntriesByParentId(fKeyword, idSet);
            YDocEntryMeta.fillListFromCursor(cursor, mResultList);
        }

        private void floodingChildren(String[] idSet) {
            Cursor cursor = fDataSource.getYdocFolderEntriesByParentId(idSet);
            try {
                CursorHelper helper = new CursorHelper(cursor);
                while (helper.moveToNext()) {
                    // Each child folder's "_id" is queued so its contents are searched in a later
                    // round.
                    mQueue.add(helper.getString("_id"));
                }
            } finally {
                cursor.close();
            }
        }
    }

    @Override
    protected void onStartLoading() {
        // Always starts a fresh search when loading starts; no earlier result is delivered from
        // cache.
        forceLoad();
    }
}
