package com.youdao.note.task.group;

import android.os.AsyncTask;

import com.youdao.note.YNoteApplication;
import com.youdao.note.data.group.GroupFileMeta;
import com.youdao.note.exceptions.ServerException;
import com.youdao.note.task.network.base.FormPostHttpRequest;
import com.youdao.note.utils.network.NetworkUtils;

import org.json.JSONObject;

/**
 * Asks the server whether a group file (in a given version, or its latest when version is -1)
 * still exists ("group/" + groupId + "/file?method=getMeta") and stores the meta it
 * answers. The result is true when the file was found; when not, isFileNotExist() tells a missing
 * file from a failed request.
 */
public class CheckGroupFileTask extends AsyncTask<Void, Void, Boolean> {

    private static final String NAME_FILE_ID = "fileId";
    private static final String NAME_VERSION = "version";

    private final String mUrl;
    private final long mFileId;
    private final int mVersion;
    private volatile boolean mFileNotExist = false;

    public CheckGroupFileTask(long groupId, long fileId, int version) {
        mUrl = NetworkUtils.getYNoteAPI("group/" + groupId + "/file", "getMeta", null);
        mFileId = fileId;
        mVersion = version;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        FormPostHttpRequest<GroupFileMeta> request = new FormPostHttpRequest<GroupFileMeta>(mUrl,
                NAME_FILE_ID, mFileId,
                NAME_VERSION, mVersion >= 0 ? mVersion : null) {
            @Override
            protected GroupFileMeta handleResponse(String response) throws Exception {
                return GroupFileMeta.fromJsonObject(new JSONObject(response));
            }
        };
        GroupFileMeta meta = request.syncExecute();
        if (request.isSucceed() && meta != null && !meta.isDeleted()) {
            YNoteApplication.getInstance().getDataSource().insertOrUpdateGroupFileMeta(meta);
            return true;
        }
        Exception e = request.getException();
        if (meta != null && meta.isDeleted()) {
            mFileNotExist = true;
        } else if (e instanceof ServerException) {
            int code = ((ServerException) e).getErrorCode();
            mFileNotExist = code == ServerException.ERROR_CODE.FILE_ENTRY_NOT_EXIST
                    || code == ServerException.ERROR_CODE.RESOURCE_NOT_EXIST;
        }
        return false;
    }

    public boolean isFileNotExist() {
        return mFileNotExist;
    }
}
