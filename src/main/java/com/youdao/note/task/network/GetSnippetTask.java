package com.youdao.note.task.network;

import com.youdao.note.data.Snippet;
import com.youdao.note.task.network.base.DownloadFileGetTask;
import com.youdao.note.utils.network.NetworkUtils;

/**
 * Downloads a note's snippet (the small picture shown in lists) into the snippet's path.
 */
public class GetSnippetTask extends DownloadFileGetTask {

    public GetSnippetTask(Snippet snippet) {
        super(NetworkUtils.getYNoteAPI("personal/sync", "snippet", new Object[] {
                "fileId", snippet.getNoteId(), "version", snippet.getVersion()}),
                snippet.getAbslutePath());
        mNeedAuth = true;
    }
}
