/*
 * Writes the shorthand segments to the note's cached file as JSON with a version and a recordList,
 * then updates and stores the note meta. The record keys match those YDocShorthandFileCheckLoader
 * reads back. A JSON or write failure returns false before the meta is touched.
 */
package com.youdao.note.loader;

import android.content.Context;
import android.text.TextUtils;

import com.youdao.note.YNoteApplication;
import com.youdao.note.data.NoteMeta;
import com.youdao.note.data.ShorthandMeta;
import com.youdao.note.datasource.DataSource;
import com.youdao.note.utils.L;
import com.youdao.note.utils.io.FileUtils;

import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 保存速记：把各段（录音 id、时长（秒）、大小和编辑后的文字）写成速记文件的 JSON，
 * 更新笔记的大小和修改时间并标记为待同步。没有录音的段不写入。
 */
public class YDocShorthandSaveFileLoader extends OneTimeAsyncTaskLoader<Boolean> {

    private final NoteMeta mNoteMeta;
    private final List<ShorthandMeta> mShorthandList;

    public YDocShorthandSaveFileLoader(Context context, NoteMeta noteMeta, List<ShorthandMeta> shorthandList) {
        super(context);
        mNoteMeta = noteMeta;
        mShorthandList = shorthandList;
    }

    @Override
    public Boolean loadInBackground() {
        DataSource dataSource = YNoteApplication.getInstance().getDataSource();
        String path = dataSource.getNoteCache(mNoteMeta.getDomain()).getAbsolutePath(mNoteMeta.genRelativePath());
        // Sum of the recordSize of every written segment, added to the note length below.
        long resourceSize = 0;
        try {
            JSONArray recordList = new JSONArray();
            // mShorthandList must not be null. An empty list still writes a file with an empty
            // recordList.
            for (ShorthandMeta meta : mShorthandList) {
                if (TextUtils.isEmpty(meta.getRecordID())) {
                    continue;
                }
                JSONObject item = new JSONObject();
                item.put("noteID", mNoteMeta.getNoteId());
                // Milliseconds become seconds as a double, e.g. 2500 becomes 2.5.
                item.put("recordDuration", meta.getRecordDuration() * 1.0 / 1000);
                item.put("recordSize", meta.getRecordSize());
                item.put("recordTextContent", meta.getRecordTextContent());
                item.put("recordID", meta.getRecordID());
                item.put("recordVersion", meta.getRecordVersion());
                recordList.put(item);
                resourceSize += meta.getRecordSize();
            }
            JSONObject fileObject = new JSONObject();
            fileObject.put("version", "1.0");
            fileObject.put("recordList", recordList);
            FileUtils.saveToFile(path, fileObject.toString());
        } catch (JSONException e) {
            L.e(this, "build shorthand file failed", e);
            return false;
        } catch (IOException e) {
            L.e(this, "save shorthand file failed", e);
            return false;
        }
        long time = System.currentTimeMillis();
        // The length counts the JSON file plus all recordings: a 300-byte file with records of
        // 1000 and 2000 bytes gives 3300.
        mNoteMeta.setLength(FileUtils.getFileSize(path) + resourceSize);
        mNoteMeta.setDirty(true);
        // One timestamp serves as both transaction and modify time. The meta is marked dirty for
        // sync, and the loader's result is whether the insert succeeded.
        mNoteMeta.setTransactionTime(time);
        mNoteMeta.setModifyTime(time);
        return dataSource.insertOrUpdateNoteMeta(mNoteMeta);
    }
}
