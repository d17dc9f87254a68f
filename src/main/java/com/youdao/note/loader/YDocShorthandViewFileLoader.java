/*
 * Loads a shorthand note for viewing. It reads the note's JSON from the note cache and turns each
 * "recordList" item into a ShorthandMeta placed on a running timeline. It also collects each kept
 * record's audio path from resource cache type 11. The result carries the kept records, the total
 * duration, the summed size, the paths and whether every kept record's audio is marked downloaded
 * and present on disk. initResourceMetaMap runs first because each kept record looks up its
 * resource meta by record id.
 */
package com.youdao.note.loader;

import com.youdao.note.YNoteApplication;
import com.youdao.note.activity2.YNoteActivity;
import com.youdao.note.data.NoteMeta;
import com.youdao.note.data.ShorthandMeta;
import com.youdao.note.data.ShorthandViewFileData;
import com.youdao.note.data.resource.BaseResourceMeta;
import com.youdao.note.data.resource.ShorthandResourceMeta;
import com.youdao.note.datasource.DataSource;
import com.youdao.note.datasource.localcache.BaseResourceCache;
import com.youdao.note.utils.UIUtilities;
import com.youdao.note.utils.io.FileUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 速记的加载器
 */
public class YDocShorthandViewFileLoader extends OneTimeAsyncTaskLoader<ShorthandViewFileData> {

    private YNoteActivity mActivity;
    private List<ShorthandMeta> mShorthandList;
    private ShorthandViewFileData mShorthandViewFileData;
    private NoteMeta mNoteMeta;
    private DataSource mDataSource = YNoteApplication.getInstance().getDataSource();
    /**
     * Running timeline position in milliseconds; it is a field that is never reset, so it starts
     * at zero only for the first load on an instance.
     */
    private long mTotalTimeMs = 0;
    private List<String> mPaths;
    /**
     * Shorthand resource metas of this note keyed by resource id, filled by initResourceMetaMap.
     */
    private Map<String, ShorthandResourceMeta> mResourceMetaMap;

    public YDocShorthandViewFileLoader(YNoteActivity context, NoteMeta noteMeta) {
        super(context);
        mActivity = context;
        mShorthandList = new ArrayList<ShorthandMeta>();
        mPaths = new ArrayList<String>();
        mNoteMeta = noteMeta;
    }

    @Override
    public ShorthandViewFileData loadInBackground() {
        initResourceMetaMap();
        // 11: shorthand resource cache type
        BaseResourceCache resourceCache = mDataSource.getResourceCache(11);

        boolean isAllResourceDownloaded = true;

        try {
            String content = FileUtils.readFromFileAsStr(mDataSource.getNoteCache(mNoteMeta.getDomain())
                    .getAbsolutePath(mNoteMeta.genRelativePath()));
            JSONObject contentObject = new JSONObject(content);
            JSONArray recordlist = contentObject.getJSONArray("recordList");

            if (recordlist == null)
                return mShorthandViewFileData;

            // Sum of recordSize over every record, including ones skipped below.
            long totalRosurceSize = 0;

            final int length = recordlist.length();

            for (int i = 0; i < length; i++) {
                ShorthandMeta meta = new ShorthandMeta();
                JSONObject recordItem = recordlist.getJSONObject(i);
                double time = recordItem.getDouble("recordDuration");
                String editText = recordItem.getString("recordTextContent");
                long resourceSize = recordItem
                        .getLong("recordSize");
                String recordNoteID = recordItem
                        .getString("noteID");
                String recordResourceID = recordItem
                        .getString("recordID");
                int recordVersion = recordItem.optInt("recordVersion", -1);
                totalRosurceSize += resourceSize;

                // Durations arrive in seconds, with fractions. Records of 12.5 and 5 seconds start
                // at 0 and 12500 ms, and the total is 17500 ms.
                meta.setRecordDuration(Math.round(time * 1000));
                meta.setRecordTextContent(editText);
                meta.setRecordSize(resourceSize);
                meta.setNoteID(recordNoteID);
                meta.setRecordID(recordResourceID);
                meta.setRecordStartTime(mTotalTimeMs);
                meta.setRecordVersion(recordVersion);
                mTotalTimeMs += Math.round(time * 1000);

                // Records without text or with zero size are skipped only after their duration and
                // size were counted, so the records after them keep their start offsets.
                if (editText == null || resourceSize == 0)
                    continue;

                mShorthandList.add(meta);

                ShorthandResourceMeta resourceMeta = mResourceMetaMap.get(recordResourceID);
                String path = resourceCache.getAbsolutePath(resourceMeta.genRelativePath());

                // Once one audio file is found missing the checks stop, but paths are still
                // collected for the remaining records.
                if (isAllResourceDownloaded) {
                    if (resourceMeta.isDownloaded()) {
                        if (!FileUtils.exist(path)) {
                            isAllResourceDownloaded = false;
                        }
                    } else {
                        isAllResourceDownloaded = false;
                    }
                }

                // Paths stay index-aligned with mShorthandList because both are added only for
                // kept records.
                mPaths.add(path);
            }

            mShorthandViewFileData = new ShorthandViewFileData();
            // The raw JSON array is stored as read, including skipped records.
            mShorthandViewFileData.setmShorthandListItemJosn(recordlist);
            mShorthandViewFileData.setShorthandList(mShorthandList);
            mShorthandViewFileData.setmTotalTime(mTotalTimeMs);
            mShorthandViewFileData.setResourceSize(totalRosurceSize);
            mShorthandViewFileData.setFilePaths(mPaths);
            mShorthandViewFileData.setAllResourceDownlloaded(isAllResourceDownloaded);

        } catch (IOException e) {
            // IO errors are reported through UIUtilities and JSON errors only logged; in both
            // cases the method returns mShorthandViewFileData, which is null unless an earlier
            // load set it.
            UIUtilities.checkException(getContext(), e);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mShorthandViewFileData;
    }

    private void initResourceMetaMap() {
        mResourceMetaMap = new HashMap<String, ShorthandResourceMeta>();
        List<BaseResourceMeta> metas = mDataSource.getResourceMetasByNoteId(mNoteMeta.getNoteId());

        // Only shorthand resources are kept; other resource types of the note are ignored.
        for (BaseResourceMeta meta : metas) {
            if (meta instanceof ShorthandResourceMeta) {
                mResourceMetaMap.put(meta.getResourceId(), (ShorthandResourceMeta) meta);
            }
        }
    }
}
