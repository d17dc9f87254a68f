/*
 * Pushes one attachment's metadata to the server as a JSON body and stores what the server sends
 * back. An empty share key selects the personal sync endpoint, sends the root version and session,
 * and marks the resource as the user's own. Otherwise the collaboration endpoint is used with the
 * share key and entry id. The constructor serializes the metadata into UTF-8 bytes once.
 * appendRequestHeader and getRequestBody then both reuse those bytes, so the length header always
 * matches the body. On reply, response headers update src, url and version, and the JSON body sets
 * the final length. The metadata is then saved, and for own resources the root notebook version is
 * updated.
 */
package com.youdao.note.task.network.ydoc;

import android.text.TextUtils;

import com.youdao.note.YNoteApplication;
import com.youdao.note.data.NoteBook;
import com.youdao.note.data.resource.AbstractResource;
import com.youdao.note.data.resource.BaseResourceMeta;
import com.youdao.note.datasource.DataSource;
import com.youdao.note.task.network.NetRequestObject;
import com.youdao.note.task.network.ProgressRequestBody;
import com.youdao.note.task.network.base.PostHttpRequest;
import com.youdao.note.utils.L;
import com.youdao.note.utils.network.NetworkUtils;
import com.youdao.note.utils.note.ResourceUtils;

import java.io.UnsupportedEncodingException;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.MultipartUploadListener;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于push附件的meta到服务器
 */
public class UpdateResourceMetaTask extends PostHttpRequest<BaseResourceMeta> {

    /**
     * Header carrying the byte length of the JSON body.
     */
    private static final String NAME_PARAMS_LEN = "parameters-length";

    private static final String NAME_RES_ID = "resourceId";
    private static final String NAME_SHARED_KEY = "collabKey";
    private static final String NAME_ENTRY_ID = "entryId";
    private static final String NAME_SESSION = "sessionId";
    private static final String NAME_ROOT_VERSION = "rootVersion";
    private static final String NAME_FILE_NAME = "resourceName";
    private static final String NAME_MODIFY_TIME = "modifyTime";
    private static final String NAME_FILE_SIZE = "fileSize";
    private static final String NAME_TRANSMITID = "transmitId";
    private static final String NAME_RESOURCE_TYPE = "resourceType";
    private static final String NAME_GEN_ICON = "genIcon";
    /**
     * UTF-8 bytes of mMetaParam. If they are null, getRequestBody cancels the request.
     */
    private byte[] mParamBytes;
    private boolean mMyOwnResource = false;

    private BaseResourceMeta mMeta;
    /**
     * -1 means no ROOT-VERSION header was read, which stops updateRootVersionAfterPush from
     * running.
     */
    private int mNewRootVersion = -1;
    private String mMetaParam;
    private MultipartUploadListener mListener;
    /**
     * User id captured at construction. updateRootVersionAfterPush compares it with the current
     * user so that a reply arriving after an account switch does not touch the new account's data.
     */
    private String requestFromUserId;

    private UpdateResourceMetaTask(NetRequestObject reqObject, AbstractResource<? extends BaseResourceMeta> resource,
                                   String trans_id, int rootVersion, String sessionId, String shareKey, String entryId,
                                   MultipartUploadListener listener) {
        super(reqObject.url, reqObject.requestArgs, true);
        mMeta = resource.getMeta();
        // Built before the body exists so that the header and the body come from the same string.
        mMetaParam = metaToArgs(mMeta, rootVersion, sessionId, shareKey, entryId);
        mListener = listener;
        // Only an empty or null share key counts as the user's own resource. This flag later
        // decides whether the root version header is read.
        mMyOwnResource = TextUtils.isEmpty(shareKey);
        requestFromUserId = YNoteApplication.getInstance().getUserId_2();
        byte[] paramPart = null;
        if (mMetaParam != null) {
            try {
                paramPart = mMetaParam.getBytes("UTF-8");
            } catch (UnsupportedEncodingException ignore) {
            }
        }
        mParamBytes = paramPart;
    }

