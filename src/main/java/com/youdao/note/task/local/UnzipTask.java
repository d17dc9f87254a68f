/*
 * Extracts a zip file into a folder on a background thread, with params[0] the zip and params[1]
 * the target folder. unzip streams each entry to disk and rejects any entry whose resolved path
 * leaves the target. On success the folder's absolute path is returned and shown as a toast. An
 * IOException is logged and gives null, and then nothing is shown.
 */
package com.youdao.note.task.local;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.youdao.note.utils.L;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 把 zip 附件解压到目录中. 参数: zip 文件路径, 目标目录. 完成后提示解压到的目录.
 */
public class UnzipTask extends AsyncTask<String, Void, String> {
    private final Context mContext;

    public UnzipTask(Context context) {
        // The application context, so the running task holds no activity.
        mContext = context.getApplicationContext();
    }

    @Override
    protected String doInBackground(String... params) {
        File dir = new File(params[1]);
        try {
            unzip(new File(params[0]), dir);
            return dir.getAbsolutePath();
        } catch (IOException e) {
            L.e(this, "unzip " + params[0] + " failed", e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(String folder) {
        if (folder != null) {
            Toast.makeText(mContext, folder, Toast.LENGTH_SHORT).show();
        }
    }

    public static void unzip(File zip, File dir) throws IOException {
        // The separator is appended so that for the target /a/out, a path such as /a/outside/x
        // does not pass the prefix test.
        String root = dir.getCanonicalPath() + File.separator;
        ZipInputStream in = new ZipInputStream(new FileInputStream(zip));
        try {
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File target = new File(dir, entry.getName());
                // 不写到目标目录之外
                if (!target.getCanonicalPath().startsWith(root)) {
                    // Entries extracted before the rejected one stay on disk.
                    throw new IOException("bad zip entry " + entry.getName());
                }
                // Directory entries only create folders. File entries also create their parents,
                // since a zip may hold files without entries for their folders.
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                target.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(target);
                try {
                    int count;
                    // read returns -1 at the end of the current entry, not at the end of the
                    // archive.
                    while ((count = in.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                    }
                } finally {
                    out.close();
                }
            }
        } finally {
            in.close();
        }
    }
}
