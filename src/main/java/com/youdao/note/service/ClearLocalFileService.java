/*
 * Deletes entries in the temp file cache directory that were last modified more than a day ago,
 * but only when started with its own action.
 */
package com.youdao.note.service;

import java.io.File;

import android.content.Intent;

import com.youdao.note.utils.L;
import com.youdao.note.utils.io.FileUtils;

/**
 * 清理给其他应用共享内容时留下的临时文件（一天以前的）
 */
public class ClearLocalFileService extends YNoteIntentService {

    public static final String sClearDirctoryServiceAction = "com.youdao.note.service.ClearLocalFile";

    private static final long KEEP_MS = 24 * 60 * 60 * 1000L;

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null || !sClearDirctoryServiceAction.equals(intent.getAction())) {
            return;
        }
        // listFiles returns null when the path is not a readable directory, and the run then ends.
        File[] files = new File(mYNote.getDataSource().getTempFileCache().getDataPath()).listFiles();
        if (files == null) {
            return;
        }
        // With KEEP_MS at 86,400,000 ms, a file touched 25 hours ago is older than the deadline
        // and is removed; one touched 23 hours ago stays.
        long deadline = System.currentTimeMillis() - KEEP_MS;
        for (File file : files) {
            if (file.lastModified() < deadline) {
                L.d(this, "clear " + file);
                // Directories are removed through FileUtils.deleteDirectory; the result of
                // deleting a single file is not checked.
                if (file.isDirectory()) {
                    FileUtils.deleteDirectory(file.getAbsolutePath());
                } else {
                    file.delete();
                }
            }
        }
    }
}
