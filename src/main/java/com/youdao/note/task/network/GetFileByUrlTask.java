/*
 * Downloads the file at a URL to a save path, using the base download task unchanged, and declares
 * a success/failure callback interface for callers.
 */
package com.youdao.note.task.network;

import com.youdao.note.task.network.base.DownloadFileGetTask;

import java.io.File;

public class GetFileByUrlTask extends DownloadFileGetTask {

    public interface PullFileCallback {
        void onSuccess(File filePath);
        void onFailed();
    }

    public GetFileByUrlTask(String url, String savePath) {
        super(url, savePath);
    }
}
