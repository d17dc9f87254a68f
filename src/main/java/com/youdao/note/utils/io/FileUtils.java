/*
 * Helpers for files named by path or by Uri: reading, writing, copying, moving, deleting, sizing
 * and classifying them by extension. Each Uri method sends a Uri with no scheme or the "file"
 * scheme to the matching path method, and reads any other Uri through the application's
 * ContentResolver. All copies go through copy with a BUFFER_SIZE buffer. Outputs are opened by
 * openOutput, which first creates missing parent directories, and streams are closed with
 * closeQuietly. The type checks all compare getFileExtension's lowercase result against the
 * extension arrays.
 */
package com.youdao.note.utils.io;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import com.youdao.note.YNoteApplication;
import com.youdao.note.utils.L;
import com.youdao.note.yz.R;

/**
 * 文件的读写、复制、删除与类型判断
 */
public class FileUtils {

    /**
     * Entries must stay lowercase and without a dot, because getFileExtension lowercases what it
     * returns and drops the dot.
     */
    private static final String[] IMAGE_EXTENSIONS = {"jpg", "jpeg", "png", "gif", "bmp", "webp"};

    private static final String[] PLAYABLE_EXTENSIONS = {"mp3", "amr", "wav", "aac", "m4a",
            "ogg", "mid", "3gp", "mp4"};

    private static final String[] MARKDOWN_EXTENSIONS = {"md", "markdown"};

    /**
     * Includes "txt", so plain text files also count as code-highlighting files.
     */
    private static final String[] CODE_EXTENSIONS = {"java", "c", "h", "cpp", "cc", "hpp", "cs",
            "js", "json", "css", "html", "htm", "xml", "py", "rb", "php", "go", "sh", "sql", "m",
            "swift", "kt", "scala", "lua", "pl", "txt"};

    /**
     * Path segment that marks a contacts vCard Uri carrying several lookup keys.
     */
    private static final String MULTI_VCARD = "as_multi_vcard";

    /**
     * Chunk size, in bytes, that copy reads and writes at a time.
     */
    private static final int BUFFER_SIZE = 8192;

    /**
     * Prefers the app's external cache directory and falls back to the internal one when
     * getExternalCacheDir returns null (no shared storage). The result ends with a separator, so
     * callers can append a file name directly.
     */
    public static String getCacheStorage() {
        Context context = YNoteApplication.getInstance();
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        return dir.getAbsolutePath() + File.separator;
    }

    public static String getResourceCacheStorage() {
        String path = getCacheStorage() + "resource" + File.separator;
        // The result of mkdirs is ignored; the path is returned even if the directory could not be
        // created.
        new File(path).mkdirs();
        return path;
    }

