/*
 * Downloads one note's content and handles text notes and other files differently, optionally
 * saving the result in the local data source. createRequestObject picks the personal sync endpoint
 * or the myshare endpoint depending on whether the meta has an owner id. The constructor falls
 * back to the meta's own version when -1 is given. For notes, handleResponse reads the whole body
 * into memory, converts it to the local format and reports raw chunk sizes as progress. For other
 * files it streams the body into a timestamped temp file, reports percentages through
 * calcNextProgress and then renames the file into place. mLength, mLastProgress and
 * mLastUpdateTime are state shared between handleResponse and calcNextProgress.
 */
package com.youdao.note.task.network;

import android.text.TextUtils;

import com.youdao.note.YNoteApplication;
import com.youdao.note.data.Note;
import com.youdao.note.data.NoteMeta;
import com.youdao.note.datasource.DataSource;
import com.youdao.note.task.network.base.FormPostHttpRequest;
import com.youdao.note.utils.L;
import com.youdao.note.utils.audio.ASRUtils;
import com.youdao.note.utils.editor.EditorUtils;
import com.youdao.note.utils.io.FileUtils;
import com.youdao.note.utils.network.NetworkUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import okhttp3.Response;
import okhttp3.ResponseBody;

public class GetNoteTask extends FormPostHttpRequest<Note> {
    /** 防止进度条跳动太快 */
    private static final int PROGRES_UPSATE_THREAD = 5;

    /** 防止进度条跳动太快 */
    private static final long UPDATE_TIME_THREAD = 1000;

    /**
     * Stands in as the total length when the server reports none, so the percentage division in
     * calcNextProgress has a positive denominator.
     */
    private static final int DEFAULT_CONTENT_LENGTH = 1024;

    private static final String NAME_ID = "fileId";
    private static final String NAME_CONVERT = "convert";
    private static final String NAME_SHARE_ENTRY_ID = "entryId";
    private static final String NAME_VERSION= "version";
    private static final String NAME_EDITOR_TYPE = "editorType";

    private NoteMeta mNoteMeta = null;

    protected int mNextProgress;

    private long mLastUpdateTime = - UPDATE_TIME_THREAD;

    private File outFile = null;

    private boolean mNeedStoreToLocalCache = true;

    /**
     * Starting one threshold below zero, together with mLastUpdateTime starting at
     * -UPDATE_TIME_THREAD, makes the first calcNextProgress call pass both checks: progress >= -5
     * + 5 = 0 and time >= -1000 + 1000 = 0.
     */
    protected int mLastProgress = - PROGRES_UPSATE_THREAD;

    public GetNoteTask(NoteMeta noteMeta) {
        this(noteMeta, -1, true);
    }

    public GetNoteTask(NoteMeta noteMeta, int version, boolean needStoreToLocalCache) {
        // A version of -1 means the meta's own version, so GetNoteTask(meta) always requests the
        // version stored in the meta.
        super(createRequestObject(noteMeta, version == -1 ? noteMeta.getVersion() : version));
        mNoteMeta = noteMeta;
        mNeedStoreToLocalCache = needStoreToLocalCache;
    }

    private static NetRequestObject createRequestObject(NoteMeta noteMeta, int version) {
        NetRequestObject requestObj = new NetRequestObject();
        // An empty owner id selects the personal sync download keyed by fileId; otherwise the
        // myshare download keyed by entryId is used. Both send the same version and editor type,
        // and convert is true only when the domain is 0.
        if (TextUtils.isEmpty(noteMeta.getOwnerId())) {
            requestObj.url = NetworkUtils.getYNoteAPI("personal/sync", "download", null);
            requestObj.requestArgs = new Object[] {
                    NAME_ID, noteMeta.getNoteId(),
                    NAME_VERSION, version,
                    NAME_CONVERT, noteMeta.getDomain() == 0,
                    NAME_EDITOR_TYPE, EditorUtils.getEditorFormatType(noteMeta.getEditorType())
            };
        } else {
            requestObj.url = NetworkUtils.getYNoteAPI("personal/myshare", "download", null);
            requestObj.requestArgs = new Object[] {
                    NAME_SHARE_ENTRY_ID, noteMeta.getNoteId(),
                    NAME_VERSION, version,
                    NAME_CONVERT, noteMeta.getDomain() == 0,
                    NAME_EDITOR_TYPE, EditorUtils.getEditorFormatType(noteMeta.getEditorType())
            };
        }
        return requestObj;
    }

