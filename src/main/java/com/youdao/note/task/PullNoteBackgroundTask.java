/*
 * Downloads one background's image through the download call, with the background's id as the
 * query parameter. It streams the image into the path the DataSource gives for that background,
 * then saves the background as downloaded. The result is whatever insertOrUpdateNoteBackground
 * returns.
 */
package com.youdao.note.task;

import com.youdao.note.YNoteApplication;
import com.youdao.note.data.NoteBackground;
import com.youdao.note.datasource.DataSource;
import com.youdao.note.task.network.base.GetHttpRequest;
import com.youdao.note.utils.network.NetworkUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import okhttp3.Response;

/**
 * 下载一个笔记背景的图片到它的文件, 然后记为已下载.
 */
public class PullNoteBackgroundTask extends GetHttpRequest<Boolean> {
    private final NoteBackground mBackground;

    public PullNoteBackgroundTask(NoteBackground background) {
        super(NetworkUtils.getYNoteAPI("personal/background", "download", null), "id", background.getId());
        mBackground = background;
    }

    @Override
    protected Boolean handleResponse(Response response) throws Exception {
        DataSource dataSource = YNoteApplication.getInstance().getDataSource();
        File file = new File(dataSource.getNoteBackGroundPath(mBackground));
        // Creates any missing parent folders, since FileOutputStream fails when its folder does
        // not exist.
        file.getParentFile().mkdirs();
        InputStream input = getResponseAsInputStream(response);
        FileOutputStream output = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = input.read(buffer)) != -1) {
                output.write(buffer, 0, count);
            }
        } finally {
            // Both streams are closed even when a read or a write throws. In that case the
            // downloaded flag is neither set nor saved.
            output.close();
            input.close();
        }
        // Marked only after the whole file has been written.
        mBackground.setIsDownload(true);
        return dataSource.insertOrUpdateNoteBackground(mBackground);
    }
}
