package com.youdao.note.task.network;

import com.youdao.note.data.group.GroupChatMsg;
import com.youdao.note.task.network.base.FormPostHttpRequest;
import com.youdao.note.utils.network.NetworkUtils;

import org.json.JSONObject;

/**
 * Sends a message that points at a note of the group to a group chat; returns the message as stored by the server.
 */
public class SendGroupChatGroupNoteMessageTask extends FormPostHttpRequest<GroupChatMsg> {

    public SendGroupChatGroupNoteMessageTask(GroupChatMsg msg) {
        super(NetworkUtils.getYNoteAPI(String.format("group/%s/chat", msg.getGroupID()), "send", null),
                "type", msg.getType(),
                "msg", msg.getMsg(),
                "target", null,
                "localMsgId", msg.getLocalMsgID());
    }

    @Override
    protected GroupChatMsg handleResponse(String response) throws Exception {
        return GroupChatMsg.fromJsonObject(new JSONObject(response));
    }
}
