package com.youdao.note.task.network;

import com.youdao.note.data.group.P2PChatMsg;
import com.youdao.note.task.network.base.PostHttpRequest;
import com.youdao.note.utils.network.NetworkUtils;

import org.apache.http.entity.mime.MultipartUploadListener;
import org.json.JSONObject;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Sends an image message to a chat with one user: the message fields and its file as a multipart form.
 * Returns the message as stored by the server (with the file's server id in its content).
 */
public class SendP2PChatImageMessageTask extends PostHttpRequest<P2PChatMsg> {
    private final P2PChatMsg mMsg;
    private final MultipartUploadListener mListener;

    public SendP2PChatImageMessageTask(P2PChatMsg msg, MultipartUploadListener listener) {
        super(NetworkUtils.getYNoteAPI("p2p/chat", "sendFile", null), null, true);
        mMsg = msg;
        mListener = listener;
    }

    @Override
    protected RequestBody getRequestBody() {
        File file = new File(mMsg.getImageMsgPath());
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("type", String.valueOf(mMsg.getType()))
                .addFormDataPart("msg", mMsg.getMsg())
                .addFormDataPart("localMsgId", String.valueOf(mMsg.getLocalMsgID()));
        builder.addFormDataPart("peerId", mMsg.getSessionKey());
        builder.addFormDataPart("file", file.getName(),
                RequestBody.create(MediaType.parse("application/octet-stream"), file));
        RequestBody body = builder.build();
        return mListener == null ? body : new com.youdao.note.task.network.ProgressRequestBody(body, mListener);
    }

    @Override
    protected P2PChatMsg handleResponse(String response) throws Exception {
        return P2PChatMsg.fromJsonObject(new JSONObject(response));
    }
}
