/*
 * Streams the response body into a .tmp file next to the target path, then replaces the target
 * with it. Only after that does it mark the resource meta as downloaded and save it through the
 * data source. Width and height are sent only when positive; resource id, note id and version are
 * always sent.
 */
package com.youdao.note.task.network;

import com.youdao.note.YNoteApplication;
import com.youdao.note.data.resource.BaseResourceMeta;
import com.youdao.note.task.network.base.GetHttpRequest;
import com.youdao.note.utils.io.FileUtils;
import com.youdao.note.utils.network.NetworkUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import okhttp3.Response;

/**
 * Downloads one resource of a note into its local path (width and height other than 0 ask for a
 * scaled image), then marks its meta downloaded. Each chunk read is counted for
 * getNewDownloadeSize and reported through publishProgressWrap.
 */
public class GetResourceTask extends GetHttpRequest<BaseResourceMeta> {
    private final String mPath;
    private final BaseResourceMeta mMeta;
    /**
     * Holds the size of the most recent chunk only, not a running total; publishProgressWrap sends
     * this same number.
     */
    private int mNewDownloadedSize = 0;

    public GetResourceTask(String path, BaseResourceMeta meta, int width, int height) {
        // A width or height of 0 or below is passed as null, so (0, 300) leaves only height
        // carrying the number 300.
        super(NetworkUtils.getYNoteAPI("personal/sync", "downloadResource", null),
                "resourceId", meta.getResourceId(),
                "noteId", meta.getNoteId(),
                "version", meta.getVersion(),
                "width", width > 0 ? width : null,
                "height", height > 0 ? height : null);
        mPath = path;
        mMeta = meta;
    }

    @Override
    protected BaseResourceMeta handleResponse(Response response) throws Exception {
        // Writing to a temporary file first keeps a partial download away from the real path.
        File tmp = new File(mPath + ".tmp");
        FileUtils.createNewFile(tmp);
        InputStream input = getResponseAsInputStream(response);
        FileOutputStream output = new FileOutputStream(tmp);
        try {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = input.read(buffer)) != -1) {
                // Cancellation is checked after each read. On cancel the temporary file is deleted
                // and null is returned without touching the meta.
                if (isCancelled()) {
                    tmp.delete();
                    return null;
                }
                output.write(buffer, 0, count);
                mNewDownloadedSize = count;
                publishProgressWrap();
            }
        } finally {
            output.close();
            input.close();
        }
        File dest = new File(mPath);
        // Any old file at the path is removed before the rename. If renameTo still returns false,
        // an IOException is raised and the meta is not marked downloaded.
        dest.delete();
        if (!tmp.renameTo(dest)) {
            throw new java.io.IOException("Failed to store resource at " + mPath);
        }
        // The meta is marked and stored only after the file is in place, so a stored downloaded
        // flag always follows a completed rename.
        mMeta.setDownloaded(true);
        YNoteApplication.getInstance().getDataSource().insertOrUpdateResourceMeta(mMeta);
        return mMeta;
    }

    /** Bytes of the last chunk read. */
    protected int getNewDownloadeSize() {
        return mNewDownloadedSize;
    }

    protected void publishProgressWrap() {
        publishProgress(mNewDownloadedSize);
    }
}
