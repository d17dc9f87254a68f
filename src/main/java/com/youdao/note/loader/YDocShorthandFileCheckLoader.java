/*
 * Makes sure each recording listed in a downloaded shorthand file has a resource row. It collects
 * the resource ids already stored for the note and parses the note's cached file as JSON. For each
 * recordList item whose recordID is new, it inserts a ShorthandResourceMeta marked not downloaded.
 * The keys it reads are the ones YDocShorthandSaveFileLoader writes.
 */
package com.youdao.note.loader;

import android.content.Context;

import com.youdao.note.YNoteApplication;
import com.youdao.note.data.NoteMeta;
import com.youdao.note.data.resource.BaseResourceMeta;
import com.youdao.note.data.resource.ShorthandResourceMeta;
import com.youdao.note.datasource.DataSource;
import com.youdao.note.utils.L;
import com.youdao.note.utils.io.FileUtils;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下载速记文件后检查其中每段录音都有资源记录：缺的按文件中的录音 id 和大小补上（未下载），
 * 之后可按资源记录下载和播放。返回是否检查成功。
 */
public class YDocShorthandFileCheckLoader extends OneTimeAsyncTaskLoader<Boolean> {

    private static final String AUDIO_SUFFIX = ".mp3";

    private final NoteMeta mNoteMeta;

    public YDocShorthandFileCheckLoader(Context context, NoteMeta noteMeta) {
        super(context);
        mNoteMeta = noteMeta;
    }

    @Override
    public Boolean loadInBackground() {
        DataSource dataSource = YNoteApplication.getInstance().getDataSource();
        String noteId = mNoteMeta.getNoteId();
        // Seeded with the stored ids and grown after each successful insert, so a recordID
        // repeated in the file is inserted only once.
        Set<String> knownIds = new HashSet<String>();
        List<BaseResourceMeta> metas = dataSource.getResourceMetasByNoteId(noteId);
        for (BaseResourceMeta meta : metas) {
            knownIds.add(meta.getResourceId());
        }
        try {
            String content = FileUtils.readFromFileAsStr(dataSource.getNoteCache(mNoteMeta.getDomain())
                    .getAbsolutePath(mNoteMeta.genRelativePath()));
            JSONArray recordList = new JSONObject(content).getJSONArray("recordList");
            boolean success = true;
            for (int i = 0; i < recordList.length(); i++) {
                JSONObject record = recordList.getJSONObject(i);
                // getString throws when recordID is missing, which ends the whole check with
                // false.
                String recordId = record.getString("recordID");
                if (knownIds.contains(recordId)) {
                    continue;
                }
                ShorthandResourceMeta meta = new ShorthandResourceMeta();
                meta.setResourceId(recordId);
                meta.setNoteId(noteId);
                meta.setFileName(recordId + AUDIO_SUFFIX);
                // Missing fields default to size 0, duration 0 and version -1. The duration is
                // read in seconds and stored in milliseconds, e.g. 2.5 becomes 2500.
                meta.setLength(record.optLong("recordSize"));
                meta.setDurationTimeMs((long) (record.optDouble("recordDuration", 0) * 1000));
                meta.setVersion(record.optInt("recordVersion", -1));
                meta.setDownloaded(false);
                if (dataSource.insertOrUpdateResourceMeta(meta)) {
                    knownIds.add(recordId);
                } else {
                    // A failed insert makes the result false, but the remaining records are still
                    // tried.
                    success = false;
                }
            }
            return success;
        } catch (IOException e) {
            L.e(this, "read shorthand file failed", e);
        } catch (JSONException e) {
            L.e(this, "parse shorthand file failed", e);
        }
        return false;
    }
}
