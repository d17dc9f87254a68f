package com.youdao.note.task.network.shared;

import com.youdao.note.data.FileComment;
import com.youdao.note.data.SyncFileCommentData;
import com.youdao.note.task.network.base.FormPostHttpRequest;
import com.youdao.note.utils.network.NetworkUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Pulls up to count comments on a personal file changed after lastModifyTime, newest first.
 * shareToken and isMyShare name a file shared with the user. Reply
 * {"comments": [comment, ...], "hasMore": bool}.
 */
public class PullFileCommentTask extends FormPostHttpRequest<SyncFileCommentData> {

    public PullFileCommentTask(String fileId, String shareToken, boolean isMyShare,
                               long lastModifyTime, int count) {
        super(NetworkUtils.getYNoteAPI("personal/comment", "list", null),
                "fileId", fileId,
                "shareToken", shareToken,
                "isMyShare", isMyShare,
                "lastModifyTime", lastModifyTime,
                "count", count);
    }

    @Override
    protected SyncFileCommentData handleResponse(String response) throws Exception {
        JSONObject json = new JSONObject(response);
        JSONArray array = json.getJSONArray("comments");
        List<FileComment> comments = new ArrayList<FileComment>();
        for (int i = 0; i < array.length(); i++) {
            comments.add(FileComment.fromJsonObject(array.getJSONObject(i)));
        }
        return new SyncFileCommentData(comments, json.optBoolean("hasMore", false));
    }
}
