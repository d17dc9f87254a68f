package com.youdao.note.task.network;

import com.youdao.note.data.GetLongImageResult;
import com.youdao.note.task.network.base.FormPostHttpRequest;
import com.youdao.note.utils.network.NetworkUtils;

import org.json.JSONObject;

/**
 * Asks the server to render a note as one long image and returns where to fetch it and its size.
 */
public class GetLongImageUrlTask extends FormPostHttpRequest<GetLongImageResult> {

    public interface GetLongImageCallback {
        void onSuccess(GetLongImageResult result);

        void onFailed();
    }

    public GetLongImageUrlTask(String noteId, boolean isMyShare) {
        super(NetworkUtils.getYNoteAPI(isMyShare ? "personal/myshare" : "personal/sync", "longImage", null),
                isMyShare ? "entryId" : "fileId", noteId);
    }

    @Override
    protected GetLongImageResult handleResponse(String response) throws Exception {
        return GetLongImageResult.fromJsonObject(new JSONObject(response));
    }
}