    public static boolean exist(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /**
     * For a content Uri, existence means the resolver could open a stream; the stream is closed at
     * once, and any exception, including a permission error, yields false.
     */
    public static boolean exist(Uri uri) {
        if (uri == null) {
            return false;
        }
        if (uri.getScheme() == null || ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return exist(uri.getPath());
        }
        InputStream in = null;
        try {
            in = YNoteApplication.getInstance().getContentResolver().openInputStream(uri);
            return in != null;
        } catch (Exception e) {
            return false;
        } finally {
            closeQuietly(in);
        }
    }

    public static boolean deleteFile(String path) {
        return !TextUtils.isEmpty(path) && deleteFile(new File(path));
    }

    public static boolean deleteFile(File file) {
        // False for a null or missing file as well as for a failed delete, so callers cannot tell
        // these cases apart.
        return file != null && file.exists() && file.delete();
    }

    /**
     * 删除目录及其中的一切
     */
    public static boolean deleteDirectory(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        return deleteRecursively(new File(path));
    }

    /**
     * Depth-first: children are deleted before their directory, since File.delete fails on a
     * non-empty directory. Child results are ignored, so the returned value is only that of the
     * top delete, which fails if anything inside survived. A null listFiles (unreadable directory)
     * skips the children.
     */
    private static boolean deleteRecursively(File file) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursively(child);
                }
            }
        }
        return file.delete();
    }

    /**
     * 清空目录，目录本身保留
     */
    public static void deleteDirFiles(String dirPath) {
        if (TextUtils.isEmpty(dirPath)) {
            return;
        }
        // A missing directory or a plain file gives a null listFiles, and nothing is deleted.
        File[] children = new File(dirPath).listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
    }

    public static boolean createNewFile(File file) throws IOException {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // False when the file already exists; parent directories created above are kept either
        // way.
        return file.createNewFile();
    }

    private static FileOutputStream openOutput(String path) throws IOException {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // FileOutputStream truncates an existing file at this path.
        return new FileOutputStream(file);
    }

    /**
     * Closes neither stream; each caller owns and closes its streams.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }

    public static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                // Only IOException is swallowed; a RuntimeException from close still propagates.
                c.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }

    /**
     * Takes ownership of in and closes it even when opening the output fails. A null input, as
     * openInputStream may return, becomes an IOException naming the destination instead of failing
     * later inside copy.
     */
    private static void copyStream(InputStream in, String dstPath) throws IOException {
        if (in == null) {
            throw new IOException("no input for " + dstPath);
        }
        OutputStream out = null;
        try {
            out = openOutput(dstPath);
            copy(in, out);
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    public static void copyFile(String srcPath, String dstPath) throws IOException {
        // Copying a file onto itself is skipped: opening the output would truncate the source
        // before it is read, leaving it empty. Comparing canonical paths also catches "a/../b" and
        // symlink forms of the same file.
        if (new File(srcPath).getCanonicalPath().equals(new File(dstPath).getCanonicalPath())) {
            return;
        }
        // A missing source throws FileNotFoundException here, before any output file is created.
        copyStream(new FileInputStream(srcPath), dstPath);
    }

    public static void copyFile(Uri srcUri, String dstPath) throws IOException {
        if (srcUri.getScheme() == null || ContentResolver.SCHEME_FILE.equals(srcUri.getScheme())) {
            copyFile(srcUri.getPath(), dstPath);
            return;
        }
        copyStream(YNoteApplication.getInstance().getContentResolver().openInputStream(srcUri),
                dstPath);
    }

    public static void copyFileFromAssetsToSdcard(String assetPath, String dstPath) throws IOException {
        // Despite the name, dstPath may be any writable path; parent directories are created by
        // openOutput.
        copyStream(YNoteApplication.getInstance().getAssets().open(assetPath), dstPath);
    }

    public static boolean moveFile(String srcPath, String dstPath) {
        File src = new File(srcPath);
        File dst = new File(dstPath);
        File parent = dst.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // A rename is tried first because it is cheap; it fails across file systems, for example
        // between internal storage and the SD card.
        if (src.renameTo(dst)) {
            return true;
        }
        try {
            copyFile(srcPath, dstPath);
            // If the copy succeeds but the source cannot be deleted, the method returns false and
            // the destination copy stays beside the source.
            return src.delete();
        } catch (IOException e) {
            L.e(FileUtils.class, "move file failed", e);
            return false;
        }
    }

    public static void saveToFile(String path, byte[] data) throws IOException {
        OutputStream out = null;
        try {
            out = openOutput(path);
            // Overwrites any existing file rather than appending.
            out.write(data);
        } finally {
            closeQuietly(out);
        }
    }

    public static void saveToFile(String path, String content) throws IOException {
        saveToFile(path, content.getBytes("UTF-8"));
    }

    /**
     * Holds the whole stream in memory, so the heap must be able to hold the entire file; the
     * input is closed even on a read error.
     */
    private static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            copy(in, out);
        } finally {
            closeQuietly(in);
        }
        return out.toByteArray();
    }

    /**
     * 文件不存在时返回 null
     */
    public static String readFromFileAsStr(String path) throws IOException {
        File file = new File(path);
        // A missing file gives null, but a file that exists and cannot be read still throws.
        if (!file.exists()) {
            return null;
        }
        return new String(readBytes(new FileInputStream(file)), "UTF-8");
    }

    /**
     * 读出整个音频文件，失败返回 null
     */
    public static byte[] readAudioFile(File file) {
        try {
            // A missing file raises FileNotFoundException, an IOException, so it also returns
            // null.
            return readBytes(new FileInputStream(file));
        } catch (IOException e) {
            L.e(FileUtils.class, "read audio failed", e);
            return null;
        }
    }

    /**
     * 把 uri 指向的文件以 entryName 写入压缩包
     */
    public static void compressFile(ZipOutputStream out, String entryName, Uri uri) throws IOException {
        // The input is opened before the entry is started, so a source that cannot be opened adds
        // nothing to the archive. The caller keeps ownership of out and must finish and close it.
        InputStream in;
        if (uri.getScheme() == null || ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            in = new FileInputStream(uri.getPath());
        } else {
            in = YNoteApplication.getInstance().getContentResolver().openInputStream(uri);
        }
        try {
            out.putNextEntry(new ZipEntry(entryName));
            copy(in, out);
            // Reached only when copying succeeded; on an exception the entry is left open for the
            // caller to handle.
            out.closeEntry();
        } finally {
            closeQuietly(in);
        }
    }

    public static long getFileSize(String path) {
        // File.length already returns 0 for a missing file, so no existence check is needed.
        return TextUtils.isEmpty(path) ? 0 : new File(path).length();
    }

    /**
     * A content Uri is sized by the provider's SIZE column first. If the row, the column value or
     * the query is missing, it falls back to reading the whole stream and counting bytes. It
     * returns 0 when both attempts fail.
     */
    public static long getFileSize(Uri uri) {
        if (uri == null) {
            return 0;
        }
        if (uri.getScheme() == null || ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return getFileSize(uri.getPath());
        }
        Cursor cursor = null;
        try {
            cursor = YNoteApplication.getInstance().getContentResolver().query(uri,
                    new String[] {OpenableColumns.SIZE}, null, null, null);
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getLong(0);
            }
        } catch (Exception e) {
            L.e(FileUtils.class, "query size failed", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        try {
            return readBytes(YNoteApplication.getInstance().getContentResolver()
                    .openInputStream(uri)).length;
        } catch (Exception e) {
            return 0;
        }
    }

    public static String getFileNameFromUri(Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            Cursor cursor = null;
            try {
                cursor = YNoteApplication.getInstance().getContentResolver().query(uri,
                        new String[] {OpenableColumns.DISPLAY_NAME}, null, null, null);
                if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                    return cursor.getString(0);
                }
            } catch (Exception e) {
                L.e(FileUtils.class, "query name failed", e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return uri.getLastPathSegment();
    }

    public static long getFileModifiedTime(String path) {
        // File.lastModified returns 0 for a missing file, which matches the empty-path case.
        return TextUtils.isEmpty(path) ? 0 : new File(path).lastModified();
    }

    /**
     * 扩展名（不含点，小写），没有时返回空串
     */
    public static String getFileExtension(String name) {
        if (name == null) {
            return "";
        }
        // A dot counts only after the last separator, so a dot in a directory name is ignored. For
        // example, "v1.2/readme" has dot 4 and slash 4, so it returns "".
        int slash = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        int dot = name.lastIndexOf('.');
        // A trailing dot also gives "": for "a.", dot equals length - 1. ".bashrc" gives "bashrc",
        // since dot 0 is greater than slash -1.
        if (dot <= slash || dot == name.length() - 1) {
            return "";
        }
        // Locale.US keeps lowercasing locale-independent, so "PHOTO.JPG" gives "jpg" even under a
        // Turkish locale.
        return name.substring(dot + 1).toLowerCase(Locale.US);
    }

    private static boolean hasExtension(String name, String[] extensions) {
        // A null or extension-less name gives "", which matches no array entry, so the result is
        // false.
        String ext = getFileExtension(name);
        for (String e : extensions) {
            if (e.equals(ext)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isImage(String name) {
        return hasExtension(name, IMAGE_EXTENSIONS);
    }

    /**
     * For a content Uri, the provider's MIME type decides first ("image/png" gives true,
     * "application/pdf" gives false). The display name's extension is used only when the provider
     * reports no type. Other schemes use the extension of the Uri path.
     */
    public static boolean isImage(Uri uri) {
        if (uri == null) {
            return false;
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            String type = YNoteApplication.getInstance().getContentResolver().getType(uri);
            if (type != null) {
                return type.startsWith("image/");
            }
            return isImage(getFileNameFromUri(uri));
        }
        return isImage(uri.getPath());
    }

    public static boolean isPlayable(String name) {
        return hasExtension(name, PLAYABLE_EXTENSIONS);
    }

    public static boolean isPDFFile(String name) {
        return "pdf".equals(getFileExtension(name));
    }

    public static boolean isMarkDownFile(String name) {
        return hasExtension(name, MARKDOWN_EXTENSIONS);
    }

    public static boolean isCodeHighlightingFile(String name) {
        return hasExtension(name, CODE_EXTENSIONS);
    }

    /**
     * 小图标
     */
    public static int getYdocTypeResouceId(String name) {
        // Only "note" and "table" have their own small icons; anything else shares the drawable
        // that the large-icon method also uses for other types.
        String ext = getFileExtension(name);
        if ("note".equals(ext)) {
            return R.drawable.file_notes;
        } else if ("table".equals(ext)) {
            return R.drawable.file_table;
        }
        return R.drawable.ydoc_other_l;
    }

    /**
     * 大图标
     */
    public static int getYdocBigTypeResouceId(String name) {
        String ext = getFileExtension(name);
        if ("note".equals(ext)) {
            return R.drawable.ydoc_note_l;
        } else if ("table".equals(ext)) {
            return R.drawable.ydoc_table_l;
        }
        return R.drawable.ydoc_other_l;
    }

    /**
     * 让媒体库收录该文件
     */
    public static void forceScanFile(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(new File(path)));
        context.sendBroadcast(intent);
    }

    /**
     * 多个联系人的 vCard：content://com.android.contacts/contacts/as_multi_vcard/key1:key2
     */
    public static boolean isMultipleVCard(Uri uri) {
        // The marker may sit in any path segment, not only a fixed position.
        return uri != null && uri.getPathSegments().contains(MULTI_VCARD);
    }

    /**
     * Expects a non-null Uri, usually after isMultipleVCard returned true. The last segment is
     * split on ':' and empty keys are dropped; for example "k1::k2" yields two Uris,
     * CONTENT_VCARD_URI/k1 and CONTENT_VCARD_URI/k2.
     */
    public static List<Uri> splitMultipleVCardUri(Uri uri) {
        List<Uri> uris = new ArrayList<Uri>();
        String keys = uri.getLastPathSegment();
        if (keys != null) {
            for (String key : keys.split(":")) {
                if (key.length() > 0) {
                    uris.add(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_VCARD_URI, key));
                }
            }
        }
        return uris;
    }
}
