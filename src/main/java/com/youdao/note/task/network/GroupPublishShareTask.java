/*
 * Posts the file id to the publishShare endpoint of the file's group. It returns a
 * PublishShareResult tagged with the request code given at construction and holding the url from
 * the reply.
 */
package com.youdao.note.task.network;

import com.youdao.note.data.PublishShareResult;
import com.youdao.note.data.group.GroupFileMeta;
import com.youdao.note.task.network.base.FormPostHttpRequest;
import com.youdao.note.utils.network.NetworkUtils;

import org.json.JSONObject;

/**
 * Publishes a share link for a file of a group. Reply {"url": ...}.
 */
public class GroupPublishShareTask extends FormPostHttpRequest<PublishShareResult> {

    /**
     * Declared for callers that receive the result; this class never calls it.
     */
    public interface GroupPublishShareRequestCallback {
        void onPublishShareFinished(PublishShareResult publishShareResult);
    }

    /**
     * Copied unchanged into each result; the task reads it nowhere else.
     */
    private final int mRequestCode;

    public GroupPublishShareTask(GroupFileMeta fileMeta, int requestCode) {
        super(NetworkUtils.getYNoteAPI(String.format("group/%s/file", fileMeta.getGroupID()), "publishShare", null),
                "fileId", fileMeta.getFileID());
        mRequestCode = requestCode;
    }

    @Override
    protected PublishShareResult handleResponse(String response) throws Exception {
        PublishShareResult result = new PublishShareResult(mRequestCode);
        // getString throws when url is missing, so a result is only returned with its url set.
        result.setUrl(new JSONObject(response).getString("url"));
        return result;
    }
}
