/*
 * Requests the group file download endpoint with the meta's file id, its version and the editor
 * type. The raw reply body is wrapped with the same meta into a GroupNote. When the store flag is
 * set, the note is written through the data source before it is returned.
 */
package com.youdao.note.task.network;

import com.youdao.note.YNoteApplication;
import com.youdao.note.data.group.GroupNote;
import com.youdao.note.data.group.GroupNoteMeta;
import com.youdao.note.task.network.base.FormPostHttpRequest;
import com.youdao.note.utils.network.NetworkUtils;

/**
 * Downloads the content of the meta's version of a group note, in the given editor format, and stores it locally when asked.
 */
public class GetGroupNoteWithVersionTask extends FormPostHttpRequest<GroupNote> {
    private final GroupNoteMeta mMeta;
    private final boolean mNeedStore;

    public GetGroupNoteWithVersionTask(GroupNoteMeta meta, String editorType, boolean needStore) {
        // Unlike GetGroupNoteTask, which always sends version 0, this sends the meta's own
        // version.
        super(NetworkUtils.getYNoteAPI(String.format("group/%s/file", meta.getGroupID()), "download", null),
                "fileId", meta.getFileID(),
                "version", meta.getVersion(),
                "editorType", editorType);
        mMeta = meta;
        mNeedStore = needStore;
    }

    @Override
    protected GroupNote handleResponse(String response) throws Exception {
        // The body becomes the note content as it is, without parsing.
        GroupNote note = new GroupNote(mMeta, response);
        // With needStore false, nothing is written locally and the caller only gets the object.
        if (mNeedStore) {
            YNoteApplication.getInstance().getDataSource().insertOrUpdateGroupNote(note);
        }
        return note;
    }
}
