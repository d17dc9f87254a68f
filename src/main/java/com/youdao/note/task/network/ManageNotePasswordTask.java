package com.youdao.note.task.network;

import com.youdao.note.task.network.base.FormPostHttpRequest;
import com.youdao.note.utils.network.NetworkUtils;

/**
 * Changes the (already encrypted) note password on the server; the old one must match what the
 * server holds.
 */
public class ManageNotePasswordTask extends FormPostHttpRequest<Boolean> {

    public ManageNotePasswordTask(String oldPassword, String newPassword) {
        super(NetworkUtils.getYNoteMAPI("user", "setPassword", null),
                "oldPassword", oldPassword == null ? "" : oldPassword,
                "newPassword", newPassword);
    }

    @Override
    protected Boolean handleResponse(String response) throws Exception {
        return true;
    }
}
