/*
 * Sends a text message to one peer as an url-encoded form to the p2p chat send endpoint. The peer
 * is the message's session key, and the reply is parsed into a P2PChatMsg.
 */
package com.youdao.note.task.network;

import com.youdao.note.data.group.P2PChatMsg;
import com.youdao.note.task.network.base.FormPostHttpRequest;
import com.youdao.note.utils.network.NetworkUtils;

import org.json.JSONObject;

/**
 * Sends a text message to one user; returns the message as stored by the server.
 */
public class SendP2PChatTextMessageTask extends FormPostHttpRequest<P2PChatMsg> {

    public SendP2PChatTextMessageTask(P2PChatMsg msg) {
        // Type and local id are converted with toString() in getRequestArgs; any pair whose value
        // is null, for example a null msg, is left out of the form.
        super(NetworkUtils.getYNoteAPI("p2p/chat", "send", null),
                "peerId", msg.getSessionKey(),
                "type", msg.getType(),
                "msg", msg.getMsg(),
                "localMsgId", msg.getLocalMsgID());
    }

    @Override
    protected P2PChatMsg handleResponse(String response) throws Exception {
        // Reached only for a 2xx reply; malformed JSON makes the task fail with a null result.
        return P2PChatMsg.fromJsonObject(new JSONObject(response));
    }
}
