/*
 * Requests one page of shared notes, sending the sync time and page size as form pairs. Each reply
 * entry is parsed as a YDocEntryMeta and converted to a NoteMeta, and the notes are wrapped with
 * the hasNext flag in a ShareData.
 */
package com.youdao.note.task.network.shared;

import com.youdao.note.data.NoteMeta;
import com.youdao.note.data.ShareData;
import com.youdao.note.data.YDocEntryMeta;
import com.youdao.note.task.network.base.FormPostHttpRequest;
import com.youdao.note.utils.network.NetworkUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Pulls one page of the notes shared with the user that changed after lastSyncTime, oldest first.
 * Reply: {"entries": [entry, ...], "hasNext": bool}.
 */
public class PullMyShareTask extends FormPostHttpRequest<ShareData> {

    public PullMyShareTask(long lastSyncTime, int count) {
        super(NetworkUtils.getYNoteAPI("personal/myshare", "pull", null),
                "lastSyncTime", lastSyncTime,
                "count", count);
    }

    @Override
    protected ShareData handleResponse(String response) throws Exception {
        JSONObject json = new JSONObject(response);
        // A reply without an entries array throws. A missing hasNext counts as false, so that page
        // reads as the last.
        JSONArray entries = json.getJSONArray("entries");
        List<NoteMeta> notes = new ArrayList<NoteMeta>();
        for (int i = 0; i < entries.length(); i++) {
            notes.add(YDocEntryMeta.fromJsonObject(entries.getJSONObject(i)).toNoteMeta());
        }
        return new ShareData(notes, json.optBoolean("hasNext", false));
    }
}
