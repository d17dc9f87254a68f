package com.youdao.note.task.network;

import com.youdao.note.data.NoteMeta;
import com.youdao.note.task.network.base.FormPostHttpRequest;
import com.youdao.note.utils.network.NetworkUtils;

/**
 * Mails a note to the given receivers (comma separated) with a subject and a message.
 */
public class MailShareTask extends FormPostHttpRequest<Boolean> {

    public MailShareTask(NoteMeta noteMeta, String receivers, String subject, String message) {
        super(NetworkUtils.getYNoteAPI("personal/share", "mail", null),
                "fileId", noteMeta.getNoteId(),
                "to", receivers,
                "subject", subject,
                "message", message);
    }

    @Override
    protected Boolean handleResponse(String response) throws Exception {
        return true;
    }
}
