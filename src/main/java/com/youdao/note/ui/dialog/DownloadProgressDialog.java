package com.youdao.note.ui.dialog;

import android.content.Context;

/**
 * 下载进度对话框：横向进度条，消息中显示文件总大小。
 */
public class DownloadProgressDialog extends YNoteProgressDialog {

    private String mTotalFormatSize;

    public DownloadProgressDialog(Context context) {
        super(context);
        setProgressStyle(STYLE_HORIZONTAL);
    }

    public void setTotalFormatSize(String totalFormatSize) {
        mTotalFormatSize = totalFormatSize;
        setMessage(totalFormatSize);
    }

    public void resetProgress() {
        setProgress(0);
    }
}
