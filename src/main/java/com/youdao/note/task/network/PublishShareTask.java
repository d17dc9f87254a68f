/*
 * Publishes a share for one document entry by posting its entry id, the share target and a request
 * for the entry meta to the personal/share publish endpoint, plus optional search, collaboration
 * and comment flags. handleResponse turns the reply into a PublishShareResult holding the share
 * URL, the returned entry meta and the permission flags the server reports. It also writes local
 * state as a side effect: notebook versions listed under "effected" go into the data source, and a
 * root version "v" updates the root notebook. The root update runs only if the logged-in user is
 * still the one who built the task.
 */
package com.youdao.note.task.network;

import com.youdao.note.YNoteApplication;
import com.youdao.note.data.NoteBook;
import com.youdao.note.data.PublishShareResult;
import com.youdao.note.data.YDocEntryMeta;
import com.youdao.note.datasource.DataSource;
import com.youdao.note.share.SharePermissionState;
import com.youdao.note.share.ShareSchema;
import com.youdao.note.task.network.base.FormPostHttpRequest;
import com.youdao.note.utils.L;
import com.youdao.note.utils.StringUtils;
import com.youdao.note.utils.network.NetworkUtils;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class PublishShareTask extends FormPostHttpRequest<PublishShareResult> {
    public interface PublishShareRequestCallback {
        void onPublishShareFinished(PublishShareResult publishShareResult);
    }

    private static final String NAME_TO = "to";
    private static final String NAME_FILEID = "fileId";
    private static final String NAME_ENTRY = "entry";
    private static final String NAME_WANT_ENTRY = "wantEntry";
    private static final String NAME_SEARCH_ENABLE = "searchEnable";
    private static final String NAME_COLLAB_ENABLE = "collabEnable";
    private static final String NAME_COMMEMT_ENABLE = "commentEnable";
    private static final String NAME_EFFECTED = "effected";

    private int mRequestCode;
    private SharePermissionState mSharePermissionState;
    /**
     * Captured at construction so the root version is written only for the account that sent the
     * request.
     */
    private String requestFromUserId;

    /**
     * Stays null when the reply has no "effected" object; -1 in mNewRootVersion likewise means no
     * version came back.
     */
    private Map<String, Object> mEffectedMeta = null;
    private int mNewRootVersion = -1;

    public PublishShareTask(YDocEntryMeta meta, int requestCode, ShareSchema.TO_VALUE to, SharePermissionState permissionState) {
        super(NetworkUtils.getYNoteAPI("personal/share", "publish", null),
                NAME_FILEID, meta.getEntryId(),
                NAME_TO, to.toString(),
                NAME_WANT_ENTRY, true);
        mRequestCode = requestCode;

        requestFromUserId = YNoteApplication.getInstance().getUserId_2();

        mSharePermissionState = permissionState;
    }

    @Override
    protected List<NameValuePair> getExtraParams() {
        List<NameValuePair> paramList = super.getExtraParams();
        // With no permission state, only the constructor's fileId, to and wantEntry fields are
        // posted.
        if (mSharePermissionState != null) {
            // Each flag is sent as the string "true" or "false".
            paramList.add(new BasicNameValuePair(NAME_SEARCH_ENABLE, String.valueOf(mSharePermissionState.isSearchEngineEnable())));
            paramList.add(new BasicNameValuePair(NAME_COLLAB_ENABLE, String.valueOf(mSharePermissionState.isCollabEnable())));
            paramList.add(new BasicNameValuePair(NAME_COMMEMT_ENABLE, String.valueOf(mSharePermissionState.isCommentEnable())));
        }
        return paramList;
    }

    @Override
    protected PublishShareResult handleResponse(String response) throws JSONException {
        PublishShareResult publishShareResult = new PublishShareResult(mRequestCode);
        L.d(PublishShareTask.this, "note publish share response is " + response);
        DataSource dataSource = YNoteApplication.getInstance().getDataSource();

        JSONObject jsonObject = new JSONObject(response);
        // "url" is required: getString throws JSONException when it is missing, so the whole
        // response fails instead of returning a result without a link.
        publishShareResult.setUrl(jsonObject.getString("url"));
        // Flags the server leaves out are read as false.
        boolean isCollabEnable = jsonObject.optBoolean(NAME_COLLAB_ENABLE, false);
        boolean isCommentEnable = jsonObject.optBoolean(NAME_COMMEMT_ENABLE, false);
        boolean isSearchEnable = jsonObject.optBoolean(NAME_SEARCH_ENABLE, false);
        // Without an "entry" object the result carries no entry meta.
        if (jsonObject.has(NAME_ENTRY)) {
            YDocEntryMeta entryMeta = YDocEntryMeta.fromJsonObject(jsonObject
                    .getJSONObject(NAME_ENTRY));
            publishShareResult.setEntryMeta(entryMeta);
        }
        publishShareResult.setPermissionState(new SharePermissionState(isCollabEnable, isCommentEnable, isSearchEnable));

        JSONObject effected = jsonObject.optJSONObject(NAME_EFFECTED);
        if (effected != null) {
            // Converts the object into a map from notebook id to its new version.
            mEffectedMeta = StringUtils.json2Map(effected);
        }

        // new root version; -1 when the response carries none
        mNewRootVersion = jsonObject.optInt("v", -1);

        // Does nothing when no "effected" object was received.
        updateEffectedNoteMetaVersion(dataSource, mEffectedMeta);

        if (mNewRootVersion != -1) {
            updateRootVersionAfterPush(dataSource, mNewRootVersion);
        }

        return publishShareResult;
    }

    private void updateEffectedNoteMetaVersion(DataSource dataSource, Map<String, Object> effected) {
        if (effected != null) {
            dataSource.beginTransaction();
            Set<String> keySet = effected.keySet();
            try {
                for (String key : keySet) {
                    // Ids with no local notebook are skipped, not created.
                    NoteBook canBook = dataSource.getNoteBookById(key);
                    if (canBook != null) {
                        Integer version = (Integer) effected.get(key);
                        canBook.setVersion(version);
                        dataSource.insertOrUpdateNoteBookMeta(canBook);
                    }
                }
                // Reached only if every entry was written; endTransaction in the finally block
                // runs either way.
                dataSource.setTransactionSuccessful();
            } finally {
                dataSource.endTransaction();
            }
        }
    }

    private void updateRootVersionAfterPush(DataSource dataSource, int newVersion) {
        // If the account changed while the request was in flight, the root version is left
        // untouched.
        if (requestFromUserId.equals(YNoteApplication.getInstance().getUserId_2())) {
            dataSource.beginTransaction();
            try {
                NoteBook meta = dataSource.getRootMeta();
                // With no root meta, nothing is written, but the transaction is still marked
                // successful.
                if (meta != null) {
                    meta.setVersion(newVersion);
                    dataSource.updateRootNoteBookMeta(meta);
                }
                dataSource.setTransactionSuccessful();
            } finally {
                dataSource.endTransaction();
            }
        }
    }

}
