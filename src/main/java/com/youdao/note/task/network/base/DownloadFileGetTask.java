package com.youdao.note.task.network.base;

import com.youdao.note.utils.io.FileUtils;

import org.apache.http.NameValuePair;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;

import okhttp3.Response;

/**
 * Downloads the url's body into a file and returns that file. Data goes to a temp file that is
 * renamed onto the target when complete; progress is published in percent when the length is
 * known.
 */
public class DownloadFileGetTask extends GetHttpRequest<File> {
    protected String mSavePath;

    public DownloadFileGetTask(String url, String savePath) {
        super(url, false);
        mSavePath = savePath;
    }

    /** The url is used as given, without the app's general parameters. */
    @Override
    protected List<NameValuePair> getExtraParams() {
        return null;
    }

    @Override
    protected File handleResponse(Response response) throws Exception {
        File dest = new File(mSavePath);
        File tmp = new File(mSavePath + ".tmp");
        FileUtils.createNewFile(tmp);
        long length = response.body().contentLength();
        long done = 0;
        int lastProgress = -1;
        InputStream input = getResponseAsInputStream(response);
        FileOutputStream output = new FileOutputStream(tmp);
        try {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = input.read(buffer)) != -1) {
                if (isCancelled()) {
                    tmp.delete();
                    return null;
                }
                output.write(buffer, 0, count);
                done += count;
                if (length > 0) {
                    int progress = (int) (done * 100 / length);
                    if (progress != lastProgress) {
                        lastProgress = progress;
                        publishProgress(progress);
                    }
                }
            }
        } finally {
            output.close();
            input.close();
        }
        if (dest.exists()) {
            dest.delete();
        }
        if (!tmp.renameTo(dest)) {
            throw new java.io.IOException("Failed to move download to " + mSavePath);
        }
        return dest;
    }
}
