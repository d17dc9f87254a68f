package com.youdao.note.task.network;

import com.youdao.note.data.group.GroupChatMsg;
import com.youdao.note.task.network.base.FormPostHttpRequest;
import com.youdao.note.utils.network.NetworkUtils;

import org.json.JSONObject;

/**
 * Sends a text message (with the users it mentions in target) to a group chat; returns the message as stored by the server.
 */
public class SendGroupChatTextMessageTask extends FormPostHttpRequest<GroupChatMsg> {

    public SendGroupChatTextMessageTask(GroupChatMsg msg, String target) {
        super(NetworkUtils.getYNoteAPI(String.format("group/%s/chat", msg.getGroupID()), "send", null),
                "type", msg.getType(),
                "msg", msg.getMsg(),
                "target", target,
                "localMsgId", msg.getLocalMsgID());
    }

    @Override
    protected GroupChatMsg handleResponse(String response) throws Exception {
        return GroupChatMsg.fromJsonObject(new JSONObject(response));
    }
}
