package com.youdao.note.task.group;

import com.youdao.note.YNoteApplication;
import com.youdao.note.data.group.GroupFileMeta;
import com.youdao.note.datasource.DataSource;
import com.youdao.note.task.network.base.FormPostHttpRequest;
import com.youdao.note.utils.network.NetworkUtils;

import org.json.JSONArray;

/**
 * Pulls one directory of a group ("group/" + groupId + "/file?method=listDir", parentId 0 for the
 * root): the server answers a JSON array holding the directory's own meta followed by its entries.
 * Every meta is stored, deleted ones are removed; the result is true once all are stored.
 */
public class PullGroupFilesTask extends FormPostHttpRequest<Boolean> {

    private static final String NAME_PARENT_ID = "parentId";

    public PullGroupFilesTask(long groupId, long parentId) {
        super(NetworkUtils.getYNoteAPI("group/" + groupId + "/file", "listDir", null),
                NAME_PARENT_ID, parentId);
    }

    @Override
    protected Boolean handleResponse(String response) throws Exception {
        JSONArray array = new JSONArray(response);
        DataSource dataSource = YNoteApplication.getInstance().getDataSource();
        dataSource.beginTransaction();
        try {
            for (int i = 0; i < array.length(); i++) {
                GroupFileMeta meta = GroupFileMeta.fromJsonObject(array.getJSONObject(i));
                if (meta.isDeleted()) {
                    dataSource.deleteGroupFile(meta);
                } else {
                    dataSource.insertOrUpdateGroupFileMeta(meta);
                }
            }
            dataSource.setTransactionSuccessful();
        } finally {
            dataSource.endTransaction();
        }
        return true;
    }
}
