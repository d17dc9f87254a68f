/*
 * Saves each shared Uri as a file-domain note under one folder, on a background thread. For each
 * Uri, loadInBackground checks the size through getSize and builds a new NoteMeta. It then copies
 * the bytes to the note's cache path with copy and inserts the meta marked dirty, so it is
 * uploaded later. A failed copy or insert removes the cached file, and no failure stops the loop.
 * The result has hasUploadFiles set when at least one meta was stored, and error holds the code
 * from the last size or copy failure.
 */
package com.youdao.note.loader;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import com.youdao.note.YNoteApplication;
import com.youdao.note.data.CreateYDocLoaderResult;
import com.youdao.note.data.Note;
import com.youdao.note.data.NoteMeta;
import com.youdao.note.datasource.DataSource;
import com.youdao.note.utils.IdUtils;
import com.youdao.note.utils.L;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 把分享进来的文件（Uri）各存为目录 parentId 下的一个文档（文件域），待同步。
 * 超过大小限制的文件不保存，结果记为 err_too_big_error；读不出的记为 err_invaid_type。
 */
public class CreateYDocFileLoader extends OneTimeAsyncTaskLoader<CreateYDocLoaderResult> {

    /**
     * Error codes stored in the result. A later failure overwrites an earlier one, so a batch
     * reports at most one code.
     */
    private static final String ERROR_TOO_BIG = "err_too_big_error";
    private static final String ERROR_INVALID_TYPE = "err_invaid_type";
    /**
     * Domain value passed to both setDomain and getNoteCache, so the meta and its cached file
     * agree on the file domain.
     */
    private static final int DOMAIN_FILE = 1;

    private final Uri[] mUris;
    private final String mParentId;

    public CreateYDocFileLoader(Context context, Uri[] uris, String parentId) {
        super(context);
        mUris = uris;
        mParentId = parentId;
    }

    @Override
    public CreateYDocLoaderResult loadInBackground() {
        // A null Uri array yields an empty result, with no error and hasUploadFiles left at its
        // default.
        CreateYDocLoaderResult result = new CreateYDocLoaderResult();
        if (mUris == null) {
            return result;
        }
        YNoteApplication yNote = YNoteApplication.getInstance();
        DataSource dataSource = yNote.getDataSource();
        // A null or empty parent id falls back to the mobile default folder.
        String parentId = TextUtils.isEmpty(mParentId) ? yNote.getMobileDefaultFolderId() : mParentId;
        for (Uri uri : mUris) {
            if (uri == null) {
                continue;
            }
            // getSize reports an unknown size as 0, so such a Uri passes the size check and is
            // limited only by what copy can read.
            long size = getSize(uri);
            // A Uri is skipped before any file is written when its size exceeds
            // getMaxResourceSize. For an account that is not senior, it is also skipped when the
            // size exceeds getSeniorMaxResourceSize.
            if (size > yNote.getMaxResourceSize()
                    || (!yNote.isSeniorAccount() && size > yNote.getSeniorMaxResourceSize())) {
                result.error = ERROR_TOO_BIG;
                continue;
            }
            // A fresh Note supplies the new meta. The transaction time is set from its modify
            // time, so both stamps match.
            NoteMeta meta = new Note(false).getNoteMeta();
            meta.setDomain(DOMAIN_FILE);
            meta.setTitle(getFileName(uri));
            meta.setNoteBook(parentId);
            meta.setTransactionId(IdUtils.genTransactionId());
            meta.setTransactionTime(meta.getModifyTime());
            // The target is the meta's relative path inside the file-domain cache, the same lookup
            // the shorthand loaders use for their files.
            String path = dataSource.getNoteCache(DOMAIN_FILE).getAbsolutePath(meta.genRelativePath());
            // A negative length means the Uri could not be opened or read. The partly written file
            // is deleted so nothing is left in the cache.
            long length = copy(uri, path);
            if (length < 0) {
                result.error = ERROR_INVALID_TYPE;
                new File(path).delete();
                continue;
            }
            // The stored length is the byte count actually copied, not the size queried earlier.
            meta.setLength(length);
            meta.setDirty(true);
            // When the insert fails, the copied file is removed, but no error code is set for this
            // Uri.
            if (dataSource.insertOrUpdateNoteMeta(meta)) {
                result.hasUploadFiles = true;
            } else {
                new File(path).delete();
            }
        }
        return result;
    }

    /**
     * For content Uris, the provider's display name comes first, then the last path segment, then
     * the whole Uri string, so the title is never empty. A failed query is logged and falls
     * through to the next choice.
     */
    private String getFileName(Uri uri) {
        String name = null;
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            Cursor cursor = null;
            try {
                cursor = getContext().getContentResolver().query(uri,
                        new String[] {OpenableColumns.DISPLAY_NAME}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    name = cursor.getString(0);
                }
            } catch (RuntimeException e) {
                L.e(this, "query file name failed: " + uri, e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        if (TextUtils.isEmpty(name)) {
            name = uri.getLastPathSegment();
        }
        return TextUtils.isEmpty(name) ? uri.toString() : name;
    }

    /**
     * For file Uris and Uris with no scheme, returns the file length; for any other scheme,
     * returns the provider's SIZE column. A missing row, a null column or a query error gives 0.
     */
    private long getSize(Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || uri.getScheme() == null) {
            // File.length returns 0 for a file that does not exist.
            return new File(uri.getPath()).length();
        }
        Cursor cursor = null;
        try {
            cursor = getContext().getContentResolver().query(uri,
                    new String[] {OpenableColumns.SIZE}, null, null, null);
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getLong(0);
            }
        } catch (RuntimeException e) {
            L.e(this, "query file size failed: " + uri, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }

    /**
     * 复制 Uri 的内容到 path，返回字节数；读不出时返回 -1。
     */
    private long copy(Uri uri, String path) {
        // Both streams are closed in finally on every path. The caller deletes the target file
        // when this returns -1.
        InputStream in = null;
        OutputStream out = null;
        try {
            in = getContext().getContentResolver().openInputStream(uri);
            if (in == null) {
                return -1;
            }
            File file = new File(path);
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                // Missing parent folders of the cache path are created before the output stream is
                // opened.
                parent.mkdirs();
            }
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            long total = 0;
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
                total += read;
            }
            return total;
        } catch (IOException | SecurityException e) {
            L.e(this, "copy file failed: " + uri, e);
            return -1;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    /**
     * Close errors are only logged, so closing in copy's finally block never replaces its return
     * value.
     */
    private void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                L.e(this, "close failed", e);
            }
        }
    }
}
