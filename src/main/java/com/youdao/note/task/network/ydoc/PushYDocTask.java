package com.youdao.note.task.network.ydoc;

import android.text.TextUtils;

import com.youdao.note.YNoteApplication;
import com.youdao.note.data.Note;
import com.youdao.note.data.NoteBook;
import com.youdao.note.data.NoteMeta;
import com.youdao.note.data.YDocEntryMeta;
import com.youdao.note.task.network.ProgressRequestBody;
import com.youdao.note.task.network.base.FormPostHttpRequest;
import com.youdao.note.utils.io.FileUtils;
import com.youdao.note.utils.network.NetworkUtils;

import org.apache.http.entity.mime.MultipartUploadListener;
import org.json.JSONObject;

import java.io.File;

import okhttp3.RequestBody;

/**
 * Pushes one entry (a note or a notebook: created, changed, moved or deleted) to the server
 * against the local root version. A note's content goes along when it is not meta only: a note of
 * domain 0 sends its body, any other note names the transmit id its data was uploaded under. The
 * server answers with the stored entry, which is handed to the persist callback.
 */
public class PushYDocTask extends FormPostHttpRequest<YDocEntryMeta> {

    public interface IPersistStateAfterPushYDoc {
        void persist(YDocEntryMeta remoteMeta);
    }

    private final IPersistStateAfterPushYDoc mPersist;
    private final MultipartUploadListener mListener;

    /** A note whose data was uploaded already under its transmit id. */
    public PushYDocTask(NoteMeta meta, int rootVersion, String sessionId,
                        IPersistStateAfterPushYDoc persist) {
        this(meta, rootVersion, sessionId, null, false, persist);
    }

    public PushYDocTask(NoteMeta meta, int rootVersion, String sessionId,
                        MultipartUploadListener listener, boolean metaOnly,
                        IPersistStateAfterPushYDoc persist) {
        super(NetworkUtils.getYNoteAPI("personal/sync", "push", null),
                YDocEntryMeta.NAME_ID, meta.getNoteId(),
                YDocEntryMeta.NAME_PARENT_ID, meta.getNoteBook(),
                YDocEntryMeta.NAME_NAME, meta.getTitle(),
                YDocEntryMeta.NAME_DIR, false,
                YDocEntryMeta.NAME_DELETED, meta.isDeleted(),
                YDocEntryMeta.NAME_CREATE_TIME, meta.getCreateTime(),
                YDocEntryMeta.NAME_MODIFY_TIME, meta.getModifyTime(),
                YDocEntryMeta.NAME_FAVORITED, meta.getIsFavorite(),
                YDocEntryMeta.NAME_DOMAIN, meta.getDomain(),
                YDocEntryMeta.NAME_ENTRY_TYPE, meta.getEntryType(),
                YDocEntryMeta.NAME_EDITOR_TYPE, meta.getEditorType(),
                YDocEntryMeta.NAME_FILE_SIZE, meta.getLength(),
                YDocEntryMeta.NAME_ENCRYPTED, meta.isEncrypted(),
                YDocEntryMeta.NAME_BACKGROUND_ID, meta.getBackgroundId(),
                "tags", meta.getTags() == null ? null : TextUtils.join(",", meta.getTags()),
                "transmitId", metaOnly || TextUtils.isEmpty(meta.getTransmitId()) ? null : meta.getTransmitId(),
                "content", metaOnly || meta.isDeleted() || meta.getDomain() != 0 ? null : readContent(meta),
                "rootVersion", rootVersion,
                "sessionId", sessionId);
        mListener = listener;
        mPersist = persist;
    }

    public PushYDocTask(NoteBook noteBook, int rootVersion, String sessionId,
                        IPersistStateAfterPushYDoc persist) {
        super(NetworkUtils.getYNoteAPI("personal/sync", "push", null),
                YDocEntryMeta.NAME_ID, noteBook.getNoteBookId(),
                YDocEntryMeta.NAME_PARENT_ID, noteBook.getParentID(),
                YDocEntryMeta.NAME_NAME, noteBook.getTitle(),
                YDocEntryMeta.NAME_DIR, true,
                YDocEntryMeta.NAME_DELETED, noteBook.isDeleted(),
                YDocEntryMeta.NAME_CREATE_TIME, noteBook.getCreateTime(),
                YDocEntryMeta.NAME_MODIFY_TIME, noteBook.getModifyTime(),
                YDocEntryMeta.NAME_ENCRYPTED, noteBook.isEncrypted(),
                "rootVersion", rootVersion,
                "sessionId", sessionId);
        mListener = null;
        mPersist = persist;
    }

    /** The note's stored body; "" when it has none. */
    private static String readContent(NoteMeta meta) {
        try {
            Note note = YNoteApplication.getInstance().getDataSource().getNote(meta);
            if (note != null) {
                String path = note.getAbslutePath();
                if (path != null && new File(path).exists()) {
                    return FileUtils.readFromFileAsStr(path);
                }
                if (note.getBody() != null) {
                    return note.getBody();
                }
            }
        } catch (Exception e) {
            // not pushed: the server body must not be replaced when the local one can't be read
            throw new IllegalStateException(e);
        }
        return "";
    }

    @Override
    protected RequestBody getRequestBody() {
        RequestBody body = super.getRequestBody();
        return mListener == null ? body : new ProgressRequestBody(body, mListener);
    }

    @Override
    protected YDocEntryMeta handleResponse(String response) throws Exception {
        YDocEntryMeta remoteMeta = YDocEntryMeta.fromJsonObject(new JSONObject(response));
        if (mPersist != null) {
            mPersist.persist(remoteMeta);
        }
        return remoteMeta;
    }
}