    public UpdateResourceMetaTask(AbstractResource<? extends BaseResourceMeta> resource, String trans_id,
                                  int rootVersion, String sessionId, String shareKey, String entryId,
                                  MultipartUploadListener listener) {
        // The endpoint is chosen from the share key before the super constructor runs, because the
        // URL must be passed to it.
        this(createRequestObject(shareKey),
                resource, trans_id, rootVersion, sessionId, shareKey, entryId, listener);
    }

    /* 我自己的 */
    public UpdateResourceMetaTask(AbstractResource<? extends BaseResourceMeta> resource, String trans_id,
                                  int rootVersion, String sessionId,
                                  MultipartUploadListener listener) {
        this(resource, trans_id, rootVersion, sessionId, null, null, listener);
    }

    /* 协作的 */
    public UpdateResourceMetaTask(AbstractResource<? extends BaseResourceMeta> resource, String trans_id,
                                  String shareKey, String entryId,
                                  MultipartUploadListener listener) {
        // Collaboration pushes have no root version or session. The 0 and null passed here are
        // ignored because metaToArgs only writes them when the share key is empty.
        this(resource, trans_id, 0, null, shareKey, entryId, listener);
    }

    private static NetRequestObject createRequestObject(String shareKey) {
        NetRequestObject requestObj = new NetRequestObject();
        requestObj.requestArgs = null;
        if (TextUtils.isEmpty(shareKey)) {
            requestObj.url = NetworkUtils.getYNoteAPI(
                    "personal/sync", "putResource", null);
        } else {
            requestObj.url = NetworkUtils.getYNoteAPI(
                    "personal/collab", "put-res", null);
        }
        return requestObj;
    }

    @Override
    protected void appendRequestHeader(Request.Builder requestBuilder) {
        super.appendRequestHeader(requestBuilder);
        if (mParamBytes != null) {
            // The byte count is used rather than the string length, so multi-byte characters in
            // file names are counted correctly.
            requestBuilder.header(NAME_PARAMS_LEN, String.valueOf(mParamBytes.length));
        }
    }

    @Override
    protected RequestBody getRequestBody() {
        RequestBody requestBody = null;
        if (mParamBytes != null) {
            requestBody = RequestBody.create(MediaType.parse("application/ynote-stream"), mParamBytes);
            // The progress wrapper is added here rather than in the constructor, so a listener set
            // through setMultipartUploadListener before the body is built is still used.
            if (mListener != null) {
                requestBody = new ProgressRequestBody(requestBody, mListener);
            }
        }

        if (requestBody == null) {
            // Without a body there is nothing to send, so the request is cancelled instead of
            // posting an empty one.
            cancel();
        }
        return requestBody;
    }

    /**
     * meta -> json
     */
    private String metaToArgs(BaseResourceMeta meta, int rootVersion, String sessionId,
                              String shareKey, String entryId) {
        final JSONObject paramsJson = new JSONObject();
        try {
            paramsJson.put(NAME_RES_ID, meta.getResourceId());
            paramsJson.put(NAME_FILE_NAME, meta.getFileName());
            // Integer division truncates, so a modify time of 1999 gives 1.
            paramsJson.put(NAME_MODIFY_TIME, meta.getModifyTime() / 1000);
            paramsJson.put(NAME_FILE_SIZE, meta.getLength());
            paramsJson.put(NAME_TRANSMITID, meta.getTransmitId());
            paramsJson.put(NAME_RESOURCE_TYPE, getServerType(meta.getType()));
            // Personal and collaboration pushes identify the target differently, so exactly one of
            // the two pairs is written.
            if (TextUtils.isEmpty(shareKey)) {
                paramsJson.put(NAME_ROOT_VERSION, rootVersion);
                paramsJson.put(NAME_SESSION, sessionId);
            } else {
                paramsJson.put(NAME_SHARED_KEY, shareKey);
                paramsJson.put(NAME_ENTRY_ID, entryId);
            }
            paramsJson.put(NAME_GEN_ICON, true);
            // Extra parameters are written last, so a pair whose name matches an earlier key
            // replaces that key's value.
            addGeneralParams(paramsJson);
        } catch (JSONException e) {
            L.e(this, "failed to compose params. " + e.getMessage());
        }

        return paramsJson.toString();
    }

