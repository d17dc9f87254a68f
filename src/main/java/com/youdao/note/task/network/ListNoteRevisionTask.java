/*
 * Posts a personal note id to the personal sync listRevision action and turns each element of the
 * JSON array reply into a NoteHistoryInfo.
 */
package com.youdao.note.task.network;

import com.youdao.note.data.NoteHistoryInfo;
import com.youdao.note.task.network.base.FormPostHttpRequest;
import com.youdao.note.utils.network.NetworkUtils;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the stored versions of a note, newest first.
 */
public class ListNoteRevisionTask extends FormPostHttpRequest<List<NoteHistoryInfo>> {

    public ListNoteRevisionTask(String noteId) {
        // The note id is sent under the field name fileId, not noteId.
        super(NetworkUtils.getYNoteAPI("personal/sync", "listRevision", null), "fileId", noteId);
    }

    @Override
    protected List<NoteHistoryInfo> handleResponse(String response) throws Exception {
        JSONArray array = new JSONArray(response);
        List<NoteHistoryInfo> list = new ArrayList<NoteHistoryInfo>();
        // The list keeps the reply's order, so any newest-first order comes from the server, not
        // from sorting here.
        for (int i = 0; i < array.length(); i++) {
            list.add(NoteHistoryInfo.fromJsonObject(array.getJSONObject(i)));
        }
        return list;
    }
}
