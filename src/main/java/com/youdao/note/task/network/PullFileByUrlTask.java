package com.youdao.note.task.network;

import com.youdao.note.task.network.base.DownloadFileGetTask;

import java.io.File;

/**
 * Downloads the file at an url (e.g. a generated long image) into a local path.
 */
public class PullFileByUrlTask extends DownloadFileGetTask {

    public interface PullFileCallback {
        void onSuccess(File file);

        void onFailed();
    }

    public PullFileByUrlTask(String url, String savePath) {
        super(url, savePath);
    }
}
