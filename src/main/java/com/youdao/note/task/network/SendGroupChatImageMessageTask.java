/*
 * Uploads one group chat image message as a multipart POST to the group's chat sendFile endpoint
 * and parses the reply into a GroupChatMsg. The constructor fixes the url from the message's group
 * id. getRequestBody later builds the form from the held message, and handleResponse turns the 2xx
 * reply body into the result.
 */
package com.youdao.note.task.network;

import com.youdao.note.data.group.GroupChatMsg;
import com.youdao.note.task.network.base.PostHttpRequest;
import com.youdao.note.utils.network.NetworkUtils;

import org.apache.http.entity.mime.MultipartUploadListener;
import org.json.JSONObject;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Sends an image message to a group chat: the message fields and its file as a multipart form.
 * Returns the message as stored by the server (with the file's server id in its content).
 */
public class SendGroupChatImageMessageTask extends PostHttpRequest<GroupChatMsg> {
    /**
     * Message whose fields and image path are read only when the body is built, not at
     * construction.
     */
    private final GroupChatMsg mMsg;
    /**
     * Upload listener; when null the multipart body is sent unwrapped.
     */
    private final MultipartUploadListener mListener;

    public SendGroupChatImageMessageTask(GroupChatMsg msg, MultipartUploadListener listener) {
        super(NetworkUtils.getYNoteAPI(String.format("group/%s/chat", msg.getGroupID()), "sendFile", null), null, true);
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
        // OkHttp reads the file's bytes when the body is written to the connection, not here, so
        // the file must still exist when the request runs.
        builder.addFormDataPart("file", file.getName(),
                RequestBody.create(MediaType.parse("application/octet-stream"), file));
        RequestBody body = builder.build();
        return mListener == null ? body : new com.youdao.note.task.network.ProgressRequestBody(body, mListener);
    }

    @Override
    protected GroupChatMsg handleResponse(String response) throws Exception {
        // A reply that is not a JSON object throws here; BaseHttpRequest turns that into a failed
        // request with a null result.
        return GroupChatMsg.fromJsonObject(new JSONObject(response));
    }
}