    @Override
    protected Note handleResponse(Response response) throws Exception {
        Note yNote = new Note(mNoteMeta, null);
        DataSource dataSource = YNoteApplication.getInstance().getDataSource();

        if(yNote.isNote()) {
            InputStream input = getResponseAsInputStream(response);
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            while (true) {
                int count = input.read(buffer);
                if (-1 == count) {
                    break;
                }
                output.write(buffer, 0, count);
                if (count > 0) {
                    // In this branch the progress value is the size of each chunk in bytes, not a
                    // percentage as in calcNextProgress.
                    publishProgressWrap(count);
                }
            }
            byte[] bytes = output.toByteArray();
            // Decoding happens only after all bytes are collected, so multi-byte UTF-8 characters
            // split across 1024-byte reads stay intact.
            String responseStr = new String(bytes, "utf-8");
            L.d(this, "Got response " + responseStr);
            // Any exception from the conversion or from the cache writes is logged and not
            // rethrown, and the body falls back to the raw response text.
            try {
                yNote.setBody(EditorUtils.convertToLocal(mNoteMeta.getNoteId(), responseStr));
                if (mNeedStoreToLocalCache) {
                    dataSource.insertOrUpdateNote(yNote);
                    dataSource.adjustNoteBookCount(yNote.getNoteBook());
                }
            } catch (Exception e) {
                L.e(this, "Failed to convert html to local version.", e);
                yNote.setBody(responseStr);
            }
        }else{
            final String  destPath = yNote.getAbslutePath();
            // The temp name is destPath followed by the current milliseconds and ".tmp". Because
            // the writer below opens in append mode, a fresh name keeps a new download from
            // appending to an old file.
            outFile = new File(destPath + System.currentTimeMillis() + ".tmp");
            if (!outFile.exists()) {
                FileUtils.createNewFile(outFile);
            }

            ResponseBody responseBody = response.body();
            mLength = responseBody.contentLength();
            // mLength is unknown, just give a value to mLength let the download can go
            if (mLength < 0) {
                mLength = DEFAULT_CONTENT_LENGTH;
            }

            final FileOutputStream writer = new FileOutputStream(outFile, true);
            final InputStream is = responseBody.byteStream();
            boolean completed = false;
            try {
                final byte[] by = new byte[128];
                int len;
                while ((len = is.read(by)) != -1) {
                    writer.write(by, 0, len);
                    // On cancellation the method returns null with completed still false, so the
                    // finally block deletes the partial temp file.
                    if (isCancelled()) {// 主动取消时
                        return null;
                    }else{
                        calcNextProgress(len);
                    }
                }
                completed = true;
            } finally {
                writer.close();
                is.close();
                // The temp file is also deleted when a read or write throws, and the exception
                // then propagates to the caller.
                if (!completed) {
                    outFile.delete();
                }
            }
            File dest = new File(destPath);
            // The temp file is renamed to destPath only after the whole body has been written, so
            // a partial download is never left under the destination name.
            outFile.renameTo(dest);
            if (mNeedStoreToLocalCache) {
                dataSource.insertOrUpdateNote(yNote);
            }

            // 速记笔记需解析速记文件
            if (mNoteMeta.getDomain() == 5) {
                ASRUtils.parseShorthandFile(dataSource, mNoteMeta);
            }
        }
        return yNote;
    }

    private long mLength = -1;
    /**
     * Returns -1 before a non-note download starts, 1024 when the server gave no length, and
     * otherwise the reported content length.
     */
    protected long getFileLength(){
        return mLength;
    }

    /**
     * Both branches report progress through this method, so a subclass can override it to change
     * reporting for both.
     */
    protected void publishProgressWrap(int progress) {
        publishProgress(progress);
    }

    protected void calcNextProgress(int d) {
        // The percentage comes from the temp file's size on disk: 3000 of 10000 bytes gives 30. It
        // is published only when it is at least 5 points above the last value and 1000 ms have
        // passed, or whenever it reaches 100 or more. For example, after 30 was published, 36
        // arriving 500 ms later waits for a later chunk.
        mNextProgress = (int) ((outFile.length() * 100) / mLength);
        if ((mNextProgress >= mLastProgress + PROGRES_UPSATE_THREAD
                && (System.currentTimeMillis() >= mLastUpdateTime + UPDATE_TIME_THREAD))
                || mNextProgress >= 100) {
            publishProgressWrap(mNextProgress);
            mLastProgress = mNextProgress;
            mLastUpdateTime = System.currentTimeMillis();
        }
    }
}
