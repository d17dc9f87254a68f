package com.youdao.note.task.network;

import com.youdao.note.data.group.GroupChatMsg;
import com.youdao.note.task.network.base.DownloadFileGetTask;
import com.youdao.note.utils.network.NetworkUtils;

/**
 * Downloads the audio of a voice chat message into the message's cache file.
 */
public class GetVoiceGroupMessageTask extends DownloadFileGetTask {

    public GetVoiceGroupMessageTask(GroupChatMsg msg) {
        super(NetworkUtils.getYNoteAPI(String.format("group/%s/chat", msg.getGroupID()), "download",
                new Object[] {"fileId", GroupChatMsg.CachedFileMsg.getFileId(msg.getMsg())}),
                GroupChatMsg.CachedFileMsg.getPath(msg));
        mNeedAuth = true;
    }
}
