/*
 * Reads speech recognition output, and keeps a shorthand note's record file in step with the
 * resource metadata in DataSource. parseShorthandFile goes from file to database: each record with
 * a newer version becomes a ShorthandResourceMeta marked not downloaded. updateShorthandFile goes
 * the other way before upload, copying each resource's current version and length back into the
 * file and returning the file's new size. Both match records to resources by recordID and the note
 * id.
 */
package com.youdao.note.utils.audio;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.youdao.note.YNoteApplication;
import com.youdao.note.data.NoteMeta;
import com.youdao.note.data.resource.BaseResourceMeta;
import com.youdao.note.data.resource.ShorthandResourceMeta;
import com.youdao.note.datasource.DataSource;
import com.youdao.note.utils.L;
import com.youdao.note.utils.io.FileUtils;

/**
 * 语音识别结果与速记文件。
 * 速记文件是 JSON：{"recordList":[{"noteID", "recordID", "recordDuration"(秒), "recordSize",
 * "recordTextContent", "recordVersion"}, ...]}，每段录音是一个速记资源。
 */
public class ASRUtils {

    private static final String RECORD_LIST = "recordList";

    /**
     * 识别结果 {"ws":[{"cw":[{"w":"词"}, ...]}, ...]} 中每个位置取第一个候选词连起来
     */
    public static String parseASRResult(String json) {
        StringBuilder text = new StringBuilder();
        // Null input gives an empty string, and a JSON error keeps the words collected so far.
        // Example: ws [{cw:[{w:'a'}]}, {cw:[{w:'b'},{w:'c'}]}] yields 'ab'.
        if (json == null) {
            return "";
        }
        try {
            JSONArray words = new JSONObject(json).optJSONArray("ws");
            if (words != null) {
                for (int i = 0; i < words.length(); i++) {
                    JSONArray candidates = words.getJSONObject(i).optJSONArray("cw");
                    if (candidates != null && candidates.length() > 0) {
                        text.append(candidates.getJSONObject(0).optString("w"));
                    }
                }
            }
        } catch (JSONException e) {
            L.e(ASRUtils.class, "bad asr result: " + json, e);
        }
        return text.toString();
    }

    private static String shorthandFilePath(DataSource dataSource, NoteMeta noteMeta) {
        // The note's file in its domain's note cache, at the note's relative path.
        return dataSource.getNoteCache(noteMeta.getDomain()).getAbsolutePath(noteMeta.genRelativePath());
    }

    /**
     * 下载速记笔记后，为文件中的每段录音登记资源（尚未下载的标为未下载），便于随后下载
     */
    public static void parseShorthandFile(DataSource dataSource, NoteMeta noteMeta) {
        try {
            String content = FileUtils.readFromFileAsStr(shorthandFilePath(dataSource, noteMeta));
            if (content == null) {
                return;
            }
            JSONArray records = new JSONObject(content).optJSONArray(RECORD_LIST);
            if (records == null) {
                return;
            }
            for (int i = 0; i < records.length(); i++) {
                JSONObject record = records.getJSONObject(i);
                // A missing recordID throws and ends the loop, leaving the records already
                // inserted in place.
                String resourceId = record.getString("recordID");
                BaseResourceMeta old = dataSource.getResourceMeta(resourceId, noteMeta.getNoteId());
                int version = record.optInt("recordVersion", -1);
                // A missing recordVersion counts as -1. Records whose stored meta has an equal or
                // higher version are skipped, so rerunning on the same file changes nothing.
                if (old != null && old.getVersion() >= version) {
                    continue;
                }
                ShorthandResourceMeta meta = new ShorthandResourceMeta();
                meta.setResourceId(resourceId);
                meta.setNoteId(noteMeta.getNoteId());
                meta.setFileName(resourceId + ".mp3");
                meta.setLength(record.optLong("recordSize"));
                meta.setVersion(version);
                // recordDuration is in seconds: 2.5 becomes 2500 ms.
                meta.setDurationTimeMs((long) (record.optDouble("recordDuration", 0) * 1000));
                // Not dirty and not downloaded: the entry describes a record whose audio is not
                // yet stored locally.
                meta.setDirty(false);
                meta.setDownloaded(false);
                dataSource.insertOrUpdateResourceMeta(meta);
            }
        } catch (IOException e) {
            L.e(ASRUtils.class, "read shorthand file failed", e);
        } catch (JSONException e) {
            L.e(ASRUtils.class, "bad shorthand file", e);
        }
    }

    /**
     * 上传前把文件中每段录音的版本与大小更新为本地资源的，返回文件的新大小
     */
    public static long updateShorthandFile(NoteMeta noteMeta, String localPath) {
        DataSource dataSource = YNoteApplication.getInstance().getDataSource();
        try {
            String content = FileUtils.readFromFileAsStr(localPath);
            if (content != null) {
                JSONObject file = new JSONObject(content);
                JSONArray records = file.optJSONArray(RECORD_LIST);
                if (records != null) {
                    for (int i = 0; i < records.length(); i++) {
                        JSONObject record = records.getJSONObject(i);
                        BaseResourceMeta meta = dataSource.getResourceMeta(record.optString("recordID"),
                                noteMeta.getNoteId());
                        // Records with no local meta keep the values already in the file.
                        if (meta != null) {
                            record.put("recordVersion", meta.getVersion());
                            record.put("recordSize", meta.getLength());
                        }
                    }
                    // The file is rewritten only when recordList exists.
                    FileUtils.saveToFile(localPath, file.toString());
                }
            }
        } catch (IOException e) {
            L.e(ASRUtils.class, "update shorthand file failed", e);
        } catch (JSONException e) {
            L.e(ASRUtils.class, "bad shorthand file", e);
        }
        // Returns the file size even when reading or writing failed.
        return FileUtils.getFileSize(localPath);
    }
}