    // local resource type -> server resource type
    private int getServerType(int localType) {
        int serverType;
        // Maps local type codes to server codes. Local 1 and 4 both become 2, and any code not
        // listed, such as 5, becomes 0.
        switch (localType) {
            case 0:
                serverType = 1;
                break;
            case 1:
            case 4:
                serverType = 2;
                break;
            case 2:
                serverType = 4;
                break;
            case 3:
                serverType = 5;
                break;
            case 7:
                serverType = 6;
                break;
            case 8:
                serverType = 8;
                break;
            case 11:
                serverType = 11;
                break;
            default:
                serverType = 0;
        }
        return serverType;
    }

    private void addGeneralParams(JSONObject paramsJson) throws JSONException {
        List<NameValuePair> list = getExtraParams();
        // A null or empty list adds nothing.
        if(null != list && list.size() > 0) {
            for(NameValuePair nvPair : list) {
                paramsJson.put(nvPair.getName(), nvPair.getValue());
            }
        }
    }

    @Override
    protected BaseResourceMeta handleResponse(Response response) throws Exception {
        // The root version header is only read for own resources. A value that cannot be parsed is
        // stored as 0, not left at -1, so the root update still runs with version 0.
        if (mMyOwnResource) {
            final String versionValueStr = response.header("ROOT-VERSION");
            if (versionValueStr != null) {
                int versionValue = 0;
                try {
                    versionValue = Integer.valueOf(versionValueStr);
                } catch (Exception e) {
                    // ignore
                }
                mNewRootVersion = versionValue;
            }
        }

        // set version info
        final String srcValue = response.header("src");
        if (srcValue != null) {
            mMeta.setSrc(srcValue);
        }

        final String urlValue = response.header("url");
        if (urlValue != null) {
            mMeta.setUrl(urlValue);
            // The version is taken from the returned url, and mMyOwnResource tells ResourceUtils
            // which kind of url it is.
            mMeta.setVersion(ResourceUtils.extractVersion(urlValue, mMyOwnResource));
        }
        return super.handleResponse(response);
    }

    @Override
    public BaseResourceMeta handleResponse(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);
        // set real resourcemeta length
        try {
            // The server's file size replaces the local length. If the field is missing, the error
            // is logged and the old length is kept.
            mMeta.setLength(jsonObject.getLong(NAME_FILE_SIZE));
        } catch (JSONException e) {
            L.e(this, "Server return data error", e);
        }

        /**
         * set other properties
         */
        mMeta.setDirty(false);
        mMeta.setDownloaded(true);

        DataSource dataSource = YNoteApplication.getInstance().getDataSource();
        dataSource.insertOrUpdateResourceMeta(mMeta);
        // Only runs when a ROOT-VERSION header was actually seen for an own resource.
        if (mMyOwnResource && mNewRootVersion != -1) {
            updateRootVersionAfterPush(dataSource, mNewRootVersion);
        }
        return mMeta;
    }

    /**
     * Only affects the upload if it is called before getRequestBody builds the body.
     */
    public void setMultipartUploadListener(MultipartUploadListener l) {
        this.mListener = l;
    }

    @Override
    protected void onSucceed(BaseResourceMeta result) {
    }

    @Override
    protected void onFailed(Exception e) {
    }

    private void updateRootVersionAfterPush(DataSource dataSource, int newVersion) {
        // Skips the update entirely when the signed-in user has changed since the task was
        // created.
        if (requestFromUserId.equals(YNoteApplication.getInstance().getUserId_2())) {
            dataSource.beginTransaction();
            try {
                NoteBook root = dataSource.getRootMeta();
                if (root != null) {
                    root.setVersion(newVersion);
                    dataSource.updateRootNoteBookMeta(root);
                }
                // The transaction is marked successful even when there is no root notebook, and
                // endTransaction in finally closes it on every path.
                dataSource.setTransactionSuccessful();
            } finally {
                dataSource.endTransaction();
            }
        }
    }
}
