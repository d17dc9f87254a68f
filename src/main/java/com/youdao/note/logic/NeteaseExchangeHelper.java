/*
 * Downloads an app package from the app info's download URL and opens the system package installer
 * on it. downloadExchangeApp starts the download task and sends a download report. When the task
 * succeeds, installExchangeApp sends an install report and launches an ACTION_VIEW intent for the
 * file. A null app info makes downloadExchangeApp do nothing.
 */
package com.youdao.note.logic;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.youdao.note.YNoteApplication;
import com.youdao.note.data.NeteaseExchangeAppInfo;
import com.youdao.note.task.TaskManager;
import com.youdao.note.task.network.GetFileByUrlTask;

import java.io.File;

public class NeteaseExchangeHelper {
    
    private Context mContext;
    private NeteaseExchangeAppInfo mAppInfo;
    private TaskManager mTaskManager;
    /**
     * A fixed name in the temp cache, so every download writes to the same path.
     */
    private static final String TMP_PATH = "tmp_path";
    
    public NeteaseExchangeHelper(Context context, NeteaseExchangeAppInfo appInfo) {
        mTaskManager = YNoteApplication.getInstance().getTaskManager();
        mContext = context;
        mAppInfo = appInfo;
    }
    
    public void downloadExchangeApp() {
        if (mAppInfo != null) {
            String path = YNoteApplication.getInstance().getDataSource().getTempFileCache().getAbsolutePath(TMP_PATH);
            GetFileByUrlTask getFileTask = new GetFileByUrlTask(mAppInfo.getDownloadUrl(), path) {
                @Override
                protected void onSucceed(File result) {
                    installExchangeApp(result);
                }
            };
            getFileTask.execute();
            // The download report is sent as soon as the task starts, not after it completes; the
            // install report is sent only on success.
            mTaskManager.neteaseExchangeDownloadReport(mAppInfo);
        }
    }
    
    private void installExchangeApp(File apkFile) {
        mTaskManager.neteaseExchangeInstallReport(mAppInfo);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets the install activity start even when mContext is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        mContext.startActivity(intent);
    }
}
