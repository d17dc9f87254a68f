package com.youdao.note.task.network.ydoc;

import com.youdao.note.data.NoteBook;
import com.youdao.note.data.NoteMeta;
import com.youdao.note.data.SyncData;
import com.youdao.note.data.YDocEntryMeta;
import com.youdao.note.task.network.base.FormPostHttpRequest;
import com.youdao.note.utils.network.NetworkUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Pulls one page of the entries changed since baseVersion: type 1 the notebooks (the reply also
 * carries the root notebook, whose version is the server's root version), type 2 the notes.
 * Reply: {"entries": [entry, ...], "hasNext": bool, "root": entry}. A page that has a next one
 * names its last entry id, from which the next page starts.
 */
public class PullYDocTask extends FormPostHttpRequest<SyncData> {
    public static final int TYPE_DIR = 1;
    public static final int TYPE_NOTE = 2;

    private final int mType;

    public PullYDocTask(String lastDocId, int baseVersion, long count, int type) {
        super(NetworkUtils.getYNoteAPI("personal/sync", "pull", null),
                "lastDocId", lastDocId,
                "baseVersion", baseVersion,
                "count", count,
                "type", type);
        mType = type;
    }

    @Override
    protected SyncData handleResponse(String response) throws Exception {
        JSONObject json = new JSONObject(response);
        JSONArray entries = json.getJSONArray("entries");
        List<NoteBook> noteBooks = new ArrayList<NoteBook>();
        List<NoteMeta> notes = new ArrayList<NoteMeta>();
        String lastId = null;
        for (int i = 0; i < entries.length(); i++) {
            YDocEntryMeta entry = YDocEntryMeta.fromJsonObject(entries.getJSONObject(i));
            lastId = entry.getEntryId();
            if (entry.isDirectory()) {
                noteBooks.add(entry.toNoteBook());
            } else {
                notes.add(entry.toNoteMeta());
            }
        }
        NoteBook root = null;
        JSONObject rootJson = json.optJSONObject("root");
        if (mType == TYPE_DIR && rootJson != null) {
            root = YDocEntryMeta.fromJsonObject(rootJson).toNoteBook();
        }
        return new SyncData(noteBooks, notes, root, json.optBoolean("hasNext", false) ? lastId : null);
    }
}
